/*
 * A round picker that places one icon button per CheckerItemModel evenly around a ring and keeps a
 * bitmask of the checked ones. addCheckerItem appends a CheckItem tagged with its index and
 * recomputes the angle between items. onMeasure forces a square size and derives the ring geometry
 * in mCircleF, which onLayout uses to center each button on the ring. Clicking a button toggles
 * it, updates mCheckMask with its flag and redraws the center text for that item; setCheckMask
 * works the other way, pushing a mask into every item's state.
 */
package com.zaltator.app.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;

import app.ralnovan.ancs.AncsAppType;
import app.ralnovan.assistant.graphics.CircleF;
import app.ralnovan.assistant.utils.DimensionUtils;

import com.zaltator.app.assistant.Dimens;
import com.zaltator.protocol.util.StringUtils;
import com.shirajo.ctfit.R;

import java.util.ArrayList;

public class CircleChecker extends ViewGroup {

    private final CircleF mCircleF = new CircleF();
    /**
     * Starting value only; onMeasure replaces it with one fifth of the width plus 1 dp.
     */
    private int mRingWidthInPx = 240;
    private Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RadialGradient mRadialGradient;
    private float mSweepAngle = 0;          // 平分角度
    private ArrayList<CheckItem> mCheckItems = new ArrayList<>();
    /**
     * Index of the item whose name is drawn in the center; set by the last click, 0 before any.
     */
    private int mCurrentIndex = 0;
    /**
     * Extra angle offset added to every item's position by angleForItem.
     */
    private double mRotatedAngle;

    /**
     * Holds only bits set by setCheckMask or by clicks; adding an item, which starts checked, does
     * not change it.
     */
    private int mCheckMask = 0;

    public CircleChecker(Context context) {
        super(context);
        initialize();
    }

    private void initialize() {
        // ViewGroups skip onDraw by default; this lets the center text draw.
        setWillNotDraw(false);

        setBackgroundResource(R.drawable.home_bg_circle_menu);

        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(mRingWidthInPx);
        mRingPaint.setColor(0xfffffffd);

        mCenterPaint.setTextAlign(Paint.Align.CENTER);
        mCenterPaint.setTextSize(Dimens.sp15(getContext()));
        mCenterPaint.setColor(Color.LTGRAY);
    }

    public int getCheckMask() {
        return mCheckMask;
    }

    public void setCheckMask(int mask) {
        mCheckMask = mask;

        for(CheckItem ci : mCheckItems) {
            int flag = ci.mItemModel.flag;
            // An item is checked only when every bit of its flag is in the mask. Example: mask 6
            // with flags 2, 4 and 8 checks the first two and unchecks the last; a flag of 0 is
            // always checked.
            if((flag & mask) == flag) {
                ci.setChecked(true);
            } else {
                ci.setChecked(false);
            }
        }
    }

