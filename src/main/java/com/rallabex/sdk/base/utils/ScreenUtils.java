/*
 * Reads screen metrics, converts units and takes screenshots, all through the application
 * context's resources. screenShot builds on viewShot and getStatusBarHeight.
 */
package com.rallabex.sdk.base.utils;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class ScreenUtils {

    private static Resources getResources() {
        return AppUtils.getContext().getResources();
    }

    public static int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static int getStatusBarHeight() {
        Resources res = getResources();
        // The height is the platform's own status_bar_height dimension; where that resource is
        // missing, the result is 0.
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static int dp2px(float dp) {
        // Adding 0.5 before the int cast rounds to nearest: 10 dp at density 2.75 is 27.5, plus
        // 0.5 is 28.0, so 28 px.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Draws the view into a bitmap; a view not laid out yet is laid out at screen size first.
     */
    public static Bitmap viewShot(View view) {
        // A view with no size yet is measured and laid out at exactly screen width and height, so
        // the bitmap has a real size.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(getScreenWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(getScreenHeight(), View.MeasureSpec.EXACTLY));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Shot of the activity's window, with or without the status bar strip at the top.
     */
    public static Bitmap screenShot(Activity activity, boolean hasStatusBar) {
        Bitmap bitmap = viewShot(activity.getWindow().getDecorView());
        int top = hasStatusBar ? 0 : getStatusBarHeight();
        // Nothing is cut when the status bar is kept (top 0) or when its height would leave no
        // rows.
        if (top <= 0 || top >= bitmap.getHeight()) {
            return bitmap;
        }
        // The crop starts below the strip: a 2340 px shot with an 80 px bar becomes 2260 px tall,
        // starting at y 80. The full bitmap is recycled, since only the crop is returned.
        Bitmap cut = Bitmap.createBitmap(bitmap, 0, top, bitmap.getWidth(), bitmap.getHeight() - top);
        bitmap.recycle();
        return cut;
    }
}
