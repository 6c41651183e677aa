/*
 * Floating menu window that shows the FloatInfo menu list in a horizontal RecyclerView, with
 * optional close arrows on either side. The constructor inflates the layout, binds the data
 * through setDate and measures the whole view once to get menuWidth. add then uses menuWidth to
 * place the window beside the logo. While the list is dragged, FloatManager's timer is paused; it
 * resumes when scrolling stops. Tapping either arrow closes the menu through FloatManager.
 */
package com.rallabex.sdk.base.floatview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rallabex.sdk.base.bean.FloatInfo;

import java.util.List;

@SuppressLint("ViewConstructor")
public class FloatMenuView extends FloatBaseView implements View.OnClickListener {

    public AdapterFloatMenu adapterFloatMenu;
    public List<FloatMenu> menuList;
    public int menuCloseLeft;
    public int menuCloseRight;
    public WindowManager.LayoutParams layoutParams;
    public boolean isShowClose = false;
    private LinearLayout layoutFloat;
    private ImageView imgMenuLeft;
    private ImageView imgMenuRight;
    private RecyclerView recyclerMenu;
    private int menuWidth = 0;

    public FloatMenuView(Context context, FloatInfo floatInfo) {
        super(context);
        isShowClose = floatInfo.isShowClose();
        menuCloseLeft = floatInfo.getCloseLeft();
        menuCloseRight = floatInfo.getCloseRight();
        menuList = floatInfo.getMenuList();
        // Same object as baseLayoutParams, so changes made in add go into the shared params.
        layoutParams = baseLayoutParams;
        initView();
        setDate(floatInfo);
        // 测量菜单宽度
        getRootView().measure(0, 0);
        // The view is not attached yet, so getRootView returns this view. measure(0, 0) uses
        // UNSPECIFIED in both directions, which gives the full natural width of the filled menu.
        menuWidth = getRootView().getMeasuredWidth();
    }

    private void initView() {
        View view = LayoutInflater.from(context).inflate(getLayoutId("wan_view_float_menu"), this);
        layoutFloat = view.findViewById(getResId("wan_ll_view_float"));
        imgMenuLeft = layoutFloat.findViewById(getResId("wan_img_float_left"));
        imgMenuRight = layoutFloat.findViewById(getResId("wan_img_float_right"));
        recyclerMenu = layoutFloat.findViewById(getResId("wan_recycler_float_menu"));
        // Close images are set only when close arrows are enabled; otherwise the layout's own
        // images remain.
        if (isShowClose) {
            imgMenuLeft.setImageResource(menuCloseLeft);
            imgMenuRight.setImageResource(menuCloseRight);
        }
        imgMenuLeft.setOnClickListener(this);
        imgMenuRight.setOnClickListener(this);

        recyclerMenu.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 拖动时暂停计时，停止滚动后恢复计时
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    FloatManager.stopTimer();
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    FloatManager.starTimer();
                }
            }
        });
    }

    public void setFloatBackground(int resId) {
        if (layoutFloat != null) {
            layoutFloat.setBackgroundResource(resId);
        }
    }

    @Override
    public void onClick(View v) {
        // Either close arrow closes the menu and restarts FloatManager's timer.
        FloatManager.removeMenuView();
    }

    /**
     * In the constructor menuList was just set and the adapter is still null, so the first call
     * always creates the adapter.
     */
    public void setDate(FloatInfo floatInfo) {
        // a new list gets a new adapter: the adapter keeps the list it was made with
        if (adapterFloatMenu == null || menuList != floatInfo.getMenuList()) {
            menuList = floatInfo.getMenuList();
            adapterFloatMenu = new AdapterFloatMenu(context, menuList);
            recyclerMenu.setLayoutManager(new LinearLayoutManager(context, HORIZONTAL, false));
            recyclerMenu.setAdapter(adapterFloatMenu);
        }
        menuList = floatInfo.getMenuList();
        // Rebinds every item, which recomputes the dots and the overall message flag in the
        // adapter.
        adapterFloatMenu.notifyDataSetChanged();
    }

    /**
     * 设置菜单在窗口中的位置和大小
     *
     * @param windowWidth  View 在屏幕上的位移距离
     * @param menuY View 在屏幕上的位移距离
     * @param isFromLeft   true 表示从左侧出现
     */
    public void add(int windowWidth, int menuY, boolean isFromLeft) {
        // Worked example with a 1080 px screen, windowWidth 100 and menuWidth 600: from the left,
        // x is 100; from the right, x is 1080 - 100 - 600 = 380. The maximum width is 980, so the
        // width stays 600.
        layoutParams.y = menuY;
        // Both arrows are hidden first, then the one facing away from the logo is shown if close
        // arrows are enabled.
        imgMenuRight.setVisibility(GONE);
        imgMenuLeft.setVisibility(GONE);
        if (isFromLeft) {
            layoutParams.x = windowWidth;
            if (isShowClose) {
                imgMenuRight.setVisibility(VISIBLE);
                imgMenuLeft.setVisibility(GONE);
            }
        } else {
            layoutParams.x = getScreenWidth() - windowWidth - menuWidth;
            if (isShowClose) {
                imgMenuLeft.setVisibility(VISIBLE);
                imgMenuRight.setVisibility(GONE);
            }
        }

        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // With menuWidth 0 the width is WRAP_CONTENT, a negative constant that passes the cap
        // below whenever the allowed maximum is positive.
        layoutParams.width = menuWidth == 0 ? WindowManager.LayoutParams.WRAP_CONTENT : menuWidth;
        int menuMaxWidth = getScreenWidth() - windowWidth;
        // Limits the menu to the screen width left over after windowWidth.
        layoutParams.width = layoutParams.width <= menuMaxWidth ? layoutParams.width : menuMaxWidth;
    }
}
