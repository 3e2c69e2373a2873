package apex.jorje.semantic.symbol.type.naming;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * Reads a byte code name that may carry type arguments, written root&lt;arg,arg&gt; with the arguments
 * named the same way (com/salesforce/api/fast/Map&lt;java/lang/String,com/salesforce/api/fast/List&lt;Foo&gt;&gt;),
 * into a tree of names.
 */
public class TypeNameParser {
    private final String text;
    /**
     * Index of the next character to read, shared by the recursive calls.
     */
    private int position;

    private TypeNameParser(String text) {
        this.text = text;
    }

    /**
     * Spaces around names are ignored. Unbalanced brackets throw IllegalArgumentException.
     */
    public static TypeName parseByteCodeName(String byteCodeName) {
        TypeNameParser parser = new TypeNameParser(byteCodeName);
        TypeName typeName = parser.parseTypeName();
        // Leftover text means a stray '>' or a second top-level name. For example, "A>" and "A,B"
        // both stop after A.
        if (parser.position != parser.text.length()) {
            throw parser.error();
        }
        return typeName;
    }

    /**
     * For example, "Map<K,List<V>>" gives Map with two arguments, K and List, and List has one
     * argument, V.
     */
    private TypeName parseTypeName() {
        int start = position;
        // A name runs up to the next bracket, the next comma or the end of the text. Spaces inside
        // a name are kept and only its ends are trimmed.
        while (position < text.length() && "<>,".indexOf(text.charAt(position)) < 0) {
            position++;
        }
        String name = text.substring(start, position).trim();
        // Rejects empty names, such as in "<", "Map<>" and "Map<A,>".
        if (name.isEmpty()) {
            throw error();
        }

        ImmutableList.Builder<TypeName> arguments = ImmutableList.builder();
        if (position < text.length() && text.charAt(position) == '<') {
            // Each argument starts just after a '<' or a ','. Anything other than a comma ends the
            // list.
            do {
                position++;
                arguments.add(parseTypeName());
            } while (position < text.length() && text.charAt(position) == ',');

            // The argument list must close with '>'. "Map<A" runs out of text and fails here.
            if (position >= text.length() || text.charAt(position) != '>') {
                throw error();
            }
            position++;
        }
        return new TypeName(name, arguments.build());
    }

    private IllegalArgumentException error() {
        return new IllegalArgumentException("Invalid byte code name at " + position + ": " + text);
    }

    /**
     * A name and the names of its type arguments (empty for a plain name).
     */
    public static class TypeName {
        public final String name;
        public final List<TypeName> arguments;

        public TypeName(String name, List<TypeName> arguments) {
            this.name = name;
            this.arguments = arguments;
        }
    }
}
