/*
 * Wraps android.util.Log behind one static on/off switch: each call forwards to Log while the
 * switch is on and returns Log's result, or -1 while it is off. The one-argument forms all go
 * through i with the fixed TAG.
 */
package tools.androidtools;

import android.util.Log;

/**
 * 
 * 功能：封装了log
 */
public class L { 
	/**
	 * Shared by every caller in the process; setShown(false) silences all logging through this
	 * class at once.
	 */
	private static boolean IsLogShown = true; 
	private static final String TAG = "LxDebug"; 
	public static boolean isShown() { 
		return IsLogShown; 
	} 
	public static void setShown(boolean isLogShown) { 
		L.IsLogShown = isLogShown; 
	} 
	public static int i(String tag, String msg) { 
		return IsLogShown ? Log.i(tag, msg) : -1; 
	} 
	public static int d(String tag, String msg) { 
		return IsLogShown ? Log.d(tag, msg) : -1; 
	} 
	public static int e(String tag, String msg) { 
		return IsLogShown ? Log.e(tag, msg) : -1; 
	} 
	public static int v(String tag, String msg) { 
		return IsLogShown ? Log.v(tag, msg) : -1; 
	} 
	public static int w(String tag, String msg) { 
		return IsLogShown ? Log.w(tag, msg) : -1; 
	} 
	public static int i( String msg) { 
		return i(TAG, msg); 
	} 
	public static int d( String msg) { 
		return i(TAG, msg); 
	} 
	public static int e( String msg) { 
		return i(TAG, msg); 
	} 
	public static int v( String msg) { 
		return i(TAG, msg); 
	} 
	public static int w(String msg) { 
		return i(TAG, msg); 
	} 
	private L() { 
		throw new UnsupportedOperationException(this.getClass() 
				.getSimpleName() + " can not be instantiated."); 
	} 
}
