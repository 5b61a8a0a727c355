/*
 * Keeps exactly one checked RadioButton among the buttons found anywhere in its subtree. It
 * registers itself as each button's change listener and remembers the checked id. On a new check,
 * it unchecks the previous button and then notifies its own listener. Buttons are found by walking
 * the tree after inflation and on each check(), so buttons added later join the group only when
 * check() runs.
 */
package ne.sh.utils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A radio group whose RadioButtons may sit at any depth inside it (RadioGroup only sees direct
 * children). Checking one unchecks the others and reports the checked id.
 */
public class MyRadioGroup extends LinearLayout implements CompoundButton.OnCheckedChangeListener {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(MyRadioGroup group, int checkedId);
    }

    private OnCheckedChangeListener listener;
    /**
     * Id of the checked button, or View.NO_ID. The old button is looked up by this id, so buttons
     * in the group need distinct ids.
     */
    private int checkedId = View.NO_ID;
    /**
     * True while the previous button is being unchecked, so change callbacks fired during that
     * step are ignored.
     */
    private boolean updating;

    public MyRadioGroup(Context context) {
        super(context);
    }

    public MyRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    public void check(int id) {
        // Binds again first, so buttons added since inflation are grouped before the target is
        // checked. The check itself then arrives through onCheckedChanged.
        bindButtons(this);
        View button = findViewById(id);
        if (button instanceof RadioButton) {
            ((RadioButton) button).setChecked(true);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindButtons(this);
    }

    /**
     * Depth-first walk. If several buttons start out checked, the last one found becomes
     * checkedId.
     */
    private void bindButtons(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton) {
                ((RadioButton) child).setOnCheckedChangeListener(this);
                if (((RadioButton) child).isChecked()) {
                    checkedId = child.getId();
                }
            } else if (child instanceof ViewGroup) {
                bindButtons((ViewGroup) child);
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Uncheck events are ignored, and re-checking the current button does not notify the
        // listener again.
        if (updating || !isChecked || button.getId() == checkedId) {
            return;
        }
        updating = true;
        if (checkedId != View.NO_ID) {
            View old = findViewById(checkedId);
            if (old instanceof RadioButton) {
                ((RadioButton) old).setChecked(false);
            }
        }
        updating = false;
        checkedId = button.getId();
        if (listener != null) {
            // The listener hears the new id only after the old button has been unchecked.
            listener.onCheckedChanged(this, checkedId);
        }
    }
}
