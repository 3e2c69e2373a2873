package apex.jorje.semantic.symbol.resolver;

import apex.jorje.semantic.symbol.type.ArgumentTypeInfo;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.naming.TypeNameUtil;
import apex.jorje.services.Version;

import com.google.common.collect.Lists;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

/**
 * How far a value of one type is from another type it is assigned or passed to; a negative
 * distance means it cannot be. Overload resolution picks the method whose parameters are closest
 * to the arguments.
 *
 * The rules: the same type is at 0 (equivalent, with the same type arguments; a generic definition,
 * whose arguments are type parameters, stands for any reification); null goes to any type (at 1);
 * a number widens to a wider number (Integer, Long, Double/Decimal, and Double and Decimal into
 * each other); String and Id go into each other (at 1); a type goes to each of its super types and
 * interfaces, at the number of steps up; a List goes to a List of a super type of its elements, a
 * Map to a Map with the same key type and a super type of its values; anything but void goes to
 * Object (at its number of steps up, or at OBJECT_DISTANCE when Object is not among its parents),
 * and to a type parameter as to Object. Unresolved types go nowhere they are not the same as. The
 * language version does not change these rules.
 */
public class Distance {
    /**
     * Stateless, so one shared instance serves every caller.
     */
    private static final Distance INSTANCE = new Distance();

    /**
     * Any negative result means not assignable; callers test for < 0, not for this value.
     */
    private static final int NOT_ASSIGNABLE = -1;
    private static final int NULL_DISTANCE = 1;
    private static final int CONVERSION_DISTANCE = 1;
    /**
     * Further than any conversion or usual hierarchy, so a more specific parameter type wins.
     */
    private static final int OBJECT_DISTANCE = 100;

    private Distance() {
    }

    public static Distance get() {
        return INSTANCE;
    }

    /**
     * Whether a value of type from can be assigned to type to, in code of the referencing type.
     */
    public boolean canAssign(TypeInfo referencingType, TypeInfo from, TypeInfo to) {
        return getDistance(from, to, true) >= 0;
    }

    public boolean canAssign(Version version, TypeInfo from, TypeInfo to) {
        return getDistance(from, to, true) >= 0;
    }

    /**
     * The distance from type from to type to, or a negative number when it cannot be assigned.
     */
    public int getDistance(TypeInfo referencingType, TypeInfo from, TypeInfo to) {
        return getDistance(from, to, true);
    }

    /**
     * The distance of each argument type to the parameter type at the same place, or null when the
     * counts differ or an argument cannot be passed.
     */
    public int[] getDistance(Version version, List<TypeInfo> argumentTypes, List<TypeInfo> parameterTypes) {
        // Differing counts never match; null rather than an array lets the caller drop the
        // candidate.
        if (argumentTypes.size() != parameterTypes.size()) {
            return null;
        }

        int[] distances = new int[argumentTypes.size()];
        for (int i = 0; i < distances.length; i++) {
            // Conversions apply to each argument itself.
            distances[i] = getDistance(argumentTypes.get(i), parameterTypes.get(i), true);
            // Stops at the first argument that cannot be passed.
            if (distances[i] < 0) {
                return null;
            }
        }
        return distances;
    }

    /**
     * Negative when the candidate is closer than the best so far (or there is no best yet),
     * positive when it is further, 0 when neither is closer. The candidate is closer when it is at
     * most as far at every place and closer at one; when each is closer at some place, the smaller
     * total wins.
     */
    public int isCloser(int[] candidate, int[] best) {
        // The first candidate always becomes the best.
        if (best == null) {
            return -1;
        }

        boolean closerSomewhere = false;
        boolean furtherSomewhere = false;
        int candidateTotal = 0;
        int bestTotal = 0;
        // Expects arrays of equal length, as getDistance gives for the same arguments.
        for (int i = 0; i < candidate.length; i++) {
            closerSomewhere |= candidate[i] < best[i];
            furtherSomewhere |= candidate[i] > best[i];
            candidateTotal += candidate[i];
            bestTotal += best[i];
        }

        if (closerSomewhere && !furtherSomewhere) {
            return -1;
        }
        if (furtherSomewhere && !closerSomewhere) {
            return 1;
        }
        // Each is closer somewhere. For example, {0, 2} against {1, 0} totals 2 against 1, so the
        // result is positive. Equal totals give 0.
        return Integer.compare(candidateTotal, bestTotal);
    }

