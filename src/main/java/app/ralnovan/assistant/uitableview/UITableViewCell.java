package app.ralnovan.assistant.uitableview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.core.content.ContextCompat;

import app.ralnovan.assistant.R;
import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;

/**
 * A row of a {@link UITableView}. Made in code with a view type, it builds a stock layout in its content view
 * (image, title, detail, accessory; see VIEW_TYPE_*) or, for any other type, calls {@link #createLayoutForCustom()}.
 * Inflated from a layout (see {@link #instanceFromLayout}), its own children are its content.
 * {@link #setModel} shows a {@link UITableViewCellModel}; subclasses show their fields in {@link #setModelInternal}.
 */
public class UITableViewCell<M extends UITableViewCellModel> extends FrameLayout {
    /** Title only. */
    public static final int VIEW_TYPE_DEFAULT = 0;
    /** Title on the left, detail on the right. */
    public static final int VIEW_TYPE_VALUE1 = 1;
    /** Title with the detail under it. */
    public static final int VIEW_TYPE_SUBTITLE = 3;
    /** Title only, with a checkmark while the cell is selected. */
    public static final int VIEW_TYPE_DEFAULT_SELECTABLE = 4;
    private static final int VIEW_TYPE_CUSTOM = -1;

    protected M mModel;
    protected ViewGroup mContentView;
    protected TextView mTitleTextView;
    protected TextView mDetailTextView;

    private final int mViewType;
    private ImageView mImageView;
    private ImageView mAccessoryView;
    private Drawable mUserSelectionDrawable;
    private boolean mSeparatorStartFromImageView = true;

    /** Inflates a cell whose layout's root is the cell class. */
    @SuppressWarnings("unchecked")
    public static <T extends UITableViewCell> T instanceFromLayout(Context context, @LayoutRes int layoutId) {
        return (T) LayoutInflater.from(context).inflate(layoutId, null, false);
    }

    public UITableViewCell(Context context) {
        this(context, VIEW_TYPE_CUSTOM);
    }

    public UITableViewCell(Context context, int viewType) {
        super(context);
        mViewType = viewType;
        RelativeLayout contentView = new RelativeLayout(context);
        contentView.setPaddingRelative(dp(16), dp(8), dp(16), dp(8));
        contentView.setMinimumHeight(dp(48));
        contentView.setGravity(Gravity.CENTER_VERTICAL);
        mContentView = contentView;
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        if (viewType == VIEW_TYPE_DEFAULT || viewType == VIEW_TYPE_VALUE1
                || viewType == VIEW_TYPE_SUBTITLE || viewType == VIEW_TYPE_DEFAULT_SELECTABLE) {
            createStockLayout(viewType);
        } else {
            createLayoutForCustom();
        }
        setBackgroundColor(ContextCompat.getColor(context, R.color.uitableview_cell_background));
    }

    public UITableViewCell(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UITableViewCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mViewType = VIEW_TYPE_CUSTOM;
        mContentView = this;
    }

    /** Builds the content of a cell of a non-stock view type; by default title and detail as VIEW_TYPE_VALUE1. */
    protected void createLayoutForCustom() {
        createStockLayout(VIEW_TYPE_VALUE1);
    }

    private void createStockLayout(int viewType) {
        Context context = getContext();
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams rowParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        rowParams.addRule(RelativeLayout.CENTER_VERTICAL);
        mContentView.addView(row, rowParams);

        mImageView = new ImageView(context);
        mImageView.setVisibility(GONE);
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        imageParams.setMarginEnd(dp(12));
        row.addView(mImageView, imageParams);

        mTitleTextView = newTitleTextView();
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        if (viewType == VIEW_TYPE_SUBTITLE) {
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.addView(mTitleTextView);
            mDetailTextView = newDetailTextView();
            texts.addView(mDetailTextView);
            row.addView(texts, textParams);
        } else {
            row.addView(mTitleTextView, textParams);
            if (viewType == VIEW_TYPE_VALUE1) {
                mDetailTextView = newDetailTextView();
                LinearLayout.LayoutParams detailParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                detailParams.setMarginStart(dp(8));
                row.addView(mDetailTextView, detailParams);
            }
        }

        mAccessoryView = new ImageView(context);
        mAccessoryView.setVisibility(GONE);
        LinearLayout.LayoutParams accessoryParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        accessoryParams.setMarginStart(dp(8));
        row.addView(mAccessoryView, accessoryParams);
    }

