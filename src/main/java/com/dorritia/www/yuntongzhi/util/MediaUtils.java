/*
 * Records microphone audio to a file, plays files back, keeps voice and text templates and the
 * chosen template in SharedPreferences, and vibrates the device. getInstance lazily creates one
 * shared object that owns a MediaRecorder, a MediaPlayer and the isRecord and isPlaying flags,
 * which follow their start and stop calls. The public constructor only stores a Context in a
 * static field that vibrator reads, so that constructor must have run before the first vibration.
 * Templates are kept as Gson JSON arrays, and getUsedTemplet resolves the saved id and type
 * against them.
 */
package com.dorritia.www.yuntongzhi.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Vibrator;
import android.util.Base64;

import com.google.gson.Gson;
import com.dorritia.www.yuntongzhi.bean.Sound;
import com.dorritia.www.yuntongzhi.bean.Txt;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MediaUtils {
    private static MediaUtils instance;

    private MediaRecorder mMediaRecorder;

    private MediaPlayer mMediaPlayer;

    /**
     * Fetched on the first vibrator call and reused afterwards.
     */
    private static Vibrator mvibrator = null;

    /**
     * Static and set by MediaUtils(Context); vibrator uses it only on its first call, to fetch the
     * vibrator service.
     */
    private static Context context = null;


    private boolean isRecord;
    private boolean isPlaying;

    public static MediaUtils getInstance() {
        // With the private constructor, this hands out one shared object, created on the first
        // call.
        if (instance == null) {
            instance = new MediaUtils();
        }
        return instance;
    }

    private static Gson gson = new Gson();

    public Gson gson() {
        return gson;
    }

    private MediaUtils() {
    }

    public void stopRecord() {
        if (mMediaRecorder != null) {
            mMediaRecorder.stop();
            mMediaRecorder.release();
            // The recorder is released and dropped so the next startRecord creates a new one;
            // isRecord is cleared even when no recorder existed.
            mMediaRecorder = null;
        }
        isRecord = false;
    }

    public boolean isRecording() {
        return isRecord;
    }

    public void startRecord(String path) {
        if (mMediaRecorder == null) {
            mMediaRecorder = new MediaRecorder();
        }
        // 设置麦克风
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        // 默认输出格式和编码器
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
        // MediaRecorder needs source, then output format, then encoder, then output file, all
        // before prepare, so this order has to be kept.
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
        File file = new File(path);
        // Any old file at the path is removed so the recording starts from an empty file.
        if (file.exists()) {
            file.delete();
        }
        mMediaRecorder.setOutputFile(path);
        try {
            mMediaRecorder.prepare();
            mMediaRecorder.start();
        } catch (Exception e) {
            // On failure isRecord keeps its previous value and the recorder is released, so the
            // next startRecord builds a fresh one.
            mMediaRecorder.release();
            mMediaRecorder = null;
            return;
        }
        isRecord = true;
    }

    public void startPlaying(String path) {
        // Each call makes a new player and stores it in mMediaPlayer; prepare is synchronous, so
        // this blocks until the file is ready.
        mMediaPlayer = new MediaPlayer();
        try {
            mMediaPlayer.setDataSource(path);
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (IOException e) {
            mMediaPlayer.release();
            mMediaPlayer = null;
            return;
        }
        // isPlaying stays true until stopPlaying; nothing here clears it when playback reaches its
        // end.
        isPlaying = true;
    }

    /**
     * Returns milliseconds, or 0 on IOException. It reads the file with a player of its own, so a
     * player started by startPlaying is left as it is.
     */
    public int getDuration(String path) {
        MediaPlayer player = new MediaPlayer();
        int d;
        try {
            player.setDataSource(path);
            player.prepare();
            d = player.getDuration();
        } catch (IOException e) {
            d = 0;
        }
        player.release();
        return d;
    }

    public int getCurrentPosition() {
        // Milliseconds into the current playback, or 0 when no player is held.
        return mMediaPlayer != null ? mMediaPlayer.getCurrentPosition() : 0;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void stopPlaying() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        isPlaying = false;
    }

    /**
     * @description:录音文件的本地路径
     */
    public static String localFilePathWithName(String name) {
        String filePath;
        // Uses external storage when it is mounted and the download cache directory otherwise,
        // creates the Voice_kdige folder if missing, and returns name plus ".amr" in it, e.g.
        // "abc" gives ".../Voice_kdige/abc.amr".
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            filePath = Environment.getExternalStorageDirectory().getAbsolutePath(); // 优先获取sdcard的内部存储设备
        } else {
            filePath = Environment.getDownloadCacheDirectory().getAbsolutePath();
        }

        filePath += "/Voice_kdige/";
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        return filePath + name + ".amr";
    }

    public static String getPath() {
        String filePath;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            filePath = Environment.getExternalStorageDirectory().getAbsolutePath(); // 优先获取sdcard的内部存储设备
        } else {
            filePath = Environment.getDownloadCacheDirectory().getAbsolutePath();
        }
        filePath += "/Voice_kdige/";
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        // Same folder as localFilePathWithName, returned with a trailing slash.
        return filePath;
    }

    /**
     * @description:保存语音模板
     */
    public static <T extends Sound> void saveMedias(Context context, List<T> list) {
        SharedPreferences sp = context.getSharedPreferences("templet", Context.MODE_PRIVATE);
        // The whole list goes to JSON under "sound" in the "templet" file, replacing the previous
        // list; commit writes synchronously.
        String data = gson.toJson(list);
        sp.edit().putString("sound", data).commit();
    }

    public static List<Sound> readLocalMedias(Context context) {
        SharedPreferences sp = context.getSharedPreferences("templet", Context.MODE_PRIVATE);
        // Missing data reads as an empty array, and each element is turned back into text and
        // parsed by Gson on its own. If the stored string is not a JSON array, an empty list comes
        // back.
        String data = sp.getString("sound", "[]");
        List<Sound> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(data);
            if (array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    Sound sound = gson.fromJson(array.get(i).toString(), Sound.class);
                    list.add(sound);
                }
            }
        } catch (JSONException e) {

        }
        return list;
    }

    /**
     * @description:保存文本模板
     */
    public static void saveTxts(Context context, List<Txt> list) {
        SharedPreferences sp = context.getSharedPreferences("templet", Context.MODE_PRIVATE);
        String data = gson.toJson(list);
        // Text templates share the "templet" file with voice templates but use the "txt" key.
        sp.edit().putString("txt", data).commit();
    }

    public static List<Txt> readLocalTxts(Context context) {
        SharedPreferences sp = context.getSharedPreferences("templet", Context.MODE_PRIVATE);
        // Same steps as readLocalMedias, for the "txt" key and Txt objects.
        String data = sp.getString("txt", "[]");
        List<Txt> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(data);
            if (array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    Txt txt = gson.fromJson(array.get(i).toString(), Txt.class);
                    list.add(txt);
                }

            }
        } catch (JSONException e) {

        }
        return list;
    }


    /**
     * @description:当前使用的模板
     */
    public static void saveUsedTemplet(Context context, int id, int type) {
        SharedPreferences sp = context.getSharedPreferences("app", Context.MODE_PRIVATE);
        // Only id and type are stored, in the "app" file; getUsedTemplet looks the object up again
        // in the template lists.
        sp.edit().putInt("templet_id", id).putInt("templet_type", type).commit();
    }

    public static Object getUsedTemplet(Context context) {
        SharedPreferences sp = context.getSharedPreferences("app", Context.MODE_PRIVATE);
        // -1 is what comes back when nothing has been saved.
        int id = sp.getInt("templet_id", -1);
        int type = sp.getInt("templet_type", -1);

        if (type == Sound.STYPE_SOUND) {
            List<Sound> tmp = readLocalMedias(context);
            for (Sound sound : tmp) {
                if (sound.getId() == id) {
                    return sound;
                }
            }
            // No stored sound has the saved id, so the choice is reset to -1 and null is returned;
            // e.g. type STYPE_SOUND with id 7 and no sound with id 7 ends here.
            saveUsedTemplet(context, -1, -1);
        } else if (type == Sound.STYPE_TXT) {
            List<Txt> tmp = readLocalTxts(context);
            for (Txt txt : tmp) {
                if (txt.getId() == id) {
                    return txt;
                }
            }
            saveUsedTemplet(context, -1, -1);
        } else {
            // An unset or unknown type also resets the saved choice.
            saveUsedTemplet(context, -1, -1);
        }
        return null;
    }


    /**
     * @param filePath 文件路径
     * @description:音频文件转Base64字符串
     */
    public static String file2String(String filePath) {
        File f = new File(filePath);
        String s = null;
        try {
            FileInputStream fis = new FileInputStream(f);
            // The buffer is sized by available() and filled with one read call; Base64 DEFAULT
            // flags insert line breaks in the result. Any exception makes the method return null.
            byte[] bts = new byte[fis.available()];
            fis.read(bts);
            fis.close();
            s = Base64.encodeToString(bts, Base64.DEFAULT);
        } catch (Exception e) {
        }
        return s;
    }

    public MediaUtils(Context c) {
        // Only sets the shared static context; the object created here is separate from the one
        // getInstance returns.
        context = c;
    }

    // 震动
    public static void vibrator() {

        if (mvibrator == null) {
            mvibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }
        // The pattern waits 100 ms and then vibrates for 400 ms; repeat index -1 plays it once.
        long[] pattern = {100L, 400L};
        mvibrator.vibrate(pattern, -1);
    }
}
