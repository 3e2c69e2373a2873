/*
 * Represents a type reference as one of two variants and offers two ways to branch on it: match,
 * whose cases return a value, and _switch, whose cases return nothing. Both call back the overload
 * for the variant's own class. The structure is recursive, since type arguments and array element
 * types are TypeRefs themselves.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Optional;

import java.util.List;

/**
 * A reference to a type by its (dotted) name, or an array of a type.
 */
public abstract class TypeRef {

    private TypeRef() {
    }

    public abstract <R> R match(MatchBlock<R> matchBlock);

    /**
     * Side-effect-only counterpart of match, for callers that only need to act on the variant; a
     * new variant needs an override of both methods.
     */
    public abstract void _switch(SwitchBlock switchBlock);

    public interface MatchBlock<R> {
        R _case(ClassTypeRef x);

        R _case(ArrayTypeRef x);
    }

    public interface SwitchBlock {
        void _case(ClassTypeRef x);

        void _case(ArrayTypeRef x);
    }

    public static final class ClassTypeRef extends TypeRef {

        public final Optional<JavaRef> javaRef;
        public final List<Identifier> className;
        public final Optional<List<TypeRef>> typeArguments;

        public ClassTypeRef(Optional<JavaRef> javaRef,
                List<Identifier> className,
                Optional<List<TypeRef>> typeArguments) {
            this.javaRef = javaRef;
            this.className = className;
            this.typeArguments = typeArguments;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }

        @Override
        public void _switch(SwitchBlock switchBlock) {
            switchBlock._case(this);
        }
    }

    public static final class ArrayTypeRef extends TypeRef {

        /**
         * An array of arrays is an ArrayTypeRef whose heldType is another ArrayTypeRef.
         */
        public final TypeRef heldType;

        public ArrayTypeRef(TypeRef heldType) {
            this.heldType = heldType;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }

        @Override
        public void _switch(SwitchBlock switchBlock) {
            switchBlock._case(this);
        }
    }
}
