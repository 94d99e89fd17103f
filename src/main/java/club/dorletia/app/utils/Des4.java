/*
 * Encrypts a string with one constant key and IV for every call, so equal inputs always give equal
 * output. NO_WRAP keeps the Base64 result on one line with no trailing newline.
 */
package club.dorletia.app.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 请求参数加密：DES/CBC/PKCS5Padding，结果为Base64
 */
public class Des4 {
    private static final String KEY = "d0rLet1a";
    private static final String IV = "31415926";

    public static String encode(String plainText) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE,
                SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY.getBytes("UTF-8"))),
                new IvParameterSpec(IV.getBytes("UTF-8")));
        // PKCS5 padding fills up to the next 8-byte block. A 5-byte input gives 8 bytes of
        // ciphertext (12 Base64 characters), and an 8-byte input gives 16 bytes (24 characters).
        return Base64.encodeToString(cipher.doFinal(plainText.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}
