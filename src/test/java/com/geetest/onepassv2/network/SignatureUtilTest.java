/*
 * Checks SignatureUtil against Robolectric's package manager: the package name it reports, and the
 * token built from the app's signing certificate.
 */
package com.geetest.onepassv2.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.Signature;
import android.util.Base64;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignatureUtilTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void packageNameIsTheAppsOwn() {
        assertEquals("com.obnonia.shushan.vivo", SignatureUtil.getAppPackageName(context));
    }

    @Test
    public void signatureTokenIsTheCertificatesMd5EncryptedWithTheKeysFirst16Chars() throws Exception {
        byte[] cert = {0x30, (byte) 0x82, 0x01, (byte) 0xa7, 0x11, 0x22};
        // Two signatures are installed and the expected value uses only the first, so the second
        // must be ignored.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .signatures = new Signature[]{new Signature(cert), new Signature(new byte[]{1})};
        // Twenty characters long; the expected AES key is the first 16, so the tail must not
        // matter.
        String key = "0123456789abcdefTAIL";

        String token = SignatureUtil.encryptWithSignature(context, context.getPackageName(), key);

        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.substring(0, 16).getBytes(StandardCharsets.UTF_8), "AES"));
        // %032x on a positive BigInteger gives lowercase hex padded to 32 digits, keeping any
        // leading zero bytes of the digest.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(cert)));
        assertEquals(md5, new String(cipher.doFinal(Base64.decode(token, Base64.DEFAULT)), StandardCharsets.UTF_8));
        // A key shorter than 16 characters yields the empty string instead of an exception.
        assertEquals("", SignatureUtil.encryptWithSignature(context, context.getPackageName(), "short"));
    }
}
