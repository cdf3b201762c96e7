/*
 * Shows a single sport metric as an icon, a whole number and a unit, bound from a
 * DefaultSportCellModel. The three views are found after inflation and overwritten on each bind.
 */
package com.zaltator.app.cells;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import app.ralnovan.assistant.uitableview.UITableViewCell;

import com.zaltator.protocol.util.StringUtils;
import com.shirajo.ctfit.R;

@SuppressWarnings("unused")
public class DefaultSportCell extends UITableViewCell<DefaultSportCellModel>
{
    public static final int VIEW_TYPE = R.layout.tableviewcell_sport_default;

    /**
     * Inflates the default sport layout, whose id is also VIEW_TYPE.
     */
    public static final DefaultSportCell newInstance(Context context)
    {
        return (DefaultSportCell)instanceFromLayout(context, R.layout.tableviewcell_sport_default);
    }

    public DefaultSportCell(Context context)
    {
        super(context);
    }

    public DefaultSportCell(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public DefaultSportCell(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    private ImageView mImageView;
    private TextView mValueTextView;
    private TextView mUnitTextView;

    /**
     * Looks up the icon, number and unit views once inflation has created them.
     */
    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        mImageView = findViewById(R.id.tableviewcell_sportitem_leftimageview);
        mValueTextView = findViewById(R.id.tableviewcell_sportitem_textview_number);
        mUnitTextView = findViewById(R.id.tableviewcell_sportitem_textview_unit);
    }

    @Override
    protected void setModelInternal(DefaultSportCellModel model)
    {
        super.setModelInternal(model);

        // The icon, number and unit are all replaced on every bind, so a null icon or unit clears
        // what a reused row showed before.
        mImageView.setImageDrawable(model.sportIcon);
        // number is printed with %d, so 1200 shows as "1200".
        mValueTextView.setText(StringUtils.format("%d", model.number));
        mUnitTextView.setText(model.unitText);
    }
}
