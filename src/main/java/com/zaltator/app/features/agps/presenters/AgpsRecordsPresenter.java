/*
 * Lists stored GPS tracks that belong to the current device series and handles swipe-to-delete and
 * name editing. Records are loaded from SQLite when the in-memory list is empty on onViewAppeared,
 * then kept in trackRecords, and rows are addressed by NSIndexPath.row into that list. Deletes go
 * to the database first and the list second. parseTitle and parseSubtitle build row text and swap
 * which line carries the date and which the distance depending on whether the track has a name.
 */
package com.zaltator.app.features.agps.presenters;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.ralnovan.assistant.uitableview.NSIndexPath;
import app.ralnovan.assistant.uitableview.swipe.SwipeAction;
import app.ralnovan.assistant.uitableview.swipe.SwipeActionsConfiguration;

import com.zaltator.app.assets.Units;
import com.zaltator.app.features.agps.data.AgpsResultData;
import com.zaltator.app.features.agps.data.AgpsTrack;
import com.zaltator.app.features.agps.models.AGpsSqlHelper;
import com.zaltator.protocol.s.S_Tools;
import com.zaltator.protocol.util.StringUtils;
import com.shirajo.ctfit.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AgpsRecordsPresenter {
    public interface AgpsRecordsView {
        void reload();

        void showRemarkEditor(NSIndexPath indexPath, AgpsTrack track);
        void alertToDelete(CharSequence message, NSIndexPath indexPath);
        void showTrackResult(@NonNull AgpsResultData result);
    }

    /**
     * Ids of the two trailing swipe actions, matched again in performSwipeAction.
     */
    private static final int SWIPE_ACTION_DELETE = 0x7000;
    private static final int SWIPE_ACTION_REMARK = 0x7001;

    private final AgpsRecordsView mRecordsView;
    private SwipeActionsConfiguration mTrailingSwipeActions;
    private Handler mHandler;
    private AGpsSqlHelper mAGpsSqlHelper;
    private DateFormat mDateFormat;
    private ArrayList<AgpsTrack> trackRecords = new ArrayList<>();

    private final Context mContext;

    public AgpsRecordsPresenter(Context context, AgpsRecordsView recordsView) {
        mContext = context;
        mRecordsView = recordsView;

        mHandler = new Handler();
        mAGpsSqlHelper = new AGpsSqlHelper(mContext);

        mTrailingSwipeActions = new SwipeActionsConfiguration();
        // A full swipe performs the first action added, which is delete.
        mTrailingSwipeActions.setPerformFirstActionWithFullSwipe(true);

        {
            SwipeAction action = new SwipeAction(SWIPE_ACTION_DELETE);
            action.setActionStyle(1);
            action.setTitle(context.getText(R.string.btn_delete));
            mTrailingSwipeActions.addSwipeAction(action);
        }

        {
            SwipeAction action = new SwipeAction(SWIPE_ACTION_REMARK);
            action.setActionStyle(0);
            action.setTitle(context.getString(R.string.all_btn_edit));
            mTrailingSwipeActions.addSwipeAction(action);
        }
    }

    /**
     * Appends without clearing, so it depends on being called only while the list is empty. With
     * is_S_OR_Z set, it keeps series "Z" plus null or " " series; otherwise it keeps only "S". The
     * two checks exclude each other, so no track is added twice.
     */
    private void queryTrackRecords() {
        ArrayList<AgpsTrack> temp = mAGpsSqlHelper.listAllAGpsTrack();

        if (temp != null) {
            for (AgpsTrack item : temp) {
                if (S_Tools.is_S_OR_Z) {
                    if (item.series == null || item.series.equals(" ")) {
                        trackRecords.add(item);
                    }
                    if (item.series != null && item.series.equals("Z")) {
                        trackRecords.add(item);
                    }
                } else {
                    if (item.series != null && !item.series.equals(" ")) {
                        if (item.series != null && item.series.equals("S")) {
                            trackRecords.add(item);
                        }
                    }
                }
            }
            // The view reloads only when the query returned a list.
            mRecordsView.reload();
        }
    }

    /**
     * Built lazily on first use and then reused: medium date style, short time style, default
     * locale.
     */
    private DateFormat getDateFormat() {
        if (mDateFormat == null) {
            mDateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
        }
        return mDateFormat;
    }

    public void onViewAppeared() {
        // An empty result leaves the list empty, so the query reruns on each appearance until
        // something is found.
        if (trackRecords.size() == 0) {
            queryTrackRecords();
        }
    }

    public SwipeActionsConfiguration getTrailingSwipeActions() {
        return mTrailingSwipeActions;
    }

    public void performSwipeAction(SwipeAction action, NSIndexPath indexPath) {
        if (action.getActionId() == SWIPE_ACTION_DELETE) {
            deleteTrackRecord(indexPath, true);
        } else if (action.getActionId() == SWIPE_ACTION_REMARK){
            // Opens the editor only. The new name is written later through onTrackNameUpdated.
            mRecordsView.showRemarkEditor(indexPath, recordItem(indexPath.row));
        }
    }

    public int recordsCount() {
        return trackRecords == null ? 0 : trackRecords.size();
    }

    public AgpsTrack recordItem(int index) {
        // The index must be within 0..recordsCount()-1, otherwise ArrayList.get throws.
        return trackRecords.get(index);
    }

    public void loadTrack(NSIndexPath indexPath) {
        AgpsTrack track = recordItem(indexPath.row);
        // Points are queried from the database only when the in-memory track has none.
        if (track.trackPoints.size() == 0) {
            // read trackpoints from sqlite
            mAGpsSqlHelper.queryPointsAndHrs(track);
        }

        AgpsResultData resultData = new AgpsResultData(track);

        mRecordsView.showTrackResult(resultData);
    }

    public void deleteTrackRecord(NSIndexPath indexPath, boolean confirm) {
        AgpsTrack item = recordItem(indexPath.row);
        // The confirming path only shows the alert. The deletion itself happens when the view
        // calls back with confirm set to false.
        if (confirm) {
            String title = mContext.getString(R.string.agps_message_confirm_to_delete_track, parseTitle(item));
            mRecordsView.alertToDelete(title, indexPath);
        } else {
            deleteTrackRecordImmediately(item);
        }
    }

    private void deleteTrackRecordImmediately(AgpsTrack item) {
        // The list changes only if the database delete succeeded, keeping the two in step.
        if (mAGpsSqlHelper.delete(item)) {
            trackRecords.remove(item);
            mRecordsView.reload();
        }
    }

    public void onTrackNameUpdated(AgpsTrack item) {
        mAGpsSqlHelper.updateAGpsTrackName(item,"name");
    }

    /**
     * An unnamed track shows its start date and time plus whole minutes, using integer division,
     * e.g. 359 s gives 5. A named track shows its name and its distance, always in kilometers,
     * e.g. 2500 m gives "(2.50km)".
     */
    public CharSequence parseTitle(AgpsTrack item) {
        if (TextUtils.isEmpty(item.name)) {
            String startTime = getDateFormat().format(new Date(item.startTime));
            long duration = item.durationInSeconds() / 60;
            return TextUtils.concat(startTime, ", ", Long.toString(duration), Units.Time.minutes(mContext));
        } else {
            return StringUtils.format("%s (%.2f%s)", item.name, item.distance / 1000.0, Units.Distance.km(mContext));
        }
    }

    /**
     * An unnamed track's subtitle holds the distance in miles or kilometers per
     * Units.Distance.isImperial. A named track's subtitle holds the date and duration, mirroring
     * parseTitle.
     */
    public CharSequence parseSubtitle(AgpsTrack item) {
        if (TextUtils.isEmpty(item.name)) {
            double distance;
            CharSequence units;
            if (Units.Distance.isImperial) {
                distance = (item.distance / 1000.0) * 0.62137;
                units = Units.Distance.mile(mContext);
            } else {
                distance = item.distance / 1000.0;
                units = Units.Distance.km(mContext);
            }
            return StringUtils.format("%s %.2f%s", mContext.getText(R.string.sport_title_distance), distance, units);
        } else {
            String startTime = getDateFormat().format(new Date(item.startTime));
            long duration = item.durationInSeconds() / 60;
            return TextUtils.concat(
                    startTime,
                    ", ",
                    mContext.getText(R.string.agps_duration),
                    ": ",
                    Long.toString(duration), Units.Time.minutes(mContext)
            );
        }
    }
}
