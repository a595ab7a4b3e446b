package crypto;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts whole files with AES. The key is the 16-character text its callers pass
 * (AppUtils.getPassphrase, or a password through AppUtils.padTo16Chars).
 */
public final class CryptoUtils {
    public static void encrypt(String key, File inputFile, File outputFile) throws CryptoException {
        doCrypto(Cipher.ENCRYPT_MODE, key, inputFile, outputFile);
    }

    public static void decrypt(String key, File inputFile, File outputFile) throws CryptoException {
        doCrypto(Cipher.DECRYPT_MODE, key, inputFile, outputFile);
    }

    // The output is written only once the whole input has gone through the cipher.
    private static void doCrypto(int mode, String key, File inputFile, File outputFile)
            throws CryptoException {
        try {
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(mode, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
            byte[] outputBytes = cipher.doFinal(Files.readAllBytes(inputFile.toPath()));
            try (OutputStream out = new FileOutputStream(outputFile)) {
                out.write(outputBytes);
            }
        } catch (GeneralSecurityException | IOException e) {
            throw new CryptoException("Error encrypting/decrypting file", e);
        }
    }
}
