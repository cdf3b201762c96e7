/*
 * Callback receiving the sheet and the action the user clicked.
 */
package app.ralnovan.assistant.actionsheet;

import androidx.annotation.NonNull;

public interface ActionHandler {
    void onActionClicked(@NonNull ActionSheet actionSheet, @NonNull AlertAction action);
}
