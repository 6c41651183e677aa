/*
 * Runs DownloadAsyncTask against a one-shot raw socket server. A response with no length and a
 * query in the URL saves the whole body in FileUtils.DOWNLOAD_DIR under the path's last name,
 * without the query. A chunked response cut short ends in onError on the main thread and leaves no
 * file. serve() writes hand-made HTTP bytes, and download() starts the task and pumps the
 * Robolectric main looper until a finish or error event appears. The listener records only events
 * that break the rules, so a list holding just one final event means progress stayed within 0 to
 * 100.
 */
package com.rallabex.sdk.base.thread;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.rallabex.sdk.base.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The download HotFixHelper and UpdateDialog use, with no length given and cut off partway. */
@RunWith(RobolectricTestRunner.class)
public class DownloadAsyncTaskTest {

    /** Answers one request with these bytes and closes the connection. */
    private static String serve(String head, byte[] body, String path) throws IOException {
        // Port 0 picks a free port and a backlog of 1 covers the single client; the socket is
        // bound before the URL is returned, so the client can connect even before the thread
        // reaches accept.
        final ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            // Closing both sockets after the write is what ends a body that has no length.
            try (ServerSocket s = socket; Socket c = s.accept()) {
                // One read takes in the request; its content is not checked.
                c.getInputStream().read(new byte[8192]);
                c.getOutputStream().write(head.getBytes(UTF_8));
                c.getOutputStream().write(body);
            } catch (IOException ignored) {
            }
        }).start();
        return "http://127.0.0.1:" + socket.getLocalPort() + path;
    }

    private static List<String> download(String url) throws InterruptedException {
        final List<String> events = new ArrayList<>();
        DownloadAsyncTask.getInstance(RuntimeEnvironment.getApplication()).setOnDownloadListener(
                new DownloadAsyncTask.DownloadListener() {
                    public void onStart() {
                    }

                    public void onError(String msg) {
                        // Records whether the error came on the main thread; an error from another
                        // thread shows as a different event and fails the comparison.
                        events.add(Looper.myLooper() == Looper.getMainLooper() ? "error" : "error off the main thread");
                    }

                    public void onDownload(int progress) {
                        // Only progress outside 0 to 100 is recorded, so a valid run adds nothing
                        // here.
                        if (progress < 0 || progress > 100) events.add("progress " + progress);
                    }

                    public void onFinish(String targetFile) {
                        // Only the file name is kept, e.g. patch.dex for .../fix/patch.dex?v=2.
                        events.add("finish " + (targetFile == null ? null : new File(targetFile).getName()));
                    }
                }).execute(url);
        // Up to 200 rounds of idling plus 20 ms, about four seconds, until a finish or error event
        // shows; callbacks queued on the main looper only run when it is idled.
        for (int i = 0; i < 200 && !events.toString().matches(".*(finish|error).*"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more wait and idle lets a late second event land, so a duplicate callback would show
        // in the list.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        return events;
    }

    @Test
    public void unknownLengthAndQueryThenCutOffPartway() throws Exception {
        byte[] body = new byte[3000];
        Arrays.fill(body, (byte) 'x');
        // Connection: close with no length, so the 3000 bytes of x end only when the server
        // closes.
        String url = serve("HTTP/1.1 200 OK\r\nConnection: close\r\n\r\n", body, "/fix/patch.dex?v=2");
        assertEquals("[finish patch.dex]", download(url).toString());
        assertArrayEquals(body, Files.readAllBytes(new File(FileUtils.DOWNLOAD_DIR, "patch.dex").toPath()));

        // The chunk header announces 0x1000, that is 4096 bytes, but only 3000 follow before the
        // close, so the read ends early.
        url = serve("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n1000\r\n", body, "/fix/cut.dex");
        assertEquals("[error]", download(url).toString());
        // The partial file is not left behind.
        assertFalse(new File(FileUtils.DOWNLOAD_DIR, "cut.dex").exists());
    }
}
