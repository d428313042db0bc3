/*
 * Builds an AlertDialog with a styled custom title, a content layout, and OK and Cancel buttons.
 * The title, layout id and button listeners are set on the instance through fromLayoutId and the
 * with methods before showing. onCreateDialog inflates the content view, and readText pulls
 * trimmed text from it.
 */
package tools.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obrato.R;

import tools.androidtools.DlgUs;

public class EasyInputDialog extends DialogFragment {
    private int contentLayoutId = 0;

    /**
     * Either listener may be null; the AlertDialog button then just closes the dialog.
     */
    private DialogInterface.OnClickListener okListener;
    private DialogInterface.OnClickListener cancelListener;

    private String title;
    private View contentView;

    public static EasyInputDialog fromLayoutId(String title, int contentLayoutId) {
        EasyInputDialog frag = new EasyInputDialog();
        frag.title = title;
        frag.contentLayoutId = contentLayoutId;
        return frag;
    }

    public EasyInputDialog withOkClickListener(DialogInterface.OnClickListener listener) {
        okListener = listener;
        return this;
    }

    public EasyInputDialog withCancelListener(DialogInterface.OnClickListener listener) {
        cancelListener = listener;
        return this;
    }

    /**
     * Works only once onCreateDialog has assigned contentView; the id must name a TextView in the
     * content layout.
     */
    public String readText(int textViewId) {
        TextView tv = (TextView) contentView.findViewById(textViewId);
        String str = tv.getText().toString().trim();
        return str;
    }



    @Override
    public void show(FragmentManager manager, String tag) {
        // A second show while already added, visible or being removed is ignored.
        if (!isAdded() && !isVisible() && !isRemoving())
            super.show(manager, tag);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Title, layout id and listeners are the caller's fields, gone when the system recreates
        // the fragment: it closes instead of inflating layout 0.
        DlgUs.closeIfRecreated(this, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getApplicationContext().getResources()
                .getDisplayMetrics();
        // first, set the title.
        TextView titleTV = new TextView(getActivity());
        titleTV.setText(title);
        titleTV.setTextColor(Color.parseColor("#FF01b2fe"));
        titleTV.setTextSize(17);
        // setTextSize(float) uses scaled pixels, while setPadding uses raw pixels: 20 on the left,
        // top and bottom, and none on the right.
        titleTV.setPadding(20, 20, 0, 20);

        // second, set listeners of 'ok' and 'cancel'.
        builder.setNegativeButton(android.R.string.cancel, cancelListener);
        builder.setPositiveButton(android.R.string.ok, okListener);

        builder.setCustomTitle(titleTV);

        // Inflated with no parent, since the builder's setView places it.
        contentView = LayoutInflater.from(getActivity()).inflate(contentLayoutId, null);
        TextView view = (TextView) contentView.findViewById(R.id.dialog_dev_2_tv);

        builder.setView(contentView);

        return builder.create();
    }
}
