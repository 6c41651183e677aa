/*
 * Runs the normal-mode play-time limit: the constructor turns the rule's minute count into a limit
 * in seconds, checkTimeRange uses server time to decide whether play falls inside the rule's
 * forbidden daily window, and run drives the timer on each tick. The first run only calls
 * onFirstRun and leaves the task not running. Later runs refresh state, flush and save the
 * counters, then mark the task running, or stop it when no timing is needed. A one-shot tip is
 * shown when a forbidden window starts within ten minutes.
 */
package com.lanvelor.fn.common.realname.core.chenmi.b;

import android.content.Context;
import android.text.TextUtils;

import com.lanvelor.fn.common.realname.core.b.d;

public class NormalChenMiTask extends ChenMiTask {
    /**
     * Set after the first near-window tip and never cleared in this class, so each task instance
     * shows that tip at most once.
     */
    private boolean mWarned = false;

    public NormalChenMiTask(Context context, d rule, String cmi_switch, long forbid_delay_time) {
        super(context, rule, cmi_switch, forbid_delay_time);

        // rule.c is a count of minutes, so for example 90 gives a limit of 5400 seconds.
        setLimitSeconds(rule.c * 60L);//换为秒

        com.lanvelor.fn.common.realname.a.b.a("chenMiTask", "===============普通模式防沉迷 :" + cmi_switch + "===============");
    }

    @Override
    protected String getMode() {
        return "normal";
    }

    /**
     * Shows the tip fetched with index 4 only while mWarned is false, then sets the flag so later
     * calls do nothing.
     */
    private void warnNearEnd(Context context) {
        if (!mWarned) {
            com.lanvelor.fn.common.realname.a.b.b("chenMiTask", "提示玩家游戏时间段仅剩下10分钟 2");
            //10分钟内提醒一次
            showTip(context, com.lanvelor.fn.common.realname.core.e.a().a(4));
            mWarned = true;
        }
    }

