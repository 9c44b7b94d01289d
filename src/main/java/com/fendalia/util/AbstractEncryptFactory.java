package com.fendalia.util;

import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * An abstract class for common encrypting utilities.
 */
public abstract class AbstractEncryptFactory implements EncryptFactory {

    private boolean addUserName = false;     // When true, appends user name to salt.

    /**
     * Creates a new Cipher instance.
     *
     * @return a Cipher instance.
     * @throws GeneralSecurityException
     */
    protected Cipher createCipher() throws GeneralSecurityException {
        // CBC needs the same IV to decrypt. Encryption lets the cipher choose the IV, and
        // decryption reads it back from the stored text.
        return Cipher.getInstance("AES/CBC/PKCS5Padding");
    }

    /**
     * Creates a SecretKeySpec from a SecretKeyFactory.
     *
     * @return a SecretKeySpec.
     * @throws GeneralSecurityException
     */
    protected SecretKeySpec createKey() throws GeneralSecurityException {
        SecretKeyFactory keyFactory = createSecretKeyFactory();
        char[] pw = getPw();
        byte[] salt = getSalt(isAddUserName());
        // The same password, salt, iteration count and key length always derive the same key.
        // Changing any of them, the addUserName flag, or the OS user makes earlier ciphertext
        // undecryptable.
        PBEKeySpec keySpec = new PBEKeySpec(pw, salt, getIterationCount(), getKeyLength());
        SecretKey tempKey = keyFactory.generateSecret(keySpec);
        // The derived bytes are rewrapped so that Cipher accepts them as an AES key rather than a
        // PBKDF2 key.
        SecretKeySpec key = new SecretKeySpec(tempKey.getEncoded(), getSecretKeyAlgorithm());
        return key;
    }

    /**
     * Creates a secret key factory.
     *
     * @return a secret key factory.
     * @throws GeneralSecurityException
     */
    protected SecretKeyFactory createSecretKeyFactory() throws GeneralSecurityException {
        return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA512");
    }

    /**
     * Decrypts AES encrypted bytes using the default provider settings and
     * the character array from the getPw().
     *
     * @return the decrypted array of bytes or empty bytes if an exception occurred.
     */
    @Override
    public byte[] decryptBytes(String text) {
        try {
            SecretKeySpec key = createKey();
            Cipher cipher = createCipher();
            java.util.Base64.Decoder decoder = java.util.Base64.getDecoder();
            // With a limit of 2, the text splits only at the first separator. Standard Base64
            // never contains ':', so the default separator is unambiguous.
            final String[] parts = text.split(getSeparatorText(), 2);
            // Text without a separator returns EMPTY_BYTES without logging. Null text throws
            // inside the try block, is logged, and also returns EMPTY_BYTES.
            if (parts.length == 2) {
                byte[] iv = decoder.decode(getBytes(parts[0]));
                IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
                cipher.init(Cipher.DECRYPT_MODE, key, ivParameterSpec);
                return cipher.doFinal(decoder.decode(getBytes(parts[1])));
            }
        } catch (Exception ex) {
            LogFile.getGlobalLogObj().warning(ex.toString());
        }
        // A failure looks the same as decrypting an empty plaintext, because both return zero
        // bytes.
        return EMPTY_BYTES;
    }

    /**
     * Encrypts the array of bytes using the default provider settings and
     * the character array from the getPw().
     *
     * @return an AES encrypted array of bytes or empty bytes if an exception occurred.
     */
    @Override
    public byte[] encryptBytes(byte[] bytes) {
        try {
            SecretKeySpec key = createKey();
            Cipher cipher = createCipher();
            cipher.init(Cipher.ENCRYPT_MODE, key);
            AlgorithmParameters parameters = cipher.getParameters();
            IvParameterSpec ivParameterSpec = parameters.getParameterSpec(IvParameterSpec.class);
            byte[] src = cipher.doFinal(bytes);
            byte[] iv = ivParameterSpec.getIV();
            java.util.Base64.Encoder encoder = java.util.Base64.getEncoder();
            byte[] sep = getBytes(getSeparatorText());
            iv = encoder.encode(iv);
            src = encoder.encode(src);
            // The layout is base64(IV) + separator + base64(ciphertext). For a 5-byte input, the
            // 16-byte IV becomes 24 chars and the padded 16-byte ciphertext becomes 24 chars,
            // giving 49 bytes.
            return UtilFns.addAll(iv, sep, src);
        } catch (Exception ex) {
            LogFile.getGlobalLogObj().warning(ex.toString());
        }
        return EMPTY_BYTES;
    }

    /**
     * @return the iteration count for the key derivation.
     */
    protected int getIterationCount() {
        return 10000;
    }

    /**
     * @return the key length of the password-based key.
     */
    protected int getKeyLength() {
        // 128 bits gives a 16-byte AES-128 key.
        return 128;
    }

    /**
     * Returns a character array of a password or passphrase.
     *
     * @return password or passphrase.
     */
    protected abstract char[] getPw();

    /**
     * @return the local salt.
     */
    protected abstract byte[] getSalt();

    /**
     * @return returns the current salt and append user name if requested.
     */
    protected byte[] getSalt(boolean addUserName) {
        byte[] salt = getSalt();
        if (addUserName) {
            byte[] userBytes = getBytes(System.getProperty("user.name"));
            // A user name that yields no bytes leaves the salt unchanged. Otherwise the key
            // differs per OS account, so another user cannot decrypt the text.
            if (userBytes != null && userBytes.length != 0) {
                salt = UtilFns.addAll(salt, userBytes);
            }
        }
        return salt;
    }

    /**
     * @return the secret key encryption algorithm.
     */
    protected String getSecretKeyAlgorithm() {
        return "AES";
    }

    /**
     * @return string inserted between the initialization vector and the encrypted bytes.
     */
    protected String getSeparatorText() {
        return ":";
    }

    /**
     * Returns flag to append the user name to the salt.
     *
     * @return the addUserName flag.
     */
    public boolean isAddUserName() {
        return addUserName;
    }

    /**
     * Sets the flag to append the user name to the salt. This prevents
     * the salt from being static.
     *
     * @param addUserName
     */
    public void setAddUserName(boolean addUserName) {
        // This must be set the same way when encrypting and when decrypting, or decryption fails.
        this.addUserName = addUserName;
    }
}
