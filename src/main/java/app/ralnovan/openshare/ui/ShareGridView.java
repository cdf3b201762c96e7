/*
 * The share sheet's body: a vertical layout with a grid and a cancel button. An inner adapter
 * fills the grid from a private list of platform models, and taps reach a single listener as the
 * tapped position. Callers fill the list with setPlatformModels, map the position back to their
 * own list, and handle the cancel button themselves through getCancelBtn.
 */
package app.ralnovan.openshare.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ralnovan.openshare.R;

import java.util.ArrayList;

/**
 * The share sheet's content: a grid of the platforms and a cancel button.
 */
public class ShareGridView extends LinearLayout {

    /**
     * position is an index into the list most recently passed to setPlatformModels.
     */
    public interface OnItemClickListener {
        void onItemClicked(ShareGridView shareGridView, int position);
    }

    /**
     * The adapter reads from this copy, so changes to the caller's list have no effect until
     * setPlatformModels is called again.
     */
    private final ArrayList<SharePlatformModel> mPlatformModels = new ArrayList<>();
    private final GridView mGridView;
    private final View mCancelBtn;
    private final PlatformAdapter mAdapter = new PlatformAdapter();
    private OnItemClickListener mOnItemClickListener;

    public ShareGridView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // attachToRoot is true, so the inflated views become children of this layout and the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.openshare_grid_view, this, true);

        mGridView = findViewById(R.id.openshare_grid);
        mCancelBtn = findViewById(R.id.openshare_cancel);

        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are dropped while no listener is set.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClicked(ShareGridView.this, position);
                }
            }
        });
    }

    public void setPlatformModels(ArrayList<SharePlatformModel> platformModels) {
        // Copies the caller's list rather than keeping it, then tells the grid to rebind. A null
        // argument makes addAll throw.
        mPlatformModels.clear();
        mPlatformModels.addAll(platformModels);
        mAdapter.notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * This view sets no listener on the cancel button; callers attach their own through this
     * getter.
     */
    public View getCancelBtn() {
        return mCancelBtn;
    }

    private class PlatformAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mPlatformModels.size();
        }

        @Override
        public SharePlatformModel getItem(int position) {
            return mPlatformModels.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, because the models carry no id of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is reused when the grid offers one, and a new one is inflated
            // otherwise. Icon and title are set again either way, so old content is overwritten.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.openshare_grid_item, parent, false);
            }
            SharePlatformModel model = getItem(position);
            ((ImageView) convertView.findViewById(R.id.openshare_item_icon)).setImageResource(model.getIconRes());
            ((TextView) convertView.findViewById(R.id.openshare_item_title)).setText(model.getTitleRes());
            return convertView;
        }
    }
}
