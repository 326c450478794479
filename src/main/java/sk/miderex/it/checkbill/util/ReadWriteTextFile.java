/*
 * Reads classpath resources and counts, writes or appends the text of files; every stream is
 * closed through try-with-resources, also when a read or write fails.
 */
package sk.miderex.it.checkbill.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Text file helpers, in the platform default charset like the readers elsewhere in the program.
 */
public class ReadWriteTextFile {

    /**
     * A classpath resource as text; a missing resource throws IllegalArgumentException.
     */
    public static String getContentsFromResource(String resourceName) {
        // The name is resolved from the classpath root through the class loader, so it takes no
        // leading slash.
        try (InputStream stream = ReadWriteTextFile.class.getClassLoader().getResourceAsStream(resourceName)) {
            if (stream == null) {
                throw new IllegalArgumentException("resource not found: " + resourceName);
            }
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // I/O failures are rethrown unchecked so callers need no throws clause.
            throw new UncheckedIOException(e);
        }
    }

    public static int countLines(File file) throws IOException {
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            int count = 0;
            // Counts what readLine returns: an empty file gives 0, and a final line break adds no
            // line, so 'a\nb\n' and 'a\nb' both give 2.
            while (reader.readLine() != null) {
                count++;
            }
            return count;
        }
    }

    public static void writeContents(File file, String contents) throws IOException {
        write(file, contents, false);
    }

    public static void appendContents(File file, String contents) throws IOException {
        write(file, contents, true);
    }

    private static void write(File file, String contents, boolean append) throws IOException {
        // false truncates or creates the file, true adds to its end.
        try (Writer writer = new FileWriter(file, append)) {
            writer.write(contents);
        }
    }
}
