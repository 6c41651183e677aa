// Stand-in for the FN SDK host (not served by any registry): role create time from the FN server.
// Here the first time each role is seen is kept in memory and answered at once.
package com.lanvelor.fnsdk.platform;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class RoleHelper {
    private static final Map<String, Long> sCreateTimes = new HashMap<String, Long>();

    public interface RoleInfoListener {
        void onSucceed(JSONObject jsonObject);

        void onFailed(String msg);
    }

    /** Answers "creation_time" in milliseconds; fails when the role id is empty. */
    public static void getRoleCreateTime(Context context, String uid, String serverId, String roleId, RoleInfoListener listener) {
        if (roleId == null || roleId.length() == 0) {
            listener.onFailed("no role id");
            return;
        }
        String key = uid + "|" + serverId + "|" + roleId;
        Long time;
        synchronized (sCreateTimes) {
            time = sCreateTimes.get(key);
            if (time == null) {
                time = System.currentTimeMillis();
                sCreateTimes.put(key, time);
            }
        }
        JSONObject json = new JSONObject();
        try {
            json.put("creation_time", String.valueOf(time));
        } catch (JSONException e) {
            listener.onFailed(e.getMessage());
            return;
        }
        listener.onSucceed(json);
    }
}
