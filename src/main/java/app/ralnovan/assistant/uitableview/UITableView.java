/*
 * Flattens the data source's sections into one list of header, gap, row and footer items and shows
 * that list in a RecyclerView with a vertical LinearLayoutManager. items() builds the list lazily
 * and a structural reload() drops it, so the data source is asked again only then. Every adapter
 * position and every index path lookup goes through that list. Each row is wrapped in a RowView,
 * which draws the separators and holds the swipe action buttons. SwipeHelper, registered as an
 * item touch listener, slides a row's cell aside to show those buttons. A tap closes any open row
 * and otherwise goes to selection handling and the delegate.
 */
package app.ralnovan.assistant.uitableview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.ralnovan.assistant.R;
import app.ralnovan.assistant.uitableview.swipe.SwipeAction;
import app.ralnovan.assistant.uitableview.swipe.SwipeActionsConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * A grouped list of sections and rows, asked from a {@link UITableViewDataSource}; clicks, long clicks, selection and
 * swipe actions go to the {@link UITableViewDelegate} and its {@link UITableViewDelegate.SwipeDelegate}.
 * Each section may have a header and a footer title; rows are separated by lines, and the first and last row of a
 * section get a full-width line above and below them unless that is switched off.
 */
public class UITableView extends RecyclerView {
    /**
     * Adapter view types for non-row items, taken from the bottom of the int range.
     * getItemViewType returns them as they are, so the data source's row view types must not take
     * these values.
     */
    private static final int ITEM_HEADER = Integer.MIN_VALUE;
    private static final int ITEM_FOOTER = Integer.MIN_VALUE + 1;
    private static final int ITEM_GAP = Integer.MIN_VALUE + 2;
    /**
     * Item.kind of a row; its adapter view type comes from the data source instead.
     */
    private static final int ITEM_ROW = 0;

    private UITableViewDataSource mDataSource;
    private UITableViewDelegate mDelegate;
    private UITableViewDelegate.SwipeDelegate mSwipeDelegate;
    private boolean mSwipeActionEnabled;
    private boolean mDisallowParentInterceptWhenSwiping;
    private int mSelectionMode;
    /**
     * The selected row in mode 1, otherwise the last clicked row. It is set by clicks or
     * presetSelectedCell and compared with equals whenever rows are bound.
     */
    private NSIndexPath mLastSelectedIndexPath;
    private boolean mSectionHeaderSeparatorEnable = true;
    private boolean mSectionFooterSeparatorEnable = true;

    /** The header, row, footer and gap items of all sections in order; null until asked again from the data source. */
    private List<Item> mItems;
    /**
     * One paint shared by every RowView for all separator lines.
     */
    private final Paint mSeparatorPaint = new Paint();
    /**
     * Registered as an item touch listener in the constructor, so it sees touches before the rows
     * do.
     */
    private final SwipeHelper mSwipeHelper = new SwipeHelper();

    public UITableView(Context context) {
        this(context, null);
    }

