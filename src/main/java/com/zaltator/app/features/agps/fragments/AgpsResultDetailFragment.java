/*
 * Shows one result's distance, sport icon and date in fixed views, plus nine attribute cells laid
 * out three per row in a RecyclerView grid. onCreate reads the AgpsResultData from the fragment
 * arguments. onViewCreated binds the views, installs the adapter and fills the cell list with
 * placeholder values and units. updateData then overwrites those values by fixed index and
 * refreshes the adapter. It runs each time the view appears and whenever the result posts an
 * exercise-update notification, which the observer receives only between onResume and onPause.
 */
package com.zaltator.app.features.agps.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltator.app.assets.Units;
import com.zaltator.app.assistant.Dimens;
import com.zaltator.app.features.agps.data.AgpsResultData;
import com.zaltator.app.features.agps.views.GridDividerItemDecoration;
import com.zaltator.app.fragments.BaseFragment;
import com.zaltator.protocol.jkvo.BaseJKVOObserver;
import com.shirajo.ctfit.R;

import java.util.ArrayList;

public class AgpsResultDetailFragment extends BaseFragment {
    /**
     * Key under which create stores the result and onCreate reads it back; the other result
     * fragments use the same string for their own arguments.
     */
    private static final String ARGUMENT_RESULT_DATA = "ARGUMENT_RESULT_DATA";

    private AgpsResultData mAgpsResultData;
    private TextView mDistanceTv;
    private ImageView mSportIconIv;
    private TextView mSportDateTv;
    private RecyclerView mRecyclerView;

    /**
     * Compares the notification name by string equality, so any other notification from the result
     * is ignored.
     */
    private final BaseJKVOObserver mObserver = new BaseJKVOObserver() {
        @Override
        public void receivedNotification(String notification, @Nullable Object sender) {
            if (notification.equals("AgpsResultData:NOTIFICATION_EXERCISE_UPDATE")) {
                updateData();
            }
        }
    };

    /**
     * Stores the result in the bundle returned by Arguments() rather than in a field;
     * mAgpsResultData is only filled later, in onCreate.
     */
    static public AgpsResultDetailFragment create(AgpsResultData resultData) {
        AgpsResultDetailFragment fragment = new AgpsResultDetailFragment();
        fragment.Arguments().putParcelable(ARGUMENT_RESULT_DATA, resultData);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // May be null if create was not used; updateData skips all work in that case.
        mAgpsResultData = Arguments().getParcelable(ARGUMENT_RESULT_DATA);
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();

        mDistanceTv = findViewById(R.id.agps_result_detail_tv_distance);
        mSportIconIv = findViewById(R.id.agps_result_detail_iv_sportIcon);
        mSportDateTv = findViewById(R.id.agps_result_detail_tv_sportDate);
        mRecyclerView = findViewById(R.id.agps_result_detail_recyclerView);

        // config RecyclerView
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        // Three columns, so the nine cells built in configureData form three rows of three.
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.setAdapter(new DetailAttrAdapter());
        mRecyclerView.addItemDecoration(new GridDividerItemDecoration());

        // Must run before the first updateData, which writes into entries 0 to 8 by index; on an
        // empty list get(0) would throw IndexOutOfBoundsException.
        configureData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is paired with onPause, so notifications reach this fragment only while it
        // is resumed.
        mAgpsResultData.registerNotification(mObserver);
    }

    @Override
    protected void onViewAppeared() {
        super.onViewAppeared();
        // Refreshes on every appearance as well as on notifications, so values changed while
        // paused are still shown.
        updateData();
    }

    @Override
    public void onPause() {
        super.onPause();
        mAgpsResultData.unregisterNotification(mObserver);
    }

