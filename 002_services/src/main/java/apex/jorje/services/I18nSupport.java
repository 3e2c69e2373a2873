package apex.jorje.services;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.Properties;

/**
 * Turns label keys into English messages, read from the messages.properties bundle beside this
 * class. Each message is a MessageFormat pattern whose {0}-style places take the arguments.
 */
public final class I18nSupport {

    /**
     * Resolved against this class's package, not the classpath root.
     */
    private static final String BUNDLE = "messages.properties";

    // Loaded at class init: labels are read from static initialisers elsewhere.
    private static final Properties MESSAGES = load();

    private I18nSupport() {
    }

    /**
     * Returns the message for the key, with the arguments put in its places.
     *
     * @throws IllegalArgumentException if the bundle has no message for the key
     */
    public static String getLabel(String key, Object... args) {
        // A missing key fails at once instead of showing the raw key to the user.
        String pattern = MESSAGES.getProperty(key);
        if (pattern == null) {
            throw new IllegalArgumentException("No message for label key: " + key);
        }
        // MessageFormat treats a single quote as an escape, so a literal apostrophe in a pattern
        // must be written twice. A null args array counts as no arguments.
        return new MessageFormat(pattern, Locale.ENGLISH).format(args == null ? new Object[0] : args);
    }

    private static Properties load() {
        Properties properties = new Properties();
        try (InputStream in = I18nSupport.class.getResourceAsStream(BUNDLE)) {
            // getResourceAsStream returns null rather than throwing when the resource is absent.
            if (in == null) {
                throw new IllegalStateException("Missing resource " + BUNDLE);
            }
            // Read as UTF-8. Properties.load(InputStream) would read the file as ISO-8859-1
            // instead.
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                properties.load(reader);
            }
        } catch (IOException e) {
            // Unchecked, because a static field initialiser cannot throw a checked exception. The
            // class then fails to initialise.
            throw new IllegalStateException("Cannot read " + BUNDLE, e);
        }
        return properties;
    }
}
