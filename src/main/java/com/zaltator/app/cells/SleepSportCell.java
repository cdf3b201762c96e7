/*
 * Displays a sleep duration as separate hour and minute numbers, each followed by its own unit
 * text, beside an optional icon. onFinishInflate looks up the five child views once, and
 * setModelInternal then copies a SleepSportCellModel's values into them on every bind.
 */
package com.zaltator.app.cells;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import app.ralnovan.assistant.uitableview.UITableViewCell;

import com.zaltator.protocol.util.StringUtils;
import com.shirajo.ctfit.R;

public class SleepSportCell extends UITableViewCell<SleepSportCellModel> {

    public static final int VIEW_TYPE = R.layout.tableviewcell_sport_sleep;

    public static SleepSportCell newInstance(Context context) {
        return instanceFromLayout(context, R.layout.tableviewcell_sport_sleep);
    }

    private ImageView sportImageView;

    private TextView sleepHourTextView;

    private TextView sleepHourUnitTextView;

    private TextView sleepMinuteTextView;

    private TextView sleepMinuteUnitTextView;

    public SleepSportCell(Context context) {
        super(context);
    }

    public SleepSportCell(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public SleepSportCell(Context context, AttributeSet attributeSet, int style) {
        super(context, attributeSet, style);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        sportImageView = findViewById(R.id.tableviewcell_sleep_imageview_left);
        sleepHourTextView = findViewById(R.id.tableviewcell_sleep_textview_hour);
        sleepHourUnitTextView = findViewById(R.id.tableviewcell_sleep_textview_hourunit);
        sleepMinuteTextView = findViewById(R.id.tableviewcell_sleep_textview_minute);
        sleepMinuteUnitTextView = findViewById(R.id.tableviewcell_sleep_textview_minuteunit);
    }

    @Override
    protected void setModelInternal(SleepSportCellModel model) {
        // The model must not be null; every field read below dereferences it.
        super.setModelInternal(model);

        // Without an icon the view keeps its previous drawable, unlike the texts below, which are
        // rewritten on each bind.
        if (model.sportIcon != null) {
            sportImageView.setImageDrawable(model.sportIcon);
        }

        // The hour and minute ints become text through a "%d" pattern; their unit strings are set
        // as given, so a null unit shows an empty view.
        sleepHourTextView.setText(StringUtils.format("%d", model.sleepHour));
        sleepHourUnitTextView.setText(model.sleepHourUnitText);

        sleepMinuteTextView.setText(StringUtils.format("%d", model.sleepMinute));
        sleepMinuteUnitTextView.setText(model.sleepMinuteUnitText);
    }
}
