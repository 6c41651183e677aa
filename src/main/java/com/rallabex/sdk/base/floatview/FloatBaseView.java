/*
 * Base LinearLayout for the floating logo and menu windows. It keeps the context and
 * WindowManager, and prepares one shared WindowManager.LayoutParams that subclasses position and
 * pass to the window manager. It also gives resource and screen-size lookups through ResourceUtil
 * and ScreenUtils.
 */
package com.rallabex.sdk.base.floatview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.rallabex.sdk.base.utils.ResourceUtil;
import com.rallabex.sdk.base.utils.ScreenUtils;

@SuppressLint("ViewConstructor")
public class FloatBaseView extends LinearLayout {
    protected Context context;
    protected WindowManager windowManager;
    protected WindowManager.LayoutParams baseLayoutParams;

    @SuppressLint("WrongConstant")
    public FloatBaseView(Context context) {
        super(context);
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        if (baseLayoutParams == null) {
            baseLayoutParams = new WindowManager.LayoutParams();
        }

        // An application-level window is attached to the activity's window, so no overlay
        // permission is involved.
        baseLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        baseLayoutParams.format = PixelFormat.RGBA_8888;
        // Anchoring to the top-left makes the x and y of the params plain pixel offsets from that
        // corner, which FloatMenuView.add relies on.
        baseLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;

        // Touches outside the window pass through to the game beneath, and key input focus stays
        // with the game.
        baseLayoutParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // On Android P and later the window may extend into the display cutout along the short
            // edges.
            baseLayoutParams.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
    }

    protected int getResId(String name) {
        return ResourceUtil.getResId(name);
    }

    protected int getLayoutId(String name) {
        return ResourceUtil.getLayoutId(name);
    }

    protected int getStatusBarHeight() {
        return ScreenUtils.getStatusBarHeight();
    }

    protected int getScreenWidth() {
        return ScreenUtils.getScreenWidth();
    }

    protected int getScreenHeight() {
        return ScreenUtils.getScreenHeight();
    }
}
