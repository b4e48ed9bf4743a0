package com.galnera.zeroshop.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA for the values the server decrypts (passwords, open ids): RSA/ECB/PKCS1Padding with the
 * server's X.509 public key, the result Base64 without line breaks.
 */
public class RSAUtils {

    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDRyzOpV3LO3w/9NhPDXMfPHs9lRCpdNkH7CGE3FsBZCo0JjsB7EkwAwSAh60tA54/bq6SsmAYyapiqG4bQsuagsVl5Gvbb0A5DsLy7K9lO4v87OjoLjG0u9LMu1OBeILrk9nl4Z0JRAt0NKoF1zXTjcsN8A4KBwIOkuHHYghRzOwIDAQAB";

    /**
     * @return the Base64 cipher text, or "" when encryption fails
     */
    public static String encryptByPublic(String plain) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.NO_WRAP)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
