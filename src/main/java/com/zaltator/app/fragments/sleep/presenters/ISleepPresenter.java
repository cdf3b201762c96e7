/*
 * Lifecycle and date-selection callbacks that the day, week, month and year sleep presenters
 * implement.
 */
package com.zaltator.app.fragments.sleep.presenters;

import com.zaltator.app.widgets.DateBar;

public interface ISleepPresenter {

    void onStart();

    void onStop();

    void onDateChanged(DateBar dateBar);
}
