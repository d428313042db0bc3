/*
 * Shows a dialog and makes showDialog wait for a result without leaving the calling thread. It
 * runs a nested Looper loop that keeps handling events, and endDialog breaks out of it by sending
 * a message whose handler throws. The caught exception ends the loop, and showDialog returns the
 * stored result.
 */
package tools.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

/**
 * dialog : when it is displaying, the program is blocked.
 */
public class EasyBlockDialog extends Dialog {
    public static int OK = 0;
    public static int CANCEL = 1;

    /**
     * Starts at 0, the value of OK, so showDialog returns OK if nothing sets another value.
     */
    private int result;
    /**
     * Created in showDialog, so endDialog must only be called after showDialog.
     */
    private Handler handler;

    public EasyBlockDialog(Activity activity, View contentView) {
        super(activity, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth);
        setOwnerActivity(activity);
        setContentView(contentView);
    }

    public EasyBlockDialog(Activity activity, int contentViewId) {
        super(activity, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth);
        setOwnerActivity(activity);
        setContentView(contentViewId);
    }

    public EasyBlockDialog withMessage(int textViewId, String message) {
        TextView tv = (TextView) findViewById(textViewId);
        tv.setText(message);
        return this;
    }

    public EasyBlockDialog withClickListener(int clickableId, View.OnClickListener listener) {
        TextView clickable = (TextView) findViewById(clickableId);
        clickable.setOnClickListener(listener);
        return this;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }

    /**
     * end blocking
     */
    public void endDialog(int result) {
        dismiss();
        // Stored before the message is sent, so showDialog returns this value.
        setResult(result);
        Message msg = Message.obtain();
        handler.sendMessage(msg);
    }

    /**
     * show Dialog and blocking current Thread
     *
     * @return result
     */
    public int showDialog() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                throw new RuntimeException();
            }
        };
        super.show();
        try {
            Looper.getMainLooper();
            Looper.loop();
        } catch (RuntimeException re) {

        }
        return result;
    }
}
