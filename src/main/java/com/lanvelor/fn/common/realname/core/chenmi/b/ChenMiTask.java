/*
 * Counts daily play time for anti-addiction and halts play inside a forbidden window. A caller
 * runs run() every mInterval seconds; while running, each call adds mInterval to mAccumulated, a
 * subclass moves it into mPending with flushTimer once needsFlush holds, and save adds mPending to
 * the day's stored total under keys prefixed by mMode. refreshState sets mRemainSeconds from that
 * total plus mPending. When checkTimeRange reports a forbidden window, refuse saves what was
 * counted, shows the tip and stops the task for good.
 */
package com.lanvelor.fn.common.realname.core.chenmi.b;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.lanvelor.fn.common.realname.a.b;
import com.lanvelor.fn.common.realname.a.f;
import com.lanvelor.fn.common.realname.core.b.d;
import com.lanvelor.fn.common.realname.core.e;

/**
 * 防沉迷计时任务：调用方每 mInterval 秒执行一次 run()。
 * 首次执行只做检查（子类调用 onFirstRun），之后计时、并入（flush）、保存；
 * 处于禁止时段时提示并停止。
 */
public abstract class ChenMiTask implements Runnable {
    private static final String TAG = "chenMiTask";
    private static final String SP_NAME = "fn_realname_chenmi";
    private static final long CHECK_UNIT = 60;

    protected Context mContext;
    protected boolean mFirstRun = true;
    /** 今日剩余可玩秒数 */
    protected long mRemainSeconds;
    /** 禁止游戏时的提示 */
    protected String mDescription;
    /** 已计时、尚未并入的秒数 */
    protected long mAccumulated;
    /** 已并入、尚未保存的秒数 */
    protected long mPending;
    /** 有待保存的时长 */
    protected boolean mNeedSave;
    /** 计时间隔（秒） */
    protected long mInterval;
    protected String mMode;

    private final d mRule;
    private final boolean mSwitchOn;
    private long mLimitSeconds;
    private boolean mRunning;
    private boolean mStopped;

    /**
     * @param cmi_switch        防沉迷开关，"1" 为开
     * @param forbid_delay_time 计时间隔（秒），不大于0时用60
     */
    public ChenMiTask(Context context, d rule, String cmi_switch, long forbid_delay_time) {
        mContext = context;
        mRule = rule;
        // Only the exact string "1" enables timing; null or any other value keeps isTiming false.
        mSwitchOn = "1".equals(cmi_switch);
        mInterval = forbid_delay_time > 0 ? forbid_delay_time : 60;
        // getMode runs inside this constructor, before the subclass's field initializers, so it
        // must not depend on subclass fields; its result prefixes every preferences key.
        mMode = getMode();
        // The two slots take the window's start and end; an unknown tip index gives an empty text,
        // which showTip then skips.
        mDescription = String.format(e.a().a(0), rule.a, rule.b);
    }

    protected void setLimitSeconds(long seconds) {
        mLimitSeconds = seconds;
    }

    protected abstract String getMode();

    /** @return false 表示当前处于禁止时段 */
    protected abstract boolean checkTimeRange(d rule);

    protected void showTip(final Context context, final String tip) {
        b.b(TAG, "提示：" + tip);
        if (context == null || TextUtils.isEmpty(tip)) {
            return;
        }
        Runnable toast = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, tip, Toast.LENGTH_LONG).show();
            }
        };
        // Toast needs a Looper thread, so calls from other threads are posted to the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            toast.run();
        } else {
            new Handler(Looper.getMainLooper()).post(toast);
        }
    }

    /** 当前时间（秒），本地无服务器时间时取设备时间 */
    protected long getServerTime() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * 首次由子类处理；之后计上一个间隔并检查时段：处于禁止时段时并入、保存后停止，否则并入与保存由子类完成。
     */
    @Override
    public void run() {
        // mFirstRun starts true and this class never clears it, so timed runs start only after a
        // subclass clears it.
        if (mFirstRun || !isTiming()) {
            return;
        }
        // Time counts only after setRunning(true); e.g. with mInterval 30, two runs bring
        // mAccumulated to 60, meeting the 60-second unit in needsFlush.
        if (mRunning) {
            mAccumulated += mInterval;
        }
        if (!checkTimeRange(mRule)) {
            refuse();
        }
    }

    protected boolean isTiming() {
        return mSwitchOn && !mStopped;
    }

    /** 剩余 = 可玩时长 - (今日已保存 + 待保存)；未并入的计时不算，留待并入 */
    protected void refreshState() {
        // Example: limit 3600, 1200 stored today and 60 pending leaves 2340.
        long played = savedSeconds(today()) + mPending;
        mRemainSeconds = mLimitSeconds - played;
    }

    protected boolean needsFlush() {
        return mAccumulated >= getCheckUnit();
    }

    /** 把计时并入待保存时长（调用方随后清零 mAccumulated） */
    protected void flushTimer() {
        mPending += mAccumulated;
        mNeedSave = mPending > 0;
    }

    protected boolean needsSave() {
        return mNeedSave;
    }

    /** 把 mPending 累加到今日时长（调用方随后清零 mPending） */
    protected void save(Context context, long interval, long serverTime, long checkUnit,
                        long accumulated, boolean needSave, String extra) {
        if (!needSave || context == null) {
            return;
        }
        // The day comes from the passed serverTime; savedSeconds gives 0 for a new day, so the
        // total restarts there.
        String day = f.b(serverTime * 1000L);
        long total = savedSeconds(day) + mPending;
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                .putString(mMode + "_day", day)
                .putLong(mMode + "_played", total)
                .putLong(mMode + "_time", serverTime)
                .putLong(mMode + "_interval", interval)
                .putLong(mMode + "_unit", checkUnit)
                .putLong(mMode + "_accumulated", accumulated)
                .putString(mMode + "_extra", extra)
                .apply();
        mNeedSave = false;
        b.a(TAG, "保存今日游戏时长：" + day + "," + total + "秒");
    }

    protected long getCheckUnit() {
        return CHECK_UNIT;
    }

    protected String getExtra() {
        return mRule.a + "-" + mRule.b + "," + mRule.c;
    }

    protected void setRunning(boolean running) {
        mRunning = running;
    }

    protected void stop() {
        mRunning = false;
        mStopped = true;
    }

    /** 首次检查：开关关闭则不处理，处于禁止时段则提示并停止 */
    protected void onFirstRun() {
        if (!mSwitchOn) {
            b.a(TAG, "防沉迷未开启：" + mMode);
            return;
        }
        refreshState();
        b.a(TAG, "今日剩余可玩：" + mRemainSeconds + "秒");
        if (!checkTimeRange(mRule)) {
            refuse();
        }
    }

    /** 停止前先并入并保存已计时的时长 */
    private void refuse() {
        // Flushing before zeroing mAccumulated keeps the last partial interval, so it is stored
        // rather than dropped.
        flushTimer();
        mAccumulated = 0;
        if (needsSave()) {
            save(mContext, mInterval, getServerTime(), getCheckUnit(), mAccumulated, mNeedSave, getExtra());
            mPending = 0;
        }
        showTip(mContext, mDescription);
        // stop sets mStopped, so isTiming turns false and later run() calls return at once.
        stop();
    }

    private String today() {
        return f.b(getServerTime() * 1000L);
    }

    /** 某日已保存的游戏秒数 */
    private long savedSeconds(String day) {
        if (mContext == null) {
            return 0;
        }
        SharedPreferences sp = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return day.equals(sp.getString(mMode + "_day", null)) ? sp.getLong(mMode + "_played", 0) : 0;
    }
}
