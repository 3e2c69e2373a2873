/*
 * Builds method tables. The create variants add each given method with duplicates disallowed,
 * throw on the first error, and return the resolved table. createForType instead returns an empty,
 * unresolved table, choosing a MapMethodTable for map types and a MethodTableImpl otherwise.
 */
package apex.jorje.semantic.symbol.member.method;

import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;

import java.util.Arrays;
import java.util.List;

public class MethodTableFactory {
    private MethodTableFactory() {}

    public static MethodTable create(MethodInfo... methods) {
        return create(new MethodTableImpl(), Arrays.asList(methods));
    }

    public static MethodTable create(TypeInfo superType, MethodInfo... methods) {
        MethodTable table = new MethodTableImpl();
        // A null superType skips seeding, so the table holds only the listed methods.
        if (superType != null) {
            table.seed(superType.methods());
        }
        return create(table, Arrays.asList(methods));
    }

    public static MethodTable create(MethodTable table, List<MethodInfo> methods) {
        for (MethodInfo method : methods) {
            // throwIfError aborts construction at the first rejected duplicate instead of leaving
            // a partly built table.
            table.addNoDuplicatesAllowed(method).throwIfError();
        }
        return table.resolve();
    }

    public static MethodTable createForType(TypeInfo type) {
        // The table comes back unresolved, so the caller adds methods and then calls resolve.
        return CollectionTypeInfoUtil.isMap(type) ? new MapMethodTable(type) : new MethodTableImpl();
    }
}
