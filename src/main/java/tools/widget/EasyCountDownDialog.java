package tools.widget;

import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrato.R;

import java.lang.ref.WeakReference;

import tools.androidtools.MsgUs;

public class EasyCountDownDialog extends DialogFragment {

    private static final int MSG_COUNT_DOWN = 1;

    private int layoutId = R.layout.dialog_count_down;

    private int countDown;

    private View view;
    private TextView countDownTV;
    private String message;
    private TextView msgTV;

    /**
     * The handler holds the fragment weakly, and its pending messages don't act on a dialog that is
     * no longer added (its screen is gone).
     */
    private Handler handler = new DialogFragmentHandler(this);

    public static class DialogFragmentHandler extends Handler {

        private WeakReference<DialogFragment> ref;

        public DialogFragmentHandler(DialogFragment frag) {
            ref = new WeakReference<DialogFragment>(frag);
        }

        @Override
        public void handleMessage(Message msg) {
            EasyCountDownDialog dlg = (EasyCountDownDialog) ref.get();
            if (dlg != null && dlg.isAdded()) {
                switch (msg.what) {
                    case MSG_COUNT_DOWN:
                        // Pre-decrement: with countDown 3 the text shows 3, then 2, 1, 0, and the
                        // dialog closes about 3 s after showing; one of 0 or less closes at the
                        // first tick.
                        dlg.countDownTV.setText(String.valueOf(--dlg.countDown));
                        if (dlg.countDown <= 0) {
                            dlg.dismiss();
                        } else {
                            dlg.handler.sendMessageDelayed(MsgUs.get(MSG_COUNT_DOWN), 1000);
                        }
                        break;
                    default:
                        super.handleMessage(msg);
                }
            }
        }
    }

    public EasyCountDownDialog() {
    }

    public static EasyCountDownDialog newInstance(int countDown) {
        EasyCountDownDialog dlg = new EasyCountDownDialog();
        // Set as a field; onSaveInstanceState keeps what is left of it for a recreated dialog.
        dlg.countDown = countDown;
        dlg.setStyle(STYLE_NO_TITLE, 0);
        dlg.setCancelable(false);
        return dlg;
    }

    public EasyCountDownDialog withMessage(String message) {
        this.message = message;
        return this;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) { // recreated by the system: the count goes on
            countDown = savedInstanceState.getInt("countDown");
            message = savedInstanceState.getString("message");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("countDown", countDown);
        outState.putString("message", message);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = LayoutInflater.from(getActivity()).inflate(layoutId, null);
        countDownTV = (TextView) view.findViewById(R.id.count_down_dialog_tv);
        countDownTV.setText(String.valueOf(countDown));

        msgTV = (TextView) view.findViewById(R.id.count_down_dialog_2_tv);
        if (message != null) {
            msgTV.setText(message);
        }

        // Each view creation starts another tick chain.
        handler.sendMessageDelayed(MsgUs.get(MSG_COUNT_DOWN), 1000);
        return view;
    }


}
