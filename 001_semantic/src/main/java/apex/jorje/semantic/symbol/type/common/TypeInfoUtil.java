/*
 * Static queries on TypeInfo: nesting, test status, ancestry, placeholder type arguments, and the
 * types to use when emitting or iterating. Several delegate to CollectionTypeInfoUtil and
 * GenericTypeInfoUtil, and type comparisons go through TypeInfoEquivalence rather than identity.
 */
package apex.jorje.semantic.symbol.type.common;

import apex.jorje.semantic.common.iterable.EnclosingTypeIterable;
import apex.jorje.semantic.common.iterable.ExtendedTypeIterable;
import apex.jorje.semantic.symbol.member.Member;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.WrapperTypeInfos;
import apex.jorje.semantic.symbol.type.naming.TypeNameUtil;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Iterables;

import java.util.List;

public class TypeInfoUtil {

    /**
     * Reads the test modifier of one type; isTestClass applies it across the enclosing-type
     * iteration.
     */
    private static final Predicate<TypeInfo> HAS_IS_TEST_ANNOTATION =
            new Predicate<TypeInfo>() {
                @Override
                public boolean apply(TypeInfo type) {
                    return type.getModifiers().isTest();
                }
            };

    // No instantiation
    private TypeInfoUtil() {}

    /**
     * Swaps the list iterator wrapper type for the internal iterator type and returns every other
     * type unchanged.
     */
    public static TypeInfo getReturnType(TypeInfo type) {
        return TypeInfoEquivalence.isEquivalent(type, WrapperTypeInfos.SYSTEM_LIST_ITERATOR)
                ? InternalTypeInfos.SYSTEM_ITERATOR
                : type;
    }

    public static boolean isTopLevel(TypeInfo type) {
        return type.getEnclosingType() == null;
    }

    public static boolean isInnerType(TypeInfo type) {
        return type.getEnclosingType() != null;
    }

    /**
     * Goes up only one level, returning the immediate enclosing type of an inner type.
     */
    public static TypeInfo getTopLevel(TypeInfo type) {
        return isTopLevel(type) ? type : type.getEnclosingType();
    }

	public static boolean isInnerTypeOfAnonymous(TypeInfo type) {
		return isInnerType(type) && type.getEnclosingType().getUnitType() == UnitType.ANONYMOUS;
	}

    /**
     * True when any type that EnclosingTypeIterable yields for this type has the test modifier;
     * the search stops at the first match.
     */
    public static boolean isTestClass(TypeInfo type) {
        return Iterables.tryFind(new EnclosingTypeIterable(type), HAS_IS_TEST_ANNOTATION)
                .isPresent();
    }

    public static boolean isInTestClass(Member member) {
        return isTestClass(member.getDefiningType());
    }

    /**
     * Check for types usable in fast calls: resolved maps, collections and list iterators.
     */
    public static boolean isFastCallType(TypeInfo type) {
        // An unresolved type is rejected before the collection checks run.
        return type.isResolved()
                && (CollectionTypeInfoUtil.isMapOrCollection(type)
                        || TypeInfoEquivalence.isEquivalent(
                                type, WrapperTypeInfos.SYSTEM_LIST_ITERATOR));
    }

    /**
     * Any declared constructor counts, whatever its parameters.
     */
    public static boolean isConstructable(TypeInfo type) {
        return !type.methods().constructors().isEmpty();
    }

    /**
     * Compares by equivalence against each type ExtendedTypeIterable yields, returns at the first
     * match, and gives false when none matches.
     */
    public static boolean isAncestor(TypeInfo type, TypeInfo ancestor) {
        for (TypeInfo current : new ExtendedTypeIterable(type)) {
            if (TypeInfoEquivalence.isEquivalent(current, ancestor)) {
                return true;
            }
        }

        return false;
    }

    public static boolean containsPlaceholders(GenericTypeInfo type) {
        return containsPlaceholders(type.getTypeArguments());
    }

    public static boolean containsPlaceholders(List<TypeInfo> argumentTypes) {
        // True when at least one argument satisfies HAS_PLACEHOLDER; an empty list gives false.
        return !Collections2.filter(argumentTypes, TypeNameUtil.HAS_PLACEHOLDER).isEmpty();
    }

    public static TypeInfo getEmitType(TypeInfo type) {
        // Maps and collections keep their full type for emitting; every other type is reduced to
        // its root type by GenericTypeInfoUtil.
        return CollectionTypeInfoUtil.isMapOrCollection(type)
                ? type
                : GenericTypeInfoUtil.getRootType(type);
    }

    /**
     * For example, a list of lists of String gives a list of String, while a set of String is
     * returned unchanged.
     */
    public static TypeInfo peelType(TypeInfo type) {
        // For a list type, peel off one list layer and return its element type.
        return CollectionTypeInfoUtil.isList(type)
                ? CollectionTypeInfoUtil.getElementType(type)
                : type;
    }
}
