/*
 * Decides whether two TypeInfo values denote the same type by double dispatch over the visitor
 * interface, and adapts that test to Guava's Equivalence. isEquivalent first has the left type
 * accept a shared stateless visitor, which picks a comparison visitor by the left type's kind and
 * keeps the left value. The right type then accepts that visitor, which picks a rule by the right
 * type's kind. Pairs with no listed rule are not equivalent, and listed pairs compare the resolved
 * flag with the byte code name, the Apex name, or (for standard versus Java types) Java class
 * assignability. Helpers wrap, unwrap and search collections using the same test.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.common.iterable.MoreIterables;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

import com.google.common.base.Equivalence;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Set;

/**
 * Guava's Equivalence handles nulls and identical references itself, so doEquivalent and doHash
 * below only ever see non-null types.
 */
public class TypeInfoEquivalence extends Equivalence<TypeInfo> {

    /**
     * Class used to visit a TypeInfo with the left side of an equivalence
     * expression. The visit then returns a visitor which can be used to visit
     * with the right side.
     * 
     * e.g. this replaces: if (left instanceof JavaTypeInfo && right instanceof
     * JavaTypeInfo) { ...complicated equality rules... }
     */
    public static class CalculateEquivalenceInputTypeVisitor implements TypeInfoVisitor<TypeInfoVisitor<Boolean>> {

        /**
         * The visitor holds no state, so one shared instance serves every comparison, and the
         * private constructor keeps it the only one.
         */
        private static final CalculateEquivalenceInputTypeVisitor INSTANCE = new CalculateEquivalenceInputTypeVisitor();

        private CalculateEquivalenceInputTypeVisitor() {
        }

        public static CalculateEquivalenceInputTypeVisitor get() {
            return INSTANCE;
        }

        @Override
        public TypeInfoVisitor<Boolean> visit(StandardTypeInfo left) {
            return new InputStandardTypeVisitor(left);
        }

        @Override
        public TypeInfoVisitor<Boolean> visit(ScalarTypeInfo left) {
            return new InputScalarTypeVisitor(left);
        }

        @Override
        public TypeInfoVisitor<Boolean> visit(ModifierOrAnnotationTypeInfo left) {
            // Modifier, annotation and argument types are matched by Apex name rather than byte
            // code name, and only against a right side of exactly the same runtime class.
            return new ApexNameEquivalence(left);
        }

        @Override
        public TypeInfoVisitor<Boolean> visit(GenericTypeInfo left) {
            return new InputGenericTypeVisitor(left);
        }

        @Override
        public TypeInfoVisitor<Boolean> visit(InternalTypeInfo left) {
            return new InputInternalTypeVisitor(left);
        }

        @Override
        public TypeInfoVisitor<Boolean> visit(ArgumentTypeInfo left) {
            return new ApexNameEquivalence(left);
        }

        @Override
        public TypeInfoVisitor<Boolean> visit(JavaTypeInfo left) {
            return new InputJavaTypeVisitor(left);
        }

        @Override
        public TypeInfoVisitor<Boolean> visit(SObjectTypeInfo left) {
            return new InputSObjectTypeVisitor(left);
        }

        @Override
        public TypeInfoVisitor<Boolean> visit(VfComponentTypeInfo left) {
            // VfComponent and FlowInterview left types match only a right side of the same runtime
            // class with the same byte code name and resolved flag.
            return new ByteCodeNameEquivalence(left);
        }

        @Override
        public TypeInfoVisitor<Boolean> visit(FlowInterviewTypeInfo left) {
            return new ByteCodeNameEquivalence(left);
        }
    }

    /**
     * Rules for a standard left type: a Java right type goes through the wrapper check, standard
     * and internal right types compare byte code names, and any other right kind falls to _default
     * and is false.
     */
    static class InputStandardTypeVisitor extends TypeInfoVisitor.Default<Boolean> {
        private final StandardTypeInfo left;

        public InputStandardTypeVisitor(StandardTypeInfo left) {
            this.left = left;
        }

        @Override
        protected Boolean _default(TypeInfo right) {
            return false;
        }

        @Override
        public Boolean visit(JavaTypeInfo right) {
            return isStandardTypeEquivalentToJavaType(left, right);
        }

        @Override
        public Boolean visit(StandardTypeInfo right) {
            return equivalentByteCodeName(left, right);
        }

        @Override
        public Boolean visit(InternalTypeInfo right) {
            return equivalentByteCodeName(left, right);
        }
    }

