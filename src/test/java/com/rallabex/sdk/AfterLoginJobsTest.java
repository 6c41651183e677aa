package com.rallabex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.rallabex.sdk.base.bean.User;
import com.rallabex.sdk.base.callback.InitCallback;
import com.rallabex.sdk.base.callback.UserCallback;
import com.rallabex.sdk.base.config.MetaManager;
import com.rallabex.sdk.base.utils.DesTool;
import com.rallabex.sdk.base.utils.ResourceUtil;
import com.rallabex.sdk.ui.activity.WanLoginActivity;
import com.rallabex.sdk.ui.dialog.PhoneBindingDialog;
import com.rallabex.sdk.ui.dialog.RealNameRegistrationDialog;
import com.rallabex.sdk.ui.dialog.TipsDialog;
import com.rallabex.stub.BackendServer;
import com.rallabex.xdsy.XdGame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/** J11-J19: what follows a login, each job from its public start. */
@RunWith(RobolectricTestRunner.class)
public class AfterLoginJobsTest {

    private FragmentActivity host;
    private final List<String> calls = new ArrayList<>();
    private User user;

    @Before
    public void setUp() {
        TestSupport.server();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        XdGame.getInstance().setUserCallback(new UserCallback() {
            @Override
            public void onLoginSuccess(User u) {
                user = u;
                calls.add("login");
            }

            @Override
            public void onLoginError(String msg) {
                calls.add("error " + msg);
            }

            @Override
            public void onLogout() {
                calls.add("logout");
            }
        });
    }

    @After
    public void tearDown() {
        XdGame.getInstance().logout(host);
        XdGame.getInstance().onDestroy(host);
    }

    @Test
    public void j11PayingUserBindsPhoneNamesHimselfAndEnters() {
        BackendServer.addAccount("payer1", "abc123", "", true);
        BackendServer.settings.antiAddiction = true;
        BackendServer.settings.identifyAsk = 2;
        login("payer1", "abc123");

        Dialog bind = ShadowDialog.getLatestDialog();
        assertTrue(bind instanceof PhoneBindingDialog);
        text(bind, "wan_view_account_input", "13800000001");
        tap(bind, "wan_tv_get_verification_code");
        text(bind, "wan_view_verification_code_input", BackendServer.lastCode("13800000001"));
        tap(bind, "wan_tv_theme_big_btn");
        assertFalse(bind.isShowing());

        Dialog realName = ShadowDialog.getLatestDialog();
        assertTrue(realName instanceof RealNameRegistrationDialog);
        text(realName, "wan_view_name_input", "张三");
        text(realName, "wan_view_id_input", "110101199001011234");
        assertTrue(calls.isEmpty());
        tap(realName, "wan_tv_real_name_register_confirm");

        assertEquals("[login]", calls.toString());
        assertEquals(DesTool.Md5(user.getUid() + user.getTstamp() + MetaManager.instance().getChannelKey()), user.getSign());
    }

    @Test
    public void j12MinorIsReportedAndForcedOfflineInTheForbiddenHours() {
        BackendServer.addAccount("minor1", "abc123", "13800000002", false);
        BackendServer.settings.antiAddiction = true;
        BackendServer.settings.identifyAsk = 3;
        BackendServer.settings.clock = at(12);
        login("minor1", "abc123");
        realName(idNumber(LocalDate.now().minusYears(10)));
        assertEquals("[login]", calls.toString());

        BackendServer.settings.clock = at(23);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        TestSupport.settle();
        Dialog tips = ShadowDialog.getLatestDialog();
        assertTrue(tips instanceof TipsDialog && tips.isShowing());
        tap(tips, "wan_tv_tips_ok"); // 切换账号
        assertEquals("[login, logout]", calls.toString());
    }

    // ---- helpers ----

    static long at(int hour) {
        return LocalDate.now().atTime(hour, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    static String idNumber(LocalDate birth) {
        return "110101" + birth.format(DateTimeFormatter.BASIC_ISO_DATE) + "1234";
    }

    /** Fills in and confirms the real-name dialog now shown. */
    private void realName(String id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RealNameRegistrationDialog);
        text(dialog, "wan_view_name_input", "张三");
        text(dialog, "wan_view_id_input", id);
        tap(dialog, "wan_tv_real_name_register_confirm");
    }

    /** XdGame.init and XdGame.login, then the account view's own fields and button. */
    private void login(String name, String password) {
        XdGame.getInstance().init(host, new InitCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(String msg) {
                throw new AssertionError(msg);
            }
        });
        TestSupport.settle();
        XdGame.getInstance().login(host);
        WanLoginActivity login = Robolectric.buildActivity(WanLoginActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        tap(shown(login), "wan_tv_common_btn_right");
        View view = shown(login);
        ((EditText) view.findViewById(id("wan_view_account_input")).findViewById(id("wan_edit_common"))).setText(name);
        ((EditText) view.findViewById(id("wan_view_password_input")).findViewById(id("wan_edit_common"))).setText(password);
        tap(view, "wan_tv_theme_big_btn");
    }

    private static View shown(FragmentActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                return f.getView();
            }
        }
        throw new AssertionError("no view shown");
    }

    private static int id(String name) {
        return ResourceUtil.getResId(name);
    }

    private static void tap(View view, String name) {
        view.findViewById(id(name)).performClick();
        TestSupport.settle();
    }

    private static void tap(Dialog dialog, String name) {
        tap(dialog.getWindow().getDecorView(), name);
    }

    private static void text(Dialog dialog, String input, String value) {
        ((EditText) dialog.findViewById(id(input)).findViewById(id("wan_edit_common"))).setText(value);
    }
}
