/*
 * Shows a day's step, calorie and distance totals next to a circular progress bar, filled from a
 * TotalSportCellModel. onFinishInflate caches the seven child views once inflation has created
 * them. setModelInternal then writes the model's numbers as formatted text and moves the bar to
 * the model's progress with an animation.
 */
package com.zaltator.app.cells;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import app.ralnovan.assistant.uitableview.UITableViewCell;

import com.zaltator.app.widgets.UICircularProgressBar;
import com.zaltator.protocol.util.StringUtils;
import com.shirajo.ctfit.R;

@SuppressWarnings("unused")
public class BHTotalSportCell extends UITableViewCell<TotalSportCellModel>
{
    public static BHTotalSportCell newInstance(Context context)
    {
        // Uses VIEW_TYPE, the total-sport layout id, as the layout to inflate.
        return (BHTotalSportCell)instanceFromLayout(context, VIEW_TYPE);
    }

    public static final int VIEW_TYPE = R.layout.tableviewcell_sport_total;

    private UICircularProgressBar circularProgressBar;
    private TextView stepsNumTextView;
    private TextView stepsUnitTextView;
    private TextView calorieNumTextView;
    private TextView calorieUnitTextView;
    private TextView distanceNumTextView;
    private TextView distanceUnitTextView;

    public BHTotalSportCell(Context context)
    {
        super(context);
    }

    public BHTotalSportCell(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public BHTotalSportCell(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        circularProgressBar = findViewById(R.id.tableviewcell_sportbrief_circularprogressbar);
        stepsNumTextView = findViewById(R.id.tableviewcell_sportbrief_textview_steps);
        stepsUnitTextView = findViewById(R.id.tableviewcell_sportbrief_textview_steps_unit);
        calorieNumTextView = findViewById(R.id.tableviewcell_sportbrief_textview_calorie);
        calorieUnitTextView = findViewById(R.id.tableviewcell_sportbrief_textview_calorie_unit);
        distanceNumTextView = findViewById(R.id.tableviewcell_sportbrief_textview_distance);
        distanceUnitTextView = findViewById(R.id.tableviewcell_sportbrief_textview_distance_unit);
    }

    @Override
    protected void setModelInternal(TotalSportCellModel model)
    {
        // Binding needs a non-null model, since every line below reads its fields.
        super.setModelInternal(model);

        // The bar is moved to model.progress through its animated setter on each bind.
        circularProgressBar.setProgressWithAnimation(model.progress);

        // Steps and calories are printed as whole numbers with %d, so 8500 steps shows as "8500".
        stepsNumTextView.setText(StringUtils.format("%d", model.stepsNum));
        // A null unit leaves whatever the layout or an earlier bind displayed, so units only need
        // to be supplied when they change.
        if (model.stepUnit != null) {
            stepsUnitTextView.setText(model.stepUnit);
        }

        calorieNumTextView.setText(StringUtils.format("%d", model.calorieNum));
        if (model.calorieUnit != null) {
            calorieUnitTextView.setText(model.calorieUnit);
        }

        // Distance always shows two decimals, so 3.5 is displayed as "3.50".
        distanceNumTextView.setText(StringUtils.format("%.2f", model.distanceNum));
        if (model.distanceUnit != null) {
            distanceUnitTextView.setText(model.distanceUnit);
        }
    }
}