    /**
     * Rules for a Java left type: Java, internal and scalar right types compare byte code names,
     * and standard right types go through the wrapper check.
     */
    static class InputJavaTypeVisitor extends TypeInfoVisitor.Default<Boolean> {
        private final JavaTypeInfo left;

        public InputJavaTypeVisitor(JavaTypeInfo left) {
            this.left = left;
        }

        @Override
        protected Boolean _default(TypeInfo right) {
            return false;
        }

        @Override
        public Boolean visit(JavaTypeInfo right) {
            return equivalentByteCodeName(left, right);
        }

        @Override
        public Boolean visit(InternalTypeInfo right) {
            return equivalentByteCodeName(left, right);
        }

        @Override
        public Boolean visit(StandardTypeInfo right) {
            // The arguments are swapped so the helper always gets the standard type first, giving
            // the same answer as the standard-left case in InputStandardTypeVisitor.
            return isStandardTypeEquivalentToJavaType(right, left);
        }

        @Override
        public Boolean visit(ScalarTypeInfo right) {
            return equivalentByteCodeName(left, right);
        }
    }

    /**
     * An internal left type accepts the widest set of right kinds (standard, Java, internal,
     * SObject and generic), all compared by byte code name.
     */
    static class InputInternalTypeVisitor extends TypeInfoVisitor.Default<Boolean> {
        private final InternalTypeInfo left;

        public InputInternalTypeVisitor(InternalTypeInfo left) {
            this.left = left;
        }

        @Override
        protected Boolean _default(TypeInfo right) {
            return false;
        }

        @Override
        public Boolean visit(StandardTypeInfo right) {
            return equivalentByteCodeName(left, right);
        }

        @Override
        public Boolean visit(JavaTypeInfo right) {
            return equivalentByteCodeName(left, right);
        }

        @Override
        public Boolean visit(InternalTypeInfo right) {
            return equivalentByteCodeName(left, right);
        }

        @Override
        public Boolean visit(SObjectTypeInfo right) {
            return equivalentByteCodeName(left, right);
        }

        @Override
        public Boolean visit(GenericTypeInfo right) {
            return equivalentByteCodeName(left, right);
        }
    }

    /**
     * An SObject left type matches only internal or SObject right types.
     */
    static class InputSObjectTypeVisitor extends TypeInfoVisitor.Default<Boolean> {
        private final SObjectTypeInfo left;

        public InputSObjectTypeVisitor(SObjectTypeInfo left) {
            this.left = left;
        }

        @Override
        protected Boolean _default(TypeInfo right) {
            return false;
        }

        @Override
        public Boolean visit(InternalTypeInfo right) {
            return equivalentByteCodeName(left, right);
        }

        @Override
        public Boolean visit(SObjectTypeInfo right) {
            return equivalentByteCodeName(left, right);
        }
    }

    /**
     * A scalar left type matches only Java or scalar right types, so a scalar and a Java type
     * carrying the same byte code name and resolved flag are equivalent.
     */
    static class InputScalarTypeVisitor extends TypeInfoVisitor.Default<Boolean> {
        private final ScalarTypeInfo left;

        public InputScalarTypeVisitor(ScalarTypeInfo left) {
            this.left = left;
        }

        @Override
        protected Boolean _default(TypeInfo right) {
            return false;
        }

        @Override
        public Boolean visit(JavaTypeInfo right) {
            return equivalentByteCodeName(left, right);
        }

        @Override
        public Boolean visit(ScalarTypeInfo right) {
            return equivalentByteCodeName(left, right);
        }
    }

    /**
     * A generic left type matches only internal or generic right types, compared through
     * equivalentByteCodeName alone.
     */
    static class InputGenericTypeVisitor extends TypeInfoVisitor.Default<Boolean> {
        private final GenericTypeInfo left;

        public InputGenericTypeVisitor(GenericTypeInfo left) {
            this.left = left;
        }

        @Override
        protected Boolean _default(TypeInfo right) {
            return false;
        }

        @Override
        public Boolean visit(InternalTypeInfo right) {
            return equivalentByteCodeName(left, right);
        }

        @Override
        public Boolean visit(GenericTypeInfo right) {
            return equivalentByteCodeName(left, right);
        }
    }

    static class ApexNameEquivalence extends TypeInfoVisitor.Default<Boolean> {
        private final TypeInfo left;

        public ApexNameEquivalence(TypeInfo left) {
            this.left = left;
        }

        @Override
        protected Boolean _default(TypeInfo right) {
            // getClass equality is used, not instanceof, so an instance of a subclass never
            // matches an instance of its parent class even with the same Apex name.
            return left.getClass() == right.getClass() && equivalentApexName(left, right);
        }
    }

