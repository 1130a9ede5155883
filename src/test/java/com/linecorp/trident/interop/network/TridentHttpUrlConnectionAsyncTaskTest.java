/*
 * Runs TridentHttpUrlConnectionAsyncTask against a local HttpServer and checks what it reports to
 * native through NativeCalls. run() opens a real HttpURLConnection, builds the task with a context
 * id and callback id 7, and starts it through its private executeOnExecutorPrivate. It waits for
 * the background work and drains the main looper before collecting this context's calls in order.
 * last() checks that the final call is nativeCall for callback 7. The tests cover a plain GET,
 * plain, chunked and gzipped POST bodies, stream mode, an error status and a refused connection.
 */
package com.linecorp.trident.interop.network;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.linecorp.LGBB3.LGBB3MainActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import nativestub.NativeCalls;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TridentHttpUrlConnectionAsyncTaskTest {
    private HttpServer server;
    private String base;
    /**
     * Written on the server thread and read on the test thread, hence volatile. It holds the
     * method, the Transfer-Encoding header (null when absent) and the body of the latest request.
     */
    private volatile String received;

    /** The game's start loads the native libraries; then a server that answers "echo <request body>" (gzipped under /gz, with 404 under /missing) and notes what it got. */
    @Before
    public void startServer() throws Exception {
        Robolectric.buildActivity(LGBB3MainActivity.class).setup();
        // Port 0 takes any free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
            received = ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Transfer-Encoding") + " " + body;
            byte[] out = ("echo " + body).getBytes(UTF_8);
            String path = ex.getRequestURI().getPath();
            if (path.equals("/gz")) {
                ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
                    gz.write(out);
                }
                out = zipped.toByteArray();
                ex.getResponseHeaders().add("Content-Encoding", "gzip");
            }
            // Two values under one name let the tests check that the header block keeps them as
            // separate lines.
            ex.getResponseHeaders().add("X-Two", "a");
            ex.getResponseHeaders().add("X-Two", "b");
            // The length is the final byte count, after gzip where used, so the body goes out with
            // a fixed Content-Length.
            ex.sendResponseHeaders(path.equals("/missing") ? 404 : 200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Plays the native side: builds the task over a connection and starts it; returns the calls for ctx. */
    private static List<Object[]> run(long ctx, String url, String method, String data, boolean chunked, boolean stream)
            throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        // A null data array means no request body. 7 is the callback id that last() expects back
        // as the third argument.
        TridentHttpUrlConnectionAsyncTask task = new TridentHttpUrlConnectionAsyncTask(
                ctx, connection, data == null ? null : data.getBytes(UTF_8), 7, chunked, stream);
        Method execute = TridentHttpUrlConnectionAsyncTask.class.getDeclaredMethod("executeOnExecutorPrivate");
        execute.setAccessible(true);
        execute.invoke(task);
        // The ten-second wait covers the background part; idling the main looper afterwards runs
        // anything the task queued there before the calls are collected.
        task.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        List<Object[]> mine = new ArrayList<>();
        // The record is read under the NativeCalls class lock, since calls may be added from other
        // threads while this loop runs.
        synchronized (NativeCalls.class) {
            for (Object[] call : NativeCalls.calls) {
                String name = (String) call[0];
                // Entries here keep the method name at index 0 and the context at index 1, unlike
                // NativeCalls.of, which drops the name. All later indexes are therefore one
                // higher.
                if (name.startsWith("TridentHttpUrlConnectionAsyncTask.") && call[1].equals(ctx)) mine.add(call);
            }
        }
        return mine;
    }

    private static Object[] last(List<Object[]> calls) {
        Object[] call = calls.get(calls.size() - 1);
        assertEquals("TridentHttpUrlConnectionAsyncTask.nativeCall", call[0]);
        assertEquals(7, call[2]);
        return call;
    }

    @Test
    public void getDeliversStatusHeaderBlockAndBody() throws Exception {
        Object[] call = last(run(101, base + "/", "GET", null, false, false));
        // A GET sends no body and no Transfer-Encoding, so received ends in a bare space.
        assertEquals("GET null ", received);
        assertEquals(200L, call[3]);
        String headers = (String) call[4];
        assertTrue(headers, headers.startsWith("HTTP/1.1 200 OK\r\n"));
        // The header block is one CRLF-joined string beginning with the status line; the name
        // reads X-two, and both values appear as separate lines.
        assertTrue(headers, headers.contains("\r\nX-two: a\r\nX-two: b\r\n"));
        // Index 5 holds the reason phrase and index 6 the body bytes.
        assertEquals("OK", call[5]);
        assertArrayEquals("echo ".getBytes(UTF_8), (byte[]) call[6]);
    }

    @Test
    public void postBodiesGoPlainOrChunkedAndGzipAnswersAreUnpacked() throws Exception {
        Object[] plain = last(run(102, base + "/", "POST", "hello", false, false));
        assertEquals("POST null hello", received);
        assertArrayEquals("echo hello".getBytes(UTF_8), (byte[]) plain[6]);
        // With chunked set, the request goes out with Transfer-Encoding chunked, which the server
        // records in received.
        Object[] chunked = last(run(103, base + "/", "POST", "hi", true, false));
        assertEquals("POST chunked hi", received);
        assertArrayEquals("echo hi".getBytes(UTF_8), (byte[]) chunked[6]);
        // The /gz answer is gzip-compressed on the wire, yet index 6 holds the unpacked text.
        Object[] zipped = last(run(104, base + "/gz", "POST", "z", false, false));
        assertArrayEquals("echo z".getBytes(UTF_8), (byte[]) zipped[6]);
    }

    @Test
    public void streamModeSendsHeadersThenChunksThenAnEmptyEnd() throws Exception {
        // Stream mode splits the report into one nativeResponseCall with status and headers, then
        // nativeStreamCall chunks, then a closing nativeCall.
        List<Object[]> calls = run(105, base + "/", "POST", "s", false, true);
        assertEquals("TridentHttpUrlConnectionAsyncTask.nativeResponseCall", calls.get(0)[0]);
        assertEquals(200L, calls.get(0)[3]);
        assertTrue(((String) calls.get(0)[4]).startsWith("HTTP/1.1 200 OK\r\n"));
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (Object[] call : calls.subList(1, calls.size() - 1)) {
            assertEquals("TridentHttpUrlConnectionAsyncTask.nativeStreamCall", call[0]);
            // Each chunk gives a buffer at index 3 and a count at index 4, and only the first
            // count bytes are copied, so a buffer longer than its data adds nothing.
            body.write((byte[]) call[3], 0, (Integer) call[4]);
        }
        assertEquals("echo s", body.toString("UTF-8"));
        Object[] end = last(calls);
        assertEquals(200L, end[3]);
        // The closing call keeps the status but has no body, since the bytes already came in the
        // chunks.
        assertNull(end[6]);
    }

    @Test
    public void errorStatusDeliversTheErrorBodyAndRefusedConnectionDeliversMinusOne() throws Exception {
        // A 404 is reported like any answer: the status and the server's body both arrive.
        Object[] missing = last(run(106, base + "/missing", "GET", null, false, false));
        assertEquals(404L, missing[3]);
        assertArrayEquals("echo ".getBytes(UTF_8), (byte[]) missing[6]);

        int closedPort;
        // Binding to port 0 and closing the socket at once leaves a port with nothing listening,
        // so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        List<Object[]> refused = run(107, "http://127.0.0.1:" + closedPort + "/", "GET", null, false, false);
        // A refused connection gives exactly one call: status -1 with null headers, reason and
        // body.
        assertEquals(1, refused.size());
        Object[] call = last(refused);
        assertEquals(-1L, call[3]);
        assertNull(call[4]);
        assertNull(call[5]);
        assertNull(call[6]);
    }
}
