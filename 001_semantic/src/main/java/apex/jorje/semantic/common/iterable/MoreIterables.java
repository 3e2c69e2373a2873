/*
 * Small Guava-based helpers: predicate checks over iterables, an insertion-ordered set builder,
 * and views over a type's direct parents or a method's signature types.
 */
package apex.jorje.semantic.common.iterable;

import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;

public class MoreIterables {

    public static <T> boolean ensureNone(Iterable<T> iterable, Predicate<T> predicate) {
        return !ensureAny(iterable, predicate);
    }

    /**
     * tryFind stops at the first match; an empty iterable gives false here, so ensureNone returns
     * true for it.
     */
    public static <T> boolean ensureAny(Iterable<T> iterable, Predicate<T> predicate) {
        Optional<T> tryFind = Iterables.tryFind(iterable, predicate);
        return tryFind.isPresent();
    }

    @SafeVarargs
    @SuppressWarnings("Guava")
    public static <T> LinkedHashSet<T> linkedHashSet(T... entries) {
        return Sets.newLinkedHashSet(Arrays.asList(entries));
    }

    /**
     * Super type first when present, then the immediate interfaces; it neither recurses nor checks
     * whether the parents are resolved.
     */
    public static Iterable<TypeInfo> parentTypes(TypeInfo type) {
        return type.parents().superType() == null
                ? type.parents().immediateInterfaces()
                : Iterables.concat(Collections.singletonList(type.parents().superType()), type.parents().immediateInterfaces());
    }

    @SuppressWarnings("Guava")
    public static Iterable<TypeInfo> methodTypes(MethodInfo method) {
        // The return type comes first, then the parameter types in order, as a concatenated view
        // rather than a copied list.
        return Iterables.concat(Collections.singletonList(method.getReturnType()), method.getParameterTypes());
    }
}
