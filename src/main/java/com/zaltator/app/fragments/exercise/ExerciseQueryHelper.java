/*
 * Counts exercise records over a week, a month or a year and passes the totals to a single
 * listener. Each public query starts a new thread and calls queryInterval, which builds one date
 * string per day and reads the stored records for those days. The source is chosen by
 * S_Tools.is_S_OR_Z, and the records are tallied into a StatisticResult. The year query sums one
 * result per month with add. The result, or null when nothing was found, is handed to the listener
 * on that worker thread, so setStatisticResultListener must be called before a query for the
 * result to be delivered.
 */
package com.zaltator.app.fragments.exercise;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zaltator.app.assistant.MathUtils;
import com.zaltator.app.fragments.chart.Date2;
import com.zaltator.product.ProductConfig;
import com.zaltator.protocol.core.BHSQLiteOpenHelper;
import com.zaltator.protocol.data.BHExerciseInfo;
import com.zaltator.protocol.data.BHExerciseItem;
import com.zaltator.protocol.s.S_Tools;
import com.zaltator.protocol.s.data.S_DataManager;
import com.zaltator.protocol.s.datamodel.SportStruct;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * @Description 查询运动统计数据。
 */
public class ExerciseQueryHelper {
	
	/**
	 * Receives a finished query; null means the period held no exercise records or the data source
	 * returned nothing.
	 */
	public interface OnStatisticResultListener {
		/**
		 * 查询结果的回调。
		 *
		 * @param result	查询到的统计数据
		 */
		void onStatisticResult(@Nullable StatisticResult result);
	}
	
	/**
	 * 运动统计数据的封装
	 */
	public static class StatisticResult {
		/**
		 * Mode codes seeded with zero counts when S_Tools.is_S_OR_Z is set and
		 * ProductConfig.isWeltbild() returns false; only modes present as keys get per-mode
		 * counts.
		 */
		private static final Integer[] keys = new Integer[]{
				119, 7, 128, 129, 130, 133, 136, 9
		};

		/**
		 * Mode codes used when S_Tools.is_S_OR_Z is false; ExerciseUtility.S_exerciseName names
		 * exactly these codes.
		 */
		private static final Integer[] S_keys = new Integer[]{
				10, 11, 15, 2, 14, 16, 5, 7
		};

		/**
		 * The same codes as keys plus 11, used when ProductConfig.isWeltbild() returns true.
		 */
		private static final Integer[] weltbild_keys = new Integer[]{
				119, 7, 128, 129, 130, 133, 136, 9, 11
		};
		
		/**
		 * Includes records whose mode is not a preset key, so the per-mode counts can add up to
		 * less than this total.
		 */
		public int totalExerciseCount;	// 总的运动记录个数
		@NonNull
		public Map<Integer, Integer> statisticRecords;	// 各项运动的统计数据
		
		public StatisticResult() {
			totalExerciseCount = 0;
			// The reversed comparator orders keys descending, so iteration gives 136, 133, 130 and
			// so on; sortedEntries relies on this order to break ties.
			statisticRecords = new TreeMap<>(new Comparator<Integer>() {
				@Override
				public int compare(Integer i1, Integer i2) {
					return i2.compareTo(i1);
				}
			});
			// The flags pick which of the three key arrays seeds the map; add and randomValues
			// repeat the same choice.
			if (S_Tools.is_S_OR_Z) {
				if (ProductConfig.isWeltbild()) {
					for (Integer key : weltbild_keys) {
						statisticRecords.put(key, 0);
					}
				} else {
					for (Integer key : keys) {
						statisticRecords.put(key, 0);
					}
				}
			} else {
				for (Integer key : S_keys) {
					statisticRecords.put(key, 0);
				}
			}
		}
		
		/**
		 * Both objects must have been built under the same S_Tools.is_S_OR_Z and
		 * ProductConfig.isWeltbild() values, because every key is read from the other map and
		 * unboxed.
		 */
		public void add(@NonNull StatisticResult result) {
			this.totalExerciseCount += result.totalExerciseCount;
			if (S_Tools.is_S_OR_Z) {
				if (ProductConfig.isWeltbild()) {
					for (Integer key : weltbild_keys) {
						statisticRecords.put(key, statisticRecords.get(key) + result.statisticRecords.get(key));
					}
				} else {
					for (Integer key : keys) {
						statisticRecords.put(key, statisticRecords.get(key) + result.statisticRecords.get(key));
					}
				}
			} else {
				for (Integer key : S_keys) {
					statisticRecords.put(key, statisticRecords.get(key) + result.statisticRecords.get(key));
				}
			}
		}

