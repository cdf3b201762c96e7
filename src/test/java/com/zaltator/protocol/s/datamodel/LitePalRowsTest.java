/*
 * Checks the LitePal query and update forms the app relies on, against a real database under
 * Robolectric. Rows saved through the models must be found by where clauses on lower-case column
 * names, then ordered, paged and deleted. Partial updates must change only the columns a blank
 * model carries.
 */
package com.zaltator.protocol.s.datamodel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zaltator.protocol.data.NoticePersonalInfo;
import com.zaltator.protocol.s.setting.AlarmSetting;
import com.zaltator.protocol.s.setting.ReceiveSettingData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.litepal.LitePalApplication;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.List;

// The app's MyApplication extends LitePalApplication
@RunWith(RobolectricTestRunner.class)
@Config(application = LitePalApplication.class)
public class LitePalRowsTest {

    /**
     * Saves one SportTotal row with the given day, start time and steps, so each call adds a row.
     */
    private static SportTotal total(String date, long starTime, int steps) {
        SportTotal total = new SportTotal();
        total.setDateStr(date);
        total.setStarTime(starTime);
        total.setWalkSteps(steps);
        total.save();
        return total;
    }

    @Test
    public void savedRowsAreFoundByTheWhereQueriesOfTheCode() {
        total("2024-03-05", 100, 500);
        total("2024-03-05", 200, 800);
        total("2024-03-06", 300, 50);
        // Two rows share 2024-03-05, and ordering by walksteps descending puts the 800-step row
        // first.
        assertEquals(800, LitePal.where("datestr = ?", "2024-03-05").order("walksteps desc")
                .findFirst(SportTotal.class).getWalkSteps());
        // Only start times 200 and 300 exceed 100, and ascending order puts 300 at index 1.
        List<SportTotal> later = LitePal.where("startime > ?", "100").order("startime asc").find(SportTotal.class);
        assertEquals(2, later.size());
        assertEquals(300, later.get(1).getStarTime());
        // Descending order gives 300, 200, 100; offset 1 with limit 2 keeps 200 and 100, so index
        // 1 is 100.
        assertEquals(100, LitePal.order("startime desc").limit(2).offset(1).find(SportTotal.class).get(1).getStarTime());

        // a heart rate is found by the day of its time
        Calendar calendar = Calendar.getInstance();
        // Only time is set, so the query by datestr below passes only if the saved row carries
        // that day as its datestr.
        calendar.set(2024, Calendar.MARCH, 5, 9, 0);
        HealthData heart = new HealthData();
        heart.setTime(calendar.getTimeInMillis());
        heart.setHeartNums(72);
        heart.save();
        assertEquals(72, LitePal.where("datestr = ?", "2024-03-05").order("time desc")
                .findFirst(HealthData.class).getHeartNums());

        NoticePersonalInfo app = new NoticePersonalInfo();
        app.name = "Chat";
        app.packageName = "com.example.chat";
        app.state = 1;
        app.save();
        // Only packagename and state are selected, so name comes back null; flag is never set, so
        // the row must hold 0 there.
        NoticePersonalInfo found = LitePal.select("packagename", "state").where("flag = ?", "0")
                .find(NoticePersonalInfo.class).get(0);
        assertEquals("com.example.chat", found.packageName);
        assertEquals(1, found.state);
        assertNull(found.name);

        // Start times 100 and 200 are below 250, so two rows go and the 300 row remains.
        assertEquals(2, LitePal.deleteAll(SportTotal.class, "startime < ?", "250"));
        assertEquals(1, LitePal.findAll(SportTotal.class).size());
    }

    @Test
    public void updatesWriteChangedAndDefaultedFieldsOnly() {
        ReceiveSettingData settings = new ReceiveSettingData();
        settings.goalSteps = 10000;
        settings.heartDetectionSwitch = 1;
        settings.drinkInterval = 2;
        settings.save();
        ReceiveSettingData change = new ReceiveSettingData();
        change.drinkInterval = 3;
        change.setToDefault("heartDetectionSwitch");
        // Only drinkInterval, which differs from its default, and heartDetectionSwitch, reset to
        // 0, are written, so goalSteps keeps 10000.
        change.updateAll();
        ReceiveSettingData stored = LitePal.findFirst(ReceiveSettingData.class);
        assertEquals(10000, stored.goalSteps);
        assertEquals(0, stored.heartDetectionSwitch);
        assertEquals(3, stored.drinkInterval);

        for (int i = 0; i < 2; i++) {
            new AlarmSetting().save();
        }
        List<AlarmSetting> alarms = LitePal.findAll(AlarmSetting.class);
        AlarmSetting alarm = new AlarmSetting();
        alarm.week_repeat[0] = 0x7f;
        alarm.hour = 7;
        // Only the second alarm's row changes; the first keeps its default one-byte week_repeat of
        // 0.
        alarm.update(alarms.get(1).id);
        alarms = LitePal.findAll(AlarmSetting.class);
        assertArrayEquals(new byte[]{0}, alarms.get(0).week_repeat);
        assertArrayEquals(new byte[]{0x7f}, alarms.get(1).week_repeat);
        assertEquals(7, alarms.get(1).hour);

        SportDetails hour = new SportDetails();
        hour.setCurHour(9);
        hour.save();
        SportDetails last = LitePal.order("id desc").findFirst(SportDetails.class);
        SportDetails update = new SportDetails();
        update.setOmnSteps(120);
        // A blank model carrying only omnSteps updates the newest row by id and leaves its curHour
        // of 9.
        update.update(last.getId());
        last = LitePal.order("id desc").findFirst(SportDetails.class);
        assertEquals(9, last.getCurHour());
        assertEquals(120, last.getOmnSteps());
    }
}
