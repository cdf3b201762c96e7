/*
 * Builds a vertical editor panel for choosing a vibration pattern and a repeat count on two
 * stacked circular pickers, with a preview button beneath them. The constructor loads the vibrator
 * service, the localized effect names and the unit string before building views, because
 * loadSubviews and updateLabel read them. Both pickers report changes to onValueChanged. A change
 * on the effect picker plays the matching effect on the device, and any change rewrites the effect
 * picker's centre label (effect name) and bottom label (repeat count). The public setters wrap
 * their input with a modulo, select it, and refresh the labels the same way.
 */
package com.zaltator.app.fragments.editor;

import android.content.Context;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltator.app.assistant.Dimens;
import com.zaltator.app.assistant.VibrationEffectsHelper;
import com.zaltator.app.widgets.CirclePicker;
import com.shirajo.ctfit.R;

public class VibrationEditorView extends LinearLayout implements CirclePicker.OnValueChangedListener {

    
    /**
     * 表示震动效果
     */
    private static final int[] VIBRATOR_EFFECTS = {0, 1, 2, 3, 4, 5, 6, 7};

    /**
     *  提醒类型标题栏
     */
    public TextView titleTextView;
    /**
     * Localized effect names indexed by the effect picker's selected index; its length also sets
     * that picker's range and the wrap in setVibrationType.
     */
    public String[] vibrationNames;
    private Vibrator mVibrator;
    /**
     *  次数
     */
    private String timesUnit;
    /**
     * Holds the preview button, the repeat picker and the effect picker, added in that order, so
     * each later child draws over the earlier ones.
     */
    private FrameLayout frameLayout;
    /**
     * The order must match VIBRATOR_EFFECTS so that name i describes effect i.
     */
    private static String[] createVibrationNames(Context context) {
        return(new String[]{
                context.getResources().getString(R.string.vibration_non),
                context.getResources().getString(R.string.vibration_Staccato),
                context.getResources().getString(R.string.vibration_Wave),
                context.getResources().getString(R.string.vibration_Heartbeat),
                context.getResources().getString(R.string.vibration_Radiate),
                context.getResources().getString(R.string.vibration_Lighthouse),
                context.getResources().getString(R.string.vibration_Symphony),
                context.getResources().getString(R.string.vibration_Quick)});
    }
    public CirclePicker vibrationPicker;
    public CirclePicker repetitionPicker;

    public VibrationEditorView(Context context) {
        super(context);
        initialize();
    }

    /**
     * Names and the unit are loaded before loadSubviews, because the effect picker's range is
     * taken from vibrationNames.length.
     */
    private void initialize() {
        setOrientation(LinearLayout.VERTICAL);
        mVibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        vibrationNames = createVibrationNames(getContext());
        timesUnit = getResources().getString(R.string.unit_times);
        loadSubviews();
    }
    private void loadSubviews() {
        titleTextView = EditorDialogFragment.createDefaultTitleTextView(getContext());
        titleTextView.setText(R.string.vibration_type);
        addView(titleTextView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        int padding = Dimens.dp16(getContext());
        frameLayout = new FrameLayout(getContext());
        frameLayout.setPadding(padding,padding,padding,0);
        addView(frameLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Called here so the button is added first and lies beneath both pickers; it also needs
        // frameLayout to exist, since it reads its left padding.
        getPreButton();
        repetitionPicker = new CirclePicker(getContext());
        // Generated ids let onValueChanged tell the two pickers apart, because both share this
        // view as listener.
        repetitionPicker.setId(View.generateViewId());
        // The repeat picker is configured with options 0 to 31 in steps of 1 and a label increment
        // of 2.
        repetitionPicker.setIntOptions(0,31,1);
        repetitionPicker.setLabelIncrement(2);
        repetitionPicker.drawThumbLineEnable = false;
        repetitionPicker.setOnValueChangedListener(this);
        frameLayout.addView(repetitionPicker,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);

        vibrationPicker = new CirclePicker(getContext());
        vibrationPicker.setId(View.generateViewId());
        // The range covers exactly the indices of vibrationNames, so updateLabel can index that
        // array with the selected index.
        vibrationPicker.setIntOptions(0, vibrationNames.length - 1, 1);
        vibrationPicker.drawThumbLineEnable = false;
        vibrationPicker.setCircleBackgroundColor(0xFFF4F6FB);
        vibrationPicker.setOnValueChangedListener(this);
        // A 160 dp square, centred in the padded frame over the full-size repeat picker.
        int cw = Dimens.dp2px(getContext(), 160);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(cw,cw);
        layoutParams.gravity = Gravity.CENTER;
        frameLayout.addView(vibrationPicker,layoutParams);
    }

    private ImageButton mPreButton;

    /**
     *  获取预览Button
     */
    public ImageButton getPreButton(){
        // Creates the button on the first call only, so later calls return the same instance
        // without adding it to frameLayout again.
        if(mPreButton == null){
            mPreButton = EditorDialogFragment.preButton(getContext(),-frameLayout.getPaddingLeft());
            frameLayout.addView(mPreButton);
        }
        return mPreButton;
    }


    /**
     * Because VIBRATOR_EFFECTS is the identity, the selected index is also the effect code.
     */
    public int getVibrationType() {
        return vibrationPicker.getSelectedIndex();
    }
    public void setVibrationType(int vibrationType) {
        // Wraps values past the last effect back to the start, e.g. 10 with eight names becomes 2.
        vibrationType = vibrationType % vibrationNames.length;
        vibrationPicker.setSelectedIndex(vibrationType);
        updateLabel();
    }
    public int getRepetitionCount() {
        return repetitionPicker.getSelectedIndex();
    }
    public void setRepetitionCount(int repetitionCount) {
        // Wraps by 31, e.g. 33 selects 2 and 31 selects 0.
        repetitionPicker.setSelectedIndex(repetitionCount % 31);
        updateLabel();
    }
    @Override
    public void onValueChanged(CirclePicker circlePicker) {
        
        // Only the effect picker plays a preview vibration; a repeat change just refreshes the
        // labels.
        if(circlePicker.getId() == vibrationPicker.getId()){
            int index = vibrationPicker.getSelectedIndex();
            int effect = VIBRATOR_EFFECTS[index % VIBRATOR_EFFECTS.length];
            VibrationEffectsHelper.vibrateWithEffect(mVibrator, effect);
        }
        updateLabel();
    }
    /**
     * Both selections are shown on the effect picker: with index 3 and repeat value "5", the
     * centre shows vibrationNames[3] and the bottom shows "x5" followed by timesUnit. The labels
     * are plain fields, so invalidate is needed to redraw them.
     */
    private void updateLabel(){
        String vibrationName = vibrationNames[vibrationPicker.getSelectedIndex()];
        String count = repetitionPicker.getSelectedValue();
        
        vibrationPicker.centerLabel = vibrationName;
        vibrationPicker.bottomLabel = String.format("x%s%s", count, timesUnit);
        vibrationPicker.invalidate();
    }
}
