/*
 * Fills a ListView with one ExerciseStatisticItem row per preset exercise mode of a
 * StatisticResult. setupValues rebuilds the row data from the result's entries, sorted by count,
 * and notifies the adapter. The adapter then creates or reuses rows and sets each row's title,
 * count, percentage and a cycling bar color.
 */
package com.zaltator.app.fragments.exercise;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.zaltator.protocol.s.S_Tools;
import com.shirajo.ctfit.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ExerciseStatisticView {
	
	/**
	 * Chosen by row position modulo 5, so the sixth row reuses the first color.
	 */
	private static int[] COLOR_IDS = new int[]{
			R.color.color_progressBar_walking,
			R.color.color_progressBar_jogging,
			R.color.color_progressBar_running,
			R.color.color_progressBar_ridding,
			R.color.color_progressBar_climbing,
	};

	private ListView mListView;
	private StatisticAdapter mStatisticAdapter;

	public ExerciseStatisticView(@NonNull ListView listView) {
		mListView = listView;
		mStatisticAdapter = new StatisticAdapter();
		mListView.setAdapter(mStatisticAdapter);
	}

	private Context getContext() {
		return mListView.getContext();
	}

	private ArrayList<ItemData> mItemDataArray = new ArrayList<>();
	/**
	 * The percent is the mode's count over totalExerciseCount, rounded: 3 of 8 gives 37.5, shown
	 * as 38.
	 */
	public void setupValues(@NonNull ExerciseQueryHelper.StatisticResult result) {

		mItemDataArray.clear();

		int totalCount = result.totalExerciseCount;
		List<Map.Entry<Integer, Integer>> entries = result.sortedEntries();
		for (Map.Entry<Integer, Integer> entry : entries) {
			ItemData itemData = new ItemData();
			// Names come from the mapping that matches the data source the query used.
			if(S_Tools.is_S_OR_Z) {
				itemData.title = ExerciseUtility.exerciseName(getContext(), (entry.getKey()));
			}else{
				itemData.title = ExerciseUtility.S_exerciseName(getContext(), (entry.getKey()));
			}
			itemData.count = entry.getValue();
			// Avoids dividing by zero when the total is zero.
			if (totalCount == 0) {
				itemData.percent = 0;
			} else {
				itemData.percent = Math.round((float) entry.getValue() / (float) totalCount * 100f);
			}
			mItemDataArray.add(itemData);
		}

		mStatisticAdapter.notifyDataSetChanged();
	}

	private class StatisticAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mItemDataArray == null ? 0 : mItemDataArray.size();
		}

		@Override
		public Object getItem(int position) {
			return mItemDataArray.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are created in code, so a recycled view from this adapter is an
				// ExerciseStatisticItem and the cast below holds.
				convertView = new ExerciseStatisticItem(parent.getContext());
			}

			ItemData itemData = (ItemData) getItem(position);
			ExerciseStatisticItem statisticItem = (ExerciseStatisticItem) convertView;
			statisticItem.setTitle(itemData.title);
			statisticItem.setCount(itemData.count);
			statisticItem.setProgress(itemData.percent);
			int colorId = COLOR_IDS[position % COLOR_IDS.length];
			statisticItem.setProgressBarTint(ContextCompat.getColor(getContext(), colorId));
			return convertView;
		}
	}

	public static class ItemData {
		public CharSequence title;
		public int count;
		public int percent;
	}

}
