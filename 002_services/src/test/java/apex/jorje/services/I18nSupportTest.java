/*
 * Scans every .java file under this module's main sources and the 001_semantic module's, using a
 * regular expression, to collect the label keys they name. It then asks I18nSupport to format each
 * key and fails on any key that has no message. Two further tests check that arguments are
 * substituted into messages and that an unknown key throws IllegalArgumentException. The source
 * roots are relative paths, so the scan depends on the working directory.
 */
package apex.jorje.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.common.base.Charsets;
import com.google.common.collect.Sets;
import com.google.common.io.Files;

import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class I18nSupportTest {

    /**
     * The ways sources name a label key: getLabel("key", ...), I18nSupplier.create("key", ...),
     * resolveParent(..., "key"), and enum constants that hold a key (CONSTANT("a.key")).
     */
    private static final Pattern KEY = Pattern.compile(
        "(?:getLabel|I18nSupplier\\.create)\\(\\s*\"([^\"]+)\""
            + "|resolveParent\\([^;]*?\"([a-z.]+)\"\\)"
            + "|(?m)^\\s+[A-Z_]+\\(\"([a-z]+(?:\\.[a-z]+)+)\"\\)");

    @Test
    public void everyLabelKeyUsedInEitherModuleHasAMessage() throws IOException {
        Set<String> keys = new TreeSet<>();
        for (String root : new String[] {"src/main/java", "../001_semantic/src/main/java"}) {
            for (File file : Files.fileTraverser().depthFirstPreOrder(new File(root))) {
                if (file.getName().endsWith(".java")) {
                    Matcher m = KEY.matcher(Files.asCharSource(file, Charsets.UTF_8).read());
                    while (m.find()) {
                        // Picks whichever of the three groups matched.
                        keys.add(m.group(1) != null ? m.group(1) : m.group(2) != null ? m.group(2) : m.group(3));
                    }
                }
            }
        }
        // If the roots are not found from the working directory, no sources are scanned. This
        // lower bound then fails the test instead of letting it pass on an empty key set.
        assertTrue("found only " + keys.size() + " keys", keys.size() > 150);
        Set<String> missing = Sets.newTreeSet();
        for (String key : keys) {
            try {
                // Four spare arguments let messages with up to four placeholders format; the text
                // is discarded, and only IllegalArgumentException marks a key as missing.
                I18nSupport.getLabel(key, 1, 2, 3, 4);
            } catch (IllegalArgumentException e) {
                missing.add(key);
            }
        }
        // Comparing against an empty set makes a failure list every missing key in sorted order.
        assertEquals("keys without a message", Sets.newTreeSet(), missing);
    }

    @Test
    public void argumentsFillTheMessagePlaces() {
        assertEquals("Illegal assignment from String to Integer", I18nSupport.getLabel("illegal.assignment", "String", "Integer"));
        assertEquals("Invalid number of parameters: methods can have at most 32",
            I18nSupport.getLabel("invalid.number.parameters", new Object[] {32}));
        assertEquals("methods", I18nSupport.getLabel("method.plural"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void aMissingLabelIsAnError() {
        I18nSupport.getLabel("no.such.label");
    }
}
