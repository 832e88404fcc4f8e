/*
 * Static helpers for symmetric string encryption, called by the React bridge. The AES pair uses
 * CBC with PKCS5 padding. It takes the key and IV as strings, whose default-charset bytes become
 * the raw key and IV, and it carries ciphertext as commons-codec Base64. The PBE pair derives a
 * key from a password and an eight-byte salt using PBEWithMD5AndDES at ten iterations, and carries
 * ciphertext as Android Base64. AES errors propagate to the caller. PBE cipher errors are logged
 * and produce an empty string.
 */
package com.telbetia.hihive.community;

import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

public class CryptoUtils {

    public static String aesDecrypt(String iv, String key, String textToDec) throws Exception {
        // Base64 is decoded before decryption. The plaintext bytes become a String in the platform
        // default charset.
        return new String(aesDecryptBytes(iv, key.getBytes(), Base64.decodeBase64(textToDec.getBytes())));
    }

    public static String aesEncrypt(String iv, String key, String textToEnc) throws Exception {
        return aesEncryptToBase64(iv, key.getBytes(), textToEnc.getBytes());
    }

    public static byte[] aesDecryptBytes(String iv, byte[] key, byte[] bytToDec_p) throws Exception {

        // The key must be 16, 24 or 32 bytes and the IV must be 16 bytes, otherwise init throws.
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");

        IvParameterSpec paramSpec = new IvParameterSpec(iv.getBytes());
        Cipher l_cphr = Cipher.getInstance("AES/CBC/PKCS5Padding");

        l_cphr.init(Cipher.DECRYPT_MODE, skeySpec, paramSpec);
        // doFinal throws when the padding does not verify, for example when the wrong key or IV is
        // used.
        return l_cphr.doFinal(bytToDec_p);
    }

    public static String aesEncryptToBase64(String iv, byte[] key, byte[] plain) throws Exception {

        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");

        IvParameterSpec paramSpec = new IvParameterSpec(iv.getBytes());
        Cipher l_cphr = Cipher.getInstance("AES/CBC/PKCS5Padding");

        l_cphr.init(Cipher.ENCRYPT_MODE, skeySpec, paramSpec);
        byte[] l_arryBytEncryptedText = l_cphr.doFinal(plain);
        System.out.println("encrypt l_arryBytEncryptedText :: " + l_arryBytEncryptedText);

        // The raw ciphertext bytes are turned into Base64 text so they can cross the bridge as a
        // string.
        return new String(Base64.encodeBase64(l_arryBytEncryptedText));
    }

    public static String pbeDecrypt(String saltString, String pwd, String enc) {

        // A null or empty password returns an empty string before the salt is parsed.
        if (pwd == null || "".equals(pwd)) {
            return "";
        }

        String dec = "";
        // The iteration count and the salt must match those used by pbeEncrypt, or decryption
        // fails and returns an empty string.
        final int count = 10;
        // saltString needs at least eight comma-separated integers. Only the first eight are used,
        // each narrowed to a byte, so 200 becomes -56. Fewer entries or a non-number throw here,
        // outside the try, and reach the caller.
        String[] salt_arr = saltString.split(",");
        byte[] salt = {(byte) Integer.parseInt(salt_arr[0]), (byte) Integer.parseInt(salt_arr[1]), (byte) Integer.parseInt(salt_arr[2]), (byte) Integer.parseInt(salt_arr[3]),
                (byte) Integer.parseInt(salt_arr[4]), (byte) Integer.parseInt(salt_arr[5]), (byte) Integer.parseInt(salt_arr[6]), (byte) Integer.parseInt(salt_arr[7])};

        try {
            KeySpec keySpec = new PBEKeySpec(pwd.toCharArray(), salt, count);
            SecretKey key = SecretKeyFactory.getInstance("PBEWithMD5AndDES").generateSecret(keySpec);

            AlgorithmParameterSpec paramSpec = new PBEParameterSpec(salt, count);
            Cipher dcipher = Cipher.getInstance("PBEWithMD5AndDES");

            dcipher.init(Cipher.DECRYPT_MODE, key, paramSpec);

            // Android Base64 DEFAULT decoding accepts the line breaks that pbeEncrypt's DEFAULT
            // encoding inserts.
            dec = new String(dcipher.doFinal(android.util.Base64.decode(enc.getBytes(), android.util.Base64.DEFAULT)), "UTF8");

        } catch (Exception e) {
            e.printStackTrace();
            return dec;
        }

        return dec;
    }

    public static String pbeEncrypt(String saltString, String pwd, String msg) {

        if (pwd == null || "".equals(pwd)) {
            return "";
        }
        // Same iteration count as pbeDecrypt. Both sides must agree for round trips to work.
        final int count = 10;
        String enc = "";

        String[] salt_arr = saltString.split(",");
        byte[] salt = {(byte) Integer.parseInt(salt_arr[0]), (byte) Integer.parseInt(salt_arr[1])
                , (byte) Integer.parseInt(salt_arr[2]), (byte) Integer.parseInt(salt_arr[3])
                , (byte) Integer.parseInt(salt_arr[4]), (byte) Integer.parseInt(salt_arr[5])
                , (byte) Integer.parseInt(salt_arr[6]), (byte) Integer.parseInt(salt_arr[7])};

        try {
            KeySpec keySpec = new PBEKeySpec(pwd.toCharArray(), salt, count);
            SecretKey key = SecretKeyFactory.getInstance("PBEWithMD5AndDES").generateSecret(keySpec);
            AlgorithmParameterSpec paramSpec = new PBEParameterSpec(salt, count);
            Cipher ecipher = Cipher.getInstance("PBEWithMD5AndDES");

            ecipher.init(Cipher.ENCRYPT_MODE, key, paramSpec);

            // DEFAULT encoding wraps lines and ends with a newline, so the returned string can
            // contain line breaks.
            byte[] enc1 = android.util.Base64.encode(ecipher.doFinal(msg.getBytes("UTF8")), android.util.Base64.DEFAULT);
            System.out.println("SecretKey :: " + key + "\nenc :: " + new String(enc1));
            enc = new String(enc1);

        } catch (Exception e) {
            e.printStackTrace();

            return enc;
        }

        return enc;
    }
}
