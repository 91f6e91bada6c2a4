/*
 * Computes an HMAC-SHA1 of a string under a string key, both turned into bytes with the platform
 * default charset, and returns it as lowercase hex; a caught algorithm or key failure gives an
 * empty string.
 */
package com.zenvalio.core.util;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Formatter;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public abstract class HmacUtil {
    public static String hmacSha1(String data, String key) {
        String hmac = "";
        try {
            SecretKeySpec signingKey = new SecretKeySpec(key.getBytes(), "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(signingKey);
            byte[] rawHmac = mac.doFinal(data.getBytes());
            hmac = toHex(rawHmac);
        } catch (NoSuchAlgorithmException | InvalidKeyException ignored) { }
        return hmac;
    }

    private static String toHex(byte[] bytes) {
        Formatter formatter = new Formatter();
        for (byte b : bytes) {
            // %02x prints a byte's unsigned value as two digits, so -1 gives ff and 10 gives 0a;
            // the 20 MAC bytes become 40 characters.
            formatter.format("%02x", b);
        }
        return formatter.toString();
    }
}
