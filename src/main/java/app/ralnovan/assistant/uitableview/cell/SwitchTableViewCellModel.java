package app.ralnovan.assistant.uitableview.cell;

import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;

/** A row with a title and a switch; the switch writes {@link #checked} and then tells the listener. */
public class SwitchTableViewCellModel extends UITableViewCellModel {
    public interface OnCheckedValueChangedListener {
        void onCheckedValueChanged(SwitchTableViewCellModel cellModel);
    }

    public boolean checked;
    public OnCheckedValueChangedListener onCheckedValueChangedListener;

    public SwitchTableViewCellModel() {
        viewType = SwitchTableViewCell.VIEW_TYPE;
        selectionStyle = 0;
    }
}
