/*
 * Computes SHA-256 digests of raw bytes, and of a text file's lines from a chosen row onward, the
 * latter yielding a 24-byte value.
 */
package sk.miderex.it.checkbill.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class HashUtil {
    public static int PUBLIC_KEY_START_ROW = 5;
    public static int CHARGING_DATA_START_ROW = 4;

    /**
     * Returns the SHA-256 hash of the given bytes.
     *
     * @param chain bytes to hash
     * @return the SHA-256 hash of the bytes
     * @throws NoSuchAlgorithmException
     */
    public static byte[] getHash(byte[] chain) throws NoSuchAlgorithmException {
        MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
        messageDigest.reset();
        messageDigest.update(chain);
        return messageDigest.digest();
    }

    /**
     * Rows count from 1, so startRow 4 skips the first three lines. Each later line is hashed
     * without its line terminator and in the platform default charset, so the same text with
     * different line endings gives the same result. The digest is then hashed again with getHash
     * and cut to the first 24 of its 32 bytes.
     */
    public static byte[] getFileHashForSignature(File file, int startRow) throws IOException, NoSuchAlgorithmException {
        MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
        messageDigest.reset();
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            int row = 0;
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                row++;
                if (row < startRow) {
                    continue;
                }
                messageDigest.update(line.getBytes());
            }
        }
        return Arrays.copyOf(getHash(messageDigest.digest()), 24);
    }
}
