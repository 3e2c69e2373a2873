/*
 * Base class for rules that map a list of name parts to a TypeInfo, optionally limited to a
 * version range. The no-argument constructor leaves both bounds null.
 */
package apex.jorje.semantic.symbol.resolver.rules;

import apex.jorje.semantic.symbol.resolver.SymbolResolverImpl;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.Version;

import java.util.List;

public abstract class TypeNameResolveRule {
    private final Version minVersion;
    private final Version maxVersion;

    TypeNameResolveRule() {
        this(null, null);
    }

    TypeNameResolveRule(Version minVersion, Version maxVersion) {
        // A maxVersion given without being at least minVersion is rejected at construction.
        if (maxVersion != null && !maxVersion.isGreaterThanOrEqual(minVersion)) {
            throw new IllegalArgumentException("maxVersion has to be at least minVersion");
        }

        this.minVersion = minVersion;
        this.maxVersion = maxVersion;
    }

    /**
     * Both bounds are inclusive, and a null version passes the lower bound. With min and max both
     * set to the same version, only that version matches.
     */
    public final boolean isApplicableToVersion(Version version) {
        return (version == null || version.isGreaterThanOrEqual(minVersion)) &&
                (maxVersion == null || maxVersion.isGreaterThanOrEqual(version));
    }

    public abstract TypeInfo lookup(SymbolResolverImpl symbols, TypeInfo referencing, List<String> names);
}
