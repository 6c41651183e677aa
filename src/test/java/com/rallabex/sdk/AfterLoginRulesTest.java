package com.rallabex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.rallabex.sdk.base.bean.FloatInfo;
import com.rallabex.sdk.base.bean.LoginParam;
import com.rallabex.sdk.base.bean.User;
import com.rallabex.sdk.base.callback.AntiCallback;
import com.rallabex.sdk.base.callback.HttpCallback;
import com.rallabex.sdk.base.callback.InitCallback;
import com.rallabex.sdk.base.callback.LoginCertificateCallback;
import com.rallabex.sdk.base.callback.UserCallback;
import com.rallabex.sdk.base.floatview.FloatMenu;
import com.rallabex.sdk.base.http.WanRequestHelper;
import com.rallabex.sdk.base.impl.AntiAddictionImpl;
import com.rallabex.sdk.base.impl.LoginCertificationImpl;
import com.rallabex.sdk.base.impl.LoginImpl;
import com.rallabex.sdk.base.utils.JsonUtils;
import com.rallabex.sdk.base.utils.ResourceUtil;
import com.rallabex.sdk.base.utils.SpUtil;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** The rules after login: anti-addiction decisions, certification branches, the trial timer, the float menu. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.rallabex.sdk.base.http") // WanRequest's throttle on Robolectric's clock
public class AfterLoginRulesTest {

