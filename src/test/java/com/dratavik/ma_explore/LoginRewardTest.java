/*
 * Tests the daily login reward. The network time is fetched from TIME_URL_GOOGLE, or from the
 * Baidu URL when Google fails and, as the Chinese-locale test shows, when the locale is Chinese.
 * LoginCheckTask turns a time into the day count of consecutive logins as a string, or null when
 * nothing is due. LoginDbAdapter records a received award.
 */
package com.dratavik.ma_explore;

import static org.junit.Assert.*;

import java.util.Locale;

import org.junit.Test;

public class LoginRewardTest extends AppTestBase {
    private static final long DAY = MainActivity.ONE_DAY_TIME_IN_MS;
    /**
     * The tests use this as a time URL that they expect to fail.
     */
    private static final String UNREACHABLE = "http://127.0.0.1:1/";

    @Test
    public void rewardOfTheDayIsToldOnceUntilReceived() throws Exception {
        launch();
        waitForMessage("UnityPlayer", "LoginReward.notifyReward(1)");
        activity.UnityNotifyReceivedAward();
        // After the award is marked received, checking the same network time gives null, so the
        // reward is not told again.
        assertNull(check((Long) get(activity, "netTime")));
    }

    @Test
    public void failedTimeIsRetriedOnBaidu() {
        // With Google's URL failing, the reward still arrives through the Baidu URL, and the
        // failure is logged with the URL and the network state.
        MainActivity.TIME_URL_GOOGLE = UNREACHABLE;
        launch();
        waitForMessage("UnityPlayer", "LoginReward.notifyReward(1)");
        assertTrue(messages("StatService").contains("login_reward: NetTimeTask fail: " + UNREACHABLE + ",isNetAvilable = true"));
    }

    @Test
    public void chinaAsksBaiduFirst() {
        Locale before = Locale.getDefault();
        // The default locale is shared by the whole JVM, so it is restored in finally even if the
        // wait times out.
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        try {
            MainActivity.TIME_URL_GOOGLE = UNREACHABLE;
            launch();
            waitForMessage("StatService", "login_reward: NetTimeTask ok: " + MainActivity.TIME_URL_BAIDU);
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void consecutiveDaysCountUpAndAGapStartsAgain() {
        // The extra 5 ms keeps start inside a day. Trace: start gives 1, the next day 2, a minute
        // later on that same day still 2, the day after 3. Skipping a day resets the count, so
        // start + 4 days gives 1 again.
        long start = 20000 * DAY + 5;
        assertEquals("1", check(start));
        assertEquals("2", check(start + DAY));
        assertEquals("2", check(start + DAY + 60 * 1000));
        assertEquals("3", check(start + 2 * DAY));
        assertEquals("1", check(start + 4 * DAY));
        LoginDbAdapter db = new LoginDbAdapter(activityContext()).open();
        // The receipt is recorded in the same database that LoginCheckTask reads, so the check
        // that follows gives null.
        assertEquals(1, db.receiveAward(start + 4 * DAY));
        db.close();
        assertNull(check(start + 4 * DAY));
        // -1 is what NetTimeTask reports on failure, so a failed time fetch yields no reward.
        assertNull(check(-1));
    }

    @Test
    public void unreachableTimeUrlGivesMinusOne() {
        final long[] time = {0};
        // 0 marks "no answer yet"; waitFor ends once the callback has written anything else.
        new NetTimeTask(t -> time[0] = t).execute(UNREACHABLE);
        waitFor(() -> time[0] != 0);
        assertEquals(-1, time[0]);
    }

    private static android.content.Context activityContext() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    private static String check(long time) {
        // "unset" serves as the sentinel because null is a real result of the task.
        final String[] day = {"unset"};
        LoginCheckTask task = new LoginCheckTask(activityContext());
        task.setLoginCheckTaskCompleteListener(d -> day[0] = d);
        task.execute(time);
        waitFor(() -> !"unset".equals(day[0]));
        return day[0];
    }
}
