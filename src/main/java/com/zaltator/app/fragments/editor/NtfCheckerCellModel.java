/*
 * Cell model for a notification bit mask whose default, 8191, has bits 0 through 12 set.
 */
package com.zaltator.app.fragments.editor;

import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;

public class NtfCheckerCellModel extends UITableViewCellModel
{

    public int ancsMask;
    public NtfCheckerCellModel() {
        super();
        this.ancsMask = 8191;
    }

}
