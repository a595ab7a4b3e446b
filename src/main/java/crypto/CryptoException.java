package crypto;

/**
 * Thrown by CryptoUtils when a file can't be read, written, encrypted or decrypted.
 */
public class CryptoException extends Exception {
    public CryptoException(String message, Throwable cause) {
        super(message, cause);
    }
}