    public void addCheckerItem(CheckerItemModel checkerItemModel) {
        // Null is ignored, which also covers the null that getItemModel returns for an unknown
        // type.
        if(checkerItemModel == null) {
            return;
        }

        CheckItem itemView = new CheckItem(getContext());
        itemView.setModel(checkerItemModel);
        // The tag is the item's index in mCheckItems, read back by the click listener; items are
        // only appended, so indexes stay valid.
        itemView.setTag(mCheckItems.size());
        itemView.setOnClickListener(mOnClickListener);
        addView(itemView);

        mCheckItems.add(itemView);

        // Recomputed on each add so items stay evenly spaced: three items give 120 degrees each,
        // and items already placed move on the next layout.
        mSweepAngle = 360.f / mCheckItems.size();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 保证圆形区域
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        // Uses the smaller side for both dimensions so the ring fits a square.
        width = height = Math.min(width, height);

        setMeasuredDimension(width, height);

        // Worked example: width 500, with 1 dp as 3 px, gives ring width 100 + 3 = 103, radius 250
        // - 51 = 199 at the ring's middle, maxRadius 250 at its outer edge and minRadius 147 at
        // its inner edge.
        mRingWidthInPx = width / 5 + DimensionUtils.dp2px(getContext(), 1);
        mRingPaint.setStrokeWidth(mRingWidthInPx);

        mCircleF.centerX = mCircleF.centerY = width / 2;
        mCircleF.radius = width / 2 - mRingWidthInPx / 2;
        mCircleF.maxRadius = width / 2;
        mCircleF.minRadius = width / 2 - mRingWidthInPx;

        for(int i = 0; i < mCheckItems.size(); i++) {
            View child = mCheckItems.get(i);
            child.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }

        // Built only on the first measure, so its center and radius come from the first measured
        // width; the ring paint's stroke is shaded by stops at 0, 0.05, 0.95 and 1 of that radius.
        if(mRadialGradient == null) {
            mRadialGradient = new RadialGradient(
                    mCircleF.centerX,
                    mCircleF.centerY,
                    width / 2,
                    new int[]{
                            0xffffffff,
                            0x773b99fc,
                            0x773b99fc,
                            0xffffffff
                    },
                    new float[] {
                            0.000f,
                            0.050f,
                            0.950f,
                            1.000f
                    },
                    Shader.TileMode.CLAMP);

            mRingPaint.setShader(mRadialGradient);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for(int i = 0; i < mCheckItems.size(); i++) {
            View view = mCheckItems.get(i);
            // Each button is centered on the ring's middle circle at its item angle.
            float angle = angleForItem(i);
            int x = (int) mCircleF.xWithAngle(angle);
            int y = (int) mCircleF.yWithAngle(angle);

            int viewWidth = view.getMeasuredWidth();
            int viewHeight = view.getMeasuredHeight();

            // Half sizes use integer division, so an odd-sized child loses a pixel: width 45 gives
            // bounds from x - 22 to x + 22.
            view.layout(x - viewWidth / 2,
                    y - viewHeight / 2,
                    x + viewWidth / 2,
                    y + viewHeight / 2);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawText(canvas);
    }

    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag set in addCheckerItem gives the item's index, and that item becomes the one
            // named in the center.
            int index = (int) v.getTag();
            mCurrentIndex = index;

            mCheckItems.get(index).toggle();

            // Redraws so drawText shows this item's new state.
            invalidate();

            // mask
            CheckItem item = (CheckItem) v;
            // Reads the state after the toggle: a checked item ORs its flag in, an unchecked one
            // clears it. Example: mask 6 with an item of flag 4 turned off gives 6 & ~4 = 2.
            if(item.mChecked) {
                mCheckMask |= item.mItemModel.flag;
            } else {
                mCheckMask &= ~item.mItemModel.flag;
            }
        }
    };

    private void drawText(Canvas canvas) {
        // The paint's center alignment centers the text on x, and centerY serves as the text
        // baseline.
        canvas.drawText(mCheckItems.get(mCurrentIndex).getName(), mCircleF.centerX, mCircleF.centerY, mCenterPaint);
    }

    private float angleForItem(int index) {
        // Angles in degrees, starting at -90 and stepping by mSweepAngle: four items sit at -90,
        // 0, 90 and 180, each plus mRotatedAngle.
        return (float) (-90 + mSweepAngle * index + mRotatedAngle);
    }

    /**
     * An image button holding one model; mChecked starts true, which shows the icon in full color.
     */
    private class CheckItem extends AppCompatImageButton {
        boolean mChecked = true;
        ColorFilter mColorFilter;
        public CheckerItemModel mItemModel;

        public CheckItem(Context context) {
            super(context);

            setBackground(null);

            // Saturation 0 turns the icon grayscale; this filter is applied while unchecked.
            ColorMatrix cm = new ColorMatrix();
            cm.setSaturation(0);
            ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
            mColorFilter = f;
        }

