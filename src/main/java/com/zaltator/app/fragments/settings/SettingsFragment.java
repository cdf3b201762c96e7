/*
 * Builds the settings menu as one table section of category rows, each with a title, a multi-label
 * detail summary and an icon; tapping a row pushes the matching settings screen. For the ZaltaTor
 * flavor a camera row is inserted at index 1, shifting every later category down by one. The click
 * delegate therefore maps row numbers separately for each flavor, and the row order built in
 * onViewCreated must stay in step with it. The table is created in code, filled through the shared
 * model in onViewCreated, and given its adapter and delegate in onActivityCreated. The navigation
 * bar carries the same share button as other settings screens.
 */
package com.zaltator.app.fragments.settings;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import app.ralnovan.assistant.uitableview.NSIndexPath;
import app.ralnovan.assistant.uitableview.TableViewDataSourceAdapter;
import app.ralnovan.assistant.uitableview.UITableView;
import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.UITableViewDelegate;
import app.ralnovan.assistant.uitableview.models.UITableViewModel;
import app.ralnovan.assistant.uitableview.models.UITableViewSectionModel;
import app.ralnovan.assistant.widget.NavigationBar;

import com.zaltator.app.MainActivity;
import com.zaltator.app.MainActivity2;
import com.zaltator.app.camera.CameraFragment;
import com.zaltator.app.cells.SettingsCategoryCell;
import com.zaltator.app.cells.SettingsCategoryCellModel;
import com.zaltator.app.features.agps.uitls.AGpsPermissionHelper;
import com.zaltator.app.features.agps.uitls.Tools;
import com.zaltator.app.fragments.BaseFragment;
import com.zaltator.app.fragments.alarms.BHAlarmsFragment;
import com.zaltator.app.fragments.supper.SupperCenterFragment;
import com.zaltator.app.utils.AppUtils;
import com.zaltator.product.ProductConfig;
import com.shirajo.ctfit.R;

/**
 * A simple {@link Fragment} subclass.
 */
public class SettingsFragment extends BaseFragment {