    static class ByteCodeNameEquivalence extends TypeInfoVisitor.Default<Boolean> {
        private final TypeInfo left;

        public ByteCodeNameEquivalence(TypeInfo left) {
            this.left = left;
        }

        @Override
        protected Boolean _default(TypeInfo right) {
            return left.getClass() == right.getClass() && equivalentByteCodeName(left, right);
        }
    }

    public static boolean isEquivalent(TypeInfo left, TypeInfo right) {
        // This identity check makes every type equivalent to itself, even when no visitor rule
        // covers its pair of kinds.
        if (left == right) {
            return true;
        }

        // Otherwise, do a double dispatch
        TypeInfoVisitor<Boolean> comparison = left.accept(CalculateEquivalenceInputTypeVisitor.get());
        // For a ScalarTypeInfo left and a JavaTypeInfo right, the first accept yields an
        // InputScalarTypeVisitor, and this accept calls its visit(JavaTypeInfo), which returns
        // equivalentByteCodeName(left, right).
        return right.accept(comparison);
    }

    private static boolean equivalentByteCodeName(TypeInfo typeA, TypeInfo typeB) {
        // Both types must be resolved or both unresolved, and the names must match under
        // case-sensitive String.equals.
        return typeA.isResolved() == typeB.isResolved() && typeA.getByteCodeName().equals(typeB.getByteCodeName());
    }

    private static boolean equivalentApexName(TypeInfo left, TypeInfo right) {
        return left.isResolved() == right.isResolved() && left.getApexName().equals(right.getApexName());
    }

    private static Boolean isStandardTypeEquivalentToJavaType(StandardTypeInfo standardType, JavaTypeInfo javaType) {
        // Only a WrapperTypeInfo with a non-null Java class gets the assignability test. For
        // example, a wrapper whose class is Number matches a Java type for Integer, because
        // Number.class.isAssignableFrom(Integer.class) is true, and no name or resolved check is
        // made.
        if (standardType instanceof WrapperTypeInfo) {
            Class<?> otherClass = ((WrapperTypeInfo) standardType).getJavaType();
            if (otherClass != null) {
                Class<?> thisClass = javaType.getJavaType();
                return otherClass.isAssignableFrom(thisClass);
            }
        }

        // Non-wrapper standard types, and wrappers without a Java class, fall back to the byte
        // code name rule.
        return equivalentByteCodeName(standardType, javaType);
    }

    public static List<Equivalence.Wrapper<? extends TypeInfo>> wrapAll(List<TypeInfo> types) {
        // Lists.transform returns a lazy view, so each element's wrapper is fetched from the type
        // on every access rather than copied once.
        return Lists.transform(types, new Function<TypeInfo, Equivalence.Wrapper<? extends TypeInfo>>() {
            @Override
            public Equivalence.Wrapper<? extends TypeInfo> apply(TypeInfo type) {
                return type.getEquivalenceWrapper();
            }
        });
    }

    @SuppressWarnings("unchecked")
    public static <T extends TypeInfo> Set<T> unwrapSet(Set<Equivalence.Wrapper<? extends TypeInfo>> wrappers) {
        // toSet builds an ImmutableSet of the unwrapped types in the wrappers' iteration order,
        // and the cast to T is unchecked.
        return FluentIterable.from(wrappers).transform(new Function<Equivalence.Wrapper<? extends TypeInfo>, T>() {
            @Override
            public T apply(Equivalence.Wrapper<? extends TypeInfo> wrapper) {
                return (T) wrapper.get();
            }
        }).toSet();
    }

    public static boolean containsEquivalent(Set<TypeInfo> types, final TypeInfo searchTarget) {
        // Each set element is the left side and searchTarget the right side, which matters because
        // the rule chosen depends on the left type's kind.
        return MoreIterables.ensureAny(types, new Predicate<TypeInfo>() {
            @Override
            public boolean apply(TypeInfo type) {
                return isEquivalent(type, searchTarget);
            }
        });
    }

    @Override
    protected boolean doEquivalent(TypeInfo left, TypeInfo right) {
        // The arguments are passed in swapped order, so Guava's left argument becomes the
        // visitor's right side.
        return TypeInfoEquivalence.isEquivalent(right, left);
    }

    @Override
    protected int doHash(TypeInfo type) {
        // The hash depends only on the byte code name, using case-sensitive String.hashCode.
        return type.getByteCodeName().hashCode();
    }

}
