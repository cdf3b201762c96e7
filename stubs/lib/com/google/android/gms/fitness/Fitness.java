// Stand-in for com.google.android.gms:play-services-fitness's Fitness clients and the Google Fit service behind them,
// not the real library: the artifact is not served and the service is not rebuilt. Only what GoogleFitSync calls: a
// client for a signed-in account that inserts data points (a data type, an interval, a value) and sessions, and deletes
// a data type over an interval. The service part keeps what it is given, in memory, for the running process.
package com.google.android.gms.fitness;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public final class Fitness {

    /** One stored data point (or session, whose value is 0) of an account. */
    public static final class DataPoint {
        public final String account;
        public final String dataType;
        public final long startTime;
        public final long endTime;
        public final float value;

        DataPoint(String account, String dataType, long startTime, long endTime, float value) {
            this.account = account;
            this.dataType = dataType;
            this.startTime = startTime;
            this.endTime = endTime;
            this.value = value;
        }

        @Override
        public String toString() {
            return dataType + " " + startTime + "-" + endTime + " = " + value;
        }
    }

    private static final List<DataPoint> sStore = new ArrayList<>();

    /** What the Fit service holds now (for a look from the host). */
    public static synchronized List<DataPoint> getStoredData() {
        return new ArrayList<>(sStore);
    }

    public static synchronized void clearStoredData() {
        sStore.clear();
    }

    public static Client getClient(Context context, GoogleSignInAccount account) {
        return new Client(String.valueOf(account.getEmail()));
    }

    public static final class Client {
        private final String mAccount;

        Client(String account) {
            mAccount = account;
        }

        public Task<Void> insertData(String dataType, long startTime, long endTime, float value) {
            synchronized (Fitness.class) {
                sStore.add(new DataPoint(mAccount, dataType, startTime, endTime, value));
            }
            return Tasks.forResult(null);
        }

        /** a session of an activity, e.g. "sleep" */
        public Task<Void> insertSession(String activity, long startTime, long endTime) {
            return insertData(activity, startTime, endTime, 0);
        }

        /** removes the account's points of that type (or sessions of that activity) that begin in [startTime, endTime) */
        public Task<Void> deleteData(String dataType, long startTime, long endTime) {
            synchronized (Fitness.class) {
                for (int i = sStore.size() - 1; i >= 0; i--) {
                    DataPoint p = sStore.get(i);
                    if (p.account.equals(mAccount) && p.dataType.equals(dataType)
                            && p.startTime >= startTime && p.startTime < endTime) {
                        sStore.remove(i);
                    }
                }
            }
            return Tasks.forResult(null);
        }
    }
}
