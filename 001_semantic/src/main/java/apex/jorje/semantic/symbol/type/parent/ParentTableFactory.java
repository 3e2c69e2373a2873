package apex.jorje.semantic.symbol.type.parent;

import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.exception.CompilationException;

import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;

import java.util.Set;

/**
 * Creates and resolves parent tables.
 */
public class ParentTableFactory {
    private ParentTableFactory() {
    }

    /**
     * Create a resolved parent table from the given super type and interfaces.
     *
     * @param superType  a type which the type directly extends
     * @param interfaces an array of interfaces directly implemented by the type
     */
    public static ParentTable create(TypeInfo superType, TypeInfo... interfaces) {
        // Duplicate interfaces in the array collapse into one, because they go into a HashSet.
        return create(superType, Sets.newHashSet(interfaces));
    }

    /**
     * Create a resolved parent table from the given super type and interfaces.
     *
     * @param superType  a type which the type directly extends
     * @param interfaces a list of interfaces directly implemented by this type
     */
    public static ParentTable create(TypeInfo superType, Set<TypeInfo> interfaces) {
        ParentTable table = new ParentTableImpl();
        // The table is marked to check super visibility. Unlike the calculator, no check is made
        // here that the parents are themselves resolved, apart from the asserts in resolve.
        table.resolve(superType, interfaces, true);
        return table;
    }

    /**
     * A new calculator is built for each call, so the cycle state from one call never carries over
     * to the next.
     */
    public static void resolve(Multimap<TypeInfo, CompilationException> errors, SymbolResolver symbols, TypeInfo type) {
        ParentTableCalculator calculator = new ParentTableCalculator(errors, symbols);
        calculator.resolve(type);
    }
}
