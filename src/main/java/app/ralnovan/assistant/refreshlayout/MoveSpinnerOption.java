/*
 * Holds one step's movement instructions for a refresh layout and applies them to the content
 * view, header and footer. It carries an over-scroll offset, an animating flag, and, for each of
 * the three views, a translation offset paired with a flag that says whether to apply it. A caller
 * fills the values through the setters and then calls startMove, which moves the content first,
 * then the header, then the footer. A translation offset has no effect unless its flag is set, so
 * setting an offset alone moves nothing.
 */
package app.ralnovan.assistant.refreshlayout;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ralnovan.assistant.refreshlayout.spinner.FooterSpinner;
import app.ralnovan.assistant.refreshlayout.spinner.HeaderSpinner;

public class MoveSpinnerOption {
    /**
     * The sign picks the spinner: a positive value is passed to the header as a pull down, and a
     * negative value is passed to the footer as a pull up.
     */
    private float mOverScrollOffset;
    private boolean mIsAnimating;

    private float mHeaderTranslationOffset;
    private boolean mIsNeedMoveHeaderSpinner;

    private float mFooterTranslationOffset;
    private boolean mIsNeedMoveFooterSpinner;

    private float mContentTranslationOffset;
    private boolean isNeedMoveContent;

    /**
     * Zeroes all offsets and clears the three move flags, but leaves the animating flag as it was.
     */
    public void reset() {
        mOverScrollOffset = 0F;
        mHeaderTranslationOffset = 0F;
        mIsNeedMoveHeaderSpinner = false;
        mFooterTranslationOffset = 0F;
        mIsNeedMoveFooterSpinner = false;
        mContentTranslationOffset = 0F;
        isNeedMoveContent = false;
    }

    public void startMove(@NonNull View content, @Nullable HeaderSpinner header, @Nullable FooterSpinner footer) {
        moveContentView(content);
        moveHeaderSpinner(header);
        moveFooterSpinner(footer);
    }

    /**
     * Translates the header only when its flag is set. While animating, it reports the offset as a
     * release animation whatever its sign. Otherwise it reports a pull only for a positive offset,
     * so an offset of 0 or -20 calls nothing.
     */
    public void moveHeaderSpinner(@Nullable HeaderSpinner header) {
        if (header != null) {
            if (mIsNeedMoveHeaderSpinner) {
                header.setTranslationY(mHeaderTranslationOffset);
            }

            if (isAnimating()) {
                header.onReleaseAnimating(mOverScrollOffset);
            } else if (mOverScrollOffset > 0) {
                header.onPullingDown(mOverScrollOffset);
            }
        }
    }

    /**
     * Mirrors moveHeaderSpinner for the footer. When not animating, only a negative offset such as
     * -20 reaches onPullingUp, and 0 calls nothing.
     */
    public void moveFooterSpinner(@Nullable FooterSpinner footer) {
        if (footer != null) {
            if (mIsNeedMoveFooterSpinner) {
                footer.setTranslationY(mFooterTranslationOffset);
            }

            if (isAnimating()) {
                footer.onReleaseAnimating(mOverScrollOffset);
            } else if (mOverScrollOffset < 0) {
                footer.onPullingUp(mOverScrollOffset);
            }
        }
    }

    public void moveContentView(@NonNull View content) {
        if (isNeedMoveContent) {
            content.setTranslationY(mContentTranslationOffset);
        }
    }

    public float getOverScrollOffset() {
        return mOverScrollOffset;
    }

    public void setOverScrollOffset(float overScrollOffset) {
        mOverScrollOffset = overScrollOffset;
    }

    public boolean isAnimating() {
        return mIsAnimating;
    }

    public void setAnimating(boolean animating) {
        mIsAnimating = animating;
    }

    public boolean isNeedMoveHeaderSpinner() {
        return mIsNeedMoveHeaderSpinner;
    }

    public void setNeedMoveHeaderSpinner(boolean needMoveHeaderSpinner) {
        mIsNeedMoveHeaderSpinner = needMoveHeaderSpinner;
    }

    public float getHeaderTranslationOffset() {
        return mHeaderTranslationOffset;
    }

    public void setHeaderTranslationOffset(float headerTranslationOffset) {
        mHeaderTranslationOffset = headerTranslationOffset;
    }

    public boolean isNeedMoveFooterSpinner() {
        return mIsNeedMoveFooterSpinner;
    }

    public void setNeedMoveFooterSpinner(boolean needMoveFooterSpinner) {
        mIsNeedMoveFooterSpinner = needMoveFooterSpinner;
    }

    public float getFooterTranslationOffset() {
        return mFooterTranslationOffset;
    }

    public void setFooterTranslationOffset(float footerTranslationOffset) {
        mFooterTranslationOffset = footerTranslationOffset;
    }

    public boolean isNeedMoveContent() {
        return isNeedMoveContent;
    }

    public void setNeedMoveContent(boolean needMoveContent) {
        isNeedMoveContent = needMoveContent;
    }

    public float getContentTranslationOffset() {
        return mContentTranslationOffset;
    }

    public void setContentTranslationOffset(float contentTranslationOffset) {
        mContentTranslationOffset = contentTranslationOffset;
    }
}
