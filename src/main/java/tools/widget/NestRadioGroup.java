/*
 * After inflation, walks the child tree to any depth and gives every RadioButton one shared
 * listener. When a button turns on, the listener unchecks the button checked before, found by its
 * id, then records the new id and tells the group's listener.
 */
package tools.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * 可嵌套的单选组：管理任意层级内的 RadioButton，同一时间只有一个被选中
 */
public class NestRadioGroup extends LinearLayout {
    public interface OnCheckedChangeListener {
        void onCheckedChanged(NestRadioGroup group, int checkedId);
    }

    private OnCheckedChangeListener listener;
    private int checkedId = View.NO_ID;
    /**
     * Set while the old button is being unchecked, so the listener call that the unchecking causes
     * returns at once.
     */
    private boolean protect;

    private final CompoundButton.OnCheckedChangeListener childListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            if (protect || !isChecked) {
                return;
            }
            protect = true;
            if (checkedId != View.NO_ID && checkedId != button.getId()) {
                // findViewById searches the whole subtree, so buttons need distinct ids; a checked
                // button that has no id is never unchecked here.
                View old = findViewById(checkedId);
                if (old instanceof RadioButton) {
                    ((RadioButton) old).setChecked(false);
                }
            }
            protect = false;
            checkedId = button.getId();
            if (listener != null) {
                listener.onCheckedChanged(NestRadioGroup.this, checkedId);
            }
        }
    };

    public NestRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only buttons present when inflation ends are watched; buttons added later are not
        // managed.
        watch(this);
    }

    private void watch(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton) {
                ((RadioButton) child).setOnCheckedChangeListener(childListener);
                if (((RadioButton) child).isChecked()) {
                    // If several buttons start checked, the last one in depth-first order becomes
                    // checkedId and the others stay checked.
                    checkedId = child.getId();
                }
            } else if (child instanceof ViewGroup) {
                watch((ViewGroup) child);
            }
        }
    }
}
