/*
 * Defines the well-known namespace constants and turns namespace strings into Namespace objects,
 * caching each result by its input string. Both parse methods share one cache keyed as
 * global__module, so parse("ns__mod") and parse("ns", "mod") return the same instance, whichever
 * call runs first.
 */
package apex.jorje.semantic.compiler;

import com.google.common.base.Strings;
import com.google.common.collect.Maps;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Namespaces {

    public static final Namespace SYSTEM = create("System");
    public static final Namespace SCHEMA = create("Schema");
    public static final Namespace VF_COMPONENT = create("Component");

    public static final Namespace VF = create("c");
    public static final Namespace APEX_PAGES = create("ApexPages");
    public static final Namespace APEX = create("Apex");
    public static final Namespace EMPTY = create(null);
    public static final Namespace DATABASE = create("Database");
    public static final Namespace FLOW = create("Flow");
    public static final Namespace APPROVAL = create("Approval");
    public static final Namespace CONNECT_API = create("ConnectApi");
    public static final Namespace CUSTOM_METADATA = create("CustomMetadata");

    /**
     * Matches exactly two underscore-free parts joined by a double underscore. "a__b__c" does not
     * match, so the whole string becomes the global part.
     */
    private static final Pattern NAMESPACE = Pattern.compile("([^_]*)__([^_]*)");
    private static final Map<String, Namespace> STRING_TO_NAMESPACE = Maps.newHashMap();

    public static Namespace parse(String fullNamespace) {
        // The cache key is the raw string, so inputs that differ in case get separate instances,
        // which still compare equal through Namespace.equals.
        if (STRING_TO_NAMESPACE.containsKey(fullNamespace)) {
            return STRING_TO_NAMESPACE.get(fullNamespace);
        }

        Matcher m = NAMESPACE.matcher(fullNamespace);
        final Namespace namespace = m.matches() ? create(m.group(1), m.group(2)): create(fullNamespace);
        STRING_TO_NAMESPACE.put(fullNamespace, namespace);
        return namespace;
    }

    public static Namespace parse(String global, String module) {
        // Both parts must be non-empty; a single-part namespace goes through create or the
        // one-argument parse.
        assert (!Strings.isNullOrEmpty(global) && !Strings.isNullOrEmpty(module));

        String key = global + "__" + module;

        if (STRING_TO_NAMESPACE.containsKey(key)) {
            return STRING_TO_NAMESPACE.get(key);
        }

        Namespace namespace = create(global, module);
        STRING_TO_NAMESPACE.put(key, namespace);
        return namespace;
    }

    public static Namespace create(String global) {
        return create(global, null);
    }

    public static Namespace create(String global, String module) {
        return new Namespace(global, module);
    }
}
