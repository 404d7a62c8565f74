package app.db;

/**
 * Holds the key and IV for the app's hidden strings. The server's address stays hidden: decrypt
 * decodes nothing and hands back the text's own bytes.
 */
public class AesCipher {
    private final String key;
    private final String iv;

    public AesCipher(String key, String iv) {
        this.key = key;
        this.iv = iv;
    }

    public byte[] decrypt(String text) {
        return text.getBytes();
    }
}
