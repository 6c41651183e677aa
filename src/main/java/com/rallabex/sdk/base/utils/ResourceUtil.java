/*
 * Looks up resource ids by name and type in the application's own package, using AppUtils'
 * context, so that context must exist first. Each public getter only fixes the type:
 * getResMipmap("wan_logo") gives that mipmap's id, or 0 when the build has none.
 */
package com.rallabex.sdk.base.utils;

import android.content.Context;

/**
 * Resource ids by name on the app context (0 when there is none).
 */
public class ResourceUtil {

    private static int getIdentifier(String name, String type) {
        Context context = AppUtils.getContext();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(String name) {
        return getIdentifier(name, "layout");
    }

    public static int getResId(String name) {
        return getIdentifier(name, "id");
    }

    public static int getResStr(String name) {
        return getIdentifier(name, "string");
    }

    public static int getResMipmap(String name) {
        return getIdentifier(name, "mipmap");
    }

    public static int getResDraw(String name) {
        return getIdentifier(name, "drawable");
    }

    public static int getResCol(String name) {
        return getIdentifier(name, "color");
    }

    public static int getResStyle(String name) {
        return getIdentifier(name, "style");
    }
}