    /**
     * Returns false when the current server time lies inside the window from rule.a to rule.b on
     * the server's date, with both bounds included. It returns true otherwise, including when
     * rule.a is empty or any parsing step throws. Both bounds are joined to the server date string
     * and read back as epoch seconds through getTime()/1000.
     */
    @Override
    protected boolean checkTimeRange(d rule) {
        String serverDate = "";
        long st;
        long et;

        String start = rule.a;
        String end = rule.b;
        if (!TextUtils.isEmpty(start)) {
            try {
                serverDate = com.lanvelor.fn.common.realname.a.f.b(getServerTime() * 1000L);
                String s_date = serverDate + " " + start;
                String e_date = serverDate + " " + end;
                st = com.lanvelor.fn.common.realname.a.f.a(s_date).getTime() / 1000;

                et = com.lanvelor.fn.common.realname.a.f.a(e_date).getTime() / 1000;
                // An end earlier than the start means the window wraps midnight, so it is split
                // into two windows: 00:00 to end today, and start to 00:00 of the next date. For
                // example, start 22:00 and end 08:00 give 00:00-08:00 and 22:00-24:00.
                if ((et - st) < 0) {// 禁止时间段跨过0点
                    //不能玩的时间段：0点到et,st-23:59
                    String nextDate = com.lanvelor.fn.common.realname.a.f.b((et + 24 * 60 * 60) * 1000);
                    String beginDate = serverDate + " 00:00";
                    String endDate = serverDate + " " + end;
                    String begin1 = serverDate + " " + start;
                    String end1 = nextDate + " 00:00";
                    long firstBegin = com.lanvelor.fn.common.realname.a.f.a(beginDate).getTime() / 1000;

                    long firstEnd = com.lanvelor.fn.common.realname.a.f.a(endDate).getTime() / 1000;

                    long secondBegin = com.lanvelor.fn.common.realname.a.f.a(begin1).getTime() / 1000;

                    long secondEnd = com.lanvelor.fn.common.realname.a.f.a(end1).getTime() / 1000;

                    com.lanvelor.fn.common.realname.a.b.a("chenMiTask", "禁止时间段1：" + beginDate + "," + firstBegin
                            + "，结束时间：" + com.lanvelor.fn.common.realname.a.f.b(firstEnd) + "," + firstEnd);

                    com.lanvelor.fn.common.realname.a.b.a("chenMiTask", "禁止时间段2:" + begin1 + "," + secondBegin + "," +
                            "结束时间：" + com.lanvelor.fn.common.realname.a.f.b(secondEnd) + "," + secondEnd);

                    long now = getServerTime();

                    if ((now >= firstBegin && now <= firstEnd)
                            || (now >= secondBegin && now <= secondEnd)) {
                        com.lanvelor.fn.common.realname.a.b.b("chenMiTask", "不在规定时间玩游戏:" + com.lanvelor.fn.common.realname.a.f.c(now));
                        return false;
                    } else {
                        // Outside both windows, a window that begins more than 0 and at most 600
                        // seconds from now triggers the one-shot tip while play stays allowed.
                        long t = firstBegin - now;
                        if (t <= 60 * 10 && t > 0) {
                            warnNearEnd(mContext);
                            return true;
                        }

                        long t1 = secondBegin - now;
                        if (t1 <= 60 * 10 && t1 > 0) {
                            warnNearEnd(mContext);
                            return true;
                        }
                    }
                } else {
                    com.lanvelor.fn.common.realname.a.b.a("chenMiTask", "禁止玩时间段开始时间：" + s_date + "," + st + ",结束时间：" + com.lanvelor.fn.common.realname.a.f.b(et) + "," + et);

                    long now = getServerTime();
                    // Without a wrap, a time between st and et inclusive blocks play. Otherwise
                    // the same lookahead applies: st - now = 300 shows the tip, while 601 or 0
                    // does not.
                    if ((now >= st && now <= et)) {
                        {
                            com.lanvelor.fn.common.realname.a.b.b("chenMiTask", "不在规定时间玩游戏:" + com.lanvelor.fn.common.realname.a.f.c(now));
                            return false;
                        }
                    } else {
                        long t = st - now;
                        if (t <= 60 * 10 && t > 0) {
                            warnNearEnd(mContext);
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * super.run() runs first on every tick, and mFirstRun then chooses between the one-off setup
     * and the regular timing pass.
     */
    @Override
    public void run() {
        super.run();

        if (!mFirstRun) {
            if (isTiming()) {
                refreshState();

                // Returning here skips the flush, the save and setRunning(true), so the running
                // flag is left as it was.
                if (mRemainSeconds <= 0) {//防沉迷时长 服务端时长数据有误
                    com.lanvelor.fn.common.realname.a.b.b("chenMiTask", "服务器可玩时长有误，不启动防沉迷" + mDescription);
                    return;
                }

                // mAccumulated is zeroed after a flush and mPending after a save, so save receives
                // mAccumulated already reset when a flush happened on the same tick.
                if (needsFlush()) {
                    flushTimer();
                    mAccumulated = 0;
                }

                if (needsSave()) {
                    save(mContext, mInterval, getServerTime(), getCheckUnit(), mAccumulated, mNeedSave, getExtra());
                    mPending = 0;
                }

                setRunning(true);
            } else {
                com.lanvelor.fn.common.realname.a.b.a("chenMiTask", "不用计时状态.." + mMode);
                stop();
            }
        } else {
            // First tick: onFirstRun checks the current time and window once, the task is kept not
            // running, and mFirstRun is cleared so the next tick takes the timing branch.
            com.lanvelor.fn.common.realname.a.b.b("chenMiTask", "首次进入计时器，判断当前游戏时间和时段是否非法");
            onFirstRun();
            setRunning(false);
            mFirstRun = false;
        }
    }
}
