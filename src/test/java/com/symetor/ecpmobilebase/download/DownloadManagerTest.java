/*
 * Runs DownloadManager against a local HTTP server on a free loopback port. The server has three
 * paths: a 200 KiB file that honours open-ended Range requests, a path that stalls after 1000
 * bytes until the release latch opens, and a 404. Recorder turns the listener callbacks into an
 * ordered list of strings. The tests poll that list while idling the main looper, so callbacks
 * posted to the main thread get delivered, and then check event order, file contents and the
 * manager's task registry. tearDown opens the latch before stopping the server so a stalled
 * handler can finish.
 */
package com.symetor.ecpmobilebase.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.symetor.ecpmobilebase.download.util.MD5;
import com.symetor.ecpmobilecore.util.FileHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * 200 KiB, that is 204800 bytes. It is filled with the low byte of i*31, so bytes at any
     * offset differ from their neighbours and a resume at the wrong offset shows up in the array
     * comparison.
     */
    private final byte[] body = new byte[200 * 1024];
    private final CountDownLatch release = new CountDownLatch(1);
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) (i * 31);
        }
        // Port 0 picks a free port; base is built from the actual port once the server has
        // started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app.apk", exchange -> {
            int from = 0;
            String range = exchange.getRequestHeaders().getFirst("Range");
            if (range != null) {
                // "bytes=5000-" gives from = 5000, and the reply is then 206 with 204800 - 5000 =
                // 199800 bytes. Only the open-ended form is expected here.
                from = Integer.parseInt(range.replaceAll("bytes=(\\d+)-", "$1"));
            }
            // The declared length is exactly the number of bytes written, so the client sees a
            // complete response.
            exchange.sendResponseHeaders(range != null ? 206 : 200, body.length - from);
            OutputStream out = exchange.getResponseBody();
            out.write(body, from, body.length - from);
            out.close();
        });
        // Sends the first 1000 bytes, then holds the connection for up to 10 s on release, so a
        // download stays in progress long enough to be cancelled. If the client has gone away, the
        // write fails and the exchange is closed.
        server.createContext("/slow", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            try {
                out.write(body, 0, 1000);
                out.flush();
                release.await(10, TimeUnit.SECONDS);
                out.write(body, 1000, body.length - 1000);
                out.close();
            } catch (Exception e) {
                exchange.close();
            }
        });
        server.createContext("/missing", exchange -> {
            // A length of -1 means the 404 carries no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        // Counted down before the stop so that a /slow handler still waiting does not hold the
        // server for its full ten seconds.
        release.countDown();
        server.stop(0);
    }

    private static DownloadTask task(String url, String savePath) {
        DownloadTask t = new DownloadTask();
        // The id is the MD5 of the URL, which is how the tests find the task again with
        // findDownloadTaskById.
        t.setTaskId(MD5.getMD5(url));
        t.setName(savePath);
        t.setUrl(url);
        t.setDownloadSavePath(savePath);
        return t;
    }

    /** Records the callbacks in order; "updated:<done>" for progress. */
    private static class Recorder implements DownloadListener {
        final List<String> events = new ArrayList<>();

        public void onDownloadAdd(DownloadTask t) { events.add("add"); }
        public void onDownloadStart(DownloadTask t) { events.add("start"); }
        public void onDownloadUpdated(DownloadTask t, long done, long speed) { events.add("updated:" + done); }
        public void onDownloadPaused(DownloadTask t) { events.add("paused"); }
        public void onDownloadResumed(DownloadTask t) { events.add("resumed"); }
        public void onDownloadSuccessed(DownloadTask t) { events.add("success"); }
        public void onDownloadCanceled(DownloadTask t) { events.add("canceled"); }
        public void onDownloadFailed(DownloadTask t) { events.add("failed"); }
        public void onDownloadRetry(DownloadTask t) { events.add("retry"); }

        /**
         * Returns an empty string when there are no events, so await's comparisons work before the
         * first callback.
         */
        String last() {
            return events.isEmpty() ? "" : events.get(events.size() - 1);
        }

        /**
         * Polls for up to 20 s until the last event is success or failed, idling the main looper
         * between checks. On timeout it returns quietly and leaves the failure to the assertions.
         */
        void await() throws InterruptedException {
            long end = System.currentTimeMillis() + 20000;
            while (!last().equals("success") && !last().equals("failed") && System.currentTimeMillis() < end) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    // CMDfileDownload / CommUtil update: add, start, progress, success, file on disk
    @Test
    public void downloadsToSavePathAndReportsProgress() throws Exception {
        DownloadManager manager = new DownloadManager();
        String path = tmp.getRoot() + "/download/app.apk";
        DownloadTask task = task(base + "/app.apk", path);
        Recorder rec = new Recorder();
        manager.addDownloadTask(task, rec);
        rec.await();

        // Only the first two and the last two events are fixed; the number of progress updates in
        // between depends on chunking, but the final update must equal the full 204800 bytes.
        assertEquals(Arrays.asList("add", "start"), rec.events.subList(0, 2));
        assertEquals(Arrays.asList("updated:" + body.length, "success"),
                rec.events.subList(rec.events.size() - 2, rec.events.size()));
        assertEquals(body.length, task.getDownloadTotalSize());
        assertArrayEquals(body, FileHelper.readFile(path));
        // The registry returns the same instance under the URL's MD5, and the listener stays
        // attached to it after success.
        assertSame(task, manager.findDownloadTaskById(MD5.getMD5(base + "/app.apk")));
        assertSame(rec, manager.getDownloadListenerForTask(task));
    }

    // CMDfileDownload: a partly written file is continued from its length
    @Test
    public void resumeContinuesPartialFile() throws Exception {
        DownloadManager manager = new DownloadManager();
        String path = tmp.getRoot() + "/app.apk";
        // Writes the first 5000 bytes as a partial file. The full-array check then shows that the
        // remaining 199800 bytes were appended at offset 5000.
        FileHelper.bytes2File(tmp.getRoot().getPath(), "app.apk", Arrays.copyOf(body, 5000));
        Recorder rec = new Recorder();
        manager.resumeDownload(task(base + "/app.apk", path), rec);
        rec.await();

        // A resumed task reports "resumed" first instead of add and start.
        assertEquals("resumed", rec.events.get(0));
        assertTrue(rec.events.contains("updated:" + body.length));
        assertEquals("success", rec.last());
        assertArrayEquals(body, FileHelper.readFile(path));
    }

    // CMDfileDownload / CommUtil cancel a known task before adding it again
    @Test
    public void cancelStopsReportsAndForgetsTask() throws Exception {
        DownloadManager manager = new DownloadManager();
        DownloadTask task = task(base + "/slow", tmp.getRoot() + "/slow.bin");
        Recorder rec = new Recorder();
        manager.addDownloadTask(task, rec);
        // Waits for start so that the cancel hits a running download while the server is still
        // holding back the rest of the body.
        while (!rec.events.contains("start")) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        manager.cancelDownload(task, manager.getDownloadListenerForTask(task), false);
        // The server is released only after the cancel. The sleep and idle then give the posted
        // cancel callback time to be delivered.
        release.countDown();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("canceled", rec.last());
        // After the cancel the task is gone from the registry.
        assertNull(manager.findDownloadTaskById(task.getTaskId()));
    }

    @Test
    public void failedUrlReportsFailure() throws Exception {
        DownloadManager manager = new DownloadManager();
        Recorder rec = new Recorder();
        manager.addDownloadTask(task(base + "/missing", tmp.getRoot() + "/m.bin"), rec);
        rec.await();
        // Exact list: a 404 produces no progress or retry events.
        assertEquals(Arrays.asList("add", "start", "failed"), rec.events);
    }
}
