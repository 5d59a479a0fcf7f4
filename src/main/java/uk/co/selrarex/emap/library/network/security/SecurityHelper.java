/*
 * Encrypts, decrypts and signs strings with keys derived from the consumer_secret string resource.
 * encrypt and decrypt share one key derivation, the MD5 of the secret extended to 24 bytes, and
 * both use DESede in ECB mode with PKCS7 padding, so decrypt reverses encrypt. getSignature
 * computes an HMAC-SHA1 over a value, keyed by the secret alone or by the secret and a token
 * joined with "&". Base64 output is produced without line breaks.
 */
package uk.co.selrarex.emap.library.network.security;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import uk.co.selrarex.emap.library.R;

public class SecurityHelper {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final String secretKey;

    public SecurityHelper(Context applicationContext) {
        this.secretKey = applicationContext.getString(R.string.consumer_secret);
    }

    private static final int MAIN_BYTES = 24;

    public String getAsBase64(String value) throws Exception {
        // NO_WRAP keeps the Base64 text on a single line, so it can sit inside a quoted field.
        return Base64.encodeToString(encrypt(value), Base64.NO_WRAP);
    }

    public String getSignature(String value) throws Exception {
        return getSignature(value, null);
    }

    public String getSignature(String value, String token) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        // Example: with token t the key bytes are the UTF-8 bytes of the secret followed by &t;
        // with a null token only the secret's bytes are used.
        byte[] bs = token == null ? secretKey.getBytes(UTF_8) : secretKey.concat("&").concat(token).getBytes(UTF_8);
        SecretKeySpec keySpec = new SecretKeySpec(bs, mac.getAlgorithm());
        mac.init(keySpec);
        byte[] doFinal = mac.doFinal(value.getBytes(UTF_8));
        return Base64.encodeToString(doFinal, Base64.NO_WRAP);
    }


    public byte[] encrypt(String value) throws Exception {
        final MessageDigest md5 = MessageDigest.getInstance("md5");
        final byte[] md5hash = md5.digest(secretKey.getBytes(UTF_8));
        // MD5 yields 16 bytes; Arrays.copyOf extends them to the 24-byte DESede key length,
        // filling the last 8 bytes with zeros.
        byte[] digest = Arrays.copyOf(md5hash, MAIN_BYTES);
        final SecretKey key = new SecretKeySpec(digest, "DESede");
        Cipher c = Cipher.getInstance("DESede/ECB/PKCS7Padding");
        c.init(Cipher.ENCRYPT_MODE, key);
        byte[] bPlain = value.getBytes(UTF_8);
        return c.doFinal(bPlain);

    }

    /**
     * Expects bytes made by encrypt with the same secret; a different key or corrupted input shows
     * up as an exception from doFinal.
     */
    public String decrypt(byte[] value) throws Exception {
        final MessageDigest md5 = MessageDigest.getInstance("md5");
        final byte[] md5hash = md5.digest(secretKey.getBytes(UTF_8));
        byte[] digest = Arrays.copyOf(md5hash, MAIN_BYTES);
        final SecretKey key = new SecretKeySpec(digest, "DESede");
        Cipher c = Cipher.getInstance("DESede/ECB/PKCS7Padding");
        c.init(Cipher.DECRYPT_MODE, key);
        byte[] decrypt = c.doFinal(value);
        return new String(decrypt, UTF_8);
    }
}
