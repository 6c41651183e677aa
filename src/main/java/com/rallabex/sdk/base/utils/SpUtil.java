/*
 * Stores the SDK's settings and gathers device information. put and get choose the
 * SharedPreferences method from the runtime type of the value or the default, and the named
 * setters and getters wrap them with fixed keys. The float-menu methods keep two keys per menu
 * type, a last-seen time and a clicked flag, and together these decide the red dot. Apart from
 * getPhoneRandomId, the phone methods read the platform and store nothing.
 */
package com.rallabex.sdk.base.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

/**
 * The SDK's one SharedPreferences file (the same one SdkApplication and HotFixHelper read).
 */
public class SpUtil {
    private static final String SP_NAME = "wan_game_info";
    private static final String KEY_USER_ID = "wan_user_id";
    private static final String KEY_ROLE_INFO = "wan_role_info";
    private static final String KEY_RANDOM_ID = "wan_random_id";
    /**
     * This key and the next are prefixes with the menu type appended, so type "gift" uses
     * "wan_float_menu_time_gift".
     */
    private static final String KEY_MENU_TIME = "wan_float_menu_time_";
    private static final String KEY_MENU_CLICK = "wan_float_menu_click_";
    /** Read by ShowCompanyInfoUtils for the float logo's red dot. */
    static final String KEY_FLOAT_MSG = "wan_float_msg";

    private static SharedPreferences getSp() {
        return AppUtils.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores by the value's type; null removes the key.
     */
    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = getSp().edit();
        // Removing the key on null makes later get calls return their default.
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value.toString());
        }
        // apply writes to disk in the background; get sees the new value at once.
        editor.apply();
    }

    /**
     * Reads by the default's type; callers cast the result.
     */
    public static Object get(String key, Object defaultValue) {
        SharedPreferences sp = getSp();
        // The default's type must match what is stored under the key: SharedPreferences throws
        // ClassCastException when, for example, getInt meets a stored String.
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        }
        // A String default, a null default or any other type reads a string; a non-String default
        // is passed as its toString.
        return sp.getString(key, defaultValue == null ? null : defaultValue.toString());
    }

    public static void remove(String key) {
        getSp().edit().remove(key).apply();
    }

    public static void setUserId(String userId) {
        put(KEY_USER_ID, userId);
    }

    public static String getUserId() {
        return (String) get(KEY_USER_ID, "");
    }

    public static void setRoleInfo(String roleInfo) {
        put(KEY_ROLE_INFO, roleInfo);
    }

    /**
     * A random id made on first use and kept.
     */
    public static String getPhoneRandomId() {
        String id = (String) get(KEY_RANDOM_ID, "");
        if (TextUtils.isEmpty(id)) {
            // A 36-character UUID minus its four hyphens gives a 32-character id, and storing it
            // means later calls return the same id.
            id = UUID.randomUUID().toString().replace("-", "");
            put(KEY_RANDOM_ID, id);
        }
        return id;
    }

    @SuppressWarnings("deprecation")
    public static String getPhoneIMei() {
        try {
            TelephonyManager tm = (TelephonyManager) AppUtils.getContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            // A null id becomes an empty string, so callers get a string either way.
            return imei == null ? "" : imei;
        } catch (Exception e) {
            // no permission, or not allowed on this Android version
            return "";
        }
    }

    @SuppressWarnings("deprecation")
    public static String getPhoneMac() {
        try {
            WifiManager wm = (WifiManager) AppUtils.getContext().getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            String mac = wm.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getPhoneBrand() {
        return Build.BRAND;
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    /**
     * "wifi", "mobile" ... or "none" without a connection.
     */
    public static String getPhoneNetType() {
        ConnectivityManager cm = (ConnectivityManager) AppUtils.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that exists but is not connected also counts as none.
        if (info == null || !info.isConnected()) {
            return "none";
        }
        String type = info.getTypeName();
        // The type name is lowercased, so "WIFI" becomes "wifi"; a missing name gives "unknown".
        return type == null ? "unknown" : type.toLowerCase();
    }

    public static int getPhoneApi() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * A menu has news while its time differs from the one last seen, until it is clicked.
     */
    public static boolean hasFloatMenuMsg(String type, String time) {
        // An empty time or "0" never signals news and leaves both keys untouched.
        if (TextUtils.isEmpty(time) || "0".equals(time)) {
            return false;
        }
        // A time that differs from the stored one is saved and resets the click flag. Tracing type
        // "gift": time "5" first gives true; "5" again gives true while unclicked; after
        // setFloatMenuClick("gift", true) it gives false; time "6" then gives true again.
        if (!time.equals(get(KEY_MENU_TIME + type, ""))) {
            put(KEY_MENU_TIME + type, time);
            put(KEY_MENU_CLICK + type, false);
            return true;
        }
        return !(boolean) get(KEY_MENU_CLICK + type, false);
    }

    public static void setFloatMenuClick(String type, boolean isClick) {
        put(KEY_MENU_CLICK + type, isClick);
    }

    public static void setFloatMsg(boolean hasMsg) {
        put(KEY_FLOAT_MSG, hasMsg);
    }
}
