/*
 * Exercises K6Proxy end to end against a K6Watch created with the same MAC. It covers scanning for
 * the watch's advertisement, connecting and disconnecting, settings the watch keeps and reports
 * back, and records it uploads. It also checks framing of struct bytes into chunks and back. Each
 * test gets a fresh BleFactory singleton and K6Proxy. Results arrive through string-keyed
 * listeners registered on the send helper and the analysis manager before the triggering call, and
 * idle() drains the main looper so the exchange completes before assertions.
 */
package ce.com.cenewbluesdk.proxy;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.content.Context;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import ce.com.cenewbluesdk.entity.CEDevData;
import ce.com.cenewbluesdk.entity.k6.K6NoDisturbSummary;
import ce.com.cenewbluesdk.entity.k6.K6_CESyncTime;
import ce.com.cenewbluesdk.entity.k6.K6_DevInfoStruct;
import ce.com.cenewbluesdk.entity.k6.K6_HeartStruct;
import ce.com.cenewbluesdk.entity.k6.K6_Mix_sport_Struct;
import ce.com.cenewbluesdk.entity.k6.K6_NoDisturb;
import ce.com.cenewbluesdk.entity.k6.K6_SendAlarmInfoStruct;
import ce.com.cenewbluesdk.entity.k6.K6_Sport;
import ce.com.cenewbluesdk.scan.CEScanDev_4;
import ce.com.cenewbluesdk.scan.K6ManufacturerInfo;
import k6.K6Watch;

@RunWith(RobolectricTestRunner.class)
public class K6ProxyTest {

    private static final String MAC = "C0:FF:EE:00:0A:7B";
    private final Context context = RuntimeEnvironment.getApplication();
    private K6Watch watch;
    private K6Proxy proxy;

    @Before
    public void setUp() {
        // Clears the static singleton so getInstance builds a new factory and proxy, keeping
        // connection state and listeners from carrying over between tests.
        ReflectionHelpers.setStaticField(BleFactory.class, "instance", null);
        watch = new K6Watch(MAC);
        proxy = BleFactory.getInstance(context).getK6Proxy();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Precondition helper for tests that need a live link: connects by MAC, runs the queued work,
     * and fails at once if the proxy is not connected.
     */
    private void connect() {
        proxy.connectDev(MAC);
        idle();
        assertTrue(proxy.isConnectOK());
    }

    @Test
    public void scanFindsTheWatchThenBleFactoryConnectsAndDisconnects() {
        watch.advertise();
        List<BluetoothDevice> found = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        new CEScanDev_4(context, (device, rssi, record) -> {
            // parseFromBytes is a hidden static method of ScanRecord, so it is reached through
            // ReflectionHelpers to turn the raw record into service UUIDs and manufacturer data.
            ScanRecord parsed = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes",
                    ReflectionHelpers.ClassParameter.from(byte[].class, record));
            ids.add(K6ManufacturerInfo.parse(parsed.getServiceUuids(), parsed.getManufacturerSpecificData()).name);
            found.add(device);
        }).startScan();
        idle();
        assertEquals("S7", found.get(0).getName());
        assertEquals("a7b", ids.get(0));

        List<Integer> states = new ArrayList<>();
        // Registered after the scan and before connecting, so states holds only the changes from
        // this connect and the later disconnect, in order.
        proxy.getK6AnalysiDevManager().addBleDataResultListner("RCVD_BLUE_CONNECT_STATE_CHANGE", (Integer state) -> states.add(state));
        proxy.connectDev(found.get(0).getAddress());
        idle();
        assertTrue(proxy.isConnectOK());
        assertTrue(watch.isConnected());

        proxy.disConnect();
        List<Integer> results = new ArrayList<>();
        proxy.getSendHelper().addSendDataResultListner("SEND_TIME_k6", results::add);
        // The time is sent after disConnect; its listener gets 0, unlike the 1 the connected alarm
        // send gets in the next test.
        proxy.getSendHelper().sendTime(new K6_CESyncTime(System.currentTimeMillis(), 0, (byte) 1));
        idle();
        assertFalse(proxy.isConnectOK());
        assertFalse(watch.isConnected());
        assertEquals(asList(2, 1, 0), states);
        assertEquals(asList(0), results);
    }

