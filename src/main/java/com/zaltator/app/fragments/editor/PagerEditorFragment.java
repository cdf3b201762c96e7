/*
 * Base class for multi-page editor dialogs. It places an ASViewPager, 320dp tall, in the content
 * layout and backs it with an adapter that asks the subclass for the page count and each page
 * view. The default overrides give no pages. Subclasses attach mNextListener and mPreListener to
 * buttons that move one page forward or back.
 */
package com.zaltator.app.fragments.editor;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.zaltator.app.assistant.ASViewPager;
import com.zaltator.app.assistant.Dimens;

public class PagerEditorFragment extends EditorDialogFragment
{

    protected ASViewPager mViewPager;

    protected View.OnClickListener mNextListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Moves relative to the current page; it is attached to a page's next button.
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
        }
    };

    protected View.OnClickListener mPreListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
        }
    };

    @Override
    protected void loadContentLayout() {
        super.loadContentLayout();
        // requireContext throws IllegalStateException if the fragment is not attached.
        mViewPager = new ASViewPager(requireContext());
        mViewPager.setAdapter(new EditorPagerAdapter());
        // Full width and a fixed height of 320dp, converted to pixels.
        mContentLayout.addView(mViewPager, -1, Dimens.dp2px(requireContext(), 320));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @NonNull
    protected View viewForItem(int position) {
        return new View(getContext());
    }

    protected int numberOfViewsInPager() {
        return 0;
    }

    protected class EditorPagerAdapter extends PagerAdapter
    {

        @Override
        public int getCount() {
            return numberOfViewsInPager();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Subclasses return the same view instance for a position every time, so destroyItem
            // has to detach it first; addView throws IllegalStateException for a child that still
            // has a parent.
            View view = viewForItem(position);
            container.addView(view, -1, -1);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Each page key is the page view itself, so an identity check matches them.
            return view == object;
        }
    }

}