		/**
		 * Sets a total of 100 and a MathUtils.random(0, 70) value for every preset mode, without
		 * reading any stored data.
		 */
		public void randomValues() {
			totalExerciseCount = 100;
			if (S_Tools.is_S_OR_Z) {
				if (ProductConfig.isWeltbild()) {
					for (Integer key : weltbild_keys) {
						statisticRecords.put(key, MathUtils.random(0, 70));
					}
				} else {
					for (Integer key : keys) {
						statisticRecords.put(key, MathUtils.random(0, 70));
					}
				}
			} else {
				for (Integer key : S_keys) {
					statisticRecords.put(key, MathUtils.random(0, 70));
				}
			}
		}


		/**
		 * Returns a new list of entries ordered by count, highest first. Collections.sort is
		 * stable, so equal counts keep the map's descending-key order: counts {136:2, 119:5, 7:2}
		 * give 119, 136, 7.
		 */
		public List<Map.Entry<Integer, Integer>> sortedEntries() {
			List<Map.Entry<Integer, Integer>> entryList =
					new ArrayList<>(this.statisticRecords.entrySet());
			Collections.sort(entryList,
					new Comparator<Map.Entry<Integer, Integer>>() {
						@Override
						public int compare(Map.Entry<Integer, Integer> o1,
										   Map.Entry<Integer, Integer> o2) {
							return o2.getValue().compareTo(o1.getValue());
						}
					}
			);
			return entryList;
		}
	}
	
	private Context mContext;
	
	public ExerciseQueryHelper(Context context) {
		mContext = context;
	}
	
	/**
	 * Read by the worker threads when a query finishes; while it is null, results are dropped.
	 */
	private OnStatisticResultListener mStatisticResultListener;
	
	/**
	 * 设置运动统计结果查询的回调函数。
	 */
	public void setStatisticResultListener(OnStatisticResultListener statisticResultListener) {
		mStatisticResultListener = statisticResultListener;
	}
	
