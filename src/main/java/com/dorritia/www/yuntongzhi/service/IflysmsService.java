/*
 * Runs continuous speech recognition for the SMS screen and keeps only the digits the user speaks.
 * startIfy sets SmsActivity.yuyinisdoing to 1 and starts the service. onCreate builds one shared
 * cloud recognizer, and onHandleIntent starts it listening. mRecoListener passes the digits from
 * each finished utterance straight to SmsActivity.result, and it starts listening again while the
 * flag stays 1. Status changes go out as package-scoped broadcasts with a "code" and an "info"
 * extra, and stopIfly ends the current listen.
 */
package com.dorritia.www.yuntongzhi.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.dorritia.www.yuntongzhi.SmsActivity;
import com.dorritia.www.yuntongzhi.util.JsonParser;
import com.dorritia.www.yuntongzhi.util.PreferenceUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 短信语音识别过程的处理
 */
public class IflysmsService extends IntentService {
    /**
     * Static so the recognizer outlives each service instance, and so the static stopIfly can
     * reach it; it is created once, in the first onCreate.
     */
    private static SpeechRecognizer mIat;
    public static final String ifyaction = "com.dorritia.www.yuntongzhi.broadcast.action";
    private int errornum = 0;

    public IflysmsService() {
        super("IflyService");
    }

    /*
      * 开始语音
      */
    public static void startIfy(Context ctx) {
        // The flag is set before the service starts because the listener reads it after each final
        // result to decide whether to listen again.
        SmsActivity.yuyinisdoing = 1;
        Intent intent_iflyrec = new Intent(ctx, IflysmsService.class);
        intent_iflyrec.setAction(IflysmsService.ifyaction);
        ctx.startService(intent_iflyrec);
    }

    /*
      * 停止语音
      */
    public static void stopIfly() {
        // A null check is needed because stopIfly can be called before any onCreate has built the
        // recognizer.
        if (mIat != null) {
            mIat.stopListening();
        }
    }

    /*
     * 识别语音完成后的回调监听器
     */
    public RecognizerListener mRecoListener = new RecognizerListener() {
        // Collects digits across the partial results of one utterance, and is emptied after the
        // final one.
        private String lastres = "";// 最后的识别结果

        public void onResult(RecognizerResult results, boolean isLast) {
            String tempr = JsonParser.parseIatResult(results.getResultString());
            /*
             * 正则表达式获取最后提交的识别结果中的数字
* */
            String regEx = "[^0-9]";
            Pattern p = Pattern.compile(regEx);
            Matcher m = p.matcher(tempr);
            // Every character outside ASCII 0-9 is removed, so parsed text "room 12, ext 34" adds
            // "1234", and spoken text with no such digits adds nothing.
            lastres += m.replaceAll("").trim();
            if (isLast) {
                SmsActivity.result(lastres);
                lastres = "";
                // Listening starts again only while the flag is 1, so clearing the flag elsewhere
                // ends the loop after the current utterance.
                if (SmsActivity.yuyinisdoing == 1) {
                    mIat.startListening(mRecoListener);// 循环识别
                }
            }
        }

        public void onError(SpeechError error) {
            error.getPlainDescription(true);
            System.out.println(error.getErrorCode() + "--"
                    + error.getErrorDescription() + "-----------");
            // On code 10118, listening restarts while the flag is 1 and the counter in SmsActivity
            // is bumped; this method never resets it, so the 21st such error broadcasts "2" and
            // stops.
            if (error.getErrorCode() == 10118) {// 识别超时，持续无人说话
                if (SmsActivity.yuyinisdoing == 1) {
                    mIat.startListening(mRecoListener);
                }
                SmsActivity.count10118++;
                if (SmsActivity.count10118 > 20) {
                    sendbrodcast("2", "");
                    mIat.stopListening();// 停止识别
                }
            } else if (error.getErrorCode() == 20017) {// 本地引擎错误，请重试或使用在线识别
                // Setting errornum to 1 makes the next onBeginOfSpeech skip its "99" broadcast
                // once and then clear the mark.
                errornum = 1;
                sendbrodcast("3", "本地引擎错误，请重试或使用在线识别");
                mIat.stopListening();// 停止识别
            } else {
                sendbrodcast("-2", "错误:" + error.getErrorCode() + "-"
                        + error.getErrorDescription());
                mIat.stopListening();// 停止识别
            }
        }

        //开始识别
        public void onBeginOfSpeech() {
            System.out.println("begin-------------------------------------------------");
            if (errornum == 1) {
                errornum = 0;
            } else {
                sendbrodcast("99", "");
            }
        }

        //音量显示变化
        public void onVolumeChanged(int volume, byte[] arg1) {
            //识别进行中时，发送音量以更新波形图
            if (SmsActivity.yuyinisdoing == 1) {
                // The volume is sent as text in the "info" extra under code "1".
                sendbrodcast("1", String.valueOf(volume));
            }
        }

        //识别结束
        public void onEndOfSpeech() {
            System.out.println("end--"+SmsActivity.yuyinisdoing+"-------------------------------------------------");
        }

        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
            System.out.println("event-------------------------------------------------");
        }
    };
    //识别器初始化监听器
    private InitListener mInitListener = new InitListener() {
        public void onInit(int code) {
            // A nonzero init code is reported with code "-1" along with the number.
            if (code != 0) {
                sendbrodcast("-1", "初始化失败,错误码：" + code + ",请重试");
                mIat.stopListening();// 停止识别
            }
        }
    };
    /*
   * 初始化讯飞语音识别
   * */
    @Override
    public void onCreate() {
        super.onCreate();
        PreferenceUtils.getInstance(this);
        // Sets up the SDK utility on every create, before any recognizer is made from it.
        SpeechUtility.createUtility(this, "appid=YOUR_APP_ID");
        // Later service instances reuse the first recognizer and its cloud engine setting.
        if (mIat == null) {
            mIat = SpeechRecognizer.createRecognizer(this, mInitListener);
            mIat.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (IflysmsService.ifyaction.equals(action)) {
                // This only starts listening; results and errors arrive later through
                // mRecoListener.
                mIat.startListening(mRecoListener);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void sendbrodcast(String state, String remsg) {

        // The setPackage call limits delivery to this app; codes used are "99" begin, "1" volume,
        // "2" too many timeouts, "3", "-2" and "-1" errors.
        Intent i = new Intent("com.dorritia.www.yuntongzhi.service.IflyService.RESULT");
        i.setPackage("com.dorritia.www.yuntongzhi");
        i.putExtra("code", state);
        i.putExtra("info", remsg);
        sendBroadcast(i);
    }
}
