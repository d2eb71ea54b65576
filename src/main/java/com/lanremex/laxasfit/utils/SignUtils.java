/*
 * Builds the sign sent with a request. The fields are taken in key order and joined as k=v&, then
 * key= and APP_KEY are added, and the result is hashed with MD5 and written as hex.
 */
package com.lanremex.laxasfit.utils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * A request's sign: MD5 of its fields sorted by name ("k=v&…") followed by the app key.
 */
public class SignUtils {
    private static final String APP_KEY = "laxasfit";

    public static String getSign(Map<String, String> map, boolean upperCase) {
        StringBuilder builder = new StringBuilder();
        // TreeMap sorts by case-sensitive String order, so {b=2, a=1} gives "a=1&b=2&key=" plus
        // APP_KEY. A sign entry already in the map is skipped.
        for (Map.Entry<String, String> entry : new TreeMap<>(map).entrySet()) {
            if (!"sign".equals(entry.getKey())) {
                builder.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
            }
        }
        builder.append("key=").append(APP_KEY);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(builder.toString().getBytes(StandardCharsets.UTF_8));
            // The digest is 16 bytes, and %032x puts back the leading zeros that BigInteger drops,
            // so the sign is always 32 hex digits.
            String sign = String.format("%032x", new BigInteger(1, digest));
            return upperCase ? sign.toUpperCase() : sign;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
