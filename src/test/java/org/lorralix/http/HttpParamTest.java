/*
 * Checks HttpParam's query string and signature. Values are form-encoded (a space becomes + and &
 * becomes %26), empty values are left out and numbers are written as text. The signature is the
 * MD5 of the key followed by the parameters as JSON.
 */
package org.lorralix.http;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorralix.util.MD5Util;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpParamTest {

    @Test
    public void queryStringEncodesValuesAndSkipsEmptyOnes() {
        HttpParam param = new HttpParam().put("keyword", "a b&c").put("empty", "").put("page", 2);
        String query = param.toQueryString();
        assertEquals(true, query.contains("keyword=a+b%26c"));
        assertEquals(true, query.contains("page=2"));
        assertEquals(false, query.contains("empty"));
    }

    @Test
    public void signIsMd5OfKeyAndBody() {
        HttpParam param = new HttpParam().put("id", 7);
        assertEquals(MD5Util.md5(("key" + "{\"id\":7}").getBytes()), param.sign("key"));
        // Pins MD5Util to a fixed known digest of abc, so the check above is not just comparing
        // two equally wrong results.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Util.md5("abc".getBytes()));
    }
}
