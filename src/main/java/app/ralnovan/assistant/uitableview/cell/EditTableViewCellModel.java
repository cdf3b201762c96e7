package app.ralnovan.assistant.uitableview.cell;

import android.text.InputFilter;

import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;

/** A row with a title and a text field; the field's text is the model's detail text. */
public class EditTableViewCellModel extends UITableViewCellModel {
    public String editHint;
    public InputFilter[] inputFilters;

    public EditTableViewCellModel() {
        viewType = EditTableViewCell.VIEW_TYPE;
        selectionStyle = 0;
    }
}
