package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.common.Result;
import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.common.initializer.Initializers;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * Field symbols of a type, looked up by name.
 */
public interface FieldTable {
    /**
     * Initializer which supplies an empty FieldTable: a table with no fields that is
     * already resolved.
     */
    Initializer<FieldTable, TypeInfo> EMPTY = Initializers.ofInstance(new FieldTableImpl().resolve());

    Result<Void> add(FieldInfo field);

    FieldTable resolve();

    boolean isResolved();

    Iterable<FieldInfo> all();

    /**
     * checkStaticsFirst asks for static fields to be tried first, though implementations may
     * ignore it.
     */
    FieldInfo get(SymbolResolver symbols, TypeInfo referencingType, String name, boolean checkStaticsFirst);
}
