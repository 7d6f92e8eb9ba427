/*
 * Checks Sina rules that need no server. It reads token pairs out of form-encoded OAuth answers,
 * builds and signs the OAuth 1.0 base string, and writes a multipart body holding a text field and
 * a file.
 */
package com.talvetro.gc.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galvero.bouncymousecn.AppTestRunner;
import com.talvetro.gc.social.api.multipart.ByteArrayPartSource;
import com.talvetro.gc.social.api.multipart.FilePart;
import com.talvetro.gc.social.api.multipart.MultipartEntity;
import com.talvetro.gc.social.api.multipart.Part;
import com.talvetro.gc.social.api.multipart.StringPart;
import com.talvetro.gc.social.net.SinaWeiboOAuthUtils;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

import org.apache.http.client.methods.HttpPost;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class SinaRulesTest {

    @Test
    public void tokenAndSecretStopAtTheNextField() {
        SinaWeiboOAuthUtils utils = new SinaWeiboOAuthUtils();
        // Each value ends at the next &: the token must be RT, not RT followed by the rest of the
        // answer.
        assertTrue(utils.resolveUnauthorizedRequestTokenResponse(
                "oauth_token=RT&oauth_token_secret=RTS&oauth_callback_confirmed=true"));
        assertEquals("RT", utils.getUnauthorizedToken());
        assertEquals("RTS", utils.getUnauthorizedSecret());

        // the token may also come last
        assertTrue(utils.resolveAccessToken("oauth_token_secret=ATS&user_id=2000000001&oauth_token=AT"));
        // In this answer the secret comes first and the token last, with no & after it, and the
        // values are still read as AT and ATS.
        assertEquals("AT", utils.getAccessToken());
        assertEquals("ATS", utils.getAccessTokenSecret());
    }

    @Test
    public void signsTheOAuthSpecExample() throws Exception {
        // the example request of the OAuth 1.0 specification, appendix A.5
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("file", "vacation.jpg");
        params.put("size", "original");
        params.put("oauth_consumer_key", "dpf43f3p2l4k3l03");
        params.put("oauth_token", "nnpp935s01sl7vtp");
        params.put("oauth_signature_method", "HMAC-SHA1");
        params.put("oauth_timestamp", "1191242096");
        params.put("oauth_nonce", "kllo9940pd9333jh");
        params.put("oauth_version", "1.0");
        SinaWeiboOAuthUtils utils = new SinaWeiboOAuthUtils();
        // The URL's query repeats file and size from the map; the expected base string names the
        // URL without its query and each parameter once.
        String url = "http://photos.example.net/photos?file=vacation.jpg&size=original";
        // Parameters are sorted by name and joined with = and &; then the method, the URL and that
        // string are each percent-encoded and joined with &.
        assertEquals("GET&http%3A%2F%2Fphotos.example.net%2Fphotos&file%3Dvacation.jpg%26oauth_consumer_key%3Ddpf43f3p2l4k3l03"
                + "%26oauth_nonce%3Dkllo9940pd9333jh%26oauth_signature_method%3DHMAC-SHA1%26oauth_timestamp%3D1191242096"
                + "%26oauth_token%3Dnnpp935s01sl7vtp%26oauth_version%3D1.0%26size%3Doriginal",
                utils.generate("GET", url, params));
        // Signed with HMAC-SHA1 under the key consumer secret & token secret; the result is given
        // in Base64.
        assertEquals("tR3+Ty81lMeYAr/Fid0kMTYa/WM=",
                utils.sign("GET", url, params, "kd94hf93k423kf44", "pfkkdhi9sl3r4s00"));

        // a value is encoded before the joined parameters are encoded again
        HashMap<String, String> status = new HashMap<String, String>();
        status.put("status", "a b&c");
        // a b&c becomes a%20b%26c as a value; then the whole parameter string is encoded again,
        // which turns each % into %25, giving a%2520b%2526c.
        assertEquals("POST&http%3A%2F%2Fh%2Fs&status%3Da%2520b%2526c", utils.generate("POST", "http://h/s", status));
    }

    @Test
    public void multipartBodyCarriesFieldAndFile() throws Exception {
        // All six bytes are below 0x80, so they survive decoding the body as UTF-8 and can be
        // searched for.
        byte[] file = new byte[] { 1, 2, 3, 'P', 'N', 'G' };
        Part[] parts = new Part[] {
                new StringPart("status", "你好", "utf-8"),
                new FilePart("pic", new ByteArrayPartSource("pic", file)) };
        MultipartEntity entity = new MultipartEntity(parts, new HttpPost().getParams());

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        entity.writeTo(out);
        String body = new String(out.toByteArray(), "UTF-8");
        String type = entity.getContentType().getValue();
        assertTrue(type, type.startsWith("multipart/form-data; boundary="));
        // The boundary is whatever follows boundary=, nine characters on.
        String boundary = type.substring(type.indexOf("boundary=") + 9);
        // The length the entity announces must equal the bytes it wrote.
        assertEquals(out.size(), entity.getContentLength());
        assertTrue(body, body.contains("name=\"status\""));
        assertTrue(body, body.contains("你好"));
        assertTrue(body, body.contains("name=\"pic\"; filename=\"pic\""));
        assertTrue(body, body.contains("application/octet-stream"));
        assertTrue(body, body.contains(new String(file, "UTF-8")));
        // trim drops the line break after the closing delimiter, which is the boundary between two
        // pairs of dashes.
        assertTrue(body, body.trim().endsWith("--" + boundary + "--"));
    }
}
