// Stand-in for the Bytedance AppLog SDK (not served by any registry): only records what it is
// told (also by GameReportHelper) in EVENTS, for tests to read.
package com.bytedance.applog;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AppLog {
    public static final List<String> EVENTS = new ArrayList<>();

    public static void setEnableLog(boolean enable) {
    }

    public static void init(Context context, InitConfig config) {
        EVENTS.add("init " + config.appId + " " + config.channel);
    }

    public static void setUserUniqueID(String id) {
        EVENTS.add("userUniqueID " + id);
    }
}
