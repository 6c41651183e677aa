/*
 * Shows each YSDKDialogUtils dialog on a Robolectric activity, clicks its views by resource name,
 * and checks through one DialogClickCallBack which TAG constants the clicks report, in order. The
 * YYB chooser lays its content out vertically in portrait and horizontally once the +land
 * qualifier is set. The change-login dialog is a TipsDialog with only an OK button, labelled 切换账号,
 * and the exit dialog offers cancel and OK.
 */
package com.rallabex.sdk.ui.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallabex.sdk.base.utils.ResourceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The YYB login chooser, the change-login dialog and the exit confirm report their clicks. */
@RunWith(RobolectricTestRunner.class)
public class YSDKDialogUtilsTest {

    /**
     * Looks views up by name through ResourceUtil, so the names must match the SDK's layout ids.
     */
    private static View view(Dialog dialog, String name) {
        return dialog.findViewById(ResourceUtil.getResId(name));
    }

    @Test
    public void clicksReported() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Integer> clicks = new ArrayList<>();
        YSDKDialogUtils.DialogClickCallBack callBack = new YSDKDialogUtils.DialogClickCallBack() {
            @Override
            public void onClick(int onClickType) {
                clicks.add(onClickType);
            }
        };

        Dialog portrait = YSDKDialogUtils.showYYBLogin(activity, callBack);
        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) view(portrait, "wan_ly_yyb_login_content")).getOrientation());
        portrait.dismiss();
        // Landscape holds for every later dialog in this test; the portrait dialog is dismissed
        // before the switch.
        RuntimeEnvironment.setQualifiers("+land");
        Dialog chooser = YSDKDialogUtils.showYYBLogin(activity, callBack);
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) view(chooser, "wan_ly_yyb_login_content")).getOrientation());
        view(chooser, "wan_login_qq").performClick();
        view(chooser, "wan_login_wx").performClick();
        // A full back press, down then up, so the dialog gets the whole key gesture.
        chooser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        chooser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

        TipsDialog change = YSDKDialogUtils.showChangeLoginDialog(activity, callBack);
        // The cancel view is hidden, so OK is the only choice left.
        assertEquals(View.GONE, view(change, "wan_tv_tips_cancel").getVisibility());
        assertEquals("切换账号", ((TextView) view(change, "wan_tv_tips_ok")).getText().toString());
        view(change, "wan_tv_tips_ok").performClick();

        YSDKDialogUtils.showExitDialog(activity, callBack);
        // showExitDialog's return value is not kept, so the newest shown dialog is taken from
        // ShadowDialog.
        view(ShadowDialog.getLatestDialog(), "wan_tv_tips_cancel").performClick();
        YSDKDialogUtils.showExitDialog(activity, callBack);
        view(ShadowDialog.getLatestDialog(), "wan_tv_tips_ok").performClick();

        // Six actions give five reports: QQ and WX, one TAG_CANCEL between the back press and the
        // exit dialog's cancel click, and then TAG_OK from the change-login and exit OK clicks.
        assertEquals(Arrays.asList(YSDKDialogUtils.TAG_QQ, YSDKDialogUtils.TAG_WX, YSDKDialogUtils.TAG_CANCEL,
                YSDKDialogUtils.TAG_OK, YSDKDialogUtils.TAG_OK), clicks);
    }
}
