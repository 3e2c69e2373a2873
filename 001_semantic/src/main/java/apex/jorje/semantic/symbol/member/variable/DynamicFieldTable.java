/*
 * Serves fields looked up by name from a FieldSupplier, creating each on first request and caching
 * it, including null results, so the supplier is asked at most once per key. It cannot be
 * enumerated or added to, and it counts as resolved from the start.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.common.Result;
import apex.jorje.semantic.common.iterable.CaseInsensitiveMap;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.Map;

public class DynamicFieldTable implements FieldTable {

    private final FieldSupplier supplier;
    private final Map<String, FieldInfo> fields;

    public DynamicFieldTable(FieldSupplier supplier) {
        this.supplier = supplier;
        this.fields = new CaseInsensitiveMap<>();
    }

    @Override
    public Result<Void> add(FieldInfo field) {
        throw new UnsupportedOperationException();
    }

    @Override
    public FieldTable resolve() {
        return this;
    }

    @Override
    public boolean isResolved() {
        return true;
    }

    @Override
    public Iterable<FieldInfo> all() {
        throw new UnsupportedOperationException();
    }

    @Override
    public FieldInfo get(SymbolResolver symbols, TypeInfo referencingType, String name, boolean checkStaticsFirst) {
        FieldInfo field;

        // Testing containsKey rather than checking get for null stops cached nulls from reaching
        // the supplier again; checkStaticsFirst has no effect here.
        if (fields.containsKey(name)) {
            field = fields.get(name);
        } else {
            field = supplier.get(symbols, referencingType, name);
            fields.put(name, field);
        }

        return field;
    }
}
