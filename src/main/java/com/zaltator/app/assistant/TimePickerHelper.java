/*
 * Adjusts a TimePicker by reaching into the platform's own layout. Each method looks up a
 * framework view id by name with Resources.getSystem().getIdentifier and changes that view if the
 * picker contains it. Because a named view may be absent from a given picker layout, every lookup
 * is guarded, so a missing view makes the call do nothing.
 */
package com.zaltator.app.assistant;

import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;

public class TimePickerHelper {
    public static void hideToggleButton(@NonNull TimePicker timePicker) {
        int toggleId = Resources.getSystem().getIdentifier("toggle_mode", "id", "android");
        View toggleButton = timePicker.findViewById(toggleId);
        if (toggleButton != null) {
            toggleButton.setVisibility(View.GONE);
        }
    }

    public static void setHeaderHeight(@NonNull TimePicker timePicker, int height) {
        int headerId = Resources.getSystem().getIdentifier("time_header", "id", "android");
        View headerView = timePicker.findViewById(headerId);
        if (headerView != null && headerView.getLayoutParams() != null) {
            // Only the layout params change; the new height is applied at the picker's next layout
            // pass.
            headerView.getLayoutParams().height = height;
        }
    }

    public static void setHeaderTextSize(@NonNull TimePicker timePicker, int textSizeInPx) {
        Resources resources = Resources.getSystem();
        // Hours View
        int hoursId = resources.getIdentifier("hours", "id", "android");
        View hoursView = timePicker.findViewById(hoursId);
        // Hours, separator and minutes each get the same size, and each is skipped if absent or
        // not a TextView.
        if (hoursView instanceof TextView) ((TextView)hoursView).setTextSize(textSizeInPx);

        int separatorId = resources.getIdentifier("separator", "id", "android");
        View separatorView = timePicker.findViewById(separatorId);
        if (separatorView instanceof TextView) ((TextView)separatorView).setTextSize(textSizeInPx);

        int minutesId = resources.getIdentifier("minutes", "id", "android");
        View minutesView = timePicker.findViewById(minutesId);
        if (minutesView instanceof TextView) ((TextView)minutesView).setTextSize(textSizeInPx);
    }
}
