/*
 * Tracks how long a logged-in user has played and drives the periodic anti-addiction report.
 * startAntiTimer resumes a per-user minute count stored through SpUtil, then bumps and saves it on
 * each timer tick. Each tick also posts to a Handler, which fires the end callback once the count
 * reaches MaxAliveTime. startTimingReport posts a report message at the interval taken from the
 * init parameters. Both paths send their ticks through the same Handler, so the callbacks run on
 * the thread that owns its Looper.
 */
package com.rallabex.sdk.base.manager;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.rallabex.sdk.base.callback.EnjoyGameEndCallback;
import com.rallabex.sdk.base.callback.TimerTaskCallback;
import com.rallabex.sdk.base.callback.TimingReportCallback;
import com.rallabex.sdk.base.impl.AntiAddictionImpl;
import com.rallabex.sdk.base.impl.InitImpl;
import com.rallabex.sdk.base.impl.LoginImpl;
import com.rallabex.sdk.base.utils.LogUtil;
import com.rallabex.sdk.base.utils.SpUtil;
import com.rallabex.sdk.base.utils.TimerUils;

/**
 * 计时管理类
 */
public class TimerManager {
    /**
     * 定时器 玩游戏计时
     */
    private static final int FLAG_ENGOY_GAME_TIME = 0;
    /**
     * 定时器 防沉迷轮询
     */
    private static final int FLAG_UPDATE_USER_STATUS = 1;

    /**
     * Compared against timeMinutes, which grows by one on each tick of the play timer.
     */
    public static final int MaxAliveTime = 60;//最大的游玩时常是1小时

    private static final String SP_TIME_MINUTES_KEY = "time_minutes_";

    private static TimerManager instance;

    private TimingReportCallback timingReportCallback;

    private EnjoyGameEndCallback enjoyGameEndCallback;

    /**
     * Holds -1 until getTimeMinutes loads a user's count; shared by the tick callback and the
     * handler.
     */
    private int timeMinutes = -1;

    private TimerManager() {

    }

    public static TimerManager getInstance() {
        if (instance == null) {
            synchronized (TimerManager.class) {
                if (instance == null) {
                    instance = new TimerManager();
                }
            }
        }
        return instance;
    }

    public int getTimeMinutes(String username) {
        // A stored value of zero or below, and the -1 default when nothing is stored, all become
        // 0; a stored 37, for example, resumes at 37. The key is the prefix followed by the
        // username, so each user has a separate count.
        int timeMinutes = (int) SpUtil.get(SP_TIME_MINUTES_KEY+username, -1);
        if (timeMinutes > 0) {
            this.timeMinutes = timeMinutes;
        } else {
            this.timeMinutes = 0;
        }
        return this.timeMinutes;
    }

    public void setTimeMinutes(int timeMinutes,String username) {
        SpUtil.put(SP_TIME_MINUTES_KEY+username, timeMinutes);
    }

    /**
     * Handler(Callback) binds to the Looper of the thread that first builds the singleton.
     * Returning false lets Handler go on to its own handleMessage, which does nothing here.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case FLAG_ENGOY_GAME_TIME:
                    // With MaxAliveTime at 60, ticks 60, 61 and onward each fire the end callback
                    // again for as long as the timer keeps running.
                    if (timeMinutes >= MaxAliveTime) {
                        if (enjoyGameEndCallback != null) {
                            enjoyGameEndCallback.enjoyGameEndCallback();
                        }
                    }
                    break;
                case FLAG_UPDATE_USER_STATUS:
                    if (timingReportCallback != null) {
                        timingReportCallback.timingReportCallback();
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * 游客计时
     */
    public void startAntiTimer(final Activity mContext, final String username, EnjoyGameEndCallback enjoyGameEndCallback) {
        // The callback is stored before the anti-addiction check, so it is replaced even when no
        // timer starts.
        this.enjoyGameEndCallback = enjoyGameEndCallback;
        if (!AntiAddictionImpl.getInstance().isOpenAntiAddiction()) {
            return;
        }
        if (LoginImpl.getInstance().isLogin() && !TextUtils.isEmpty(username)) {
            timeMinutes = getTimeMinutes(username);
            LogUtil.i("账号可体验一小时");
            TimerUils.getInstance().startTimerTask(1, new TimerTaskCallback() {
                @Override
                public void delayTimeCallback() {
                    timeMinutes++;
                    setTimeMinutes(timeMinutes,username);
                    LogUtil.i("体验游戏开始计时" + timeMinutes + "分钟");
                    handler.sendEmptyMessage(FLAG_ENGOY_GAME_TIME);
                }
            });
        }
    }

    /**
     * 启动防沉迷定时上报
     */
    public void startTimingReport(TimingReportCallback timingReportCallback) {
        this.timingReportCallback = timingReportCallback;
        if (!AntiAddictionImpl.getInstance().isNeedOpenAnti()) {
            return;
        }
        //还没有登录时没有user_token，不上报
        if (TextUtils.isEmpty(LoginImpl.getInstance().getUserInfoToken())) {
            return;
        }
        //游客账号不上报
        if ("1".equals(LoginImpl.getInstance().getUserInfo().getVisitor_account())){
            return;
        }
        // Integer.parseInt throws NumberFormatException if this value is null or not a whole
        // number, so the init parameters must hold a numeric interval.
        String upload_interval_time = InitImpl.getInstance().getInitParam().getUpload_interval_time();
        LogUtil.i("未成年用户在线时长上报");
        //这里是防沉迷轮询间隔
        TimerUils.getInstance().startTimerTask(Integer.parseInt(upload_interval_time), new TimerTaskCallback() {
            @Override
            public void delayTimeCallback() {
                handler.sendEmptyMessage(FLAG_UPDATE_USER_STATUS);
            }
        });
    }

    public void destroyTimer() {
        TimerUils.getInstance().destroyTimerTask();
    }
}
