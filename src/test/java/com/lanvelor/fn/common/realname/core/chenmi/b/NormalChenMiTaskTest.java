/*
 * Drives the normal-mode task under Robolectric by setting the clock before each call. It then
 * checks the toasts shown, the total stored as normal_played in the fn_realname_chenmi
 * preferences, and checkTimeRange's answers around a forbidden window. rule sets field c to 120
 * unless a test lowers it, and the String overload of at converts through f.a.
 */
package com.lanvelor.fn.common.realname.core.chenmi.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;

import com.lanvelor.fn.common.realname.a.f;
import com.lanvelor.fn.common.realname.core.b.d;
import com.lanvelor.fn.common.realname.core.e;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The normal-mode anti-addiction task. Instrumenting the module lets Robolectric's clock drive it. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.lanvelor.fn.common.realname")
public class NormalChenMiTaskTest {

    private static d rule(String start, String end) {
        d rule = new d();
        rule.a = start;
        rule.b = end;
        rule.c = 120;
        return rule;
    }

    private static void at(long millis) {
        // A false return fails the test, so no test carries on with a clock that was not set.
        assertTrue(SystemClock.setCurrentTimeMillis(millis));
    }

    private static void at(String time) throws Exception {
        at(f.a(time).getTime());
    }

    @Test
    public void forbiddenWindowRefusedAfterOneWarning() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        NormalChenMiTask task = new NormalChenMiTask(app, rule("22:00", "23:00"), "1", 60);
        long start = f.a("2024-05-01 21:48").getTime();
        for (int minute = 0; minute <= 13; minute++) { // the timer's runs, one a minute, 21:48 to 22:01
            at(start + minute * 60000L);
            task.run();
        }
        // The fourteen runs show two toasts, one warning and one refusal, as the test name says.
        // The refusal carries the window's start and end and is the last toast shown. The 660
        // below is eleven minutes in seconds.
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.showedToast(e.a().a(4)));
        assertEquals(String.format(e.a().a(0), "22:00", "23:00"), ShadowToast.getTextOfLatestToast());
        // Counted from 21:49 (the run after the first) to 22:00, the refusing run saving the last minute.
        assertEquals(660, app.getSharedPreferences("fn_realname_chenmi", Context.MODE_PRIVATE)
                .getLong("normal_played", 0));
    }

    @Test
    public void allowanceSavedWholeThenNothingMore() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        d rule = rule("22:00", "23:00");
        // With c lowered to 2, the stored total must end at 120, although the runs from 15:00 to
        // 15:06 span up to 360 seconds.
        rule.c = 2;
        NormalChenMiTask task = new NormalChenMiTask(app, rule, "1", 60);
        long start = f.a("2024-05-04 15:00").getTime();
        for (int minute = 0; minute <= 6; minute++) {
            at(start + minute * 60000L);
            task.run();
        }
        assertEquals(120, app.getSharedPreferences("fn_realname_chenmi", Context.MODE_PRIVATE)
                .getLong("normal_played", 0));
    }

    @Test
    public void plainWindow() throws Exception {
        d rule = rule("22:00", "23:00");
        NormalChenMiTask task = new NormalChenMiTask(RuntimeEnvironment.getApplication(), rule, "1", 60);
        // Midday lies far from the window, so play is allowed.
        at("2024-05-02 12:00");
        assertTrue(task.checkTimeRange(rule));
        at("2024-05-02 21:49");
        assertTrue(task.checkTimeRange(rule));
        // At 21:49, eleven minutes before the start, no warning is shown yet; at 21:50 play is
        // still allowed but one toast appears.
        assertEquals(0, ShadowToast.shownToastCount());
        at("2024-05-02 21:50");
        assertTrue(task.checkTimeRange(rule));
        assertEquals(1, ShadowToast.shownToastCount());
        at("2024-05-02 22:00");
        assertFalse(task.checkTimeRange(rule));
        // The end minute itself is still refused; a minute later play is allowed again.
        at("2024-05-02 23:00");
        assertFalse(task.checkTimeRange(rule));
        at("2024-05-02 23:01");
        assertTrue(task.checkTimeRange(rule));
    }

    @Test
    public void windowAcrossMidnight() throws Exception {
        // With the end before the start, the window wraps past midnight: 07:59 is refused and
        // 08:01 is allowed.
        d rule = rule("22:00", "08:00");
        NormalChenMiTask task = new NormalChenMiTask(RuntimeEnvironment.getApplication(), rule, "1", 60);
        at("2024-05-03 07:59");
        assertFalse(task.checkTimeRange(rule));
        at("2024-05-03 08:01");
        assertTrue(task.checkTimeRange(rule));
        assertEquals(0, ShadowToast.shownToastCount());
        at("2024-05-03 21:55");
        assertTrue(task.checkTimeRange(rule));
        // 21:55 and 21:58 both fall in the ten minutes before 22:00, yet together they raise only
        // one toast.
        at("2024-05-03 21:58");
        assertTrue(task.checkTimeRange(rule));
        assertEquals(1, ShadowToast.shownToastCount());
        // 23:30 lies in the part of the window before midnight.
        at("2024-05-03 23:30");
        assertFalse(task.checkTimeRange(rule));
    }
}
