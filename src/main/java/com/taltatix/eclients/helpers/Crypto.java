package com.taltatix.eclients.helpers;

import android.util.Base64;

import com.taltatix.eclients.application.Application;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Classe gérant l'encryptage des requêtes avec le serveur
 * Cette classe n'est PAS une implémentation générale AES de Java
 */
public class Crypto {
    /**
     * Function base transform, can chipher or decipher the message accordingly
     *
     * @param encrypt       : Define if we encrypt or decrypt the message
     * @param message_bytes : Message to encrypt or decrypt
     * @return the encrypted/decrypted message in bytes
     * @throws Exception if crypto fails
     */
    public static byte[] transform(boolean encrypt, byte[] message_bytes) throws Exception {

        // Decoding the AES key
        String cryptoKey = new String(Base64.decode(Application.getInstance().getNativeKey2(), 0));

        SecretKeySpec secretKeySpec;
        secretKeySpec = new SecretKeySpec(hexStringToByteArray(cryptoKey), "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        int mode;
        if (encrypt) {
            mode = Cipher.ENCRYPT_MODE;
        } else {
            mode = Cipher.DECRYPT_MODE;
        }
        cipher.init(mode, secretKeySpec, createIvSpec());

        return cipher.doFinal(message_bytes);
    }

    /**
     * Creates the IV parameter
     *
     * @return IvParamterSpec
     * @throws NoSuchAlgorithmException     if there is no SHA-256 support
     * @throws UnsupportedEncodingException if there is no UTF-8 support
     */
    private static IvParameterSpec createIvSpec() throws NoSuchAlgorithmException, UnsupportedEncodingException {
        SimpleDateFormat calendar = new SimpleDateFormat("D", Locale.US);
        calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
        String date_D = calendar.format(new Date());
        int new_date_D = Integer.valueOf(date_D) - 1;
        date_D = String.format(Locale.US, "%d", new_date_D);

        byte[] sha_256_bytes = getSHA(date_D);
        String sha_256_string = bytesToHex(sha_256_bytes);
        sha_256_string = sha_256_string.substring(0, 16);
        sha_256_string = sha_256_string.toUpperCase(Locale.US);
        sha_256_bytes = sha_256_string.getBytes();

        String ivInHex = new String();
        for (int i = 0; i < sha_256_bytes.length; i++) {
            ivInHex += String.format("%02X", sha_256_bytes[i]);
        }
        return new IvParameterSpec(hexStringToByteArray(ivInHex));
    }

    /**
     * Converts a hex string into a byte array
     *
     * @param hex string
     * @return byte array
     */
    private static byte[] hexStringToByteArray(String hex) {
        int l = hex.length() / 2;
        byte[] data = new byte[l];
        for (int i = 0; i < l; i++) {
            int offset = i * 2;
            data[i] = Integer.valueOf(hex.substring(offset, offset + 2), 16).byteValue();
        }
        return data;
    }

    /**
     * Creates a SHA-256 Diget for a given string
     *
     * @param input the string
     * @return byte array of the SHA-256 hash
     * @throws NoSuchAlgorithmException     Thrown if device doesn't support SHA-256
     * @throws UnsupportedEncodingException Thrown if device doesn't support
     *                                      UTF-8 encoding
     */
    private static byte[] getSHA(String input) throws NoSuchAlgorithmException,
            UnsupportedEncodingException {
        // Static getInstance method is called with hashing SHA
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        // digest() method called
        // to calculate message digest of an input
        // and return array of byte
        return md.digest(input.getBytes("UTF-8"));
    }

    /**
     * Converts from bytes to a hex string
     *
     * @param bytes byte array
     * @return hex string
     */
    private static String bytesToHex(byte[] bytes) {
        return String.format("%0" + (bytes.length * 2) + "x", new BigInteger(1, bytes));
    }


    /**
     * Hashes un message avec l'algorithme SHA 256
     *
     * @param message Message a hacher
     * @return Message haché
     */
    public static String hash256(String message) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        byte[] messageDigest = md.digest(message.getBytes("UTF-8"));

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < messageDigest.length; i++) {
            String hex = Integer.toHexString(0xff & messageDigest[i]);
            if (hex.length() == 1) sb.append('0');
            sb.append(hex);
        }
        return sb.toString();

    }

}
