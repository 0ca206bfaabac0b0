package com.fr.privilege.filter.core;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.RSAPublicKeySpec;

/**
 * RSA signatures (SHA1withRSA) for the digital-sign privilege filter.
 */
public class RSAUtils {

    public static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    private RSAUtils() {
    }

    public static PublicKey generateRSAPublicKey(BigInteger modulus, BigInteger exponent) throws Exception {
        // This builds the public key from its modulus and public exponent, as given to the
        // digital-sign filter.
        return KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(modulus, exponent));
    }

    /**
     * @return whether signed is the signature of data under the key
     */
    public static boolean verify(byte[] data, byte[] signed, PublicKey publicKey) throws Exception {
        // A new Signature is made on each call because Signature objects keep state between calls.
        Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
        signature.initVerify(publicKey);
        signature.update(data);
        return signature.verify(signed);
    }

    /**
     * @param hex hexadecimal digits, two a byte
     * @return the bytes, empty for a null or odd-length or non-hexadecimal text
     */
    public static byte[] hexStringToBytes(String hex) {
        // An odd length cannot split into byte pairs, so it gives an empty array.
        if (hex == null || hex.length() % 2 != 0) {
            return new byte[0];
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Character.digit returns -1 for a non-hexadecimal character, and both cases of
            // letters are accepted.
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                return new byte[0];
            }
            // For example, "ff" gives (15 << 4) | 15 = 255, which is stored as the byte -1.
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }
}
