/*
 * Resolves, reads and deletes files found through this class's class loader, using one eagerly
 * created shared instance. The constructor records the class path root as a Path once, and resolve
 * joins names onto it, while loadFile asks the class loader for each name separately. Checked URI
 * and I/O failures are rethrown as UnhandledException with the name or path in the message.
 */
package apex.jorje.semantic.common.util;

import apex.jorje.services.exception.UnhandledException;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class FileUtil {

    private static final FileUtil INSTANCE = new FileUtil();

    private final Path base;

    private FileUtil() {
        try {
            // Runs once when the class is initialised, because INSTANCE is built eagerly; a
            // failure here therefore surfaces on first use of the class.
            base = Paths.get(getClass().getClassLoader().getResource("").toURI());
        } catch (URISyntaxException x) {
            throw new UnhandledException("file util not loaded", x);
        }
    }

    public static FileUtil get() {
        return INSTANCE;
    }

    public Path resolve(String name) {
        return base.resolve(name);
    }

    public Path loadFile(String fileName) {
        try {
            URL url = getClass().getClassLoader().getResource(fileName);
            // A missing resource yields a null URL; checkNotNull turns it into a
            // NullPointerException naming the file before toURI is reached.
            Preconditions.checkNotNull(url, "Unable to load: " + fileName);

            return Paths.get(url.toURI());
        } catch (URISyntaxException x) {
            throw new UnhandledException("Unable to load: " + fileName, x);
        }
    }

    public String readFile(Path path) {
        try {
            // Lines are decoded as UTF-8 and rejoined with \n, so CRLF endings become LF and a
            // final line terminator is dropped.
            return Joiner.on("\n").join(Files.readAllLines(path, StandardCharsets.UTF_8));
        } catch (IOException x) {
            throw new UnhandledException(
                    "Unable to read: " + path.toAbsolutePath().toString(), x);
        }
    }

    public String readFile(String fileName) {
        return readFile(loadFile(fileName));
    }

    public boolean deleteFile(String fileName) {
        return deleteFile(loadFile(fileName));
    }

    /**
     * Returns false when nothing existed at the path; any failure, such as a non-empty directory,
     * is wrapped in UnhandledException.
     */
    boolean deleteFile(Path path) {
        try {
            return Files.deleteIfExists(path);
        } catch (Exception x) {
            throw new UnhandledException(
                    "Unable to delete: " + path.toAbsolutePath().toString(), x);
        }
    }

    public Path getBasePath() {
        return base;
    }
}
