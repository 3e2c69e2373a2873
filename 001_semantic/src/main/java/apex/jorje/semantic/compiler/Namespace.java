/*
 * Represents a namespace as a global part and an optional module part, joined into a name such as
 * "ns__mod" for global "ns" and module "mod". When the module is null or empty, the name is just
 * the global part. Equality and hashing use the lower-cased name, so namespaces that differ only
 * in letter case are equal.
 */
package apex.jorje.semantic.compiler;

import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Strings;

public class Namespace {
    private final String global;
    private final String module;
    private final String name;
    private final String nameLowerCase;

    Namespace(String global, String module) {
        // Null parts become empty strings, so name building and the getters never see null.
        this.global = MoreObjects.firstNonNull(global, "");
        this.module = MoreObjects.firstNonNull(module, "");

        this.name = Strings.isNullOrEmpty(module) ? this.global : this.global + "__" + this.module;
        this.nameLowerCase = name.toLowerCase();
    }

    public static boolean isEmptyOrNull(Namespace namespace) {
        return namespace == null || namespace.equals(Namespaces.EMPTY);
    }

    /**
     * Compares the namespaces of two types with the case-insensitive equals below. The assert
     * requires both types and both of their namespaces to be non-null.
     */
    public static boolean equals(TypeInfo left, TypeInfo right) {
        assert left != null && right != null && left.getNamespace() != null && right.getNamespace() != null;
        return left.getNamespace().equals(right.getNamespace());
    }

    public String getNameLower() {
        return nameLowerCase;
    }

    public String getGlobal() {
        return global;
    }

    public String getModule() { return module; }

    @Override
    public int hashCode() {
        return Objects.hashCode(nameLowerCase);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) { return true; }
        if (o == null || getClass() != o.getClass()) { return false; }

        Namespace namespace = (Namespace) o;

        return Objects.equal(nameLowerCase, namespace.nameLowerCase);
    }

    @Override
    public final String toString() {
        return name;
    }

    /**
     * Returns true if the global portions of both namespaces match, ignoring case, or are both null.
     */
    public boolean equalsGlobal(Namespace other) {
        if (global != null && other.global != null) {
            if (!global.equalsIgnoreCase(other.global)) { return false; }
        } else if (global != null  || other.global != null) {
            return false;
        }
        return true;
    }
}
