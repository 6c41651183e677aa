/*
 * Injects a dex file into the running app so its classes shadow the app's own. fixDexFile checks
 * the file and that the app loader is a BaseDexClassLoader, opens the patch with a DexClassLoader,
 * then reads both loaders' pathList.dexElements by reflection and writes a merged array, patch
 * elements first, back into the app's path list. Any failure is logged and leaves the app loader
 * unchanged.
 */
package com.rallabex.sdk.base.fix;

import android.content.Context;

import com.rallabex.sdk.base.utils.LogUtil;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;

import dalvik.system.BaseDexClassLoader;
import dalvik.system.DexClassLoader;

/**
 * Loads a downloaded dex patch in front of the app's own classes: the patch's dexElements are
 * put before the app class loader's, so its classes are found first.
 */
public class HotFix {

    public static void fixDexFile(Context context, String path) {
        File patch = new File(path);
        if (!patch.isFile()) {
            LogUtil.e("hot fix: no patch file " + path);
            return;
        }
        ClassLoader appLoader = context.getClassLoader();
        if (!(appLoader instanceof BaseDexClassLoader)) {
            // e.g. a JVM host: there is no dex path list to extend
            LogUtil.e("hot fix: class loader is not a dex loader, patch not loaded");
            return;
        }
        try {
            // The private wan_odex directory receives the optimized form of the patch that
            // DexClassLoader produces.
            File optDir = context.getDir("wan_odex", Context.MODE_PRIVATE);
            DexClassLoader patchLoader = new DexClassLoader(patch.getAbsolutePath(),
                    optDir.getAbsolutePath(), null, appLoader);
            Object appPathList = getField(appLoader, BaseDexClassLoader.class, "pathList");
            Object patchPathList = getField(patchLoader, BaseDexClassLoader.class, "pathList");
            Object appElements = getField(appPathList, appPathList.getClass(), "dexElements");
            Object patchElements = getField(patchPathList, patchPathList.getClass(), "dexElements");

            int patchLen = Array.getLength(patchElements);
            int appLen = Array.getLength(appElements);
            // The merged array uses the app array's element type so it can be assigned back; e.g.
            // 1 patch element and 3 app elements give 4, patch at index 0.
            Object merged = Array.newInstance(appElements.getClass().getComponentType(), patchLen + appLen);
            System.arraycopy(patchElements, 0, merged, 0, patchLen);
            System.arraycopy(appElements, 0, merged, patchLen, appLen);

            Field field = appPathList.getClass().getDeclaredField("dexElements");
            field.setAccessible(true);
            // Only classes not yet loaded come from the patch; ones already resolved keep their
            // old definition.
            field.set(appPathList, merged);
            LogUtil.i("hot fix: patch loaded " + path);
        } catch (Exception e) {
            LogUtil.e("hot fix failed: " + e);
        }
    }

    private static Object getField(Object obj, Class<?> cls, String name) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(obj);
    }
}
