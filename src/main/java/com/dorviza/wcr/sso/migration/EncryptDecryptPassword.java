/*
 * Turns a stored encrypted password back into text. The input is Base64-decoded, split into an IV
 * and cipher text, and decrypted with AES under a key derived from a fixed text.
 */
package com.dorviza.wcr.sso.migration;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the passwords the old settings stored encrypted: Base64 of a 16-byte IV followed by the
 * AES/CBC/PKCS5 cipher text, under the key the old settings used.
 */
public class EncryptDecryptPassword {

    /**
     * Hashed with SHA-256 and cut to 16 bytes to form the AES-128 key, so every call derives the
     * same key.
     */
    private static final String KEY_TEXT = "wc-profile-default-password";

    /**
     * @return the password; an empty text is the empty password
     */
    public String decryptPassword(String encrypted) throws GeneralSecurityException {
        // Empty input must return early, because the IV below needs 16 decoded bytes.
        if (encrypted.isEmpty()) {
            return "";
        }
        byte[] data = Base64.getDecoder().decode(encrypted);
        byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(KEY_TEXT.getBytes(StandardCharsets.UTF_8)), 16);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(data, 0, 16));
        // Decrypts the bytes after the IV and strips their padding. For example, 48 decoded bytes
        // give a 16-byte IV and 32 bytes of cipher text.
        return new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
    }
}
