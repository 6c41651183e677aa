// Stand-in for the Tencent GDT action SDK (not served by any registry): only records what it is
// told in EVENTS, for tests to read.
package com.qq.gdt.action;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class GDTAction {
    public static final List<String> EVENTS = new ArrayList<>();

    public static void init(Context context, String actionId, String appSecret) {
        EVENTS.add("init " + actionId);
    }

    public static void logAction(String actionType, JSONObject json) {
        EVENTS.add(actionType + " " + json);
    }
}