    /**
     * Conversions (numbers, String and Id) apply only to the values themselves, not to collection
     * elements, which keep their runtime classes.
     */
    private int getDistance(TypeInfo from, TypeInfo to, boolean allowConversions) {
        // A missing type is never assignable, also for the elements compared on the recursive
        // calls.
        if (from == null || to == null) {
            return NOT_ASSIGNABLE;
        }
        // Checked before void and null, so void to void and null to null are at 0.
        if (matches(from, to)) {
            return 0;
        }

        BasicType fromBasic = from.getBasicType();
        BasicType toBasic = to.getBasicType();
        if (fromBasic == BasicType.VOID || toBasic == BasicType.VOID) {
            return NOT_ASSIGNABLE;
        }
        // Comes before the resolved check, so null goes to unresolved types too.
        if (fromBasic == BasicType.NULL) {
            return NULL_DISTANCE;
        }
        if (!from.isResolved() || !to.isResolved()) {
            return NOT_ASSIGNABLE;
        }

        // A type parameter takes anything, as Object does. A class two steps below Object is at 2;
        // an interface with no Object parent is at OBJECT_DISTANCE.
        if (to instanceof ArgumentTypeInfo || TypeInfoEquivalence.isEquivalent(to, TypeInfos.OBJECT)) {
            int distance = getHierarchyDistance(from, TypeInfos.OBJECT);
            return distance >= 0 ? distance : OBJECT_DISTANCE;
        }
        // A type parameter goes only where it matches, to Object or to another type parameter, all
        // handled above.
        if (from instanceof ArgumentTypeInfo) {
            return NOT_ASSIGNABLE;
        }

        // Off for collection elements, so List<Integer> does not go to List<Long>.
        if (allowConversions) {
            int distance = getConversionDistance(fromBasic, toBasic);
            if (distance >= 0) {
                return distance;
            }
        }

        if (CollectionTypeInfoUtil.isList(from) && CollectionTypeInfoUtil.isList(to)) {
            // Elements go by hierarchy only: List<Child> goes to List<Parent> at the element's
            // steps.
            return getDistance(CollectionTypeInfoUtil.getElementType(from), CollectionTypeInfoUtil.getElementType(to), false);
        }
        if (CollectionTypeInfoUtil.isMap(from) && CollectionTypeInfoUtil.isMap(to)) {
            // Keys must match exactly; Map<String, X> does not go to Map<Id, X>.
            if (!matches(CollectionTypeInfoUtil.getKeyType(from), CollectionTypeInfoUtil.getKeyType(to))) {
                return NOT_ASSIGNABLE;
            }
            return getDistance(CollectionTypeInfoUtil.getValueType(from), CollectionTypeInfoUtil.getValueType(to), false);
        }

        return getHierarchyDistance(from, to);
    }

    /**
     * Widening and the implicit conversions between scalar values.
     */
    private static int getConversionDistance(BasicType from, BasicType to) {
        // Integer to Long is 1, Integer to Decimal 2; Long to Integer is not assignable.
        if (from.isNumber() && to.isNumber()) {
            int fromRank = numberRank(from);
            int toRank = numberRank(to);
            if (fromRank < toRank) {
                return toRank - fromRank;
            }
            // Double and Decimal share a rank and convert into each other.
            return fromRank == toRank ? CONVERSION_DISTANCE : NOT_ASSIGNABLE;
        }
        if ((from == BasicType.STRING && to == BasicType.ID) || (from == BasicType.ID && to == BasicType.STRING)) {
            return CONVERSION_DISTANCE;
        }
        return NOT_ASSIGNABLE;
    }

    /**
     * Any number other than Integer or Long takes the Double/Decimal rank.
     */
    private static int numberRank(BasicType type) {
        switch (type) {
            case INTEGER:
                return 0;
            case LONG:
                return 1;
            default:
                return 2;
        }
    }

    /**
     * The number of steps from a type up through its super types and interfaces to the target, or
     * NOT_ASSIGNABLE when the target is not among them.
     */
    private static int getHierarchyDistance(TypeInfo from, TypeInfo to) {
        // Breadth-first up the parents, so the shortest path to the target is the one counted.
        Deque<TypeInfo> current = new ArrayDeque<>();
        // Compared by identity, so a type object reached by two paths is walked only once.
        List<TypeInfo> visited = Lists.newArrayList();
        current.add(from);
        int depth = 0;
        while (!current.isEmpty()) {
            Deque<TypeInfo> next = new ArrayDeque<>();
            for (TypeInfo type : current) {
                // The start type itself is checked at depth 0.
                if (matches(type, to)) {
                    return depth;
                }
                // A type whose parents are unknown or unresolved ends its branch rather than
                // failing.
                if (type.parents() == null || !type.parents().isResolved()) {
                    continue;
                }
                TypeInfo superType = type.parents().superType();
                if (superType != null) {
                    addUnvisited(next, visited, superType);
                }
                for (TypeInfo interfaceType : type.parents().immediateInterfaces()) {
                    addUnvisited(next, visited, interfaceType);
                }
            }
            current = next;
            depth++;
        }
        return NOT_ASSIGNABLE;
    }

    /**
     * Equivalent (which ignores type arguments) and with the same type arguments, unless one side
     * is a generic definition.
     */
    private static boolean matches(TypeInfo type, TypeInfo other) {
        if (type == null || other == null) {
            return false;
        }
        if (!TypeInfoEquivalence.isEquivalent(type, other)) {
            return false;
        }
        // A generic definition matches any reification: List<T> matches List<String>.
        if (TypeNameUtil.HAS_PLACEHOLDER.apply(type) || TypeNameUtil.HAS_PLACEHOLDER.apply(other)) {
            return true;
        }
        List<TypeInfo> arguments = type.getTypeArguments();
        List<TypeInfo> otherArguments = other.getTypeArguments();
        if (arguments.size() != otherArguments.size()) {
            return false;
        }
        for (int i = 0; i < arguments.size(); i++) {
            // Arguments must match recursively, with no conversion or subtyping: List<Child> does
            // not match List<Parent>.
            if (!matches(arguments.get(i), otherArguments.get(i))) {
                return false;
            }
        }
        return true;
    }

    private static void addUnvisited(Deque<TypeInfo> next, List<TypeInfo> visited, TypeInfo type) {
        for (TypeInfo seen : visited) {
            if (seen == type) {
                return;
            }
        }
        visited.add(type);
        next.add(type);
    }
}
