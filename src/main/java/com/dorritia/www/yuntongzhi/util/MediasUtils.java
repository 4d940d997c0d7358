/*
 * Plays short user feedback: a vibration and two bundled raw sounds, one for success and one for
 * failure. All three static methods read the static context, which only the constructor sets, so
 * getInstance or the constructor must run before any of them is called.
 */
package com.dorritia.www.yuntongzhi.util;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import com.dorritia.www.yuntongzhi.R;

public class MediasUtils {
	// 单例模式
	private static MediasUtils mMediaInstance = null;
	private static Context context=null;
	private static Vibrator mvibrator=null;
	public MediasUtils(Context ct) {
		context=ct;
	}
	public static MediasUtils getInstance(Context context) {
		if (mMediaInstance == null) {
			mMediaInstance = new MediasUtils(context);
		}
		return mMediaInstance;
	}
	
	public static void vibrator(){
		if(mvibrator==null){
			mvibrator=(Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);    
		}
		// The first value is a 100 ms wait and the second is 400 ms of vibration; a repeat index
		// of -1 plays the pattern once.
		long[] pattern={100,400};
		mvibrator.vibrate(pattern, -1);		
	}
	public static void suc_mp3(){
		Uri notification = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.suc);
        Ringtone r = RingtoneManager.getRingtone(context, notification);  
        r.play();
	}
	public static void fail_mp3(){
		Uri notification = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.fail);
        Ringtone r = RingtoneManager.getRingtone(context, notification);  
        r.play();
	}
}
