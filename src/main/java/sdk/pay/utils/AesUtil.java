/*
 * Encrypts strings and decrypts bytes with AES in CBC mode, building a fresh Cipher for each call
 * from the key and IV strings. Any failure is logged and returns null, so callers have to check
 * for null.
 */
package sdk.pay.utils;

import java.nio.charset.Charset;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding 加解密；key 的 UTF-8 字节补 0 到 16、24 或 32 位，iv 补 0 到 16 位
 */
public final class AesUtil {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static byte[] encrypt(String text, String key, String iv) {
        try {
            return cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(text.getBytes(UTF8));
        } catch (Exception e) {
            Logger.logError("AesUtil encrypt Exception = " + e.getMessage());
            CrashHandler.getInstance().log("AesUtil encrypt Exception = " + e.getMessage());
            return null;
        }
    }

    public static byte[] decrypt(byte[] data, String key, String iv) {
        try {
            return cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(data);
        } catch (Exception e) {
            Logger.logError("AesUtil decrypt Exception = " + e.getMessage());
            CrashHandler.getInstance().log("AesUtil decrypt Exception = " + e.getMessage());
            return null;
        }
    }

    private static Cipher cipher(int mode, String key, String iv) throws Exception {
        byte[] keyBytes = key.getBytes(UTF8);
        // E.g. a 20-byte key is padded with zeros to 24 bytes; a key over 32 bytes is cut to 32 by
        // copyOf.
        int keyLength = keyBytes.length <= 16 ? 16 : keyBytes.length <= 24 ? 24 : 32;
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(Arrays.copyOf(keyBytes, keyLength), "AES"),
                new IvParameterSpec(Arrays.copyOf(iv.getBytes(UTF8), 16)));
        return cipher;
    }
}
