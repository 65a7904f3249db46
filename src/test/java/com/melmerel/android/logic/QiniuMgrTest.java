/*
 * Uploads a temporary file through QiniuMgr to a local StandInServer, which takes the form upload
 * and serves the stored files. setUp points QiniuMgr.uploadHost and resourceBase at that server;
 * tearDown stops it and sets both back to null. upload collects the progress ratios and the
 * completion's url and ResponseInfo in a Result, polling until url is set. One test checks the url
 * serves back the exact bytes; the other stops the server first and expects an empty url and a
 * failed response.
 */
package com.melmerel.android.logic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melmerel.android.AppLaunch;
import com.qiniu.android.http.ResponseInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorralix.runtime.RT;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;

/**
 * Uploads through the stand-in server's Qiniu form upload on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class QiniuMgrTest {

    StandInServer server;

    @Before
    public void setUp() throws Exception {
        RT.init(RuntimeEnvironment.getApplication());
        server = new StandInServer(0).start();
        QiniuMgr.uploadHost = server.url().replace("http://", "").replace("/", "");
        QiniuMgr.resourceBase = server.url() + "qiniu/";
    }

    @After
    public void tearDown() {
        server.stop();
        QiniuMgr.uploadHost = null;
        QiniuMgr.resourceBase = null;
    }

    @Test
    public void uploadReportsProgressAndTheUrlServingTheFile() throws Exception {
        // 20000 bytes of the repeating pattern 0 to 255, so any lost or reordered chunk shows in
        // the byte comparison.
        byte[] content = new byte[20000];
        for (int i = 0; i < content.length; i++)
            content[i] = (byte) i;
        Result r = upload(makeFile(content));

        // The url lies under resourceBase's qiniu/motion-primary/ path and keeps the file's .jpg
        // extension.
        assertTrue(r.url, r.url.startsWith(server.url() + "qiniu/motion-primary/"));
        assertTrue(r.url, r.url.endsWith(".jpg"));
        assertTrue(r.info.isOK());
        assertFalse(r.progress.isEmpty());
        // The last progress report is 1.0, within 0.001.
        assertEquals(1.0, r.progress.get(r.progress.size() - 1), 0.001);
        assertArrayEquals(content, readAll(new URL(r.url).openStream()));
    }

    @Test
    public void failedUploadGivesEmptyUrl() throws Exception {
        // With the server down the completion still arrives, with an empty url rather than null,
        // which also ends upload's wait.
        server.stop();
        Result r = upload(makeFile(new byte[100]));
        assertEquals("", r.url);
        assertFalse(r.info.isOK());
    }

    /**
     * Filled by the upload callbacks and read once upload returns; url stays null until the
     * completion arrives.
     */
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
        // The wait ends once url is set, which onComplete does on success and failure alike; after
        // 30 s without it the Result is returned with url null.
        AppLaunch.runUntil(() -> r.url != null, 30000);
        return r;
    }

    static File makeFile(byte[] content) throws Exception {
        // Writes content to a new temporary file with a .jpg suffix.
        File f = File.createTempFile("img", ".jpg");
        FileOutputStream os = new FileOutputStream(f);
        os.write(content);
        os.close();
        return f;
    }

    static byte[] readAll(InputStream in) throws java.io.IOException {
        // Reads to the end of the stream in 8 KB chunks, then closes it.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0)
            out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }
}
