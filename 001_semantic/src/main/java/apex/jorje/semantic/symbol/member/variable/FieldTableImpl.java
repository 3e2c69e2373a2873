/*
 * Holds a type's fields in one name-keyed map with two phases: fields are added while unresolved,
 * resolve() flips a flag, and lookups are expected only after that. Both phase rules are asserts,
 * so they are checked only when the JVM runs with assertions enabled.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.common.Result;
import apex.jorje.semantic.common.VoidResult;
import apex.jorje.semantic.common.iterable.CaseInsensitiveMap;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.I18nSupport;

import java.util.Map;

public class FieldTableImpl implements FieldTable {
    private final Map<String, FieldInfo> fields = new CaseInsensitiveMap<>();
    private boolean resolved = false;

    @Override
    public Result<Void> add(FieldInfo field) {
        assert !resolved : "can't add fields after field table is resolved";
        // A second field whose name matches an existing key is rejected with the duplicate.field
        // message, and the first entry is kept. Whether two names match follows
        // CaseInsensitiveMap's key rules.
        if (fields.containsKey(field.getName())) {
            return VoidResult.error(I18nSupport.getLabel("duplicate.field", field.getName()));
        }
        fields.put(field.getName(), field);
        return VoidResult.of();
    }

    @Override
    public FieldInfo get(SymbolResolver symbols, TypeInfo referencingType, String name, boolean checkStaticsFirst) {
        assert resolved : "can't get fields until field table is resolved";
        // Lookup uses only the name. The resolver, the referencing type and checkStaticsFirst are
        // ignored, and an unknown name gives null.
        return fields.get(name);
    }

    @Override
    public FieldTable resolve() {
        this.resolved = true;
        return this;
    }

    @Override
    public boolean isResolved() {
        return this.resolved;
    }

    @Override
    public Iterable<FieldInfo> all() {
        return fields.values();
    }
}