    protected TextView newTitleTextView() {
        TextView textView = new TextView(getContext());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.uitableview_title_text));
        return textView;
    }

    protected TextView newDetailTextView() {
        TextView textView = new TextView(getContext());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.uitableview_detail_text));
        return textView;
    }

    public void setModel(M model) {
        mModel = model;
        setModelInternal(model);
    }

    /** Shows the model; subclasses call super and then show their own fields. */
    protected void setModelInternal(M model) {
        if (model == null) {
            return;
        }
        setTitleText(model.getTitleText());
        setDetailText(model.getDetailText());
        setAccessoryType(model.accessoryType);
        applySelectionStyle(model.selectionStyle);
    }

    private void applySelectionStyle(int selectionStyle) {
        int background = ContextCompat.getColor(getContext(), R.color.uitableview_cell_background);
        if (mUserSelectionDrawable != null) {
            setBackground(mUserSelectionDrawable);
        } else if (selectionStyle == 0) {
            setBackgroundColor(background);
        } else {
            StateListDrawable drawable = new StateListDrawable();
            drawable.addState(new int[]{android.R.attr.state_pressed},
                    new ColorDrawable(ContextCompat.getColor(getContext(), R.color.uitableview_cell_pressed)));
            drawable.addState(new int[0], new ColorDrawable(background));
            setBackground(drawable);
        }
    }

    public ViewGroup getContentView() {
        return mContentView;
    }

    public TextView getTitleTextView() {
        return mTitleTextView;
    }

    public void setTitleText(CharSequence text) {
        if (mTitleTextView != null) {
            mTitleTextView.setText(text);
        }
    }

    public void setDetailText(CharSequence text) {
        if (mDetailTextView != null) {
            mDetailTextView.setText(text);
        }
    }

    public void setImageDrawable(Drawable drawable) {
        if (mImageView != null) {
            mImageView.setImageDrawable(drawable);
            mImageView.setVisibility(drawable == null ? GONE : VISIBLE);
        }
    }

    /** 3 shows a disclosure indicator, 4 a checkmark, anything else no accessory. */
    public void setAccessoryType(int accessoryType) {
        if (mAccessoryView == null) {
            return;
        }
        int drawable = accessoryType == 3 ? R.drawable.uitableview_accessory_disclosure
                : accessoryType == 4 ? R.drawable.uitableview_accessory_checkmark : 0;
        if (drawable == 0) {
            mAccessoryView.setVisibility(GONE);
        } else {
            mAccessoryView.setImageResource(drawable);
            mAccessoryView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (mViewType == VIEW_TYPE_DEFAULT_SELECTABLE) {
            setAccessoryType(selected ? 4 : 0);
        }
    }

    /** The start padding of the content, where the image or title begins. */
    public void setIndentationWidth(int indentationWidth) {
        mContentView.setPaddingRelative(indentationWidth, mContentView.getPaddingTop(),
                mContentView.getPaddingEnd(), mContentView.getPaddingBottom());
    }

    /** The background of the cell in place of the stock one (e.g. a selector with a pressed colour). */
    public void setUserSelectionDrawable(Drawable drawable) {
        mUserSelectionDrawable = drawable;
        if (drawable != null) {
            setBackground(drawable);
        }
    }

    /** true (the default): the separator under the cell begins where the content does; false: under the title. */
    public void setSeparatorStartFromImageView(boolean separatorStartFromImageView) {
        mSeparatorStartFromImageView = separatorStartFromImageView;
    }

    /** Where the separator under this cell begins, from the cell's left edge. */
    int getSeparatorInset() {
        if (!mSeparatorStartFromImageView && mTitleTextView != null) {
            return leftInCell(mTitleTextView);
        }
        return leftInCell(mContentView) + mContentView.getPaddingLeft();
    }

    private int leftInCell(View view) {
        int left = 0;
        while (view != null && view != this) {
            left += view.getLeft();
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return left;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
