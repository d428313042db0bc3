/*
 * Static helpers for an MD5 hex digest of UTF-8 text, a random id kept in shared preferences, and
 * Unix time in seconds.
 */
package tools.tools;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * 功能：
 * 通用工具
 */
public class CommonTool {
	/**
	 * 功能：
	 * 32 位小写十六进制 MD5
	 */
	public static String getMD5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// %02x prints a negative byte as its unsigned value, so -1 becomes "ff" and 10
				// becomes "0a".
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 功能：
	 * 本机标识（client_id），首次生成后保存
	 */
	public static String getUUID(Context context) {
		SharedPreferences sp = context.getSharedPreferences("app_uuid", Context.MODE_PRIVATE);
		String uuid = sp.getString("uuid", null);
		// A new id is generated only when the private "app_uuid" preferences hold none yet. apply
		// saves it in the background while the value is returned at once.
		if (uuid == null) {
			uuid = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("uuid", uuid).apply();
		}
		return uuid;
	}

	/**
	 * 功能：
	 * 秒级时间戳
	 */
	public static String getTimestamp() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}
}
