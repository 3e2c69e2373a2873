/*
 * Defines a visitor over eight kinds of variable, where each visit takes a Context holding the
 * source location and access state of one reference. Context.previous records how the identifier
 * was reached, and VariableValidator checks it against the field's static modifier. Default sends
 * every kind to one _default method, so subclasses override only the kinds they treat differently.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.expression.IdentifierContext;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.base.Function;

public interface VariableVisitor<T> {
    T visit(LocalInfo info, Context context);

    T visit(StandardFieldInfo info, Context context);

    T visit(StandardPropertyInfo info, Context context);

    T visit(TriggerFieldInfo info, Context context);

    T visit(TriggerPropertyInfo info, Context context);

    T visit(SObjectFieldInfo info, Context context);

    T visit(SObjectListPeelInfo info, Context context);

    T visit(DynamicFieldInfo info, Context context);

    class Context {
        /**
         * NONE is a null reference, so code handed it cannot read any field of it.
         */
        public static final Context NONE = null;
        public final Loc loc;

        public Context(Loc loc) {
            this.loc = loc;
        }

        /**
         * Used when no source position is known; errors then point at a synthetic location.
         */
        public Context() {
            this(Loc._SyntheticLoc());
        }

        /**
         * Starts as NONE, meaning a bare identifier, which is the only case in which
         * validateContext reports an illegal forward reference or a non-static field used in a
         * static context.
         */
        public IdentifierContext previous = IdentifierContext.NONE;

        public static final Function<Context, IdentifierContext> TO_IDENTIFIER_CONTEXT = new Function<Context, IdentifierContext>() {
            @Override
            public IdentifierContext apply(Context input) {
                return input.previous;
            }
        };

        /**
         * When true, validateFinalField accepts a store to a final field without checking the
         * enclosing method.
         */
        public boolean isInitialStore;
        public boolean emitLast;

        public boolean isLast;
        public TypeInfo firstSObjectTypeInfo;
    }

    abstract class Default<T> implements VariableVisitor<T> {
        /**
         * Every visit method below delegates here, passing the specific info as a plain Variable.
         */
        protected abstract T _default(Variable info, Context context);

        @Override
        public T visit(LocalInfo info, Context context) {
            return _default(info, context);
        }

        @Override
        public T visit(StandardFieldInfo info, Context context) {
            return _default(info, context);
        }

        @Override
        public T visit(StandardPropertyInfo info, Context context) {
            return _default(info, context);
        }

        @Override
        public T visit(TriggerFieldInfo info, Context context) {
            return _default(info, context);
        }

        @Override
        public T visit(TriggerPropertyInfo info, Context context) {
            return _default(info, context);
        }

        @Override
        public T visit(SObjectFieldInfo info, Context context) {
            return _default(info, context);
        }

        @Override
        public T visit(SObjectListPeelInfo info, Context context) {
            return _default(info, context);
        }

        @Override
        public T visit(DynamicFieldInfo info, Context context) {
            return _default(info, context);
        }
    }

}
