/*
 * Checks a Base64 SHA1withRSA signature over purchase data against the app's public key. A key
 * that can't be parsed throws, while a bad or absent signature only yields false.
 */
package com.zalvevel.remoterok.tcl.service;

import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks that purchase data was signed by the store's key.
 */
public class Security {

    /**
     * @param base64PublicKey the app's RSA public key, X.509 encoded in Base64
     * @return true only when signature, in Base64, is a SHA1withRSA signature of signedData
     * @throws IOException when the key can't be decoded
     */
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) throws IOException {
        // Null or empty inputs return false before any key is parsed, so an absent key gives
        // false, not an IOException.
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        PublicKey key;
        try {
            key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            // Wrapping the error keeps a bad key apart from a signature mismatch, which only
            // returns false; BillingTest expects this throw for a string that is no key.
            throw new IOException("Invalid public key", e);
        }
        try {
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // getBytes uses the platform default charset, UTF-8 on Android, so the bytes must
            // match what the store signed.
            verifier.update(signedData.getBytes());
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            // A signature that is not valid Base64 makes decode throw IllegalArgumentException,
            // which is treated as a plain mismatch.
            return false;
        }
    }
}
