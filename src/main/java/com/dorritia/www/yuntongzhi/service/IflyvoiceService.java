/*
 * Runs continuous speech recognition while the voice screen records, and keeps only the spoken
 * digits. startIfy sets VoiceActivity.yuyinisdoing to 1 and starts the service. onCreate builds
 * one shared recognizer and picks a cloud or local engine from a stored preference, and
 * onHandleIntent starts it listening. mRecoListener broadcasts the digits of each finished
 * utterance with code "0", along with status broadcasts, and it listens again while the flag stays
 * 1. stopIfly ends the current listen.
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
import com.dorritia.www.yuntongzhi.VoiceActivity;
import com.dorritia.www.yuntongzhi.util.JsonParser;
import com.dorritia.www.yuntongzhi.util.PreferenceUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 录音时语音识别的过程的处理
 */
public class IflyvoiceService extends IntentService {
    /**
     * Static, so the recognizer and the engine picked for it in the first onCreate persist across
     * service instances and stay reachable from stopIfly.
     */
    private static SpeechRecognizer mIat;
    public static final String ifyaction = "com.dorritia.www.yuntongzhi.broadcast.action";
    private int errornum = 0;

    public IflyvoiceService() {
        super("IflyService");
    }

    public static void startIfy(Context ctx) {
        // Set before the service starts because the listener checks this flag to decide whether to
        // keep listening.
        VoiceActivity.yuyinisdoing = 1;
        Intent intent_iflyrec = new Intent(ctx, IflyvoiceService.class);
        intent_iflyrec.setAction(IflyvoiceService.ifyaction);
        ctx.startService(intent_iflyrec);
    }

	/*
	 * 停止语音
	 */
    public static void stopIfly() {
        if (mIat != null) {
            mIat.stopListening();
        }
    }
	/*
	 * 识别语音完成后的回调监听器
	 */

    public RecognizerListener mRecoListener = new RecognizerListener() {
        // Joins the digits of one utterance's partial results, and is emptied after the final
        // result is sent.
        private String lastres = "";// 最后的识别结果

        public void onResult(RecognizerResult results, boolean isLast) {
            String tempr = JsonParser.parseIatResult(results.getResultString());
        /*
         * 正则表达式获取最后提交的识别结果中的数字
         */
            String regEx = "[^0-9]";
            Pattern p = Pattern.compile(regEx);
            Matcher m = p.matcher(tempr);
            // Only ASCII 0-9 survive, so "dial 5 then 67" contributes "567".
            lastres += m.replaceAll("").trim();
            if (isLast) {
                // Unlike the SMS service, the result goes out as a broadcast with code "0" instead
                // of a direct activity call.
                sendbrodcast("0", lastres);
                lastres = "";
                if (VoiceActivity.yuyinisdoing == 1) {//循环识别
                    mIat.startListening(mRecoListener);
                }
            }
        }

        public void onError(SpeechError error) {
            error.getPlainDescription(true);
            System.out.println(error.getErrorCode() + "--" + error.getErrorDescription() + "-----------");
            // Each 10118 error restarts listening while the flag is 1 and bumps the counter in
            // VoiceActivity; nothing here resets it, so the 21st broadcasts "2" and stops.
            if (error.getErrorCode() == 10118) {// 识别超时，持续无人说话
                if (VoiceActivity.yuyinisdoing == 1) {
                    mIat.startListening(mRecoListener);
                }
                VoiceActivity.count10118++;
                if (VoiceActivity.count10118 > 20) {
                    sendbrodcast("2", "");
                    mIat.stopListening();// 停止识别
                }
            } else if (error.getErrorCode() == 20017) {// 本地引擎错误，请重试或使用在线识别
                // Makes the next onBeginOfSpeech skip its "99" broadcast once.
                errornum = 1;
                sendbrodcast("3", "本地引擎错误，请重试或使用在线识别");
                mIat.stopListening();// 停止识别
            } else {
                sendbrodcast("-2", "错误:" + error.getErrorCode() + "-" + error.getErrorDescription());
                mIat.stopListening();// 停止识别
            }
        }

        public void onBeginOfSpeech() {
            System.out.println("begin-------------------------------------------------");
            if (errornum == 1) {
                errornum = 0;
            } else {
                sendbrodcast("99", "");
            }
        }

        public void onVolumeChanged(int volume, byte[] arg1) {
            //识别进行中时，发送音量以更新波形图
            if (VoiceActivity.yuyinisdoing == 1) {
                // Sends the volume as text under code "1" for the waveform.
                sendbrodcast("1", String.valueOf(volume));
            }
        }

        public void onEndOfSpeech() {
            System.out.println("end--" + VoiceActivity.yuyinisdoing + "-------------------------------------------------");
        }

        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
            System.out.println("event-------------------------------------------------");
        }
    };

    private InitListener mInitListener = new InitListener() {
        public void onInit(int code) {
            // A nonzero init code is broadcast as "-1" with the code in the message.
            if (code != 0) {
                sendbrodcast("-1", "初始化失败,错误码：" + code + ",请重试");
                mIat.stopListening();// 停止识别
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        PreferenceUtils.getInstance(this);
        SpeechUtility.createUtility(this, "appid=YOUR_APP_ID");
        // The engine is chosen only when the recognizer is first made, so a later change to the
        // preference does not reach an existing recognizer.
        if (mIat == null) {
            mIat = SpeechRecognizer.createRecognizer(this, mInitListener);
            // An empty or missing "setoutlineyuyin" value means cloud; a non-empty value with no
            // installed local service still means cloud; otherwise the local engine is used with
            // the given grammar package.
            if (PreferenceUtils.getPrefString("setoutlineyuyin", "").equals("")) {
                mIat.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);//默认在线识别
            } else if (!SpeechUtility.getUtility().checkServiceInstalled()) {//当设定开启本地识别，而系统又没有安装本地包时，自动改为在线识别
                mIat.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);//设置识别引擎为云端
            } else {
                mIat.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_LOCAL);
                mIat.setParameter("local_grammar_package","com.iflytek.speechcloud");
            }
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (IflyvoiceService.ifyaction.equals(action)) {
                // Listening is started here; results come back only through mRecoListener.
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
        //发送bordercast,通知结果
        Intent i = new Intent("com.dorritia.www.yuntongzhi.service.IflyService.RESULT");
        // Limits the broadcast to this app's package; receivers read the "code" and "info" extras.
        i.setPackage("com.dorritia.www.yuntongzhi");
        i.putExtra("code", state);
        i.putExtra("info", remsg);
        sendBroadcast(i);
    }
}
