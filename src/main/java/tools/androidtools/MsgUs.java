/*
 * Fills a pooled Message from Message.obtain with a what code and an optional obj, which the
 * one-argument form leaves null.
 */
package tools.androidtools;

import android.os.Message;

/**
 * 功能：
 * Message 构造工具
 */
public class MsgUs {
	public static Message get(int what) {
		return get(what, null);
	}

	public static Message get(int what, Object obj) {
		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = obj;
		return msg;
	}
}
