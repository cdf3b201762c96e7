/*
 * Shows and edits the user's personal profile (portrait, name, age, gender, height, weight, and
 * either a blood pressure reference or the hand used) as a one-section table. Each row is a cell
 * model kept in a field; tapping a row either focuses an inline edit field or presents a child
 * editor fragment that is handed that model, using the row's tag as the request code. When the
 * view appears, a UserInfoDelegate built with this fragment as its listener is asked for user
 * info, and onUserInfoUpdate copies that data into the cell models. When the fragment finishes,
 * saveUserInfo reads the models back and stores them, choosing the storage path by device family
 * and firmware features.
 */
package com.zaltator.app.fragments.settings;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import app.ralnovan.assistant.uitableview.NSIndexPath;
import app.ralnovan.assistant.uitableview.UITableView;
import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.UITableViewDataSource;
import app.ralnovan.assistant.uitableview.UITableViewDelegate;
import app.ralnovan.assistant.uitableview.cell.EditTableViewCell;
import app.ralnovan.assistant.uitableview.cell.EditTableViewCellModel;
import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;
import app.ralnovan.assistant.uitableview.models.UITableViewModel;
import app.ralnovan.assistant.uitableview.models.UITableViewSectionModel;
import app.ralnovan.assistant.widget.CircleImageView;
import app.ralnovan.assistant.widget.NavigationBar;

import com.zaltator.app.MainActivity;
import com.zaltator.app.MainActivity2;
import com.zaltator.app.UserDefaults;
import com.zaltator.app.fragments.BaseFragment;
import com.zaltator.app.fragments.alarms.managers.ByteLengthFilter;
import com.zaltator.app.fragments.editor.BloodCellModel;
import com.zaltator.app.fragments.settings.personal.BloodEditFragment;
import com.zaltator.app.fragments.settings.personal.LengthCellModel;
import com.zaltator.app.fragments.settings.personal.LengthEditFragment;
import com.zaltator.app.fragments.settings.personal.SingleSelectCellModel;
import com.zaltator.app.fragments.settings.personal.SingleSelectFragment;
import com.zaltator.app.fragments.settings.personal.WeightCellModel;
import com.zaltator.app.fragments.settings.personal.WeightEditFragment;
import com.zaltator.app.managers.TakePortraitManager;
import com.zaltator.app.managers.UserInfoDelegate;
import com.zaltator.app.utils.AppUtils;
import com.zaltator.product.ProductConfig;
import com.zaltator.protocol.data.BHDrinkInfo;
import com.zaltator.protocol.extension.BHDrinkInfoExtension;
import com.zaltator.protocol.extension.BHUserInfoExtension;
import com.zaltator.protocol.s.S_Tools;
import com.zaltator.protocol.s.data.S_DataManager;
import com.shirajo.ctfit.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as the listener for both user-info updates and portrait picks, so the delegate and the
 * portrait manager both call back into this instance.
 */
public class PersonalFragment extends BaseFragment implements UserInfoDelegate.OnUserInfoUpdateListener, TakePortraitManager.OnPickPortraitCallback {

    /**
     * Backing model for the table; row order is fixed by the order cells are appended in
     * initViewModels.
     */
    private UITableViewModel mTableViewModel;
    private UITableView mTableView;

    /**
     * Each cell model is held in its own field so onUserInfoUpdate can fill it and saveUserInfo
     * can read it back without looking rows up by index.
     */
    private EditTableViewCellModel nameEditCellModel;
    private SingleSelectCellModel genderCellModel;
    private SingleSelectCellModel usedHandCellModel;
    private LengthCellModel heightCellModel;
    private WeightCellModel weightCellModel;
    /**
     * Only created when the blood pressure row is shown, so it stays null on other devices and
     * flavors.
     */
    private BloodCellModel bloodCellModel;
    private EditTableViewCellModel ageCellModel;
    private UserInfoDelegate mUserInfoDelegate;

    /**
     * Placeholder until onCreate replaces it with the connected device's reported version;
     * AppUtils.isFunction tests it for features 2 and 4.
     */
    private String deviceVersionHigh = "00000000";

