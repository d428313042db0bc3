/*
 * Reads strings, colors and string arrays from a Context's resources, and turns a string array
 * into a map keyed by position.
 */
package tools.androidtools;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能：
 * 资源读取工具
 */
public class ResUs {
	public static String getString(Context context, int id) {
		return context.getResources().getString(id);
	}

	public static int getColor(Context context, int id) {
		return context.getResources().getColor(id);
	}

	public static String[] getStringArray(Context context, int id) {
		return context.getResources().getStringArray(id);
	}

	/**
	 * 功能：
	 * 把字符串数组读成 下标 -> 文字 的表，下标即返回码
	 */
	public static Map<Integer, String> getStringMap(Context context, int arrayId) {
		String[] items = getStringArray(context, arrayId);
		Map<Integer, String> map = new HashMap<Integer, String>();
		// Each item is keyed by its index, so the array "ok", "fail" gives {0: "ok", 1: "fail"},
		// and an empty array gives an empty map.
		for (int i = 0; i < items.length; i++) {
			map.put(i, items[i]);
		}
		return map;
	}
}
