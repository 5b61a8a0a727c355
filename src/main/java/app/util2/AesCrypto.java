/*
 * Encrypts and decrypts with AES in ECB mode with PKCS5 padding, and passes ciphertext around as
 * uppercase hex text. The key string is padded with '0' characters or cut to 32 characters, and
 * its UTF-8 bytes become the key, so decrypt needs the same seed that encrypt used. Text is
 * converted to and from bytes as UTF-8. Cipher failures are printed and turned into null.
 */
package app.util2;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES Crypto
 */
public class AesCrypto {
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    /**
     * 字节转十六进制字符串
     */
    public static String bytesToHex(byte[] byteVal) {
        StringBuffer sb = new StringBuffer(byteVal.length * 2);
        for (int i = 0; i < byteVal.length; i++) {
            // & 0xff maps a signed byte to 0..255, so (byte)-1 becomes "ff". A single digit gets a
            // leading "0", so every byte takes exactly two characters, and the final toUpperCase
            // turns "ff" into "FF".
            String subStr = Integer.toHexString(byteVal[i] & 0xff);
            if (subStr.length() == 1) {
                sb.append("0");
            }
            sb.append(subStr);
        }

        return sb.toString().toUpperCase();
    }

    /**
     * 生成一个正确的AES密钥
     */
    private static SecretKeySpec buildKey(String secKey) {
        if (secKey == null) {
            secKey = "";
        }
        StringBuffer tmpSecKey = new StringBuffer(32);

        tmpSecKey.append(secKey);
        // Length is counted in chars, so "abc" becomes "abc" followed by 29 '0's, and a longer
        // seed keeps only its first 32 chars. A null seed is treated as empty and becomes 32 '0's.
        while (tmpSecKey.length() < 32) {
            tmpSecKey.append("0");
        }
        if (tmpSecKey.length() > 32) {
            tmpSecKey.setLength(32);
        }
        byte[] utf8 = null;
        try {
            utf8 = tmpSecKey.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        SecretKeySpec secretKeySpec = new SecretKeySpec(utf8, "AES");

        return secretKeySpec;
    }

    /**
     * 解密字符串
     */
    public static String decrypt(String cryptData, String seed) {
        byte[] encrypted1 = null;
        try {
            // If hex parsing throws, encrypted1 stays null and is still passed on; decryptBytes
            // turns any failure into null.
            encrypted1 = hexToBytes(cryptData);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        byte[] result = decryptBytes(encrypted1, seed);
        if (result == null) {
            return null;
        }
        String outstr = null;
        try {
            outstr = new String(result, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return outstr;
    }

    /**
     * 解密字节
     */
    public static byte[] decryptBytes(byte[] cryptData, String seed) {
        try {
            SecretKeySpec skeySpec = buildKey(seed);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            // A wrong seed or damaged data usually fails the padding check here, and the catch
            // returns null.
            byte[] original = cipher.doFinal(cryptData);

            return original;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * 加密字符串
     *
     * @param strData 要加密的字符串
     * @param seed    加密密钥
     */
    public static String encrypt(String strData, String seed) {
        byte[] strDataBytes = null;
        try {
            strDataBytes = strData.getBytes("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each 16-byte block becomes 32 hex chars. A 5-byte input pads to one block (32 chars),
        // while a 16-byte input gains a full padding block (64 chars).
        return bytesToHex(encryptBytes(strDataBytes, seed));
    }

    /**
     * 加密字节
     *
     * @param data 要加密的字节
     * @param seed 加密密钥
     */
    public static byte[] encryptBytes(byte[] data, String seed) {
        try {
            SecretKeySpec skeySpec = buildKey(seed);
            System.out.println(skeySpec);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            byte[] encrypted = cipher.doFinal(data);

            return encrypted;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * 十六进制字符串转字节
     */
    private static byte[] hexToBytes(String content) {
        // Null or input shorter than 2 chars gives an empty array. An odd trailing char is ignored
        // because length/2 rounds down, so "abc" yields the single byte 0xab.
        if (content != null && content.length() >= 2) {
            content = content.toLowerCase();
        } else {
            return new byte[0];
        }
        int bLength = content.length() / 2;
        byte[] rBytes = new byte[bLength];
        for (int i = 0; i < rBytes.length; i++) {
            int cr = i * 2;
            String bStr = content.substring(cr, cr + 2);
            rBytes[i] = (byte) (Integer.parseInt(bStr, 16) & 255);
        }
        return rBytes;
    }

}
