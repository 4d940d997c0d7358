/*
 * Reads and writes typed values in the app's private SharedPreferences file named "user_set",
 * through static getters and setters that each open that file again. Every method except
 * clearPreference uses the static context that only the constructor sets, so getInstance must have
 * been called first. Setters write with commit, so each value is stored before the call returns.
 * Getters return the given default when the key is absent.
 */
package com.dorritia.www.yuntongzhi.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtils {
	private static PreferenceUtils mPreferenceInstance = null;
	private static Context context=null;
	public PreferenceUtils(Context ct) {
		context=ct;
	}
	/**
	 * Only the first call creates an instance, so the context it receives stays in use even when
	 * later calls pass a different one.
	 */
	public static PreferenceUtils getInstance(Context context) {
		if (mPreferenceInstance == null) {
			mPreferenceInstance = new PreferenceUtils(context);
		}
		return mPreferenceInstance;
	}
	public static String getPrefString( String key,String defValue) {
		final SharedPreferences settings =context.getSharedPreferences("user_set", Context.MODE_PRIVATE);
		return settings.getString(key, defValue);
	}
	public static void setPrefString(String key, final String value) {
		final SharedPreferences settings =context.getSharedPreferences("user_set", Context.MODE_PRIVATE);
		// commit writes synchronously on the calling thread, and its boolean result is discarded
		// here.
		settings.edit().putString(key, value).commit();
	}
	public static boolean getPrefBoolean(String key, boolean defValue) {
		final SharedPreferences settings =context.getSharedPreferences("user_set", Context.MODE_PRIVATE);
		return settings.getBoolean(key, defValue);
	}
	// 判断当前偏好设置是否存在KEY
	public static boolean hasKey(String key) {
		final SharedPreferences settings =context.getSharedPreferences("user_set", Context.MODE_PRIVATE);
		return settings.contains(key);
	}
	public static void setPrefBoolean(String key, final boolean value) {
		final SharedPreferences settings =context.getSharedPreferences("user_set", Context.MODE_PRIVATE);
		settings.edit().putBoolean(key, value).commit();
	}
	public static void setPrefInt(String key, final int value) {
		final SharedPreferences settings =context.getSharedPreferences("user_set", Context.MODE_PRIVATE);
		settings.edit().putInt(key, value).commit();
	}
	/**
	 * Like the other typed getters, this throws ClassCastException if the key holds a value of a
	 * different type.
	 */
	public static int getPrefInt(String key, final int defaultValue) {
		final SharedPreferences settings =context.getSharedPreferences("user_set", Context.MODE_PRIVATE);
		return settings.getInt(key, defaultValue);
	}
	 // 保存float数据
    public static void setPrefFloat(String key, final float value) {
        final SharedPreferences settings = context.getSharedPreferences("user_set",
                Context.MODE_PRIVATE);
        settings.edit().putFloat(key, value).commit();
    }
    // 读取float数据
    public static float getPrefFloat(String key, final float defaultValue) {
        final SharedPreferences settings = context.getSharedPreferences("user_set",
                Context.MODE_PRIVATE);
        return settings.getFloat(key, defaultValue);
    } 
    /**
     * Stores a long in the same "user_set" file; getPrefLong reads it back.
     */
    public static void setSettingLong(String key, final long value) {
      final SharedPreferences settings =context.getSharedPreferences("user_set", Context.MODE_PRIVATE);
      settings.edit().putLong(key, value).commit();
   
  }
  public static long getPrefLong(String key, final long defaultValue) {
      final SharedPreferences settings =context.getSharedPreferences("user_set", Context.MODE_PRIVATE);
      return settings.getLong(key, defaultValue);
  }
    /**
     * Removes every key from whichever preferences object is passed, which need not be "user_set",
     * and commits at once.
     */
    public static void clearPreference(Context context,SharedPreferences p){
        final SharedPreferences.Editor editor = p.edit();
        editor.clear();
        editor.commit();
    }
}
