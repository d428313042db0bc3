/*
 * Shows a dialog built from a caller-given layout and theme, optionally starting frame animations
 * on image views inside it. The layout and style ids travel in the arguments bundle and are read
 * back in onCreate. The view-to-animation pairs from withAnim are kept only in the instance and
 * applied when the dialog is created.
 */
package tools.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;

public class CustomProgressDialogFragment extends DialogFragment {

    private static final String ARG_PARAM_LAYOUT = "param1";
    private static final String ARG_PARAM_STYLE = "param2";

    private int layoutId;
    private int styleId;

    /**
     * Filled by withAnim, which must run before the dialog is created; a repeated view id keeps
     * the last animation. The map is not saved, so a fragment recreated by the system starts no
     * animations.
     */
    private Map<Integer, Integer> view2anim;

    /**
     * @param layoutId Parameter 1.
     * @param styleId Parameter 2.
     * @return A new instance of fragment CustomProgressDialogFragment.
     */
    public static CustomProgressDialogFragment newInstance(int layoutId, int styleId) {
        CustomProgressDialogFragment fragment = new CustomProgressDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM_LAYOUT, layoutId);
        args.putInt(ARG_PARAM_STYLE, styleId);
        fragment.setArguments(args);
        return fragment;
    }

    public CustomProgressDialogFragment withAnim(int viewId, int animId) {
        if (view2anim == null)
            view2anim = new HashMap<>();
        view2anim.put(viewId, animId);
        return this;
    }

    public CustomProgressDialogFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        if (b != null) {
            layoutId = b.getInt(ARG_PARAM_LAYOUT);
            styleId = b.getInt(ARG_PARAM_STYLE);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity(), styleId);
        View v = getActivity().getLayoutInflater().inflate(layoutId, null);
        if (view2anim != null) {
            for (Integer viewId : view2anim.keySet()) {
                int animId = view2anim.get(viewId);
                // Each registered id must name an ImageView in the layout, and its resource must
                // load as an AnimationDrawable, or the casts throw.
                ImageView iv = (ImageView) v.findViewById(viewId);
                iv.setImageResource(animId);
                ((AnimationDrawable) iv.getDrawable()).start();
            }
        }
        b.setView(v);
        return b.create();
    }

}
