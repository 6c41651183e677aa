/*
 * Two logging shortcuts for the real-name module: a writes at info level, b at error level.
 */
package com.lanvelor.fn.common.realname.a;

import android.util.Log;

/**
 * 实名模块日志
 */
public class b {

    /** 普通信息 */
    public static void a(String tag, String msg) {
        Log.i(tag, msg);
    }

    /** 重要信息 */
    public static void b(String tag, String msg) {
        Log.e(tag, msg);
    }
}
