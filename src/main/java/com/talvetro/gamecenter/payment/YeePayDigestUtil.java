/*
 * Builds the keyed digest as a hex string. The fields are concatenated with no separator, both the
 * key and that text are encoded as UTF-8 bytes, and every MAC byte becomes two hex digits. Checked
 * failures from the crypto provider or the encoding are rethrown as IllegalStateException, so
 * callers see only an unchecked exception.
 */
package com.talvetro.gamecenter.payment;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The hmac YeePay asks for: HMAC-MD5 with the merchant key over the request fields joined in the
 * order given, as lowercase hex.
 */
final class YeePayDigestUtil {

    private static final String ALGORITHM = "HmacMD5";
    private static final String CHARSET = "UTF-8";

    private YeePayDigestUtil() {
    }

    /**
     * The fields are joined with no separator, so {"ab","c"} and {"a","bc"} give the same text and
     * the same hmac, and their order changes the result.
     */
    static String getHmac(String[] fields, String key) {
        StringBuilder data = new StringBuilder();
        for (String field : fields) {
            data.append(field);
        }
        try {
            Mac mac = Mac.getInstance(ALGORITHM);
            mac.init(new SecretKeySpec(key.getBytes(CHARSET), ALGORITHM));
            byte[] digest = mac.doFinal(data.toString().getBytes(CHARSET));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // The high nibble comes first; masking after the shift drops sign extension, so
                // byte -1 gives "ff". forDigit gives lowercase letters, and a 16-byte digest gives
                // 32 characters.
                hex.append(Character.forDigit((b >> 4) & 0xf, 16));
                hex.append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("hmac failed: " + e.getMessage(), e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException("hmac failed: " + e.getMessage(), e);
        }
    }
}
