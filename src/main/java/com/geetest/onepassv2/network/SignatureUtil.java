/*
 * Derives a per-app value from the signing certificate. The first signature of the running package
 * is hashed with MD5, written as lowercase hex, and encrypted by CipherUtil with the first 16
 * characters of the app key. Failures are printed and become null or an empty string instead of
 * exceptions.
 */
package com.geetest.onepassv2.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.geetest.onepassv2.security.crypto.CipherUtil;

import java.security.MessageDigest;

public class SignatureUtil {

    private static final char HEX_DIGITS[] = {'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public static String getAppPackageName(Context context) {
        String pkStr = null;
        PackageInfo pi = null;
        PackageManager pm = context.getPackageManager();
        try {
            pi = pm.getPackageInfo(context.getPackageName(),
                    0);
            pkStr = pi.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pkStr;
    }

    /**
     * 获取原始签名
     */
    private static byte[] getSignatureBytes(Context context,
                                            String packageName) {
        PackageInfo pi = null;
        PackageManager pm = context.getPackageManager();
        try {
            pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // The lookup always uses the context's own package, and the given name only serves as a
        // check, so any other name yields null.
        if (pi.packageName.equals(packageName)) {
            return pi.signatures[0].toByteArray();
        }
        return null;

    }

    /**
     * 计算MD5并转为十六进制字符串
     */
    private static String md5Hex(byte[] source) {
        String md5Hex = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bytes = md.digest(source);
            int length = bytes.length;
            char str[] = new char[length * 2];
            int k = 0;
            for (int i = 0; i < length; i++) {
                byte tmp = bytes[i];
                // Example: byte 0xA7 (-89 as signed) masks to 0xA0, which shifts to 10 and gives
                // 'a'; the low nibble 7 gives '7'. A 16-byte digest yields 32 characters.
                str[k++] = HEX_DIGITS[(tmp & 0xf0) >> 4]; // 高4位
                str[k++] = HEX_DIGITS[tmp & 0xf]; // 低4位
            }
            md5Hex = new String(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return md5Hex;
    }


    public static String encryptWithSignature(Context context, String packageName, String appKey) {
        String share = "";
        try {
            // An appKey shorter than 16 characters makes substring throw, which is caught and
            // leaves the empty string.
            share = CipherUtil.encrypt(md5Hex(getSignatureBytes(context, packageName)), appKey.substring(0, 16));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return share;
    }

}
