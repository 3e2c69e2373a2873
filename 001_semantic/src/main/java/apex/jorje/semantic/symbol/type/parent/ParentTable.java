package apex.jorje.semantic.symbol.type.parent;

import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.common.initializer.Initializers;
import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.Set;

/**
 * A type's parents: its super type plus its direct and inherited interfaces. Accessors other than
 * isResolved and checkSuperVisibility only hold meaning once resolve has run.
 */
public interface ParentTable {
    /**
     * Shared initializer handing out one already-resolved table with a null super type and no
     * interfaces, so types with no parents never go through the calculator.
     */
    Initializer<ParentTable, TypeInfo> EMPTY = Initializers.ofInstance(ParentTableImpl.emptyTable());

   /**
    * Returns the type info for the immediate super type, ie, the one that this
    * type extends from.
    */
   TypeInfo superType();

    /**
     * Returns the type info for the directly implemented interfaces, ie, those
     * that are listed on the type.
     */
    Set<TypeInfo> immediateInterfaces();

    /**
     * Returns the type info for all interfaces implemented by this type. This
     * includes not only the immediate interfaces but all interfaces implemented
     * by the interfaces themselves (recursively). If a type happens to be listed
     * twice, only one instance of that type will exist in the list.
     */
    Set<TypeInfo> allInterfaces();

    /**
     * Resolves the parent tables.
     *
     * @param superType            the type info for the super type
     * @param immediateInterfaces  a list of interfaces directly implemented by this type
     * @param checkSuperVisibility whether to check that superType is accessible from this parent table
     */
    void resolve(TypeInfo superType, Set<TypeInfo> immediateInterfaces, boolean checkSuperVisibility);

    /**
     * Whether the parent table is resolved or unresolved. A resolved table has also already checked
     * for cycles (i.e. there are no cycles).
     */
    boolean isResolved();

    /**
     * Returns whether the visibility of {@link #superType()} should be checked against the accessing
     * type. This will not be checked if the superType happens to be Object.
     */
    boolean checkSuperVisibility();
}