    /**
     * Writes the header views directly, then changes the existing DetailAttrData objects in place
     * instead of rebuilding the list; the indices must match the order in which configureData adds
     * the cells.
     */
    public void updateData() {
        if (mAgpsResultData != null) {
            mDistanceTv.setText(mAgpsResultData.distanceFormatInKm());
            mSportIconIv.setImageDrawable(mAgpsResultData.sportIcon(getContext()));
            mSportDateTv.setText(mAgpsResultData.trackDateFormat(getContext()));

            mAttrDataList.get(0).value = mAgpsResultData.avgPaceFormat();
            mAttrDataList.get(1).value = mAgpsResultData.avgSpeedFormat();
            mAttrDataList.get(2).value = mAgpsResultData.avgHeartRate();

            // The time-period cell uses its unit field for the end time, so the cell reads start,
            // then end; the adapter paints that unit white at position 3 to match the value style.
            mAttrDataList.get(3).value = mAgpsResultData.startTimeFormat();
            mAttrDataList.get(3).unit = mAgpsResultData.endTimeFormat();
            mAttrDataList.get(4).value = mAgpsResultData.durationFormat();
            mAttrDataList.get(5).value = mAgpsResultData.distanceFormatInKm();
            mAttrDataList.get(6).value = mAgpsResultData.stepsFormat();
            mAttrDataList.get(7).value = mAgpsResultData.avgSfFormat();
            mAttrDataList.get(8).value = mAgpsResultData.caloriesFormat();

            // One full refresh rebinds all nine cells, since any of them may have changed.
            mRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    //region RecyclerView

    private ArrayList<DetailAttrData> mAttrDataList = new ArrayList<>();

    /**
     * Builds the list once per fragment instance; the size check keeps a second onViewCreated from
     * appending another nine cells. Units are resolved from the context at that moment, and the
     * add order defines the indices that updateData and the adapter rely on.
     */
    private void configureData() {
        DetailAttrData attrData;
        if (mAttrDataList.size() == 0) {
            Context context = requireContext();
            attrData = new DetailAttrData(getText(R.string.agps_average_pace), "0", Units.Speed.min_p_km(context));
            mAttrDataList.add(attrData);
            attrData = new DetailAttrData(getText(R.string.agps_average_speed), "0", Units.Speed.km_p_h(context));
            mAttrDataList.add(attrData);
            attrData = new DetailAttrData(getText(R.string.agps_average_heartrate), "0", Units.bpm(context));
            mAttrDataList.add(attrData);
            attrData = new DetailAttrData(getText(R.string.agps_time_period), "00:00", "00:00");
            mAttrDataList.add(attrData);
            attrData = new DetailAttrData(getText(R.string.agps_duration), "0", Units.Time.minutes(context));
            mAttrDataList.add(attrData);
            attrData = new DetailAttrData(getText(R.string.sport_title_distance), "0", Units.Distance.km(context));
            mAttrDataList.add(attrData);
            attrData = new DetailAttrData(getText(R.string.sport_title_steps), "0", Units.steps(context));
            mAttrDataList.add(attrData);
            attrData = new DetailAttrData(getText(R.string.agps_stride_frequency), "0", Units.steps_p_m(context));
            mAttrDataList.add(attrData);
            attrData = new DetailAttrData(getText(R.string.sport_title_calories), "0", Units.kCal(context));
            mAttrDataList.add(attrData);
        }
    }

    /**
     * Mutable holder; public fields let updateData assign new values without replacing the list
     * entries.
     */
    public static class DetailAttrData {

        public DetailAttrData(CharSequence title, CharSequence value, CharSequence unit) {
            this.title = title;
            this.value = value;
            this.unit = unit;
        }

        public CharSequence title;
        public CharSequence value;
        public CharSequence unit;
    }

    /**
     * cell() casts itemView, which works because onCreateViewHolder always passes a
     * DetailAttrCell.
     */
    static class DetailAttrViewHolder extends RecyclerView.ViewHolder {

        public DetailAttrViewHolder(View itemView) {
            super(itemView);
        }

        public DetailAttrCell cell() {
            return ((DetailAttrCell) itemView);
        }

        public void setData(DetailAttrData detailAttrData) {
            setTitle(detailAttrData.title);
            setValue(detailAttrData.value);
            setUnit(detailAttrData.unit);
        }

        public void setTitle(CharSequence title) {
            cell().mTitleTv.setText(title);
        }

        public void setValue(CharSequence value) {
            cell().mValueTv.setText(value);
        }

        public void setUnit(CharSequence unit) {
            cell().mUnitTv.setText(unit);
        }
    }

    /**
     * Vertical, horizontally centred stack of title, value and unit text views with 8dp padding on
     * every side.
     */
    private static class DetailAttrCell extends LinearLayout {

        TextView mTitleTv;
        TextView mValueTv;
        TextView mUnitTv;

        public DetailAttrCell(Context context) {
            super(context);
            loadSubviews();
        }

        private void loadSubviews() {
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER_HORIZONTAL);
            int dp8 = Dimens.dp8(getContext());
            setPadding(dp8, dp8, dp8, dp8);

            // Must be set before the addView calls below, because each addView without params asks
            // generateDefaultLayoutParams, which reads spacing.
            spacing = Dimens.dp2px(getContext(), 4);

            mTitleTv = newTextView();
            mValueTv = newValueTextView();
            mUnitTv = newTextView();

            addView(mTitleTv);
            addView(mValueTv);
            addView(mUnitTv);
        }

        /**
         * This initializer runs after the LinearLayout constructor but before loadSubviews, so the
         * 4dp value assigned there is the one that takes effect.
         */
        private int spacing = 0;
        /**
         * Called by addView(View) when the child has no params. The first child sees a child count
         * of 0 and gets no margin; the next two get a top margin of spacing. So the title sits
         * flush, and the value and unit each sit 4dp below the view above.
         */
        @Override
        protected LayoutParams generateDefaultLayoutParams() {
            LayoutParams layoutParams = super.generateDefaultLayoutParams();
            if (getChildCount() > 0) {
                layoutParams.topMargin = spacing;
            }
            return layoutParams;
        }

        private TextView newTextView() {
            TextView textView = new TextView(getContext());
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
            textView.setTextColor(getResources().getColor(R.color.lightGray));
            return textView;
        }

        private TextView newValueTextView() {
            TextView textView = new TextView(getContext());
            // The value stands out in white at 17sp; title and unit use light gray at the default
            // size.
            textView.setTextColor(0xFFFFFFFF);
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
            textView.setTextSize(17.0f);
            return textView;
        }
    }

    /**
     * Inner class so it can read the fragment's mAttrDataList; getItemCount follows that list, so
     * the grid stays empty until configureData runs.
     */
    private class DetailAttrAdapter extends RecyclerView.Adapter<DetailAttrViewHolder> {

        @NonNull
        @Override
        public DetailAttrViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            DetailAttrCell cell = new DetailAttrCell(parent.getContext());
            return new DetailAttrViewHolder(cell);
        }

        @Override
        public void onBindViewHolder(@NonNull DetailAttrViewHolder holder, int position) {
            final DetailAttrData detailAttrData = mAttrDataList.get(position);
            holder.setData(detailAttrData);

            // Both branches set a colour because holders are recycled; a holder last bound at
            // position 3 would otherwise keep its white unit.
            if(position == 3) {
                holder.cell().mUnitTv.setTextColor(0xFFFFFFFF);
            } else {
                holder.cell().mUnitTv.setTextColor(getColor(R.color.lightGray));
            }
        }

        @Override
        public int getItemCount() {
            return mAttrDataList.size();
        }
    }

    //endregion

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_agps_result_detail;
    }
}
