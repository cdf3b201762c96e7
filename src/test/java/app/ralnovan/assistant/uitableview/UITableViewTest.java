/*
 * Hosts UITableView in a Robolectric activity and checks, through the views it lays out, how a
 * UITableViewModel of sections and cell models is shown. It also checks how taps, selection,
 * switches, edit text and swipes flow back to the delegates and models. Each test builds a model
 * and wires a TableViewDataSourceAdapter, overridden where a test needs its own cells. It hands
 * both to host(), which attaches the table and drains the main looper before anything is read.
 * Every callback appends a line to the shared events list, so the assertions check the order of
 * calls as well as their index paths.
 */
package app.ralnovan.assistant.uitableview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputFilter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.ralnovan.assistant.uitableview.cell.EditTableViewCell;
import app.ralnovan.assistant.uitableview.cell.EditTableViewCellModel;
import app.ralnovan.assistant.uitableview.cell.SwitchTableViewCellModel;
import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;
import app.ralnovan.assistant.uitableview.models.UITableViewModel;
import app.ralnovan.assistant.uitableview.models.UITableViewSectionModel;

import com.shirajo.ctfit.R;
import com.zaltator.app.cells.SettingsCategoryCell;
import com.zaltator.app.cells.SettingsCategoryCellModel;
import com.zaltator.app.fragments.settings.personal.SelectableCell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UITableViewTest {
    /**
     * JUnit creates a new instance for each test, so every test gets a freshly created, started
     * and resumed activity and an empty events list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Delegate and listener callbacks append one "<kind> section,row" style line each; tests
     * compare the whole list to pin down the order of calls.
     */
    private final List<String> events = new ArrayList<>();

    @Test
    public void tableShowsTheSectionsAndRowsOfItsModel() {
        UITableViewModel model = new UITableViewModel();
        UITableViewSectionModel device = model.appendNewSectionModel();
        device.setSectionHeaderTitle("Device");
        SettingsCategoryCellModel profile = new SettingsCategoryCellModel();
        profile.setTitleText("Profile");
        device.addCellModel(profile);
        device.addCellModel(row(UITableViewCell.VIEW_TYPE_VALUE1, "Units", "Metric"));
        UITableViewSectionModel app = model.appendNewSectionModel();
        app.setSectionFooterTitle("Shown on the watch");
        app.addCellModel(row(UITableViewCell.VIEW_TYPE_DEFAULT, "About", null));
        // as SettingsFragment: its category rows come from the cell's layout
        UITableView table = host(new TableViewDataSourceAdapter(model) {
            @NonNull
            @Override
            public UITableViewCell createTableViewCell(@NonNull UITableView tableView, int viewType) {
                // Category rows need the cell SettingsCategoryCell builds from its layout; every
                // other view type falls back to the adapter's default cell.
                return viewType == SettingsCategoryCell.VIEW_TYPE
                        ? SettingsCategoryCell.newInstance(activity) : super.createTableViewCell(tableView, viewType);
            }
        });
        // The header title comes first and the footer last. The About row adds only its title,
        // because row() left its detail null and texts() skips empty TextViews.
        assertEquals(Arrays.asList("Device", "Profile", "Units", "Metric", "About", "Shown on the watch"), texts(table));

        app.addCellModel(row(UITableViewCell.VIEW_TYPE_DEFAULT, "Help", null));
        // The model was changed in place after hosting; reload() makes the table rebuild from it,
        // and idle() runs whatever that queued on the main looper before the texts are read again.
        table.reload();
        idle();
        assertEquals(Arrays.asList("Device", "Profile", "Units", "Metric", "About", "Help", "Shown on the watch"), texts(table));
    }

    @Test
    public void clicksAndSingleSelectionReachTheDelegateWithTheirIndexPaths() {
        // as SingleSelectFragment: option rows in single selection mode, the current option preset
        UITableViewModel model = new UITableViewModel();
        UITableViewSectionModel options = model.appendNewSectionModel();
        for (String option : new String[]{"Left", "Right", "Both"}) {
            UITableViewCellModel cellModel = row(R.id.cell_viewType_selectableCell, option, null);
            cellModel.accessoryType = -7;
            options.addCellModel(cellModel);
        }
        UITableView table = new UITableView(activity);
        table.setSelectionMode(1);
        // The preset is given before the data source is attached, so the first layout already
        // draws row 1 selected, which the assertion below checks without any click.
        table.presetSelectedCell(new NSIndexPath(0, 1));
        table.setTableViewDelegate(recordingDelegate());
        host(table, new TableViewDataSourceAdapter(model) {
            @NonNull
            @Override
            public UITableViewCell createTableViewCell(@NonNull UITableView tableView, int viewType) {
                // Every row, whatever its view type, becomes a SelectableCell built with that
                // type.
                return new SelectableCell(activity, viewType);
            }
        });
        // cells() returns the three option cells in row order, so list indexes equal rows in
        // section 0.
        List<UITableViewCell> cells = cells(table);
        assertTrue(cells.get(1).isSelected());

        cells.get(2).performClick();
        // A click on another row first deselects the preset row, then selects the new one, and
        // only then reports the click.
        assertEquals(Arrays.asList("deselected 0,1", "selected 0,2", "clicked 0,2"), events);
        assertEquals(new NSIndexPath(0, 2), table.getLastSelectedIndexPath());
        assertFalse(cells.get(1).isSelected());
        assertTrue(cells.get(2).isSelected());

        // The long click is appended after the three events above, so it is read at index 3; the
        // recording delegate returns true for it.
        cells.get(0).performLongClick();
        assertEquals("long clicked 0,0", events.get(3));
    }

    @Test
    public void switchAndEditCellsWriteBackIntoTheirModels() {
        UITableViewModel model = new UITableViewModel();
        UITableViewSectionModel section = model.appendNewSectionModel();
        SwitchTableViewCellModel raiseToWake = new SwitchTableViewCellModel();
        raiseToWake.setTitleText("Raise to wake");
        // The listener receives the cell model, so its line shows the checked value after the
        // toggle, which the click turns to true.
        raiseToWake.onCheckedValueChangedListener = cellModel -> events.add("checked " + cellModel.checked);
        section.addCellModel(raiseToWake);
        EditTableViewCellModel name = new EditTableViewCellModel();
        name.setTitleText("Name");
        name.setDetailText("Tom");
        name.inputFilters = new InputFilter[]{new InputFilter.LengthFilter(5)};
        section.addCellModel(name);
        UITableView table = new UITableView(activity);
        table.setTableViewDelegate(recordingDelegate());
        // No createTableViewCell override here: the adapter's default cells serve both the switch
        // and the edit model.
        host(table, new TableViewDataSourceAdapter(model));
        List<UITableViewCell> cells = cells(table);

        cells.get(0).performClick();
        assertTrue(raiseToWake.checked);
        assertEquals(Arrays.asList("checked true"), events);

        // The second cell is cast to EditTableViewCell, so this relies on the default adapter
        // building that class for an edit model.
        EditTableViewCell nameCell = (EditTableViewCell) cells.get(1);
        assertEquals("Tom", nameCell.getEditText().getText().toString());
        nameCell.getEditText().setText("Annabelle");
        // LengthFilter(5) cuts "Annabelle" (9 characters) to its first 5, "Annab", and that
        // filtered text is what ends up as the model's detail text.
        assertEquals("Annab", name.getDetailText().toString());
    }

    @Test
    public void swipeShowsTheDeleteActionWhichReachesTheSwipeDelegate() {
        // as BHAlarmsFragment: the last row ("add") cannot be swiped
        UITableViewModel model = new UITableViewModel();
        UITableViewSectionModel alarms = model.appendNewSectionModel();
        alarms.addCellModel(row(UITableViewCell.VIEW_TYPE_VALUE1, "07:00", "Work days"));
        alarms.addCellModel(row(UITableViewCell.VIEW_TYPE_VALUE1, "Add an alarm", null));
        UITableView table = new UITableView(activity);
        // Swipe actions are switched on before hosting; the swipe delegate then decides per row
        // whether a swipe opens.
        table.setSwipeActionEnabled(true);
        table.setSwipeDelegate(new UITableViewDelegate.SwipeDelegate() {
            @Override
            public boolean canSwipeForCell(@NonNull UITableView tableView, @NonNull NSIndexPath indexPath) {
                // Only row 0 may be swiped, so the last row, index 1, never shows an action.
                return indexPath.row == 0;
            }

            @Override
            public CharSequence titleForDeleteSwipeAction(@NonNull UITableView tableView, @NonNull NSIndexPath indexPath) {
                return "Delete";
            }

            @Override
            public void didSelectDeleteSwipeAction(@NonNull UITableView tableView, @NonNull NSIndexPath indexPath) {
                events.add("delete " + indexPath.section + "," + indexPath.row);
            }
        });
        host(table, new TableViewDataSourceAdapter(model));
        List<UITableViewCell> cells = cells(table);

        // Rows are the table's direct children holding the cells, so a cell's parent gives the row
        // bounds that swipeLeft aims at.
        swipeLeft(table, (View) cells.get(1).getParent());
        // Only shown views count, so a view that carries the text but is not visible does not pass
        // as an opened action.
        assertTrue(shownViewsWithText(table, "Delete").isEmpty());

        swipeLeft(table, (View) cells.get(0).getParent());
        List<View> delete = shownViewsWithText(table, "Delete");
        assertEquals(1, delete.size());
        // Clicking the shown Delete view reports the swiped row's index path to
        // didSelectDeleteSwipeAction.
        delete.get(0).performClick();
        assertEquals(Arrays.asList("delete 0,0"), events);
    }

    /**
     * Builds a plain cell model of the given view type; detail may be null, as for rows with no
     * second text.
     */
    private static UITableViewCellModel row(int viewType, String title, String detail) {
        UITableViewCellModel cellModel = new UITableViewCellModel();
        cellModel.viewType = viewType;
        cellModel.setTitleText(title);
        cellModel.setDetailText(detail);
        return cellModel;
    }

    /**
     * Delegate whose four callbacks each append one line with section and row to events; the
     * long-click callback returns true.
     */
    private UITableViewDelegate recordingDelegate() {
        return new UITableViewDelegate() {
            @Override
            public void onTableViewCellClicked(@NonNull UITableView tableView, @NonNull UITableViewCell cell, @NonNull NSIndexPath indexPath) {
                events.add("clicked " + indexPath.section + "," + indexPath.row);
            }

            @Override
            public boolean onTableViewCellLongClicked(@NonNull UITableView tableView, @NonNull UITableViewCell cell, @NonNull NSIndexPath indexPath) {
                events.add("long clicked " + indexPath.section + "," + indexPath.row);
                return true;
            }

            @Override
            public void onTableViewCellSelected(@NonNull UITableView tableView, @NonNull UITableViewCell cell, @NonNull NSIndexPath indexPath) {
                events.add("selected " + indexPath.section + "," + indexPath.row);
            }

            @Override
            public void onTableViewCellDeselected(@NonNull UITableView tableView, @NonNull UITableViewCell cell, @NonNull NSIndexPath indexPath) {
                events.add("deselected " + indexPath.section + "," + indexPath.row);
            }
        };
    }

    /**
     * Shortcut for tests that need no table setup before the data source is attached.
     */
    private UITableView host(UITableViewDataSource dataSource) {
        return host(new UITableView(activity), dataSource);
    }

    /**
     * The data source is set before the table goes into the activity, and idle() runs the queued
     * layout work so the cells exist when this returns the same table.
     */
    private UITableView host(UITableView table, UITableViewDataSource dataSource) {
        table.setTableViewDataSource(dataSource);
        activity.setContentView(table);
        idle();
        return table;
    }

    /**
     * Runs every task queued on the main looper, letting posted layout, reload and touch work
     * finish before assertions.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Walks two levels: each ViewGroup child of the table is a row, and its direct UITableViewCell
     * children are collected in row order across all sections. Children that are not ViewGroups,
     * and rows without a cell, add nothing.
     */
    private static List<UITableViewCell> cells(ViewGroup table) {
        List<UITableViewCell> cells = new ArrayList<>();
        for (int i = 0; i < table.getChildCount(); i++) {
            View child = table.getChildAt(i);
            if (child instanceof ViewGroup) {
                ViewGroup row = (ViewGroup) child;
                for (int j = 0; j < row.getChildCount(); j++) {
                    if (row.getChildAt(j) instanceof UITableViewCell) {
                        cells.add((UITableViewCell) row.getChildAt(j));
                    }
                }
            }
        }
        return cells;
    }

    /** The non-empty texts shown, in drawing order. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A shown TextView with text is a leaf; otherwise ViewGroups are searched depth first by
        // child index, and a hidden or empty TextView contributes nothing.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static List<View> shownViewsWithText(View view, String text) {
        List<View> views = new ArrayList<>();
        ArrayList<View> found = new ArrayList<>();
        // The loop after this keeps only views for which isShown() is true, that is, visible
        // together with all their ancestors.
        view.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (v.isShown()) {
                views.add(v);
            }
        }
        return views;
    }

    /**
     * Synthesizes a leftward drag across the row's vertical middle. It sends xs.length + 1 = 5
     * events: DOWN 10 px from the table's right edge, MOVEs 30, 120 and 200 px further left, then
     * UP repeating the last x because Math.min clamps the index at 3. Event times step by 10 ms
     * from one shared down time.
     */
    private static void swipeLeft(UITableView table, View row) {
        float y = row.getTop() + row.getHeight() / 2f;
        float x = table.getWidth() - 10;
        long down = SystemClock.uptimeMillis();
        float[] xs = {x, x - 30, x - 120, x - 200};
        for (int i = 0; i <= xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, down + 10 * i, action, xs[Math.min(i, xs.length - 1)], y, 0);
            table.dispatchTouchEvent(event);
            event.recycle();
        }
        // Lets any work posted by the swipe run before the caller looks for the action view.
        idle();
    }
}