    public UITableView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
        ((SimpleItemAnimator) getItemAnimator()).setSupportsChangeAnimations(false);
        setBackgroundColor(ContextCompat.getColor(context, R.color.uitableview_background));
        // With clipping to padding off, rows scroll through the 16dp top and bottom space instead
        // of being cut at it.
        setClipToPadding(false);
        setPadding(0, dp(16), 0, dp(16));
        mSeparatorPaint.setColor(ContextCompat.getColor(context, R.color.uitableview_separator));
        // Half a dp, never below 1 pixel, using integer division. At density 3, dp(1) is 3 and 3/2
        // gives 1; at density 1, 1/2 gives 0, which becomes 1.
        mSeparatorPaint.setStrokeWidth(Math.max(1, dp(1) / 2));
        // One adapter for the table's whole life; a data source change only resets the item list.
        setAdapter(new TableAdapter());
        addOnItemTouchListener(mSwipeHelper);
    }

    public void setTableViewDataSource(UITableViewDataSource dataSource) {
        mDataSource = dataSource;
        reload();
    }

    public UITableViewDataSource getTableViewDataSource() {
        return mDataSource;
    }

    public void setTableViewDelegate(UITableViewDelegate delegate) {
        mDelegate = delegate;
    }

    public void setSwipeDelegate(UITableViewDelegate.SwipeDelegate swipeDelegate) {
        mSwipeDelegate = swipeDelegate;
    }

    public void setSwipeActionEnabled(boolean enabled) {
        mSwipeActionEnabled = enabled;
        if (!enabled) {
            // Switching swiping off snaps any open row shut without animation.
            mSwipeHelper.closeOpenRow(false);
        }
    }

    /** While a row is being swiped, keep the parents (e.g. a pager) from taking the gesture. */
    public void setDisallowParentInterceptWhenSwiping(boolean disallow) {
        mDisallowParentInterceptWhenSwiping = disallow;
    }

    /** Asks the data source again for everything. */
    public void reload() {
        reload(true);
    }

    /** @param structuralChanged whether sections or rows were added or removed; if not, the rows are only filled again. */
    public void reload(boolean structuralChanged) {
        reload(structuralChanged, false);
    }

    /** Rows are filled again in place; {@code animated} changes nothing, as the table plays no change animation. */
    public void reload(boolean structuralChanged, boolean animated) {
        // Any open row is snapped shut first, because after the reload its position may hold a
        // different row.
        mSwipeHelper.closeOpenRow(false);
        Adapter<?> adapter = getAdapter();
        // A structural reload, or any reload before the list was first built, drops the items so
        // the next adapter call rebuilds them. Otherwise the same items are rebound, so section
        // and row counts must not have changed.
        if (structuralChanged || mItems == null) {
            mItems = null;
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyItemRangeChanged(0, mItems.size());
        }
    }

    public void reloadRowAtIndexPath(NSIndexPath indexPath) {
        // An index path that matches no row gives -1 and is ignored.
        int position = positionOf(indexPath);
        if (position >= 0) {
            getAdapter().notifyItemChanged(position);
        }
    }

    /** 0: rows are only clicked; 1: single selection, the clicked row stays selected until another is clicked. */
    public void setSelectionMode(int selectionMode) {
        mSelectionMode = selectionMode;
    }

    /** Selects a row without telling the delegate, e.g. the current value of an option list. */
    public void presetSelectedCell(NSIndexPath indexPath) {
        mLastSelectedIndexPath = indexPath;
        // Rebinding every item applies the new selection to the rows on screen. Before the list is
        // first built there is nothing to refresh.
        if (mItems != null) {
            getAdapter().notifyItemRangeChanged(0, mItems.size());
        }
    }

    /** The selected row in a selection mode, else the last clicked row; null before any. */
    public NSIndexPath getLastSelectedIndexPath() {
        return mLastSelectedIndexPath;
    }

    public void setContentTopOffset(int offset) {
        // Replaces the 16dp top padding set in the constructor.
        setPadding(getPaddingLeft(), offset, getPaddingRight(), getPaddingBottom());
    }

    public void setContentBottomOffset(int offset) {
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), offset);
    }

    public void setSectionHeaderSeparatorEnable(boolean enable) {
        mSectionHeaderSeparatorEnable = enable;
    }

    public void setSectionFooterSeparatorEnable(boolean enable) {
        mSectionFooterSeparatorEnable = enable;
    }

    /**
     * With no data source the list stays empty. A rebuild asks the data source for every section's
     * heights, titles and row count.
     */
    private List<Item> items() {
        if (mItems == null) {
            List<Item> items = new ArrayList<>();
            if (mDataSource != null) {
                int sections = mDataSource.numberOfSections(this);
                for (int section = 0; section < sections; section++) {
                    addSectionItems(items, section);
                }
            }
            mItems = items;
        }
        return mItems;
    }

    private void addSectionItems(List<Item> items, int section) {
        // A negative header height drops the header. Otherwise a title gives a header item with
        // that minimum height. With no title, a gap is added when a height is given or the section
        // is not the first: section 2 with height 0 gets a 20dp gap, while section 0 with the same
        // gets nothing.
        int headerHeight = mDataSource.heightForHeaderInSection(this, section);
        CharSequence header = mDataSource.titleForHeaderInSection(this, section);
        if (headerHeight >= 0) {
            if (header != null) {
                items.add(new Item(ITEM_HEADER, section, -1, header, headerHeight));
            } else if (headerHeight > 0 || section > 0) {
                items.add(new Item(ITEM_GAP, section, -1, null, headerHeight > 0 ? headerHeight : dp(20)));
            }
        }
        int rows = mDataSource.numberOfRowsInSection(this, section);
        for (int row = 0; row < rows; row++) {
            // Rows carry no title or height; their view comes from the data source's cell.
            items.add(new Item(ITEM_ROW, section, row, null, 0));
        }
        // Footers follow the same rule, except that an untitled footer with height 0 adds nothing
        // in any section.
        int footerHeight = mDataSource.heightForFooterInSection(this, section);
        CharSequence footer = mDataSource.titleForFooterInSection(this, section);
        if (footerHeight >= 0) {
            if (footer != null) {
                items.add(new Item(ITEM_FOOTER, section, -1, footer, footerHeight));
            } else if (footerHeight > 0) {
                items.add(new Item(ITEM_GAP, section, -1, null, footerHeight));
            }
        }
    }

    /**
     * A linear scan of the flat list, so the cost grows with the item count. It returns -1 when no
     * row matches.
     */
    private int positionOf(NSIndexPath indexPath) {
        List<Item> items = items();
        for (int i = 0; i < items.size(); i++) {
            Item item = items.get(i);
            if (item.kind == ITEM_ROW && item.section == indexPath.section && item.row == indexPath.row) {
                return i;
            }
        }
        return -1;
    }

    @Nullable
    private NSIndexPath indexPathOf(ViewHolder holder) {
        // The position is NO_POSITION while a holder is being removed, and can lie past the end if
        // the list was rebuilt shorter. Both give null, as do header, footer and gap items.
        int position = holder.getAdapterPosition();
        if (position == NO_POSITION || position >= items().size()) {
            return null;
        }
        Item item = items().get(position);
        return item.kind == ITEM_ROW ? new NSIndexPath(item.section, item.row) : null;
    }

    @Nullable
    private UITableViewCell cellAt(NSIndexPath indexPath) {
        int position = positionOf(indexPath);
        // Only rows on screen have a holder, so a row that is off screen gives null.
        ViewHolder holder = position < 0 ? null : findViewHolderForAdapterPosition(position);
        return holder != null && holder.itemView instanceof RowView ? ((RowView) holder.itemView).cell : null;
    }

    private void onCellClicked(ViewHolder holder) {
        NSIndexPath indexPath = indexPathOf(holder);
        if (indexPath == null) {
            return;
        }
        UITableViewCell cell = ((RowView) holder.itemView).cell;
        NSIndexPath previous = mLastSelectedIndexPath;
        // In mode 1, tapping the selected row again, or a row the delegate refuses, changes
        // nothing, but the click is still reported below.
        if (mSelectionMode == 1) {
            if (!indexPath.equals(previous) && (mDelegate == null || mDelegate.shouldSelectCellAtIndexPath(this, cell, indexPath))) {
                mLastSelectedIndexPath = indexPath;
                // The old row is deselected and reported only if it is laid out now. An off-screen
                // one gets the right state from the selection check when it is bound again.
                UITableViewCell previousCell = previous == null ? null : cellAt(previous);
                if (previousCell != null) {
                    previousCell.setSelected(false);
                    if (mDelegate != null) {
                        mDelegate.onTableViewCellDeselected(this, previousCell, previous);
                    }
                }
                cell.setSelected(true);
                if (mDelegate != null) {
                    mDelegate.onTableViewCellSelected(this, cell, indexPath);
                }
            }
        } else {
            // Any mode other than 1 just remembers the last clicked row.
            mLastSelectedIndexPath = indexPath;
        }
        // The click callback always comes after the deselect and select callbacks.
        if (mDelegate != null) {
            mDelegate.onTableViewCellClicked(this, cell, indexPath);
        }
    }

    private boolean onCellLongClicked(ViewHolder holder) {
        NSIndexPath indexPath = indexPathOf(holder);
        // Returns false when the holder is not a row or there is no delegate, which leaves the
        // long click unconsumed.
        return indexPath != null && mDelegate != null
                && mDelegate.onTableViewCellLongClicked(this, ((RowView) holder.itemView).cell, indexPath);
    }

    private int dp(int value) {
        // Rounds dp times density: 16dp at density 2.75 gives 44.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /**
     * One entry of the flat list. row is -1 for non-rows; height is used only by headers, footers
     * and gaps, and title only by headers and footers.
     */
    private static final class Item {
        final int kind;
        final int section;
        final int row;
        final CharSequence title;
        final int height;

        Item(int kind, int section, int row, CharSequence title, int height) {
            this.kind = kind;
            this.section = section;
            this.row = row;
            this.title = title;
            this.height = height;
        }
    }

    private final class TableAdapter extends Adapter<ViewHolder> {
        @Override
        public int getItemCount() {
            return items().size();
        }

        @Override
        public int getItemViewType(int position) {
            Item item = items().get(position);
            if (item.kind != ITEM_ROW) {
                return item.kind;
            }
            // Each row's view type comes from the data source for its index path.
            return mDataSource.viewTypeForCell(UITableView.this, new NSIndexPath(item.section, item.row));
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView;
            if (viewType == ITEM_HEADER || viewType == ITEM_FOOTER) {
                TextView textView = new TextView(getContext());
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                textView.setTextColor(ContextCompat.getColor(getContext(), R.color.uitableview_section_text));
                itemView = textView;
            } else if (viewType == ITEM_GAP) {
                itemView = new View(getContext());
            } else {
                // RecyclerView reuses a holder only for the same view type, so each RowView keeps
                // the cell created for its type.
                itemView = new RowView(getContext(), mDataSource.createTableViewCell(UITableView.this, viewType));
            }
            itemView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            // An empty subclass, because RecyclerView.ViewHolder is abstract.
            final ViewHolder holder = new ViewHolder(itemView) {
            };
            if (itemView instanceof RowView) {
                UITableViewCell cell = ((RowView) itemView).cell;
                // A tap while any row is open only closes that row and is not taken as a click.
                cell.setOnClickListener(v -> {
                    if (!mSwipeHelper.closeOpenRow(true)) {
                        onCellClicked(holder);
                    }
                });
                cell.setOnLongClickListener(v -> onCellLongClicked(holder));
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            Item item = items().get(position);
            View itemView = holder.itemView;
            if (item.kind == ITEM_GAP) {
                // The height is set on every bind, because a recycled gap view may come from a gap
                // of another height.
                itemView.getLayoutParams().height = item.height;
            } else if (item.kind == ITEM_HEADER || item.kind == ITEM_FOOTER) {
                TextView textView = (TextView) itemView;
                textView.setText(item.title);
                textView.setMinHeight(item.height);
                boolean header = item.kind == ITEM_HEADER;
                // Headers get more space above their text (16 then 6), and footers more below (6
                // then 8).
                textView.setPaddingRelative(dp(16), dp(header ? 16 : 6), dp(16), dp(header ? 6 : 8));
            } else {
                RowView rowView = (RowView) itemView;
                // A recycled row may still be slid open from its earlier use, so its cell is put
                // back and its actions hidden before binding.
                mSwipeHelper.resetRow(rowView);
                NSIndexPath indexPath = new NSIndexPath(item.section, item.row);
                // The row count is asked from the data source again at bind time to find the last
                // row.
                boolean last = item.row == mDataSource.numberOfRowsInSection(UITableView.this, item.section) - 1;
                // The first row gets a full line on top and the last row a full line at the
                // bottom, each switchable. Other rows get a bottom line that starts at the cell's
                // separator inset. A last row with the footer separator off gets no bottom line at
                // all.
                rowView.topLine = item.row == 0 && mSectionHeaderSeparatorEnable;
                rowView.bottomLine = last && mSectionFooterSeparatorEnable;
                rowView.insetLine = !last;
                mDataSource.onBindTableViewCell(UITableView.this, rowView.cell, indexPath);
                // In a selection mode the state is set after the data source binds, so it
                // overrides anything the binding set.
                if (mSelectionMode != 0) {
                    rowView.cell.setSelected(indexPath.equals(mLastSelectedIndexPath));
                }
            }
        }
    }

    /** Holds a cell in front of its swipe action buttons and draws the separators. */
    private final class RowView extends FrameLayout {
        final UITableViewCell cell;
        final LinearLayout actionsView;
        boolean topLine;
        boolean bottomLine;
        boolean insetLine;

        RowView(Context context, UITableViewCell cell) {
            super(context);
            this.cell = cell;
            actionsView = new LinearLayout(context);
            actionsView.setVisibility(GONE);
            addView(actionsView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END));
            addView(cell, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            // Lines are drawn after the children, so they lie over the cell and the action
            // buttons.
            super.dispatchDraw(canvas);
            // Lines are offset by half the stroke so they fall fully inside the row.
            float half = mSeparatorPaint.getStrokeWidth() / 2;
            // Lines move with the sliding cell: with width 1080 and the cell at -120, they run
            // from -120 to 960.
            float right = getWidth() + cell.getTranslationX();
            if (topLine) {
                canvas.drawLine(cell.getTranslationX(), half, right, half, mSeparatorPaint);
            }
            float bottom = getHeight() - half;
            if (bottomLine) {
                canvas.drawLine(cell.getTranslationX(), bottom, right, bottom, mSeparatorPaint);
            } else if (insetLine) {
                canvas.drawLine(cell.getTranslationX() + cell.getSeparatorInset(), bottom, right, bottom, mSeparatorPaint);
            }
        }
    }

    /**
     * Swiping a row to the left moves its cell aside and shows the swipe actions behind it. A row opened this way
     * stays open until one of its actions is clicked or the table is touched elsewhere.
     */
    private final class SwipeHelper implements OnItemTouchListener {
        /**
         * Movement in pixels needed before a drag counts as vertical scrolling or as a swipe.
         */
        private final int mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        /**
         * mOpenRow is the row left showing its actions, mTouchedRow the row under the current down
         * event that may still become a swipe, and mSwipingRow the row being dragged now.
         */
        private RowView mOpenRow;
        private RowView mTouchedRow;
        private RowView mSwipingRow;
        /**
         * The actions of the row being swiped, fetched when its swipe starts.
         */
        private SwipeActionsConfiguration mConfiguration;
        private float mDownX;
        private float mDownY;

        @Override
        public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    mSwipingRow = null;
                    mDownX = e.getX();
                    mDownY = e.getY();
                    View child = findChildViewUnder(e.getX(), e.getY());
                    mTouchedRow = child instanceof RowView ? (RowView) child : null;
                    if (mOpenRow != null) {
                        // A touch is on the actions when it lies right of the cell's moved edge:
                        // with width 1080 and the cell at -300, that is more than 780 from the
                        // row's left.
                        boolean onActions = mTouchedRow == mOpenRow
                                && e.getX() - mOpenRow.getLeft() > mOpenRow.getWidth() + mOpenRow.cell.getTranslationX();
                        if (!onActions) {
                            // a touch anywhere but on the actions only closes the open row
                            closeOpenRow(true);
                            mTouchedRow = null;
                            // Intercepting the down keeps the rows from receiving this gesture.
                            // onTouchEvent then ignores it, because no row is swiping.
                            return true;
                        }
                        // A touch on the actions is left to the buttons and cannot start another
                        // swipe.
                        mTouchedRow = null;
                    }
                    return false;
                }
                case MotionEvent.ACTION_MOVE: {
                    if (mTouchedRow == null || !mSwipeActionEnabled || mSwipeDelegate == null) {
                        return false;
                    }
                    float dx = e.getX() - mDownX;
                    float dy = e.getY() - mDownY;
                    // A mostly vertical move past the slop gives up swiping for this gesture, so
                    // the list can scroll.
                    if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx)) {
                        mTouchedRow = null;
                    } else if (-dx > mTouchSlop && startSwipe(mTouchedRow)) {
                        // The drag is measured from here, so the cell does not jump by the slop
                        // distance.
                        mDownX = e.getX();
                        if (mDisallowParentInterceptWhenSwiping && getParent() != null) {
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                        return true;
                    }
                    return false;
                }
                default:
                    return false;
            }
        }

        @Override
        public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            RowView row = mSwipingRow;
            if (row == null) {
                return;
            }
            // How far the cell may move: the whole row width when a full swipe performs the first
            // action, otherwise just the width of the actions.
            float limit = mConfiguration.isPerformFirstActionWithFullSwipe() ? row.getWidth() : row.actionsView.getMeasuredWidth();
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    // Clamped between -limit and 0, so the cell never moves right.
                    row.cell.setTranslationX(Math.max(-limit, Math.min(0, e.getX() - mDownX)));
                    row.invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    mSwipingRow = null;
                    float swiped = -row.cell.getTranslationX();
                    int actionsWidth = row.actionsView.getMeasuredWidth();
                    // With full swipe on, moving past 60% of the row performs the first action,
                    // e.g. over 648px of 1080. Past half the actions' width, the row stays open at
                    // exactly that width. Less than that slides it back shut.
                    if (mConfiguration.isPerformFirstActionWithFullSwipe() && swiped > row.getWidth() * 0.6f) {
                        performAction(row, mConfiguration.getSwipeActions().get(0));
                    } else if (swiped > actionsWidth / 2f) {
                        mOpenRow = row;
                        slide(row, -actionsWidth);
                    } else {
                        slide(row, 0);
                    }
                    break;
                }
                default:
                    break;
            }
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }

        private boolean startSwipe(RowView row) {
            NSIndexPath indexPath = indexPathOf(getChildViewHolder(row));
            // No swipe for non-row items, for rows the delegate refuses, or for rows without
            // actions.
            if (indexPath == null || !mSwipeDelegate.canSwipeForCell(UITableView.this, indexPath)) {
                return false;
            }
            SwipeActionsConfiguration configuration = mSwipeDelegate.trailingSwipeActions(UITableView.this, indexPath);
            if (configuration == null || configuration.getSwipeActions().isEmpty()) {
                return false;
            }
            mConfiguration = configuration;
            row.actionsView.removeAllViews();
            // the first action sits at the far end, as the one a full swipe performs
            for (int i = configuration.getSwipeActions().size() - 1; i >= 0; i--) {
                row.actionsView.addView(newActionButton(row, configuration.getSwipeActions().get(i)),
                        new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            }
            row.actionsView.setVisibility(VISIBLE);
            // Measured here because layout has not run since the buttons were added, and
            // onTouchEvent needs their width at once; the height is the row's.
            row.actionsView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(row.getHeight(), MeasureSpec.EXACTLY));
            mSwipingRow = row;
            return true;
        }

        private TextView newActionButton(RowView row, SwipeAction action) {
            TextView button = new TextView(getContext());
            button.setText(action.getTitle());
            button.setGravity(Gravity.CENTER);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            button.setTextColor(ContextCompat.getColor(getContext(), R.color.uitableview_swipe_action_text));
            // Action style 1 gets the destructive colour, and any other style gets the normal one.
            button.setBackgroundColor(ContextCompat.getColor(getContext(), action.getActionStyle() == 1
                    ? R.color.uitableview_swipe_action_destructive : R.color.uitableview_swipe_action_normal));
            button.setPadding(dp(20), 0, dp(20), 0);
            button.setOnClickListener(v -> performAction(row, action));
            return button;
        }

        private void performAction(RowView row, SwipeAction action) {
            NSIndexPath indexPath = indexPathOf(getChildViewHolder(row));
            // The row is marked open so that closeOpenRow slides it shut, even after a full swipe
            // that never opened it, before the delegate is told of the action.
            mOpenRow = row;
            closeOpenRow(true);
            if (indexPath != null && mSwipeDelegate != null) {
                mSwipeDelegate.didSelectSwipeAction(UITableView.this, action, indexPath);
            }
        }

        /** @return whether a row was open. */
        boolean closeOpenRow(boolean animated) {
            // Cleared before sliding, so a second call does nothing. Returning false when no row
            // was open lets a tap through as a click.
            RowView row = mOpenRow;
            mOpenRow = null;
            if (row == null) {
                return false;
            }
            if (animated) {
                slide(row, 0);
            } else {
                resetRow(row);
            }
            return true;
        }

        void resetRow(RowView row) {
            // Resetting the open row also forgets it, so a recycled view is not later taken as
            // open.
            if (mOpenRow == row) {
                mOpenRow = null;
            }
            row.cell.animate().cancel();
            row.cell.setTranslationX(0);
            row.actionsView.setVisibility(GONE);
            row.invalidate();
        }

        private void slide(RowView row, float translationX) {
            // The row is redrawn on every frame so its separators follow the cell. The actions are
            // hidden only when a slide back to 0 ends.
            row.cell.animate().translationX(translationX).setDuration(150)
                    .setUpdateListener(animation -> row.invalidate())
                    .withEndAction(() -> {
                        if (translationX == 0) {
                            row.actionsView.setVisibility(GONE);
                        }
                    });
        }
    }
}
