/*
 * Builds an alert dialog in code each time show(boolean) is called. Callers first set a message
 * and add AlertActions. show then lays out a white, rounded, vertical panel with the message (if
 * any) above one tappable text row per action, in the order the actions were added. Clicking a row
 * dismisses the dialog before calling that action's handler.
 */
package app.ralnovan.assistant.actionsheet;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import app.ralnovan.assistant.utils.DimensionUtils;

import java.util.ArrayList;
import java.util.List;

/** An iOS-like alert: an optional message above a list of {@link AlertAction} buttons; a click dismisses it. */
public class ActionSheet extends Dialog {

    private CharSequence mMessage;
    private final List<AlertAction> mAlertActions = new ArrayList<>();

    public ActionSheet(@NonNull Context context) {
        super(context);
        // requestWindowFeature has to run before content is added; the constructor guarantees this
        // because setContentView happens only in show.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public void setMessage(@StringRes int resId) {
        setMessage(getContext().getText(resId));
    }

    public void setMessage(CharSequence message) {
        mMessage = message;
    }

    public void addAlertAction(@NonNull AlertAction action) {
        mAlertActions.add(action);
    }

    /**
     * Returns the field itself, so changes made to this list show up at the next show call.
     */
    public List<AlertAction> getAlertActions() {
        return mAlertActions;
    }

    /**
     * @param alert true for a dialog in the middle of the screen (confirmations),
     *              false for a sheet at the bottom (a choice among actions)
     */
    public void show(boolean alert) {
        // The content view is rebuilt on every call, so a message or actions changed between calls
        // are picked up.
        setContentView(createContentView());
        Window window = getWindow();
        if (window != null) {
            // A transparent window background lets the panel's rounded corners and margins show
            // instead of the window's own background.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(alert ? Gravity.CENTER : Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        show();
    }

    private View createContentView() {
        Context context = getContext();
        // Every size comes from one 8dp unit: corner radius 12dp, side margins 16dp, top and
        // bottom margins 8dp, message padding 16dp and minimum button height 48dp.
        int dp8 = DimensionUtils.dp2px(context, 8);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp8 * 1.5f);
        layout.setBackground(background);
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(dp8 * 2, dp8, dp8 * 2, dp8);
        layout.setLayoutParams(lp);

        if (!TextUtils.isEmpty(mMessage)) {
            TextView messageView = new TextView(context);
            messageView.setText(mMessage);
            messageView.setTextSize(14);
            messageView.setTextColor(Color.DKGRAY);
            messageView.setGravity(Gravity.CENTER);
            messageView.setPadding(dp8 * 2, dp8 * 2, dp8 * 2, dp8 * 2);
            layout.addView(messageView);
        }
        for (final AlertAction action : mAlertActions) {
            TextView button = new TextView(context);
            button.setText(action.getTitle(context));
            button.setTextSize(17);
            button.setGravity(Gravity.CENTER);
            button.setMinHeight(dp8 * 6);
            // Destructive actions are red, and every other style, cancel included, is blue; a
            // cancel action differs only by its bold typeface.
            button.setTextColor(action.getStyle() == AlertAction.STYLE_DESTRUCTIVE ? Color.RED : 0xFF007AFF);
            if (action.getStyle() == AlertAction.STYLE_CANCEL)
                button.setTypeface(Typeface.DEFAULT_BOLD);
            button.setOnClickListener(v -> {
                // The sheet closes before the handler runs; with a null handler a click only
                // closes it.
                dismiss();
                if (action.getHandler() != null)
                    action.getHandler().onActionClicked(ActionSheet.this, action);
            });
            layout.addView(button, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return layout;
    }
}
