/*
 * Exit prompt with four actions: leave the game, keep playing, open the gift page, or open the
 * recommended game page. The exit button reports to ExitCallback, removes the logo float view and
 * closes the dialog; keep playing only closes it. The two page rows need a logged-in user and open
 * WanWebActivity with a URL taken from the init parameters. The constructor, reached through
 * getInstance, shows the dialog itself.
 */
package com.rallabex.sdk.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallabex.sdk.base.callback.ExitCallback;
import com.rallabex.sdk.base.floatview.FloatManager;
import com.rallabex.sdk.base.impl.InitImpl;
import com.rallabex.sdk.base.impl.LoginImpl;
import com.rallabex.sdk.base.utils.ResourceUtil;
import com.rallabex.sdk.base.utils.ShowCompanyInfoUtils;
import com.rallabex.sdk.base.utils.ToastUtil;
import com.rallabex.sdk.ui.activity.WanWebActivity;

public class ExitDialog extends BaseDialog implements View.OnClickListener {
    private TextView tvExit, tvKeepGame;
    private RelativeLayout rlGift, rlGame;
    private ExitCallback dialogClickCallBack;

    public static ExitDialog getInstance(Activity context, ExitCallback dialogClickCallBack){
        return new ExitDialog(context, dialogClickCallBack);
    }

    private ExitDialog(Activity context, ExitCallback dialogClickCallBack) {
        super(context);
        setTitle(null);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setContentView(ResourceUtil.getLayoutId("wan_diglog_exit"));

        this.dialogClickCallBack = dialogClickCallBack;

        TextView tvTitle = getViewByName("wan_tv_title");
        ImageView imgLogo = getViewByName("wan_img_logo");
        rlGift = getViewByName("rl_receive_gift");
        rlGame = getViewByName("rl_recommend_game");

        tvTitle.setText("退出游戏");

        // When company info is shown the logo replaces the title text; otherwise the title "退出游戏"
        // is shown and the logo hidden.
        if (ShowCompanyInfoUtils.isShowCompanyMsg()){
            imgLogo.setVisibility(View.VISIBLE);
            tvTitle.setVisibility(View.GONE);
        } else{
            imgLogo.setVisibility(View.GONE);
            tvTitle.setVisibility(View.VISIBLE);
        }

        tvExit = getViewByName("wan_tv_common_btn_left");
        tvKeepGame = getViewByName("wan_tv_theme_big_btn");
        tvExit.setOnClickListener(this);
        tvKeepGame.setOnClickListener(this);
        rlGift.setOnClickListener(this);
        rlGame.setOnClickListener(this);

        // Showing is skipped for a null or finishing activity, so the returned dialog may not be
        // on screen.
        if (context != null && !context.isFinishing()){
            show();
        }

    }

    @Override
    public void onClick(View view) {
        if (view == tvExit){
            // The callback runs first, then the float view is removed and the dialog dismissed; a
            // null callback only skips the report.
            if (dialogClickCallBack != null){
                dialogClickCallBack.onSuccess();
            }
            removeLogoFloatView();
            dismiss();
        }else if (view == tvKeepGame){
            dismiss();
        }else if (view == rlGift){
            getGift();
        }else if (view == rlGame){
            getGame();
        }

    }

    /**
     * 礼包
     */
    private void getGift() {
        // Without login only a toast is shown and the dialog stays open; with login the gift URL
        // is passed under WanWebActivity.TAG_URL and the dialog closes after the activity is
        // started.
        if (LoginImpl.getInstance().isLogin()) {
            Intent gift = new Intent(context, WanWebActivity.class);
            gift.putExtra(WanWebActivity.TAG_URL,
                    InitImpl.getInstance().getInitParam().getH5_gift_url());
            context.startActivity(gift);
            dismiss();
        } else
            ToastUtil.showShort("请先登录");
    }

    /**
     * 游戏
     */
    private void getGame() {
        // Same flow as getGift, with the game URL.
        if (LoginImpl.getInstance().isLogin()) {
            Intent game = new Intent(context, WanWebActivity.class);
            game.putExtra(WanWebActivity.TAG_URL,
                    InitImpl.getInstance().getInitParam().getH5_game_url());
            context.startActivity(game);
            dismiss();
        } else
            ToastUtil.showShort("请先登录");
    }

    private void removeLogoFloatView() {
        FloatManager.removeLogoFloatView();
    }

}
