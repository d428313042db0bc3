/*
 * Stores and reads String and int settings in one private SharedPreferences file that all four
 * methods share, keyed by param. Writes use commit, which saves synchronously before returning,
 * and reads fall back to defaults when a key is absent.
 */
package tools.androidtools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 
 * 功能：
 * 保存键值对配置信息
 */
public class SharedPreUs
{
	private static final String MY_SHARED = "app_golao";
	
	/**
	 * 保存String类型的数据
	 */
	public static String getShareString(Context context, String param){
		SharedPreferences shared = context.getSharedPreferences(MY_SHARED, 
				Context.MODE_PRIVATE);
		// A missing key yields an empty string, so absent and empty values read the same.
		String s = shared.getString(param, "");
		return s;
	}
		
	public static void setShareString(Context context, String param, 
			String value){
		SharedPreferences preferences = context.getSharedPreferences(MY_SHARED, 
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(param, value);
		editor.commit();
	}
	
	/**
	 * 保存int类型的数据
	 */
	public static int getShareInt(Context context, String param){
		SharedPreferences shared = context.getSharedPreferences(MY_SHARED, 
				Context.MODE_PRIVATE);
		// A missing key yields 0, which cannot be told apart from a stored 0.
		int s = shared.getInt(param, 0);
		return s;
	}
		
	public static void setShareInt(Context context, String param, int i){
		SharedPreferences preferences = context.getSharedPreferences(MY_SHARED, 
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(param, i);
		editor.commit();
	}
}
