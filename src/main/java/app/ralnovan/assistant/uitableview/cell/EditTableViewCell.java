/*
 * Builds a row with a title at the start and a borderless, end-aligned text field filling the
 * rest, and keeps the bound model's detail text equal to the field's text. The superclass
 * constructor calls createLayoutForCustom for this non-stock view type, which makes both views and
 * the watcher; setModel then stores the model and runs setModelInternal, which fills hint, filters
 * and text.
 */
package app.ralnovan.assistant.uitableview.cell;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.RelativeLayout;

import app.ralnovan.assistant.R;
import app.ralnovan.assistant.uitableview.UITableViewCell;

/** A title and a text field; what is typed goes into the model's detail text at once. */
public class EditTableViewCell extends UITableViewCell<EditTableViewCellModel> {
    public static final int VIEW_TYPE = R.id.cell_viewType_edit;

    /**
     * Assigned while the superclass constructor runs, so it must keep no initializer: one would
     * run afterwards and reset it to null.
     */
    private EditText mEditText;

    public EditTableViewCell(Context context, int viewType) {
        super(context, viewType);
    }

    @Override
    protected void createLayoutForCustom() {
        mTitleTextView = newTitleTextView();
        // The field's END_OF rule needs the title to have an id.
        mTitleTextView.setId(generateViewId());
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
        mContentView.addView(mTitleTextView, titleParams);

        mEditText = new EditText(getContext());
        mEditText.setBackground(null);
        mEditText.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // Full width plus END_OF makes the field take all the space after the title.
        RelativeLayout.LayoutParams editParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        editParams.addRule(RelativeLayout.END_OF, mTitleTextView.getId());
        editParams.addRule(RelativeLayout.CENTER_VERTICAL);
        editParams.setMarginStart(Math.round(8 * getResources().getDisplayMetrics().density));
        mContentView.addView(mEditText, editParams);

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing before the first setModel changes only the field.
                if (mModel != null) {
                    mModel.setDetailText(s.toString());
                }
            }
        });
    }

    public EditText getEditText() {
        return mEditText;
    }

    @Override
    protected void setModelInternal(EditTableViewCellModel model) {
        super.setModelInternal(model);
        if (model != null) {
            mEditText.setHint(model.editHint);
            // An empty array rather than null clears filters a reused cell kept from its previous
            // model.
            mEditText.setFilters(model.inputFilters != null ? model.inputFilters : new InputFilter[0]);
            // Filters are set first because setText runs them: with a length filter of 4, "abcdef"
            // shows as "abcd", and the watcher writes "abcd" back into the model; a null detail
            // text becomes "" in the model the same way.
            mEditText.setText(model.getDetailText());
        }
    }
}
