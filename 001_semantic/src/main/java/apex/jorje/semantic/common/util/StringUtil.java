package apex.jorje.semantic.common.util;

import apex.jorje.data.ast.Identifier;

import com.google.common.base.Function;

/**
 * Name helpers shared by the symbol tables.
 */
public class StringUtil {
    /**
     * The name an identifier carries, as written.
     */
    public static final Function<Identifier, String> IDENTIFIER_TO_NAME = new Function<Identifier, String>() {
        @Override
        public String apply(Identifier identifier) {
            return identifier.value;
        }
    };

    /**
     * Lower-cases a name, the form lookup keys are kept in.
     */
    public static final Function<String, String> TO_LOWER_NAME = new Function<String, String>() {
        @Override
        public String apply(String name) {
            return name.toLowerCase();
        }
    };

    private static final String THIS = "this";

    private StringUtil() {
    }

    /**
     * True when the name has no upper-case character, so it can be used as a lower-case key as is.
     */
    public static boolean isLowerCase(String name) {
        // A null name is not lower case.
        return name != null && name.equals(name.toLowerCase());
    }

    /**
     * The value of a string literal from its text as written: the escapes \b \t \n \f \r \" \' \\ and
     * \\uXXXX are resolved; \_ and \% stay as written, for LIKE patterns.
     */
    public static String unescape(String literal) {
        StringBuilder value = new StringBuilder(literal.length());
        for (int i = 0; i < literal.length(); i++) {
            char c = literal.charAt(i);
            // A lone trailing backslash is kept as written.
            if (c != '\\' || i + 1 == literal.length()) {
                value.append(c);
                continue;
            }
            char next = literal.charAt(++i);
            // The position in btnfr picks the control character at the same position in the next
            // string; both strings must keep the same order.
            int escape = "btnfr".indexOf(next);
            if (escape >= 0) {
                value.append("\b\t\n\f\r".charAt(escape));
            } else if (next == 'u' && i + 4 < literal.length()) {
                // Non-hex characters here throw NumberFormatException.
                value.append((char) Integer.parseInt(literal.substring(i + 1, i + 5), 16));
                i += 4;
            } else {
                // Any other escaped character, such as \" or \\, becomes itself.
                value.append(next == '_' || next == '%' ? "\\" + next : String.valueOf(next));
            }
        }
        return value.toString();
    }

    /**
     * True for the implicit receiver's name, in any case.
     */
    public static boolean isThis(String name) {
        return THIS.equalsIgnoreCase(name);
    }
}
