/*
 * Tests two alarm editing paths without a watch. Host is a tab activity whose one tab wraps Opener
 * in a NavigationFragment. The ring editor is presented for a result from Opener, a row is tapped,
 * and leaving with back must deliver the edited ring byte to Opener's onFragmentResult. A
 * standalone alarm cell is also checked: it shows the time, the days and the note from its model,
 * and its switch changes only the enabled bit of the model's alarm byte.
 */
package com.zaltator.app.fragments.alarms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Switch;

import androidx.annotation.Nullable;

import app.ralnovan.assistant.fragment.ASFragment;
import app.ralnovan.assistant.fragment.NavigationFragment;
import app.ralnovan.assistant.fragment.TabActivity;
import app.ralnovan.assistant.fragment.TabViewController;
import app.ralnovan.assistant.tabbar.TabBarItem;
import app.ralnovan.assistant.uitableview.UITableViewCell;

import com.zaltator.app.fragments.alarms.managers.AlarmClockCell;
import com.zaltator.app.fragments.alarms.managers.AlarmClockCellModel;
import com.zaltator.app.utils.CalendarUtils;
import com.zaltator.protocol.core.BHCommands;
import com.zaltator.protocol.manager.BHAlarmSet;
import com.zaltator.protocol.manager.BHRingSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AlarmEditorsTest {

    /**
     * Records the last result it receives, so the test can read the request code, result code and
     * extras after the editor closes.
     */
    public static class Opener extends ASFragment {
        int requestCode, resultCode;
        Bundle data;

        @Override
        protected View onCreateViewInProgram(@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // The view is an empty frame; the fragment exists only to present the editor and
            // receive its result.
            return new FrameLayout(requireContext());
        }

        @Override
        public void onFragmentResult(int requestCode, int resultCode, @Nullable Bundle data) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
        }
    }

    public static class Host extends TabActivity {
        final Opener opener = new Opener();

        @Override
        protected void onCreateTabs(TabViewController tabViewController) {
            // Wrapping Opener as a navigation root is what lets it present another fragment on top
            // of itself.
            tabViewController.addTab(new TabBarItem(0, "alarms"), NavigationFragment.wrapWithRootFragment(opener));
        }
    }

    private static void settle() {
        // One second of main-looper time lets transitions and posted work finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Searches depth-first and returns the first table cell whose title text matches, or null.
     * contentEquals compares characters, so a styled CharSequence still matches.
     */
    private static UITableViewCell cellWithTitle(View view, CharSequence title) {
        if (view instanceof UITableViewCell && ((UITableViewCell<?>) view).getTitleTextView() != null
                && title.toString().contentEquals(((UITableViewCell<?>) view).getTitleTextView().getText())) {
            return (UITableViewCell) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                UITableViewCell cell = cellWithTitle(((ViewGroup) view).getChildAt(i), title);
                if (cell != null) return cell;
            }
        }
        return null;
    }

    @Test
    public void theRingEditorHandsTheChosenVibrationBackOnLeaving() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        settle();
        RingEditFragment editor = new RingEditFragment();
        // The starting ring byte has vibration type 0 and repeat count 3, so a change of type and
        // a kept count can both be checked.
        editor.ringSet = BHRingSet.setRingRepeatCount((byte) 0, (byte) 3);
        // The editor is presented for a result with request code 7.
        host.opener.presentFragmentForResult(7, editor);
        settle();

        CharSequence wave = host.getText(com.shirajo.ctfit.R.string.vibration_Wave);
        cellWithTitle(editor.getView(), wave).performClick();
        settle();
        // Back closes the editor, which is when the result is sent to Opener.
        host.onBackPressed();
        settle();

        assertEquals(7, host.opener.requestCode);
        assertEquals(Activity.RESULT_OK, host.opener.resultCode);
        byte ringSet = host.opener.data.getByte("EXTRA_RINGSET");
        // Tapping the Wave row makes the vibration type 2, while the repeat count of 3 is carried
        // over unchanged.
        assertEquals(2, BHRingSet.getRingVibrateType(ringSet));
        assertEquals(3, BHRingSet.getRingRepeatCount(ringSet));
    }

    @Test
    public void anAlarmCellShowsItsTimeDaysAndState() {
        AlarmClockCellModel model = new AlarmClockCellModel();
        model.date = CalendarUtils.dateFromHourMinute(7, 30);
        // The days are flags 1 and 3 ORed together, with the enabled bit set on top.
        model.alarmSet = BHAlarmSet.setAlarmEnabled((byte) (BHCommands.weekFlags[1] | BHCommands.weekFlags[3]), true);
        model.enabled = true;
        model.alarmContent = "Run";
        // updateValueText builds the detail text from the model, so it must run before the model
        // is read or handed to the cell.
        model.updateValueText();
        AlarmClockCell cell = AlarmClockCell.newInstance(RuntimeEnvironment.getApplication());
        cell.setModel(model);

        assertEquals("07:30", cell.getTitleTextView().getText().toString());
        String detail = model.getDetailText().toString();
        // The expected detail is the two short day names joined by one space, then two spaces and
        // the alarm's note.
        assertEquals(CalendarUtils.SHORT_WEEK_SYMBOLS[1] + " " + CalendarUtils.SHORT_WEEK_SYMBOLS[3] + "  Run", detail);
        Switch onOff = cell.findViewById(com.shirajo.ctfit.R.id.alarmClockCell_switch);
        assertTrue(onOff.isChecked());

        // Turning the switch off must clear only the enabled bit and leave the day flags as they
        // were.
        onOff.setChecked(false);
        assertFalse(BHAlarmSet.isAlarmEnabled(model.alarmSet));
        assertEquals(BHCommands.weekFlags[1] | BHCommands.weekFlags[3], model.alarmSet);
    }
}
