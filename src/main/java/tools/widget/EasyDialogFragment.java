/*
 * Shows a dialog fragment inflated from a layout id, attaches click listeners registered
 * beforehand to views in it, and lets the caller read trimmed text back from its views. The layout
 * id and listeners are set through newInstance and withOnClickListener before showing, and
 * onCreateView applies them.
 */
package tools.widget;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import tools.androidtools.DlgUs;

public class EasyDialogFragment extends DialogFragment {

    private int layoutId = 0;
    private View view;

    private Map<Integer, View.OnClickListener> listeners;

    public static EasyDialogFragment newInstance(int layoutId) {
        EasyDialogFragment frag = new EasyDialogFragment();
        frag.layoutId = layoutId;
        return frag;
    }

    public EasyDialogFragment withOnClickListener(int clickableId, View.OnClickListener onClickListener) {
        if (listeners == null) {
            listeners = new HashMap<>();
        }
        listeners.put(clickableId, onClickListener);
        return this;
    }

    /**
     * Valid only after onCreateView has set view. The id must name a TextView, and the text comes
     * back with surrounding whitespace removed.
     */
    public String readText(int textViewId) {
        TextView tv = (TextView) view.findViewById(textViewId);
        String str = tv.getText().toString().trim();
        return str;
    }


    @Override
    public void show(FragmentManager manager, String tag) {
        // A second show while this fragment is already added, visible or being removed is ignored.
        if (!isAdded() && !isVisible() && !isRemoving())
            super.show(manager, tag);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout id and listeners are fields, gone when the system recreates the fragment: it
        // closes instead of inflating layout 0.
        DlgUs.closeIfRecreated(this, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(layoutId, container, false);

        if (listeners != null) {
            for (Integer id : listeners.keySet()) {
                // Each registered id must be a TextView, or a subclass such as Button, in the
                // layout.
                TextView tv = (TextView) view.findViewById(id);
                tv.setOnClickListener(listeners.get(id));
            }
        }

        return view;
    }


}
