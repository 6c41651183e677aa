/*
 * Shows a draggable floating logo in its own window and opens a menu window beside it on tap.
 * Touches move the window through paramsFloat, and on release the logo snaps to the left edge (x
 * 0) or to the screen width. paramsFloat.x == 0 is the test every method uses to tell which side
 * the logo is on. A one-thread timer posts a message to floatHandler 5 seconds after the last
 * release, and changeLogo then collapses the logo to one half until the next touch. The
 * constructor runs initView, showLogo and add in that order, because showLogo needs the views that
 * initView finds.
 */
package com.rallabex.sdk.base.floatview;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rallabex.sdk.base.bean.FloatInfo;
import com.rallabex.sdk.base.utils.ResourceUtil;
import com.rallabex.sdk.base.utils.ScreenUtils;
import com.rallabex.sdk.base.utils.ShowCompanyInfoUtils;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FloatView extends FloatBaseView {

    private float xDownInView = 0;
    private float yDownInView = 0;
    private static final int MSG_HIDE_FLOAT_VIEW = 1;
    private static final int MSG_SHOW_FLOAT_MENU_VIEW = 2;
    private static final int COLOR_WHITE = Color.parseColor("#ffffff");
    private static final int COLOR_TRANSPARENT = Color.parseColor("#00000000");
    public boolean isLogoHide = false;
    private View rootView;
    private FloatMenuView floatMenuView;
    private ImageView imgLogoBgLeft;
    private ImageView imgLogoBgRight;
    private RelativeLayout rlLogoBgLeft;
    private RelativeLayout rlLogoBgRight;
    private boolean hasMove = false;
    private ScheduledExecutorService fqTimer;
    ScheduledFuture future;
    private boolean isMenuExpend = false;
    private FloatInfo floatInfo;

    /**
     * This points at the base class's params object, so every change made here goes to the same
     * object that add and updateFloatView pass to the window manager.
     */
    private WindowManager.LayoutParams paramsFloat = baseLayoutParams;
    public FloatHandler floatHandler = new FloatHandler();

    /**
     * Built with the no-argument Handler constructor, so messages run on the looper of the thread
     * that constructs the FloatView, not on the timer thread.
     */
    public class FloatHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_HIDE_FLOAT_VIEW) {
                changeLogo();
            } else if (msg.what == MSG_SHOW_FLOAT_MENU_VIEW) {
                showMenu();
            }
        }

    }

    public void cancelTimerTask() {
        // Only the most recently scheduled task can be cancelled, because each startTimerTask call
        // overwrites future.
        if (future != null) {
            future.cancel(true);
        }
    }

    public void startTimerTask() {
        // The executor is created lazily and set back to null by remove, so a later start builds a
        // new one.
        if (fqTimer == null){
            fqTimer = new ScheduledThreadPoolExecutor(1);
        }

        // collapse the logo to the edge after 5 seconds without touch
        future = fqTimer.schedule(new Runnable() {
            public void run() {
                if (floatHandler != null) {
                    floatHandler.sendEmptyMessage(MSG_HIDE_FLOAT_VIEW);
                }
            }
        }, 5, TimeUnit.SECONDS);
    }

    public FloatView(Context context, FloatInfo floatInfo) {
        super(context);
        this.floatInfo = floatInfo;
        initView();
        showLogo();
        add();
    }

    private void initView() {

        rootView = LayoutInflater.from(context).inflate(getLayoutId("wan_view_float"), this);
        imgLogoBgLeft = rootView.findViewById(getResId("wan_img_float_logo_bg_left"));
        imgLogoBgRight = rootView.findViewById(getResId("wan_img_float_logo_bg_right"));
        rlLogoBgLeft = rootView.findViewById(getResId("wan_rl_float_logo_bg_left"));
        rlLogoBgRight = rootView.findViewById(getResId("wan_rl_float_logo_bg_right"));

        //需要设置图片
        imgLogoBgLeft.setImageResource(ShowCompanyInfoUtils.getFloatLeftIcon(true));
        imgLogoBgRight.setImageResource(ShowCompanyInfoUtils.getFloatRightIcon(true));

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float xInScreen = event.getRawX();
        // The status bar height is subtracted so the value is in the same frame as paramsFloat.y,
        // which add also sets minus the status bar height.
        float yInScreen = event.getRawY() - getStatusBarHeight();
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                // A new touch stops any pending collapse, and a collapsed logo is restored before
                // the drag starts.
                cancelTimerTask();
                hasMove = false;
                if (isLogoHide) {
                    showLogo();
                }
                // View-local offset of the finger, so during a drag x and y = raw minus this offset
                // keeps the grab point under the finger.
                xDownInView = event.getX();
                yDownInView = event.getY();

                break;

            case MotionEvent.ACTION_MOVE:
                // A drag starts only after the finger moves more than 5 px from the down point.
                // For example, a down at x 20 followed by a move to 24 is still a tap, while a
                // move to 26 is a drag.
                boolean touchXMove = Math.abs(event.getX() - xDownInView) > 5;
                boolean touchYMove = Math.abs(event.getY() - yDownInView) > 5;
                if (touchXMove || touchYMove) {
                    hasMove = true;
                    // For example, with a raw x of 300 and xDownInView of 20, the window's x
                    // becomes 280.
                    paramsFloat.x = (int) (xInScreen - xDownInView);
                    paramsFloat.y = (int) (yInScreen - yDownInView);

                    updateFloatView();

                    // Dragging closes the menu, because the menu window does not follow the logo.
                    removeMenu();
                }
                break;

            case MotionEvent.ACTION_UP:

                // The snap happens on every release, taps included, so the menu side computed
                // afterwards always sees x at 0 or at the screen width.
                setViewStopPosition();

                // A release without a drag counts as a tap and toggles the menu. The menu is
                // opened through the handler rather than called directly.
                if (!hasMove) {
                    if (isMenuExpend) {
                        removeMenu();
                    } else {
                        floatHandler.sendEmptyMessage(MSG_SHOW_FLOAT_MENU_VIEW);
                    }

                }

                startTimerTask();

                break;
            case MotionEvent.ACTION_OUTSIDE:
                removeMenu();
                break;
        }

        // Every event is consumed so that the MOVE and UP events of the same gesture keep coming
        // to this view.
        return true;
    }

    public void showLogo() {
        boolean isLeft = false;
        // The side is chosen from the snapped position. The left-side icons are used only when the
        // logo sits at x 0.
        if (paramsFloat.x == 0) isLeft = true;
        rootView.setVisibility(View.VISIBLE);
        imgLogoBgLeft.setImageResource(ShowCompanyInfoUtils.getFloatLeftIcon(isLeft));
        imgLogoBgRight.setImageResource(ShowCompanyInfoUtils.getFloatRightIcon(isLeft));
        rlLogoBgLeft.setVisibility(View.VISIBLE);
        rlLogoBgRight.setVisibility(View.VISIBLE);
        rlLogoBgLeft.setBackgroundResource(ResourceUtil.getResDraw("wan_shape_haft_circle_left"));
        rlLogoBgRight.setBackgroundResource(ResourceUtil.getResDraw("wan_shape_haft_circle_right"));
        // Restores both halves with their half-circle backgrounds, undoing whatever changeLogo
        // hid.
        isLogoHide = false;
    }

    public void changeLogo() {

        boolean isLeft = false;
        if (paramsFloat.x == 0) isLeft = true;
        // The menu is closed first so a collapsed logo never has an open menu beside it.
        removeMenu();
        // At the left edge the left container is hidden and the right image is swapped. Otherwise
        // the right container is hidden, so the half that stays is the one next to the screen
        // edge.
        if (isLeft) {
            rlLogoBgLeft.setVisibility(View.GONE);
            imgLogoBgRight.setImageResource(ShowCompanyInfoUtils.getSorbLeftIcon());
        } else {
            rlLogoBgRight.setVisibility(View.GONE);
            imgLogoBgLeft.setImageResource(ShowCompanyInfoUtils.getSorbRightIcon());
        }

        isLogoHide = true;
    }

    private void setViewStopPosition() {
        // For example, with a screen width of 1080, an x of 600 snaps to 1080. An x of exactly 540
        // is not greater than half, so it snaps to 0.
        if (paramsFloat.x > getScreenWidth() / 2) {
            paramsFloat.x = getScreenWidth();
        } else {
            paramsFloat.x = 0;
        }
        updateFloatView();
    }

    public void updateFloatView() {
        windowManager.updateViewLayout(this, paramsFloat);
    }

    private void showMenu() {
        // The guard stops a second tap or message from adding a second menu window while one is
        // shown.
        if (isMenuExpend) return;
        boolean isLeft = false;
        if (paramsFloat.x == 0) isLeft = true;

        if (floatMenuView != null) {
            floatMenuView = null;
        }
        isMenuExpend = true;
        floatMenuView = new FloatMenuView(context, floatInfo);
        if (isLeft) {
            // The logo half facing the menu gets a white background, drawn next to the menu's
            // white rounded shape for the same side.
            imgLogoBgRight.setBackgroundColor(COLOR_WHITE);
            imgLogoBgRight.setImageResource(ShowCompanyInfoUtils.getFloatRightIcon(isLeft));
            floatMenuView.setFloatBackground(ResourceUtil.getResDraw("wan_shape_float_corners_white_left"));
        } else {
            imgLogoBgLeft.setBackgroundColor(COLOR_WHITE);
            imgLogoBgLeft.setImageResource(ShowCompanyInfoUtils.getFloatLeftIcon(isLeft));
            floatMenuView.setFloatBackground(ResourceUtil.getResDraw("wan_shape_float_corners_white_right"));
        }
        // The menu is placed using the logo's width minus 4 dp and the logo's y plus 4 dp,
        // together with the side.
        floatMenuView.add(getWidth() - ScreenUtils.dp2px(4), paramsFloat.y + ScreenUtils.dp2px(4), isLeft);

        windowManager.addView(floatMenuView, floatMenuView.layoutParams);
    }

    protected void removeMenu() {
        // Both checks are needed: floatMenuView keeps its last instance after removal, so only
        // isMenuExpend tells whether that window is still attached.
        if (floatMenuView == null || !isMenuExpend) return;
        isMenuExpend = false;
        if (imgLogoBgRight != null) {
            imgLogoBgRight.setBackgroundColor(COLOR_TRANSPARENT);
        }
        if (imgLogoBgLeft != null) {
            imgLogoBgLeft.setBackgroundColor(COLOR_TRANSPARENT);
        }
        // The menu reference is kept after removal, which is why refreshMenu can still update it.
        windowManager.removeView(floatMenuView);
    }

    /**
     * Keeps the new info for the next open and updates the latest menu view, if one was opened.
     */
    protected void refreshMenu(FloatInfo floatInfo) {
        this.floatInfo = floatInfo;
        if (floatMenuView != null) {
            floatMenuView.setDate(floatInfo);
        }
    }

    public void add() {
        paramsFloat.x = 0;
        // The start position is the left edge at a quarter of the screen height. For example, a
        // height of 1920 with a 60 px status bar gives y 420.
        paramsFloat.y = getScreenHeight() / 4 - getStatusBarHeight();
        paramsFloat.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        paramsFloat.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        windowManager.addView(this, paramsFloat);
        // Starting the timer here makes the logo collapse after 5 seconds even if it is never
        // touched.
        startTimerTask();
    }

    public void remove() {
        if (fqTimer != null){
            // shutdownNow drops the pending collapse task so it cannot post after the view is
            // gone. The menu window is removed before this window.
            fqTimer.shutdownNow();
            fqTimer = null;
        }
        removeMenu();
        windowManager.removeView(this);
    }

}