        public String getName() {
            // Formats the model name with the enable or disable string in parentheses, chosen by
            // mChecked.
            if(mChecked) {
                return StringUtils.format("%s(%s)", mItemModel.name,
                        getContext().getString(R.string.settings_device_notification_enable));
            } else {
                return StringUtils.format("%s(%s)", mItemModel.name,
                        getContext().getString(R.string.settings_device_notification_disable));
            }
        }

        public void setModel(@NonNull CheckerItemModel model) {
            mItemModel = model;

            setImageResource(model.iconRes);
        }

        public boolean isChecked() {
            return mChecked;
        }

        void setChecked(boolean checked) {
            // Does nothing when the state is unchanged; otherwise swaps the grayscale filter on or
            // off.
            if(mChecked != checked) {
                mChecked = checked;

                if(mChecked) {
                    setColorFilter(null);
                } else {
                    setColorFilter(mColorFilter);
                }

            }
        }

        void toggle() {
            setChecked(!mChecked);
        }
    }

    public static class CheckerItemModel {
        public String name;
        public int iconRes;

        /**
         * Bit this item owns in the parent's mask; both setCheckMask and the click listener test
         * and change the mask with it.
         */
        public final int flag;

        public CheckerItemModel(String name, int iconRes, int flag) {
            this.name = name;
            this.iconRes = iconRes;
            this.flag = flag;
        }

        /**
         * Maps each known type value to a label and icon and reuses the value as the flag; every
         * case is a distinct power of two, so flags combine in one int mask without overlapping.
         * Any other value returns null.
         */
        public static CheckerItemModel getItemModel(Context context, @AncsAppType int ancsAppType) {
            String configName;
            int configResId;
            switch (ancsAppType) {
                case 1:
                    configName = context.getString(R.string.third_app_other);
                    configResId = R.drawable.app_logo_default;
                    return new CheckerItemModel(configName, configResId, ancsAppType);
                case 2:
                    configName = context.getString(R.string.third_app_wechat);
                    configResId = R.drawable.app_logo_wechat;
                    return new CheckerItemModel(configName, configResId, ancsAppType);
                case 4:
                    configName = context.getString(R.string.third_app_qq);
                    configResId = R.drawable.app_logo_qq;
                    return new CheckerItemModel(configName, configResId, ancsAppType);
                case 8:
                    configName = context.getString(R.string.third_app_sina);
                    configResId = R.drawable.app_logo_sina;
                    return new CheckerItemModel(configName, configResId, ancsAppType);
                case 16:
                    configName = context.getString(R.string.third_app_alipay);
                    configResId = R.drawable.app_logo_alipay;
                    return new CheckerItemModel(configName, configResId, ancsAppType);
                case 32:
                    configName = context.getString(R.string.third_app_dingding);
                    configResId = R.drawable.app_logo_dingding;
                    return new CheckerItemModel(configName, configResId, ancsAppType);
                case 64:
                    configName = context.getString(R.string.third_app_facebook);
                    configResId = R.drawable.app_logo_facebook;
                    return new CheckerItemModel(configName, configResId, ancsAppType);
                case 128:
                    configName = context.getString(R.string.third_app_twitter);
                    configResId = R.drawable.app_logo_twitter;
                    return new CheckerItemModel(configName, configResId, ancsAppType);
                case 256:
                    configName = context.getString(R.string.third_app_whatsapp);
                    configResId = R.drawable.app_logo_whatsapp;
                    return new CheckerItemModel(configName, configResId, ancsAppType);
                case 512:
                    configName = context.getString(R.string.third_app_line);
                    configResId = R.drawable.app_logo_line;
                    return new CheckerItemModel(configName, configResId, ancsAppType);
                case 1024:
                    configName = context.getString(R.string.third_app_linkedin);
                    configResId = R.drawable.app_logo_linkedin;
                    return new CheckerItemModel(configName, configResId, ancsAppType);
                default:
                    break;
            }
            return null;
        }

    }

}