    private TakePortraitManager mTakePortraitManager;
    /**
     * Row most recently tapped; onFragmentResult reloads just this row after a child editor
     * returns RESULT_OK.
     */
    private NSIndexPath mLastSelectedIndexPath;

    //头像
    private CircleImageView mPortraitImageView;
    /**
     * Portrait path that is written back on save; set either by a fresh pick or by the stored user
     * info.
     */
    private String mPortraitUrlPath = null;
    /**
     * Cleared by onFragmentResult so that returning from a child editor skips the next user-info
     * reload, which would otherwise overwrite the value just edited.
     */
    private boolean needsResetUserModel = true;

    private LinearLayout layout;
    private InputMethodManager inputMethodManager;

    /**
     * Gates onUserInfoUpdate: once the portrait has been tapped this is false, and incoming
     * updates are dropped.
     */
    private boolean isPhoto = true;          //避免选择照片回来后刷新界面覆盖已选头像

    /**
     * Last age loaded from user info; used as the fallback when the age field does not hold digits
     * at save time.
     */
    private int mAge = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserInfoDelegate = new UserInfoDelegate(getContext(), this);
        // Must run before onViewCreated, because initViewModels decides from this version whether
        // to add the blood pressure row.
        deviceVersionHigh = getDataManager().deviceInfoExtension.getDeviceVersionHigh();
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        mTableView = findViewById(R.id.fragment_me_tableView);
        mPortraitImageView = findViewById(R.id.personalFragment_imageView_portrait);
        mPortraitImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is cleared on tap, before any picture is chosen, so even a dismissed
                // action sheet stops later refreshes.
                getTakePortraitDelegate().showActionSheet();
                isPhoto = false;
            }
        });
        // Cell models must exist before the data source is attached, because the table asks them
        // for section and row counts.
        initViewModels();
        mTableView.setTableViewDataSource(new MyDataSource());
        mTableView.setTableViewDelegate(new MyDelegate());
        layout = findViewById(R.id.setting_personal_layout);
        inputMethodManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);//输入法管理器
        // Walks the whole layout so that a touch anywhere outside an edit field closes the
        // keyboard.
        UpdateUI(layout);

    }

    /**
     * 输入框外触摸则隐藏软键盘
     */
    public void UpdateUI(View view) {
        // Every non-EditText view gets the listener, including containers; returning false leaves
        // the touch unconsumed, so normal clicks and scrolling still work.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    return false;
                }
            });
        }
        if (view instanceof ViewGroup) {
            // Recurses depth-first into each child, so nested containers and their leaves are
            // covered too.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                UpdateUI(innerView);
            }
        }

    }


    /**
     * Builds all rows with placeholder values (180 cm, 65 kg, first option selected) that are
     * shown until onUserInfoUpdate fills in the real data.
     */
    private void initViewModels() {
        mTableViewModel = new UITableViewModel();
        UITableViewSectionModel sectionModel = mTableViewModel.appendNewSectionModel();

        nameEditCellModel = new EditTableViewCellModel();
        nameEditCellModel.setTitleText(getText(R.string.settings_profile_name));
        nameEditCellModel.tag = CellTags.CellTagsName;
        nameEditCellModel.editHint = getText(R.string.settings_profile_name).toString();
        // Limits the name input through ByteLengthFilter with a value of 24.
        nameEditCellModel.inputFilters = new InputFilter[]{
                new ByteLengthFilter(24)
        };
        sectionModel.addCellModel(nameEditCellModel);


        ageCellModel = new EditTableViewCellModel();
        ageCellModel.setTitleText(getText(R.string.person_age));
        ageCellModel.tag = CellTags.CellTagsAge;
        ageCellModel.editHint = getText(R.string.person_age).toString();
        ageCellModel.inputFilters = new InputFilter[]{new ByteLengthFilter(4)};
        sectionModel.addCellModel(ageCellModel);


        // The constructor argument differs between the gender row (0) and the hand row (1).
        genderCellModel = new SingleSelectCellModel(0);
        genderCellModel.tag = CellTags.CellTagsGender;
        genderCellModel.setTitleText(getText(R.string.settings_profile_gender));
        genderCellModel.setOptionsArray(getResources().getStringArray(R.array.options_sex));
        genderCellModel.setSelectedRow(0);
        sectionModel.addCellModel(genderCellModel);

        heightCellModel = new LengthCellModel(0);
        heightCellModel.tag = CellTags.CellTagsHeight;
        heightCellModel.setTitleText(getText(R.string.settings_profile_height));
        heightCellModel.setMetricUnit(getString(R.string.unit_cm));
        heightCellModel.setFootUnit(getString(R.string.unit_foot_ft));
        heightCellModel.setInchUnit(getString(R.string.unit_inch_in));
        heightCellModel.setLengthMetric(180);
        heightCellModel.updateValueText();
        sectionModel.addCellModel(heightCellModel);

        weightCellModel = new WeightCellModel();
        weightCellModel.tag = CellTags.CellTagsWeight;
        weightCellModel.setTitleText(getText(R.string.settings_profile_weight));
        weightCellModel.metricUnit = getString(R.string.unit_kg);
        weightCellModel.imperialUnit = getString(R.string.unit_lb);
        weightCellModel.setWeightMetric(65);
        weightCellModel.updateValueText();
        sectionModel.addCellModel(weightCellModel);


        // The blood pressure row requires an S/Z device whose version passes feature check 2 and a
        // build that is neither the Tinwoo nor the Yirsur flavor; onUserInfoUpdate and
        // saveUserInfo repeat these checks before touching bloodCellModel.
        if (S_Tools.is_S_OR_Z && AppUtils.isFunction(deviceVersionHigh, 2) && !ProductConfig.isTinwooFlavor() && !ProductConfig.isYirsurFlavor()) //根据版本号显示血压
        {
            bloodCellModel = new BloodCellModel();
            bloodCellModel.tag = CellTags.CellTagsBlood;
            bloodCellModel.setTitleText(getText(R.string.settings_person_blood_reference));
            bloodCellModel.bloodUnit = "mmHg";
            bloodCellModel.updateValueText();
            sectionModel.addCellModel(bloodCellModel);
        }

        // The hand row exists only on non-S/Z devices, which are also the only devices for which
        // saveUserInfo reads usedHandCellModel.
        if (!S_Tools.is_S_OR_Z) {
            usedHandCellModel = new SingleSelectCellModel(1);
            usedHandCellModel.tag = CellTags.CellTagsUsedHand;
            usedHandCellModel.setTitleText(getText(R.string.settings_profile_hand));
            usedHandCellModel.setOptionsArray(getResources().getStringArray(R.array.options_used_hand));
            usedHandCellModel.setSelectedRow(0);
            sectionModel.addCellModel(usedHandCellModel);
        }
    }

    @Override
    protected void onNavigationBarCreated(@NonNull NavigationBar navigationBar) {
        super.onNavigationBarCreated(navigationBar);

        navigationBar.setTitle(R.string.settings_profile);

        Drawable shareicon = getResources().getDrawable(R.drawable.btn_action_share);
        navigationBar.setRightButtonDrawable(shareicon);
        // Forwards the share action to the host activity; AppUtils.isSwatch chooses which activity
        // class is expected, and nothing happens if the host is not that class.
        navigationBar.setRightButtonOnClickListener(v -> {
            FragmentActivity activity = getActivity();
            if (AppUtils.isSwatch) {
                if (activity instanceof MainActivity2) {
                    ((MainActivity2) activity).onShareAction();
                }
            } else {
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).onShareAction();
                }
            }
        });
        navigationBar.setFillStatusBar(true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_personal;
    }

    @Override
    protected boolean shouldCreateNavigationBar() {
        return true;
    }

    @Override
    public boolean shouldHideSupportNavigationBar() {
        return true;
    }

    @Override
    protected void onViewAppeared() {
        super.onViewAppeared();
        if (getSupportNavigationBar() != null) {
            getSupportNavigationBar().setCenterTitle(R.string.settings_profile);
        }
        // onStart here is paired with onStop in onViewDisappeared, so the delegate is only started
        // while the view is visible.
        mUserInfoDelegate.onStart();
        // A normal appearance reloads user info. An appearance right after a child editor returns
        // skips the reload once and rearms the flag, so the edited model survives.
        if (needsResetUserModel) {
            mUserInfoDelegate.requireUserInfo();
        } else {
            needsResetUserModel = true;
        }
    }

    @Override
    protected void onViewDisappeared() {
        super.onViewDisappeared();
        mUserInfoDelegate.onStop();
    }

    @Override
    protected void onFinish() {
        // Saving happens before super.onFinish, while the context and cell models are still
        // available.
        saveUserInfo();
        super.onFinish();
    }

    /**
     * Created lazily on the first portrait tap; until then onActivityResult has nothing to forward
     * to.
     */
    private TakePortraitManager getTakePortraitDelegate() {
        if (mTakePortraitManager == null) {
            mTakePortraitManager = new TakePortraitManager(this, this);
        }
        return mTakePortraitManager;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mTakePortraitManager != null) {
            // Passes every activity result to the portrait manager, which receives requestCode and
            // can tell its own results apart.
            mTakePortraitManager.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void onPickPortraitCallback(Drawable drawable, String urlPath) {
        // Both the drawable and the path must be non-null; otherwise the current portrait and path
        // stay as they were.
        if (drawable != null && urlPath != null) {
            mPortraitImageView.setImageDrawable(drawable);
            mPortraitUrlPath = urlPath;
        }

    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, @Nullable Bundle data) {
        // Set for any result code, so even a cancelled editor suppresses the next reload in
        // onViewAppeared.
        this.needsResetUserModel = false;
        if (resultCode == android.app.Activity.RESULT_OK) {
            if (mLastSelectedIndexPath != null) {
                mTableView.reloadRowAtIndexPath(mLastSelectedIndexPath);
            }
        }

    }

    private void gotoSingleSelectFragment(SingleSelectCellModel toEditCellModel) {
        SingleSelectFragment fragment = new SingleSelectFragment();
        // The row tag serves as the request code. The editor receives the same cell model object,
        // so its changes appear in the table when the row is reloaded.
        fragment.requestCode = toEditCellModel.tag;
        fragment.toEditCellModel = toEditCellModel;
        presentFragmentForResult(toEditCellModel.tag, fragment);
    }

    private void gotoHeightEditFragment(LengthCellModel toEditLengthCellModel) {
        LengthEditFragment fragment = new LengthEditFragment();
        fragment.requestCode = toEditLengthCellModel.tag;
        fragment.toEditLengthCellModel = toEditLengthCellModel;
        presentFragmentForResult(toEditLengthCellModel.tag, fragment);
    }

    private void gotoWeightEditFragment(WeightCellModel toEditWeightCellModel) {
        WeightEditFragment fragment = new WeightEditFragment();
        fragment.requestCode = toEditWeightCellModel.tag;
        fragment.toEditWeightCellModel = toEditWeightCellModel;
        presentFragmentForResult(toEditWeightCellModel.tag, fragment);
    }

    private void gotoBloodEditFragment(BloodCellModel toBloodCellModel) {
        BloodEditFragment bloodEditFragment = new BloodEditFragment();
        bloodEditFragment.requestCode = toBloodCellModel.tag;
        bloodEditFragment.toBloodCellModel = toBloodCellModel;
        presentFragmentForResult(toBloodCellModel.tag, bloodEditFragment);
    }

    @Override
    public void onUserInfoUpdate(@NonNull BHUserInfoExtension userInfoExtension, @NonNull BHDrinkInfoExtension drinkInfoExtension) {
        // The delegate callback may arrive off the main thread, so all model updates are posted to
        // the UI thread.
        runOnUiThread(() -> {
            if (!isPhoto) {
                return;
            }
            // Non-S/Z devices first restore the user info from preferences and read `age`; S/Z
            // devices read the `userAge` field instead.
            if (!S_Tools.is_S_OR_Z) {
                userInfoExtension.resumeFromPreference(getContext());
                mAge = userInfoExtension.getUserInfo().age;
            } else {
                mAge = userInfoExtension.getUserInfo().userAge;
            }

            String portraitPath = userInfoExtension.getUserInfo().portraitPath;
            if (!TextUtils.isEmpty(portraitPath)) {
                mPortraitUrlPath = portraitPath;
                // The image is decoded straight from the stored file path.
                Drawable drawable = Drawable.createFromPath(portraitPath);
                mPortraitImageView.setImageDrawable(drawable);
            }
            nameEditCellModel.setDetailText(userInfoExtension.getUserInfo().userName);
            // Example: mAge 0 shows "0", because the value is always written as text, even when
            // nothing was loaded.
            ageCellModel.setDetailText(Integer.toString(mAge));

            //根据版本号判断新旧版本
            if (S_Tools.is_S_OR_Z && AppUtils.isFunction(deviceVersionHigh, 2)) {
                BHDrinkInfo drinkInfo = drinkInfoExtension.getDrinkInfo();
                if (drinkInfoExtension.isMale()) {
                    genderCellModel.setSelectedRow(0);
                } else {
                    genderCellModel.setSelectedRow(1);
                }
                heightCellModel.setLengthMetric(drinkInfo.height);
                //新版本血压显示
                if (!ProductConfig.isTinwooFlavor() && !ProductConfig.isYirsurFlavor()) {
                    // Reference pressures are read from local preferences, defaulting to 110 over
                    // 70. saveUserInfo writes them under the same keys.
                    int bloodUp = UserDefaults.get("PERSON_SETTING_BLOOD_MAX", 110, getContext());
                    int bloodDown = UserDefaults.get("PERSON_SETTING_BLOOD_MIN", 70, getContext());
                    bloodCellModel.bloodMinValue = bloodDown;
                    bloodCellModel.bloodMaxValue = bloodUp;
                    bloodCellModel.updateValueText();
                }

            } else {
                if (userInfoExtension.isMale()) {
                    genderCellModel.setSelectedRow(0);
                } else {
                    genderCellModel.setSelectedRow(1);
                }
                heightCellModel.setLengthMetric(userInfoExtension.getUserInfo().height);
            }
            // The unit flag is set before onImperialChanged so that the displayed height and
            // weight are converted to the user's unit system.
            heightCellModel.setImperial(userInfoExtension.isImperial());
            heightCellModel.onImperialChanged();
            weightCellModel.setWeightMetric(userInfoExtension.getUserInfo().weight);
            weightCellModel.setImperial(userInfoExtension.isImperial());
            weightCellModel.onImperialChanged();
            if (!S_Tools.is_S_OR_Z) {
                // Row 0 stands for the case where isUserHand() is true; saveUserInfo maps row 0
                // back to usedHand 0 and any other row to 1.
                if (userInfoExtension.isUserHand()) {
                    usedHandCellModel.setSelectedRow(0);
                } else {
                    usedHandCellModel.setSelectedRow(1);
                }
            }
        });
    }


    /**
     * Edits go onto the objects returned by clone() of the data manager's extensions; those
     * objects are then sent to the device or saved.
     */
    private void saveUserInfo() {
        BHUserInfoExtension userInfoExtension = getDataManager().userInfoExtension.clone();
        BHDrinkInfoExtension drinkInfoExtension = getDataManager().drinkInfoExtension.clone();

        userInfoExtension.getUserInfo().portraitPath = mPortraitUrlPath;
        userInfoExtension.getUserInfo().userName = nameEditCellModel.getDetailText().toString();

        // This test uses feature check 2 alone, without the S/Z test that onUserInfoUpdate uses.
        // When the check passes, gender and height go into the drink info; otherwise they go into
        // the user info.
        if (!AppUtils.isFunction(deviceVersionHigh, 2)) {
            // Any selected row other than 0 is stored as 1. Example: row 1 gives userGender 1.
            userInfoExtension.getUserInfo().userGender = genderCellModel.getSelectedRow() == 0 ? 0 : 1;
            userInfoExtension.getUserInfo().height = heightCellModel.getLengthMetric();
        } else {
            drinkInfoExtension.getDrinkInfo().userGender = genderCellModel.getSelectedRow() == 0 ? 0 : 1;
            drinkInfoExtension.getDrinkInfo().height = heightCellModel.getLengthMetric();
            //新版本血压
            if (!ProductConfig.isTinwooFlavor() && !ProductConfig.isYirsurFlavor() && S_Tools.is_S_OR_Z) {
                UserDefaults.put("PERSON_SETTING_BLOOD_MAX", bloodCellModel.bloodMaxValue, getContext());
                UserDefaults.put("PERSON_SETTING_BLOOD_MIN", bloodCellModel.bloodMinValue, getContext());
                drinkInfoExtension.getDrinkInfo().defaultsbp = bloodCellModel.bloodMaxValue;
                drinkInfoExtension.getDrinkInfo().defaultdbp = bloodCellModel.bloodMinValue;
            }
        }

        userInfoExtension.getUserInfo().weight = weightCellModel.getWeightMetric();

        // The pattern also matches an empty string, which is why emptiness is tested separately.
        // Example: "35" gives isNumber true; "" or "3a" gives false and falls back to mAge.
        Pattern pattern = Pattern.compile("^[0-9]*$");
        String string = ageCellModel.getDetailText().toString();
        boolean isNumber = false;
        if (TextUtils.isEmpty(string)) {
            isNumber = false;
        } else {
            Matcher matcher = pattern.matcher(string);
            isNumber = matcher.matches();
        }

        // Non-S/Z devices are written directly through S_DataManager and the result saved to
        // preferences, but only while connected. Otherwise a toast is shown and neither the device
        // nor preferences are updated.
        if (!S_Tools.is_S_OR_Z) {
            userInfoExtension.getUserInfo().usedHand = usedHandCellModel.getSelectedRow() == 0 ? 0 : 1;
            int age = isNumber ? Integer.parseInt(string) : mAge;
            userInfoExtension.getUserInfo().age = age;

            if (S_DataManager.getInstance().connectOk()) {
                // Arguments are the raw selected rows plus height and weight in metric units, with
                // the already resolved age.
                S_DataManager.getInstance().userInfo(
                        genderCellModel.getSelectedRow(),
                        heightCellModel.getLengthMetric(),
                        weightCellModel.getWeightMetric(),
                        age,
                        usedHandCellModel.getSelectedRow());
                userInfoExtension.saveToPreference(getContext());
            } else {
                Toast.makeText(getContext(), R.string.device_msg_no_connection, Toast.LENGTH_SHORT).show();
            }
        } else {
            // S/Z devices store the age in a byte field. Example: the text "30" is stored as
            // (byte) 30.
            if (isNumber) {
                userInfoExtension.getUserInfo().userAge = (byte) Integer.parseInt(string);
            } else {
                userInfoExtension.getUserInfo().userAge = (byte)mAge;
            }
            // The drink settings are saved only when feature 2 is present. Drinking is switched
            // off first unless feature 4 is also present. The user settings are saved in either
            // case.
            if (AppUtils.isFunction(deviceVersionHigh, 2)) {
                if (!AppUtils.isFunction(deviceVersionHigh, 4)) {
                    drinkInfoExtension.setDrinkEnabled(false);
                }
                mUserInfoDelegate.trySaveDrinkSettings(drinkInfoExtension);
            }
            mUserInfoDelegate.trySaveSettings(userInfoExtension);
        }
    }

    /**
     * Row tags double as child-fragment request codes. Shift binds tighter than |, so the values
     * are 4096 plus a low part: name 4102, gender 4097, height 4098, weight 4099, hand 4100, age
     * 4101, blood 4103. All seven are distinct.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CellTags {
        int CellTagsName = 1 << 12 | 6;
        int CellTagsGender = 1 << 12 | 1;
        int CellTagsHeight = 1 << 12 | 2;
        int CellTagsWeight = 1 << 12 | 3;
        int CellTagsBlood = 1 << 12 | 7;
        int CellTagsUsedHand = 1 << 12 | 1 << 2;
        int CellTagsAge = 1 << 12 | 5;
    }

    /**
     * Answers every table query by delegating to mTableViewModel, so the table's shape always
     * matches the appended cell models.
     */
    class MyDataSource extends UITableViewDataSource {

        @Override
        public int numberOfSections(UITableView tableView) {
            return mTableViewModel.numberOfSections();
        }

        @Override
        public int numberOfRowsInSection(UITableView tableView, int section) {
            return mTableViewModel.numberOfRowsInSection(section);
        }

        @Override
        public int viewTypeForCell(UITableView tableView, NSIndexPath indexPath) {
            return mTableViewModel.viewTypeAtIndexPath(indexPath);
        }

        @Override
        public CharSequence titleForHeaderInSection(UITableView tableView, int section) {
            return mTableViewModel.titleForHeaderInSection(section);
        }

        @Override
        public UITableViewCell createTableViewCell(UITableView tableView, int viewType) {
            // Edit cells get a Done action and single-line input, so pressing enter finishes the
            // edit instead of adding a line.
            if (viewType == EditTableViewCell.VIEW_TYPE) {
                EditTableViewCell editTableViewCell = new EditTableViewCell(getContext(), viewType);
                editTableViewCell.getEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);
                editTableViewCell.getEditText().setSingleLine();
                return editTableViewCell;
            } else {
                return new UITableViewCell<>(getContext(), viewType);
            }
        }

        @Override
        public void onBindTableViewCell(UITableView tableView, UITableViewCell cell, NSIndexPath indexPath) {
            UITableViewCellModel cellModel = mTableViewModel.cellModelAtIndexPath(indexPath);
            // The age row is singled out by tag: it gets numeric input and a watcher that caps the
            // typed value.
            if (cellModel.tag == CellTags.CellTagsAge) {
                EditTableViewCell editTableViewCell = (EditTableViewCell) cell;
                editTableViewCell.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
                editTableViewCell.getEditText().addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if(!TextUtils.isEmpty(s.toString())){
                            // Example: typing "150" makes the text "112" with the cursor after its
                            // three digits. The resulting nested change sees 112, which is not
                            // above 112, so it stops there.
                            if(Integer.parseInt(String.valueOf(s)) > 112){
                                editTableViewCell.getEditText().setText(String.valueOf(112));
                                editTableViewCell.getEditText().setSelection(3);
                            }
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
            }
            // The model is set after any age-specific setup, using the same index path lookup as
            // above.
            cell.setModel(mTableViewModel.cellModelAtIndexPath(indexPath));
        }
    }

    class MyDelegate extends UITableViewDelegate {

        @Override
        public void onTableViewCellClicked(UITableView tableView, UITableViewCell cell, NSIndexPath indexPath) {
            // Recorded for every click, including inline edits, so onFragmentResult knows which
            // row to reload.
            mLastSelectedIndexPath = indexPath;
            UITableViewCellModel cellModel = mTableViewModel.cellModelAtIndexPath(indexPath);
            switch (cellModel.tag) {
                // Name and age are edited in place: the field takes focus and the keyboard is
                // forced open instead of presenting a child fragment.
                case CellTags.CellTagsName: {
                    EditTableViewCell editTableViewCell = (EditTableViewCell) cell;
                    editTableViewCell.getEditText().requestFocus();
                    inputMethodManager.showSoftInput(editTableViewCell.getEditText(), InputMethodManager.SHOW_FORCED);
                }
                break;
                // Gender and hand share one selection editor because both models are
                // SingleSelectCellModel.
                case CellTags.CellTagsGender:
                case CellTags.CellTagsUsedHand:
                    gotoSingleSelectFragment((SingleSelectCellModel) cellModel);
                    break;
                case CellTags.CellTagsHeight:
                    gotoHeightEditFragment(heightCellModel);
                    break;
                case CellTags.CellTagsWeight:
                    gotoWeightEditFragment(weightCellModel);
                    break;
                case CellTags.CellTagsBlood:
                    // This case can only be reached when the blood row was added, which is also
                    // the only time bloodCellModel is created.
                    gotoBloodEditFragment(bloodCellModel);
                    break;
                case CellTags.CellTagsAge: {
                    EditTableViewCell editTableViewCell = (EditTableViewCell) cell;
                    editTableViewCell.getEditText().requestFocus();
                    inputMethodManager.showSoftInput(editTableViewCell.getEditText(), InputMethodManager.SHOW_FORCED);
                }
                break;
            }
        }
    }
}
