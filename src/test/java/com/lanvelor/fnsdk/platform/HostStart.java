package com.lanvelor.fnsdk.platform;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvelor.fnsdk.core.SsjjFNAdapter;
import com.lanvelor.fnsdk.core.entity.SsjjFNUser;
import com.lanvelor.fnsdk.core.listener.SsjjFNInitListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNUserListener;
import com.rallabex.sdk.TestSupport;
import com.rallabex.stub.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (not a test): a game activity does the FN host's part - it creates the adapter, calls
 * init, then login once init succeeds - and prints what the adapter hands back and the login
 * screen it shows. Run it with: mvn -q -B test -Dtest=HostStart
 */
@RunWith(RobolectricTestRunner.class)
public class HostStart {

    /** The game's activity with the FN host in it; the host makes the adapter from its own package. */
    public static class GameActivity extends Activity {
        final SsjjFNAdapter adapter = new FNAdapterHuanDong();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            adapter.init(this, new SsjjFNInitListener() {
                @Override
                public void onSucceed() {
                    System.out.println("init onSucceed");
                    adapter.setUserListener(new SsjjFNUserListener() {
                        @Override
                        public void onLoginSucceed(SsjjFNUser user) {
                            System.out.println("onLoginSucceed uid=" + user.uid + " ext=" + user.ext);
                        }

                        @Override
                        public void onLoginFailed(String msg) {
                            System.out.println("onLoginFailed " + msg);
                        }

                        @Override
                        public void onLogout() {
                            System.out.println("onLogout");
                        }
                    });
                    adapter.login(GameActivity.this);
                }

                @Override
                public void onFailed(String msg) {
                    System.out.println("init onFailed " + msg);
                }
            });
        }
    }

    @Test
    public void start() throws Exception {
        BackendServer.start();
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application " + app.getClass().getName());
        device(app);
        Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Init's request to the backend stand-in, then the login it leads to.
        TestSupport.settle();
        Intent shown = shadowOf(game).getNextStartedActivity();
        if (shown == null) {
            System.out.println("no screen shown");
        } else {
            Activity login = Robolectric.buildActivity(Class.forName(shown.getComponent().getClassName())
                    .asSubclass(Activity.class), shown).setup().get();
            System.out.println("login screen " + login.getClass().getName() + ":");
            print(login.getWindow().getDecorView());
        }
        BackendServer.stop();
    }

    /** The device: the player has allowed what init asks for. */
    static void device(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  [" + ((TextView) view).getText() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
