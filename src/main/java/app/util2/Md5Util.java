/*
 * Produces lowercase 32-character hex MD5 digests of strings, either plain or with a second,
 * salted round. md5Hex converts bytes itself, while md5, md5WithSalt and saltedHash share
 * bytesToHex and byteToHex. Strings are encoded with the platform default charset, except the
 * first round of md5WithSalt, which uses GBK.
 */
package app.util2;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class Md5Util {

    private static final String[] strDigits = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f"};

    /**
     * Returns "error" when MD5 is unavailable. The loop lifts each signed byte into 0..255 and
     * zero-pads values below 16; e.g. byte -1 becomes "ff" and 10 becomes "0a".
     */
    public static String md5Hex(String str)
    {
        MessageDigest md5 = null;
        try {
            md5 = java.security.MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "error";
        }

        md5.update(str.getBytes());
        byte[] b = md5.digest();
        int i;

        StringBuffer sb = new StringBuffer("");
        for (int offset = 0; offset < b.length; offset++) {
            i = b[offset];

            if (i < 0) {
                i += 256;
            }

            if (i < 16) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(i));
        }
        return sb.toString();
    }


    private static String bytesToHex(byte bytes[]) {
        StringBuffer retString = new StringBuffer();
        for (int i = 0; i < bytes.length; ++i) {
            retString.append(byteToHex(bytes[i]));
        }
        return retString.toString();
    }

    /**
     * Splits a byte into its high and low nibble and looks both up in strDigits; e.g. -85 becomes
     * 171, then nibbles 10 and 11, giving "ab".
     */
    private static String byteToHex(byte bt) {
        int iRet = bt;
        if (iRet < 0) {
            iRet += 256;
        }
        int iD1 = iRet / 16;
        int iD2 = iRet % 16;
        return strDigits[iD1] + strDigits[iD2];
    }

    /**
     * Returns an empty string instead of throwing when hashing fails.
     */
    public static String md5(String strObj) {
        String resultString = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            resultString = Md5Util.bytesToHex(md.digest(strObj.getBytes()));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return resultString;
    }

    /**
     * Hashes the GBK bytes, then hashes that hex text with the salt appended. digest() resets the
     * MessageDigest, so reusing md for the second round starts clean.
     */
    public static String md5WithSalt(String strObj, String salt) {
        String PasswordDoubleMd5Salted = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            String passwordTemp = Md5Util.bytesToHex(md.digest(strObj.getBytes("gbk")));
            PasswordDoubleMd5Salted = Md5Util.bytesToHex(md.digest((passwordTemp + salt).getBytes()));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return PasswordDoubleMd5Salted;
    }

    /**
     * Takes a six-character salt from a random UUID and applies the same two rounds as
     * md5WithSalt, but with the default encoding throughout. Returns {hash, salt}, or null on
     * failure.
     */
    public static String[] saltedHash(String raw) {

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            String salt = UUID.randomUUID().toString().substring(0, 6);
            String firstMD5 = Md5Util.bytesToHex(md.digest(raw.getBytes()));
            String finalMD5 = Md5Util.bytesToHex(md.digest((firstMD5 + salt).getBytes()));


            return new String[]{finalMD5, salt};
        } catch (Exception ex) {
            ex.printStackTrace();

        }
        return null;
    }

}
