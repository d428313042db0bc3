/*
 * Shows text in one Toast kept in a static field. The Toast is created with the first caller's
 * context and afterwards reused with new text and duration, so a new message replaces the one on
 * screen. cancel hides it.
 */
package tools.androidtools;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

/**
 * 
 * 功能：
 * 显示Toast
 * 这个toast会在显示后自动消失(之后显示的toast会提早消失)
 */
public class ToastUs {
	private static Toast toast;
	/**
	 * Created when the class loads, so it binds to the Looper of the thread that first uses
	 * ToastUs.
	 */
	private static Handler handler = new Handler();
	private static Runnable r = new Runnable() {
		@Override
		public void run() {
			toast.cancel();
		}
	};
	
	public static void showShortly(Context context, CharSequence text) {
		int time = Toast.LENGTH_SHORT;
		
		// Drops any pending run of r before the toast is reused.
		handler.removeCallbacks(r);
		if (toast != null) {
			toast.setText(text);
			toast.setDuration(time);
		} else {
			toast = Toast.makeText(context, text, time);
		}
		toast.show();
	}
	
	public static void showLongly(Context context, CharSequence text) {
		int time = Toast.LENGTH_LONG;
		
		handler.removeCallbacks(r);
		if (toast != null) {
			toast.setText(text);
			toast.setDuration(time);
		} else {
			toast = Toast.makeText(context, text, time);
		}
		toast.show();
	}
	
	public static void cancel() {
		if (toast != null) {
			toast.cancel();
		}
	}
	
	private ToastUs() {
		throw new UnsupportedOperationException(this.getClass().getSimpleName() + " can not be instantiated.");
	}
}
