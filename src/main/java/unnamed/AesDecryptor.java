package unnamed;

/**
 * Decrypts the strings the app keeps hidden (the remote settings address, the stream resolver's
 * addresses, the search-suggestion address, a download-site link). This build holds no key and
 * decodes nothing: each method returns its argument unchanged, so a hidden address stays unusable
 * and its caller fails the way it fails on a bad address.
 */
public class AesDecryptor {

    public static String decrypt(String text) {
        return text;
    }

    public static String decrypt2(String text) {
        return text;
    }
}