    @Test
    public void settingsSentAreKeptByTheWatchAndReportedBack() {
        connect();
        IK6SendDataManager send = proxy.getSendHelper();
        List<Integer> results = new ArrayList<>();
        send.addSendDataResultListner("SEND_ALARM_k6", results::add);
        // Two alarms go in one list; the second, at 9:05, is the one read back from the watch's
        // stored bytes below.
        send.sendAlarmInfo(new ArrayList<>(asList(new K6_SendAlarmInfoStruct((byte) 0x1F, 7, 30, 1, "work"),
                new K6_SendAlarmInfoStruct((byte) 0x60, 9, 5, 0, ""))));
        send.sendNoDisturb(new ArrayList<>(asList(new K6_NoDisturb(22, 0, 7, 30))), 1);
        idle();
        // One result only, since the listener is on the alarm send and not on the no-disturb send.
        assertEquals(asList(1), results);
        // The watch keeps the raw payload under key 112. items() splits it into records of
        // getItemSize() bytes, so index 1 is the second alarm.
        List<byte[]> kept = CEDevData.items(watch.settings.get(112), K6_SendAlarmInfoStruct.getItemSize());
        assertEquals(9, new K6_SendAlarmInfoStruct(kept.get(1)).getHour());

        List<K6_SendAlarmInfoStruct> alarms = new ArrayList<>();
        List<K6NoDisturbSummary> noDisturb = new ArrayList<>();
        proxy.getK6AnalysiDevManager().addBleDataResultListner("RCVD_ALARM_k6", (List<K6_SendAlarmInfoStruct> list) -> alarms.addAll(list));
        proxy.getK6AnalysiDevManager().addBleDataResultListner("RCVD_NO_DISTURB_k6", (K6NoDisturbSummary summary) -> noDisturb.add(summary));
        // This single request makes the watch report both the alarm list and the no-disturb
        // summary, reaching the two listeners registered just before.
        send.sendGetMixInfo();
        idle();
        assertEquals(2, alarms.size());
        assertEquals(0x1F, alarms.get(0).getWeek_repeat());
        assertEquals(30, alarms.get(0).getMin());
        assertEquals(1, noDisturb.get(0).getSwit());
        assertEquals(22, noDisturb.get(0).getList().get(0).getStart_time_hour());
    }

    @Test
    public void recordsUploadedByTheWatchReachTheListenersThroughTheirHandlers() {
        connect();
        IK6AnalysiDevRcvDataManager rcv = proxy.getK6AnalysiDevManager();
        List<K6_HeartStruct> hearts = new ArrayList<>();
        List<K6_Sport> sports = new ArrayList<>();
        List<K6_Mix_sport_Struct> mixes = new ArrayList<>();
        List<K6_DevInfoStruct> infos = new ArrayList<>();
        rcv.addBleDataResultListner("RCVD_Daily_Heart_k6", (ArrayList<K6_HeartStruct> list) -> hearts.addAll(list));
        rcv.addBleDataResultListner("RCVD_SPORT_DATA_k6", (List<K6_Sport> list) -> sports.addAll(list));
        rcv.addBleDataResultListner("RCVD_MIX_SPORT_DATA_k6", (List<K6_Mix_sport_Struct> list) -> mixes.addAll(list));
        rcv.addBleDataResultListner("RCVD_devInfo_k6", (K6_DevInfoStruct info) -> infos.add(info));

        // After these two calls and idle(), the device info and the watch's heart, sport and
        // mixed-sport records have all reached the listeners registered above.
        proxy.getSendHelper().sendDevicePairFinish((byte) 1);
        proxy.getSendHelper().setEnableGsDataTrans(true);
        idle();
        assertEquals(6, infos.get(0).getCode_id());
        // Records are compared with the lists the watch itself holds, so the check follows
        // whatever data it serves.
        assertEquals(watch.hearts.size(), hearts.size());
        assertEquals(watch.hearts.get(1).getTime(), hearts.get(1).getTime());
        assertEquals(watch.hearts.get(1).getHeartNums(), hearts.get(1).getHeartNums());
        assertEquals(watch.sports.get(0).getWalkSteps(), sports.get(0).getWalkSteps());
        assertEquals(1200, mixes.get(0).getTotalTime());
        assertEquals(watch.mixSports.get(0).getMaxHr(), mixes.get(0).getMaxHr());
    }

    @Test
    public void structBytesSurviveTheUartFrameBothWays() {
        // 1,700,000,000,000 ms is 1,700,000,000 s, and −5 × 3,600,000 = −18,000,000 ms is −300
        // minutes; these are the values toString shows after the round trip.
        K6_CESyncTime time = new K6_CESyncTime(1_700_000_000_000L, -5 * 3_600_000, (byte) 1);
        CEDevData.Assembler assembler = new CEDevData.Assembler();
        CEDevData got = null;
        // feed returns the assembled CEDevData once a message's last chunk arrives, so got holds
        // the whole message after the loop.
        for (byte[] chunk : time.toCEDevData().toChunks()) {
            got = assembler.feed(chunk);
        }
        assertEquals(101, got.getDataType());
        assertEquals("K6_CESyncTime{utcSeconds=1700000000, offsetMinutes=-300, timeFormat=1}",
                new K6_CESyncTime(got.getData()).toString());

        // A start time of 4,000,000,000 is above Integer.MAX_VALUE (2,147,483,647) yet below 2^32,
        // so the round trip checks it comes back as the same positive long.
        K6_Sport sport = new K6_Sport(4_000_000_000L, 12, 9, 1, 60);
        List<byte[]> chunks = CEDevData.ofItems(4, asList(sport.getBytes(), sport.getBytes())).toChunks();
        assertEquals(3, chunks.size());
        // The same assembler is fed a second message, so a completed message must leave it ready
        // for the next one.
        for (byte[] chunk : chunks) {
            got = assembler.feed(chunk);
        }
        K6_Sport back = new K6_Sport(CEDevData.items(got.getData(), K6_Sport.getItemSize()).get(1));
        assertEquals(4_000_000_000L, back.getStarTime());
        assertEquals(60, back.getDuration());
    }
}