	/**
	 * 一周运动数据的查询。
	 *
	 * @param date2		周的日期范围
	 */
	public synchronized void queryStatisticByWeek(Date2 date2) {
		// Each call starts its own thread, and synchronized covers only starting it. Overlapping
		// queries can therefore run at once, and their callbacks can arrive in any order.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Counts seven consecutive days from the range's start date.
				StatisticResult statisticResult = queryInterval(date2.getStartDate(), 7);
				notifyStatisticResult(statisticResult);
			}
		}).start();
	}

	/**
	 * 日期所在月的运动统计数据查询。
	 *
	 * @param date	日期
	 */
	public synchronized void queryStatisticByMonth(Date date) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// queryEachMonth widens the date to the whole calendar month that contains it.
				StatisticResult statisticResult = queryEachMonth(date);
				notifyStatisticResult(statisticResult);
			}
		}).start();
	}

	/**
	 * 日期所在年的运动统计数据查询。
	 *
	 * @param date	所在年份的日期
	 */
	public synchronized void queryStatisticByYear(Date date) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Calendar calendar = Calendar.getInstance();
				// The current year is read before setTime replaces the calendar time with the
				// requested date.
				int calendarYear = calendar.get(Calendar.YEAR);
				// Calendar.MONTH is zero-based, so a date in the current year while it is May
				// gives 4 + 1 = 5 months scanned, January through May.
				calendar.setTime(date);
				// 如果查询的是当前年份，那么月份是本月，其它年份的是12月。
				int scanMonth = (calendar.get(Calendar.YEAR) == calendarYear) ?
						calendar.get(Calendar.MONTH) + 1 : 12;
				// 先设为1日，避免切换月份时日期溢出到下个月
				calendar.set(Calendar.DAY_OF_MONTH, 1);
				StatisticResult totalResult = new StatisticResult();
				// 遍历整年的12个月或者到本月为止
				for(int i=0; i<scanMonth; i++) {
					// Only the month changes; the requested year and day 1 stay, so queryEachMonth
					// receives the first of each month from January on.
					calendar.set(Calendar.MONTH, i);
					Date date1 = calendar.getTime();
					StatisticResult statisticResult = queryEachMonth(date1);
					// queryEachMonth returns null for an empty month, and that month is skipped
					// rather than added.
					if (statisticResult != null) {
						totalResult.add(statisticResult);
					}
				}

				// A year with no records reports null, the same as the week and month queries.
				totalResult = (totalResult.totalExerciseCount == 0) ? null : totalResult;
				notifyStatisticResult(totalResult);
			}
		}).start();
	}
	
	/**
	 * Runs on the query's worker thread, so the listener is not called on the main thread.
	 */
	private void notifyStatisticResult(StatisticResult result) {
		if (mStatisticResultListener != null) {
			mStatisticResultListener.onStatisticResult(result);
		}
	}
	
	/**
	 * 按月遍历整月的数据。
	 */
	private StatisticResult queryEachMonth(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		Date startDate = calendar.getTime();
		// getActualMaximum gives the real month length, for example 29 for February in a leap year
		// or 30 for April.
		int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		return queryInterval(startDate, days);
	}
	
	/**
	 * 查询指定天数的运动数据。
	 *
	 * @param startDate	开始日期
	 * @param days		天数
	 * @return 没有运动记录时返回null
	 */
	@Nullable
	private StatisticResult queryInterval(Date startDate, int days) {
		long startTicks = startDate.getTime();
		ArrayList<String> dateStrings = new ArrayList<>();
		// Each day gets a fresh calendar set to the start time plus i days. The addition rolls
		// across month ends, so 7 days from the 29th of a 30-day month run 29, 30, then 1 to 5.
		for (int i=0; i<days; i++) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(startTicks);
			calendar.add(Calendar.DAY_OF_MONTH, i);
			String dateString = BHSQLiteOpenHelper.formatDateStr(calendar.getTimeInMillis());
			dateStrings.add(dateString);
		}

		// When S_Tools.is_S_OR_Z is set, raw blobs from the SportExercise table are parsed as
		// BHExerciseInfo; otherwise SportStruct lists come from S_DataManager.
		if(S_Tools.is_S_OR_Z) {
			ArrayList<byte[]> sportData = BHSQLiteOpenHelper.getInstance(mContext).querySportInfo("SportExercise", dateStrings);
			// 查询时把所有统计数据放在同一个对象中
			if(sportData!=null) {
				StatisticResult statisticResult = new StatisticResult();
				for (byte[] data : sportData) {
					// Null blobs are skipped.
					if (data != null) {
						BHExerciseInfo exerciseInfo = new BHExerciseInfo();
						exerciseInfo.parseWithData(data);
						// Every parsed item adds to the total, but only items whose mode is a
						// preset key get a per-mode increment.
						statisticResult.totalExerciseCount += exerciseInfo.exerciseLength;
						for (int i = 0; i < exerciseInfo.exerciseLength; ++i) {
							BHExerciseItem exerciseItem = exerciseInfo.exerciseItems[i];
							int mode = exerciseItem.exerciseMode;
							if (statisticResult.statisticRecords.containsKey(exerciseItem.exerciseMode)) {
								int value = statisticResult.statisticRecords.get(mode) + 1;
								statisticResult.statisticRecords.put(mode, value);
							}
						}
					}
				}

				// Days with no records give null rather than an all-zero result.
				StatisticResult totalResult = (statisticResult.totalExerciseCount == 0) ? null :
						statisticResult;

				return totalResult;
			}
		}else{
			List<List<SportStruct>> sportData = S_DataManager.getInstance().queryWeekSportStruct(dateStrings);
			if(sportData==null){
				return null;
			}
			// 查询时把所有统计数据放在同一个对象中
			StatisticResult statisticResult = new StatisticResult();
			// Null inner lists are skipped; each list's size adds to the total, and each sport
			// type that is a preset key is counted.
			for (List<SportStruct> data : sportData) {
				if (data != null) {
						statisticResult.totalExerciseCount += data.size();
					for (int i = 0; i < data.size(); ++i) {
						int mode = data.get(i).getSport_type();
						if (statisticResult.statisticRecords.containsKey(mode)) {
							int value = statisticResult.statisticRecords.get(mode) + 1;
							statisticResult.statisticRecords.put(mode, value);
						}
					}
				}
			}

			StatisticResult totalResult = (statisticResult.totalExerciseCount == 0) ? null :
					statisticResult;

			return totalResult;
		}

		// Reached only when S_Tools.is_S_OR_Z is set and querySportInfo returned null.
		return null;
	}
}