    private static final String FORBIDDEN = "根据国家规定，22:00-8:00未成年人无法进入游戏";
    private FragmentActivity host;
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        TestSupport.server();
        TestSupport.later(4); // Robolectric's clock starts near 0, inside the throttle of a first request
        BackendServer.settings.antiAddiction = true;
        BackendServer.settings.clock = AfterLoginJobsTest.at(12);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        XdGame.getInstance().setUserCallback(new UserCallback() {
            @Override
            public void onLoginSuccess(User user) {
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
    public void antiAddictionDecisions() {
        init();
        BackendServer.addAccount("anti1", "abc123", "13900000001", false);
        LoginImpl.getInstance().setUserInfoToken(JsonUtils.getStringValue(serverLogin("anti1"), "token"));
        assertEquals("[true, true, 您是未成年人，每次游戏时间不超过90分钟]", decide()); // not named counts as a minor
        assertTrue(AntiAddictionImpl.getInstance().isNeedOpenAnti());
        BackendServer.settings.clock = AfterLoginJobsTest.at(23);
        assertEquals("[false, false, " + FORBIDDEN + "]", decide());

        WanRequestHelper.realNameConfirm(host, "login", "", "110101199001011234", null);
        assertEquals("请输入正确的姓名！", ShadowToast.getTextOfLatestToast());
        WanRequestHelper.realNameConfirm(host, "login", "张三", "", null);
        assertEquals("请输入正确的身份证号码！", ShadowToast.getTextOfLatestToast());
        WanRequestHelper.realNameConfirm(host, "login", "张三", "110101199001011234", null);
        TestSupport.settle();
        assertEquals("[true, false, ]", decide()); // adult, even in the forbidden hours
        assertFalse(AntiAddictionImpl.getInstance().isNeedOpenAnti());

        LoginImpl.getInstance().setUserInfoToken("expired");
        assertEquals("[error token invaild]", decide());
    }

    @Test
    public void loginCertificationBranches() {
        init();
        String plain = "{\"identify_status\":0,\"visitor_account\":\"0\",\"phone\":\"13900000002\",\"is_pay_user\":0,";
        assertEquals("[enter]", certify(plain + "\"identify_ask\":1}").toString());
        assertEquals("[enter]", certify(plain.replace("\"0\"", "\"1\"") + "\"identify_ask\":3}").toString()); // visitor

        List<String> steps = certify(plain + "\"identify_ask\":1,\"identify_ask_first\":\"3\"}");
        assertEquals("[]", steps.toString()); // identify_ask_first wins: a dialog that cannot be put off
        assertEquals(View.GONE, latest(RealNameRegistrationDialog.class).findViewById(id("wan_tv_real_name_register_cancel")).getVisibility());
        latest(RealNameRegistrationDialog.class).dismiss();
        steps = certify(plain + "\"identify_ask\":2}");
        tap(latest(RealNameRegistrationDialog.class), "wan_tv_real_name_register_cancel"); // 稍后填写
        assertEquals("[enter]", steps.toString());

        steps = certify(plain.replace("13900000002", "").replace("\"is_pay_user\":0", "\"is_pay_user\":1") + "\"identify_ask\":1}");
        assertEquals("[]", steps.toString());
        tap(latest(PhoneBindingDialog.class), "wan_tv_common_btn_left"); // 以后再说
        assertEquals("[enter]", steps.toString());

        BackendServer.addAccount("kid1", "abc123", "13900000003", false);
        LoginImpl.getInstance().setUserInfoToken(JsonUtils.getStringValue(serverLogin("kid1"), "token"));
        WanRequestHelper.realNameConfirm(host, "login", "李四", AfterLoginJobsTest.idNumber(LocalDate.now().minusYears(12)), null);
        TestSupport.settle();
        BackendServer.settings.clock = AfterLoginJobsTest.at(23);
        steps = certify(plain.replace("\"identify_status\":0", "\"identify_status\":1") + "\"identify_ask\":1}");
        tap(latest(TipsDialog.class), "wan_tv_tips_ok");
        assertEquals("[fail " + FORBIDDEN + "]", steps.toString());
    }

    @Test
    public void trialOfSixtyMinutesInAllForUsersNotRealNamed() {
        BackendServer.settings.identifyAsk = 2;
        BackendServer.addAccount("trial1", "abc123", "13900000004", false);
        login("trial1");
        tap(latest(RealNameRegistrationDialog.class), "wan_tv_real_name_register_cancel");
        idle(Duration.ofMinutes(30));
        XdGame.getInstance().logout(host);
        login("trial1");
        Dialog asked = latest(RealNameRegistrationDialog.class);
        tap(asked, "wan_tv_real_name_register_cancel");
        assertEquals("[login, logout, login]", calls.toString());
        idle(Duration.ofMinutes(29));
        assertTrue(ShadowDialog.getLatestDialog() == asked);
        idle(Duration.ofMinutes(1)); // 60 minutes over both sessions
        Dialog over = latest(RealNameRegistrationDialog.class);
        assertTrue(over != asked && over.isShowing());

        EditText name = over.findViewById(id("wan_view_name_input")).findViewById(id("wan_edit_common"));
        name.setText("张三");
        EditText idCard = over.findViewById(id("wan_view_id_input")).findViewById(id("wan_edit_common"));
        idCard.setText("110101199001011234");
        tap(over, "wan_tv_real_name_register_confirm");
        assertFalse(over.isShowing());
        XdGame.getInstance().onStart(host); // named now: no trial
        Dialog last = ShadowDialog.getLatestDialog();
        idle(Duration.ofMinutes(61));
        assertTrue(ShadowDialog.getLatestDialog() == last);
    }

    @Test
    public void floatMenuWithAndWithoutRealName() {
        String info = "{\"h5_center_url\":\"c\",\"h5_gift_url\":\"g\",\"h5_game_url\":\"n\",\"h5_service_url\":\"s\","
                + "\"h5_mymess_url\":\"m\",\"h5_realname_url\":\"r\",\"last_gift_time\":\"100\",\"last_msg_time\":\"0\"}";
        assertFalse((boolean) SpUtil.get("wan_float_msg", false));
        FloatInfo floatInfo = new FloatInfo(info);
        assertEquals("[个人 c, 实名 r, 礼包 g, 新游 n, 客服 s, 消息 m]", menu(floatInfo));
        assertTrue((boolean) SpUtil.get("wan_float_msg", false)); // the gift time is new
        assertTrue(SpUtil.hasFloatMenuMsg("menu_gift", "100"));
        SpUtil.setFloatMenuClick("menu_gift", true);
        assertFalse(SpUtil.hasFloatMenuMsg("menu_gift", "100"));
        assertTrue(SpUtil.hasFloatMenuMsg("menu_gift", "101"));
        assertFalse(SpUtil.hasFloatMenuMsg("menu_message", "0"));

        LoginImpl.getInstance().setRealName(true);
        assertEquals("[个人 c, 礼包 g, 新游 n, 客服 s, 消息 m]", menu(floatInfo));
        assertEquals("[个人 c, 礼包 g, 新游 n, 客服 s, 消息 m]", menu(new FloatInfo(info)));
    }

    // ---- helpers ----

    private void init() {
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
    }

    /** The server's login answer, asked the way the account view asks it. */
    private String serverLogin(String name) {
        final String[] data = new String[1];
        WanRequestHelper.loginByAccount(host, name, "abc123", new HttpCallback() {
            @Override
            public void onHttpSuccess(String result) {
                data[0] = result;
            }

            @Override
            public void onHttpError(String err) {
                throw new AssertionError(err);
            }
        });
        TestSupport.settle();
        return data[0];
    }

    /** XdGame.init and XdGame.login, then what the account view does with the server's answer. */
    private void login(String name) {
        init();
        XdGame.getInstance().login(host);
        LoginImpl.getInstance().wanLoginSuccess(serverLogin(name));
        TestSupport.settle();
    }

    private String decide() {
        TestSupport.later(4);
        final List<Object> out = new ArrayList<>();
        AntiAddictionImpl.getInstance().getUserAnitInfo(host, new AntiCallback() {
            @Override
            public void onSuccess(boolean allowGame, boolean needTimer, String tips) {
                out.add(allowGame);
                out.add(needTimer);
                out.add(tips);
            }

            @Override
            public void onError(String errorMsg) {
                out.add("error " + errorMsg);
            }
        });
        TestSupport.settle();
        return out.toString();
    }

    private List<String> certify(String loginJson) {
        TestSupport.later(4);
        final List<String> steps = new ArrayList<>();
        LoginCertificationImpl.getInstance().loginCertificate(host, JsonUtils.jsonToClass(loginJson, LoginParam.class),
                new LoginCertificateCallback() {
                    @Override
                    public void enterGameSucc() {
                        steps.add("enter");
                    }

                    @Override
                    public void enterGameFail(String msg) {
                        steps.add("fail " + msg);
                    }
                });
        TestSupport.settle();
        return steps;
    }

    private static String menu(FloatInfo floatInfo) {
        List<String> items = new ArrayList<>();
        for (FloatMenu m : floatInfo.getMenuList()) {
            items.add(m.getTitle() + " " + m.getUrl());
        }
        return items.toString();
    }

    private static Dialog latest(Class<? extends Dialog> type) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(dialog), type.isInstance(dialog) && dialog.isShowing());
        return dialog;
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        TestSupport.settle();
    }

    private static int id(String name) {
        return ResourceUtil.getResId(name);
    }

    private static void tap(Dialog dialog, String name) {
        dialog.findViewById(id(name)).performClick();
        TestSupport.settle();
    }
}
