package com.melmerel.android.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.utils.UrlSafeBase64;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorralix.runtime.RT;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Uploads to a form-upload server on 127.0.0.1 that stores nothing but answers the key, and
 * refuses a token whose scope is not bucket:key.
 */
@RunWith(RobolectricTestRunner.class)
public class QiniuMgrTest {

    HttpServer server;
    boolean refuse;

    @Before
    public void setUp() throws Exception {
        RT.init(RuntimeEnvironment.getApplication());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(readAll(exchange.getRequestBody()), "ISO-8859-1");
            String key = field(body, "key");
            String policy = new String(UrlSafeBase64.decode(field(body, "token").split(":")[2]), "UTF-8");
            boolean ok;
            try {
                ok = !refuse && new JSONObject(policy).optString("scope").equals("motion-primary:" + key);
            } catch (Exception e) {
                ok = false;
            }
            byte[] answer = (ok ? "{\"key\":\"" + key + "\",\"hash\":\"h\"}" : "{\"error\":\"bad token\"}").getBytes("UTF-8");
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(ok ? 200 : 401, answer.length);
            OutputStream os = exchange.getResponseBody();
            os.write(answer);
            os.close();
        });
        server.start();
        QiniuMgr.uploadHost = "127.0.0.1:" + server.getAddress().getPort();
        QiniuMgr.resourceBase = "http://127.0.0.1:" + server.getAddress().getPort() + "/qiniu/";
    }

    @After
    public void tearDown() {
        server.stop(0);
        QiniuMgr.uploadHost = null;
        QiniuMgr.resourceBase = null;
    }

    @Test
    public void uploadReportsProgressAndTheFileUrl() throws Exception {
        Result r = upload(makeFile());
        assertTrue(r.url, r.url.matches("http://127\\.0\\.0\\.1:\\d+/qiniu/motion-primary/[\\w-]+\\.jpg"));
        assertTrue(r.info.isOK());
        assertFalse(r.progress.isEmpty());
        assertEquals(1.0, r.progress.get(r.progress.size() - 1), 0.001);
    }

    @Test
    public void refusedUploadGivesEmptyUrl() throws Exception {
        refuse = true;
        Result r = upload(makeFile());
        assertEquals("", r.url);
        assertEquals(401, r.info.statusCode);
    }

    static class Result {
        String url;
        ResponseInfo info;
        List<Double> progress = new ArrayList<>();
    }

    Result upload(File file) throws Exception {
        final Result r = new Result();
        QiniuMgr.upload(file.getPath(), QiniuMgr.Account_Motion.FEED, new QiniuMgr.QiniuUploadListener(file.getPath(), true) {
            @Override
            public void onProgress(double ratio) {
                r.progress.add(ratio);
            }

            @Override
            public void onComplete(String url, ResponseInfo info) {
                r.url = url;
                r.info = info;
            }
        });
        long end = System.currentTimeMillis() + 20000;
        while (r.url == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return r;
    }

    File makeFile() throws Exception {
        File f = File.createTempFile("img", ".jpg");
        FileOutputStream os = new FileOutputStream(f);
        os.write(new byte[20000]);
        os.close();
        return f;
    }

    static String field(String body, String name) {
        Matcher m = Pattern.compile("name=\"" + name + "\"\r\n(?:[^\r\n]+\r\n)*\r\n([^\r]*)\r\n").matcher(body);
        return m.find() ? m.group(1) : "";
    }

    static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0)
            out.write(buf, 0, n);
        return out.toByteArray();
    }
}
