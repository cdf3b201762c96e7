/*
 * Builds a row with a switch pinned to the end and a title before it, and keeps the switch and the
 * model's checked flag in step. Both views, the change listener and the row's click listener are
 * made in createLayoutForCustom during the superclass constructor. A click anywhere on the row
 * toggles the switch; the change listener writes the model and calls its listener.
 */
package app.ralnovan.assistant.uitableview.cell;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Switch;

import androidx.annotation.Nullable;

import app.ralnovan.assistant.R;
import app.ralnovan.assistant.uitableview.UITableViewCell;

/** A title and a switch. A click anywhere on the row flips the switch, so the table's click listener is not taken. */
public class SwitchTableViewCell extends UITableViewCell<SwitchTableViewCellModel> {
    public static final int VIEW_TYPE = R.id.cell_viewType_switch;

    /**
     * Set during the superclass constructor; an initializer would overwrite it with null.
     */
    private Switch mSwitch;

    public SwitchTableViewCell(Context context) {
        super(context, VIEW_TYPE);
    }

    public SwitchTableViewCell(Context context, int viewType) {
        super(context, viewType);
    }

    @Override
    protected void createLayoutForCustom() {
        mSwitch = new Switch(getContext());
        // The title's START_OF rule needs the switch to have an id.
        mSwitch.setId(generateViewId());
        RelativeLayout.LayoutParams switchParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        switchParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        switchParams.addRule(RelativeLayout.CENTER_VERTICAL);
        mContentView.addView(mSwitch, switchParams);

        mTitleTextView = newTitleTextView();
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        titleParams.addRule(RelativeLayout.START_OF, mSwitch.getId());
        titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
        mContentView.addView(mTitleTextView, titleParams);

        mSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SwitchTableViewCellModel model = mModel;
            // setModel stores the new model before setChecked runs, so a reused cell going from on
            // to a model with checked false sees equal values here and does not call the listener;
            // only user changes notify.
            if (model != null && model.checked != isChecked) {
                model.checked = isChecked;
                if (model.onCheckedValueChangedListener != null) {
                    model.onCheckedValueChangedListener.onCheckedValueChanged(model);
                }
            }
        });
        // Goes to super because this class's own setOnClickListener drops every listener.
        super.setOnClickListener(v -> mSwitch.toggle());
    }

    /**
     * Left empty so no caller can replace the toggle listener.
     */
    @Override
    public void setOnClickListener(@Nullable View.OnClickListener l) {
    }

    @Override
    protected void setModelInternal(SwitchTableViewCellModel model) {
        super.setModelInternal(model);
        if (model != null) {
            mSwitch.setChecked(model.checked);
        }
    }
}