    /**
     * Created in onCreateViewInProgram; adapter and delegate are attached in onActivityCreated.
     */
    private UITableView mTableView;
    /**
     * Shared with mDataSourceAdapter, which renders whatever rows onViewCreated appends.
     */
    private UITableViewModel mTableViewModel = new UITableViewModel();
    /**
     * Obtained at the end of onViewCreated; used when row 3 is tapped, so that call must have run
     * before any click.
     */
    private Tools tools;
    /**
     * Every row uses the same SettingsCategoryCell type, whatever the viewType.
     */
    private TableViewDataSourceAdapter mDataSourceAdapter = new TableViewDataSourceAdapter(mTableViewModel) {
        @Override
        public UITableViewCell createTableViewCell(UITableView view, int viewType) {
            UITableViewCell cell = SettingsCategoryCell.newInstance(getContext());
            // Gives each cell a gray pressed state.
            cell.setUserSelectionDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.selector_bg_cell_gray));
            return cell;
        }
    };

    /**
     * Only indexPath.row is checked; the section is ignored because the model has a single
     * section.
     */
    private UITableViewDelegate mTableViewDelegate = new UITableViewDelegate() {
        @Override
        public void onTableViewCellClicked(UITableView view, UITableViewCell cell, NSIndexPath indexPath) {
            super.onTableViewCellClicked(view, cell, indexPath);
            // Row 0 is the profile row in both flavors.
            if (indexPath.row == 0) {
                requireNavigationFragment().pushFragment(new PersonalFragment(), true);
            } else if (indexPath.row == 1) {
                // In ZaltaTor, row 1 is the camera row. CameraFragment is pushed only when
                // requestCamaresPermission returns true; otherwise the tap does nothing. Other
                // flavors show device settings here.
                if (ProductConfig.isZaltaTor()) {
                    // 点击照相入口
                    if (AGpsPermissionHelper.requestCamaresPermission(mActivity)) {
                        requireNavigationFragment().pushFragment(new CameraFragment(), true);
                    }
                } else {
                    requireNavigationFragment().pushFragment(new DeviceSettingsFragment(), true);
                }
            } else if (indexPath.row == 2) {
                if (ProductConfig.isZaltaTor()) {
                    requireNavigationFragment().pushFragment(new DeviceSettingsFragment(), true);
                } else {
                    requireNavigationFragment().pushFragment(new SportSettingsFragment(), true);
                }
            } else if (indexPath.row == 3) {
                // Stores the "info" flag as true on every row-3 tap, whatever the flavor: the
                // sports row in ZaltaTor, the alarms row otherwise.
                tools.putBoolean("info", true);
                if (ProductConfig.isZaltaTor()) {
                    requireNavigationFragment().pushFragment(new SportSettingsFragment(), true);
                } else {
                    requireNavigationFragment().pushFragment(new BHAlarmsFragment(), true);
                }
            }else if (indexPath.row == 4) {
                if (ProductConfig.isZaltaTor()) {
                    requireNavigationFragment().pushFragment(new BHAlarmsFragment(), true);
                } else {
                    requireNavigationFragment().pushFragment(new AppSettingsFragment(), true);
                }
            }else if (indexPath.row == 5) {
                if (ProductConfig.isZaltaTor()) {
                    requireNavigationFragment().pushFragment(new AppSettingsFragment(), true);
                } else {
                    requireNavigationFragment().pushFragment(new SupperCenterFragment(), true);
                }
            }
        }
    };

    public SettingsFragment() {
        // Required empty public constructor
    }

    @Override
    protected int getLayoutId() {
        // No layout resource is used; the view comes from onCreateViewInProgram below.
        return 0;
    }

    @Override
    protected View onCreateViewInProgram(@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The table itself is the fragment's root view.
        mTableView = new UITableView(getContext());
        mTableView.setBackgroundColor(Color.WHITE);
        return mTableView;
    }

    @Override
    protected boolean shouldCreateNavigationBar() {
        return true;
    }

    @Override
    protected void onNavigationBarCreated(@NonNull NavigationBar navigationBar) {
        super.onNavigationBarCreated(navigationBar);
        navigationBar.setTitle(R.string.settings_title);
        navigationBar.setRightButtonDrawable(getResources().getDrawable(R.drawable.btn_action_share));
        navigationBar.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                // Same share routing as the privacy screen: isSwatch picks MainActivity2,
                // otherwise MainActivity, and any other host activity makes the tap a no-op.
                if (AppUtils.isSwatch) {
                    if (activity instanceof MainActivity2) {
                        ((MainActivity2) activity).onShareAction();
                    }
                } else {
                    if (activity instanceof MainActivity) {
                        ((MainActivity) activity).onShareAction();
                    }
                }
            }
        });
        // Set after the buttons, as the last step of configuring the bar.
        navigationBar.setFillStatusBar(true);
    }

    @Override
    public boolean shouldHideSupportNavigationBar() {
        return true;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        // Row order here defines the indices the delegate handles. Non-ZaltaTor builds get
        // profile, device, sports, alarms, app (rows 0 to 4). ZaltaTor builds get profile, camera,
        // device, sports, alarms, app (rows 0 to 5).
        UITableViewSectionModel section0 = mTableViewModel.appendNewSectionModel();
        SettingsCategoryCellModel categoryCellModel = new SettingsCategoryCellModel();
        categoryCellModel.setTitleText(getText(R.string.settings_profile));
        categoryCellModel.detailText = descriptionForPersonal();
        categoryCellModel.categoryIcon = R.drawable.ic_settings_personal;
        categoryCellModel.setSelectionStyle(1);
        section0.addCellModel(categoryCellModel);
        // The camera row reuses the device description as its detail text.
        if (ProductConfig.isZaltaTor()) {
            categoryCellModel = new SettingsCategoryCellModel();
            categoryCellModel.setTitleText(getText(R.string.take_photos));
            categoryCellModel.detailText = descriptionForDevice();
            categoryCellModel.categoryIcon = R.drawable.ic_settings_camera;
            categoryCellModel.setSelectionStyle(1);
            section0.addCellModel(categoryCellModel);
        }
        categoryCellModel = new SettingsCategoryCellModel();
        categoryCellModel.setTitleText(getText(R.string.settings_device));
        categoryCellModel.detailText = descriptionForDevice();
        categoryCellModel.categoryIcon = R.drawable.ic_setting_device;
        categoryCellModel.setSelectionStyle(1);
        section0.addCellModel(categoryCellModel);

        categoryCellModel = new SettingsCategoryCellModel();
        categoryCellModel.setTitleText(getText(R.string.settings_sports));
        categoryCellModel.detailText = descriptionForSport();
        categoryCellModel.categoryIcon = R.drawable.ic_setting_sport;
        categoryCellModel.setSelectionStyle(1);
        section0.addCellModel(categoryCellModel);

        categoryCellModel = new SettingsCategoryCellModel();
        categoryCellModel.setTitleText(getText(R.string.settings_alarms));
        categoryCellModel.detailText = descriptionForAlarms();
        categoryCellModel.categoryIcon = R.drawable.ic_setting_reminders;
        categoryCellModel.setSelectionStyle(1);
        section0.addCellModel(categoryCellModel);

        categoryCellModel = new SettingsCategoryCellModel();
        categoryCellModel.setTitleText(getText(R.string.settings_app));
        // The app row also shows the device description.
        categoryCellModel.detailText = descriptionForDevice();
        categoryCellModel.categoryIcon = R.drawable.ic_setting_app;
        categoryCellModel.setSelectionStyle(1);
        section0.addCellModel(categoryCellModel);

        // Fetched after the rows are built, so the table renders even before this assignment.
        tools = Tools.getInstance(getContext());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Connects the filled model and the row-to-screen mapping to the table.
        mTableView.setTableViewDataSource(mDataSourceAdapter);
        mTableView.setTableViewDelegate(mTableViewDelegate);
    }

    @Override
    protected void onViewAppeared() {
        super.onViewAppeared();
        // The support bar may be absent, so the title is set only when it exists.
        if (getSupportNavigationBar() != null) {
            getSupportNavigationBar().setCenterTitle(getText(R.string.settings_title));
        }
    }

    /**
     * Joins four profile labels on one line separated by four spaces, e.g. "Name    Gender
     * Height    Weight".
     */
    private String descriptionForPersonal() {
        return getString(R.string.settings_profile_name) + "    " +
                getString(R.string.settings_profile_gender) + "    " +
                getString(R.string.settings_profile_height) + "    " +
                getString(R.string.settings_profile_weight);
    }

    /**
     * Three sport labels, each on its own line.
     */
    private String descriptionForSport() {
        return getString(R.string.settings_sports_walking_stride) + "\n" +
                getString(R.string.settings_sports_running_stride) + "\n" +
                getString(R.string.settings_sports_steps_goal);
    }

    /**
     * Two alarm labels on separate lines.
     */
    private String descriptionForAlarms() {
        return getString(R.string.settings_alarms_title) + "\n" +
                getString(R.string.settings_alarms_title_schedules );
    }

    /**
     * Three labels on separate lines; used as the detail for the camera, device and app rows.
     */
    private String descriptionForDevice() {
        return getString(R.string.settings_device_units_system) + "\n" +
                getString(R.string.settings_device_calling_reminder)+"\n"+
                getString(R.string.third_app_other);
    }
}
