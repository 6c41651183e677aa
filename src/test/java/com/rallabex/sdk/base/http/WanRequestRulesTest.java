/*
 * Drives WanRequest.post and get under Robolectric against a local HttpServer whose reply body is
 * the decoded path of the request, so each test picks the server's answer by how it builds the
 * URL. The tests cover the per-URL four-second throttle and how the errno field chooses success or
 * error and what data reaches the callback. They also cover the delayed logout after errno 2, and
 * WanRequestHelper.realNameConfirm refusing an empty name or ID number with a toast before
 * anything is sent. The server is started once and shared through a static field.
 */
package com.rallabex.sdk.base.http;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.rallabex.sdk.TestSupport;
import com.rallabex.sdk.base.callback.HttpCallback;
import com.rallabex.sdk.base.impl.LoginImpl;
import com.rallabex.sdk.base.utils.SpUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** WanRequest's throttle and answer contract; WanRequestHelper's real-name checks. */
@RunWith(RobolectricTestRunner.class)
public class WanRequestRulesTest {

    /**
     * Bound to port 0 so a free port is chosen; url() reads it back from getAddress().
     */
    private static HttpServer server; // answers the body given as the path, e.g. /{"errno":2}

    /**
     * Each callback answer as "ok <data>" or "error <message>", in arrival order.
     */
    private final List<String> calls = new ArrayList<>();
    private final HttpCallback callback = new HttpCallback() {
        public void onHttpSuccess(String result) {
            calls.add("ok " + result);
        }

        public void onHttpError(String err) {
            calls.add("error " + err);
        }
    };
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Only the first setUp starts the server; every setUp builds a fresh activity.
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", ex -> {
                // The path minus its leading slash becomes the body, e.g. /{"errno":2} answers
                // {"errno":2}; getPath gives the decoded form of what url() encoded.
                byte[] body = ex.getRequestURI().getPath().substring(1).getBytes(UTF_8);
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
                ex.close();
            });
            server.start();
        }
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private String url(String answer) {
        // URLEncoder turns a space into +, which getPath leaves as +, so the answers given here
        // contain no spaces.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + URLEncoder.encode(answer, UTF_8);
    }

    private void post(String url) {
        // POST with null params and false as the fourth argument, then settle so the answer has
        // arrived before the next step.
        WanRequest.getInstance().post(activity, url, null, false, callback);
        TestSupport.settle();
    }

    @Test
    public void throttlesTheSameUrlForFourWholeSeconds() {
        String url = url("{\"errno\":1,\"data\":{\"n\":1}}");
        post(url);
        post(url); // refused without any callback
        // A GET of the same URL is refused as well, but unlike the repeated post it reports the
        // error 请勿频繁请求 to the callback.
        WanRequest.getInstance().get(activity, url, callback);
        TestSupport.settle();
        post(url("{\"errno\":1,\"data\":{\"n\":2}}")); // another URL is not held back
        // The last request time is kept in SpUtil under the URL itself, in milliseconds; backdated
        // by 3500 ms it is still inside four seconds, so this post is dropped with no callback.
        SpUtil.put(url, System.currentTimeMillis() - 3500);
        post(url);
        // Backdated by 4100 ms the window has passed and the request goes out, giving the final ok
        // {"n":1}.
        SpUtil.put(url, System.currentTimeMillis() - 4100);
        post(url);
        assertEquals("[ok {\"n\":1}, error 请勿频繁请求, ok {\"n\":2}, ok {\"n\":1}]", calls.toString());
    }

    @Test
    public void answersByErrno() {
        // errno 1 is success and passes data on as text, with an empty array given as {}; errno 0
        // is an error carrying msg; errno 2 reports token invaild.
        post(url("{\"errno\":1,\"data\":[]}"));
        post(url("{\"errno\":1,\"data\":[\"x\"]}"));
        post(url("{\"errno\":0,\"msg\":\"no\"}"));
        // A token is set first so the logout that errno 2 causes can be seen.
        LoginImpl.getInstance().setUserToken("remembered");
        post(url("{\"errno\":2}"));
        assertEquals("[ok {}, ok [\"x\"], error no, error token invaild]", calls.toString());
        // Right after errno 2 the token is still kept, because the logout waits on the main
        // looper.
        assertEquals("remembered", LoginImpl.getInstance().getUserToken());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // then the login is dropped
        assertEquals("", LoginImpl.getInstance().getUserToken());
        assertEquals("登录失效，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void realNameConfirmChecksTheNameAndTheIdNumber() {
        TestSupport.server();
        // The ID number here has 18 digits and passes the check, so only the empty name fails.
        WanRequestHelper.realNameConfirm(activity, "login", "", "110101199001011234", callback);
        assertEquals("请输入正确的姓名！", ShadowToast.getTextOfLatestToast());
        WanRequestHelper.realNameConfirm(activity, "login", "张三", "", callback);
        assertEquals("请输入正确的身份证号码！", ShadowToast.getTextOfLatestToast());
        // Settling after both calls leaves the list empty, so neither refused call reached the
        // server or the callback.
        TestSupport.settle();
        assertEquals("[]", calls.toString()); // nothing was sent
    }
}
