/*
 * Models a for-loop header as a closed sum of two nested final classes, the enhanced and the
 * C-style form. Callers branch on the form by passing a MatchBlock to match. Each subclass calls
 * back the _case overload for its own type and returns that result, so no instanceof checks are
 * needed.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Optional;

/**
 * The header of a for loop: {@code (Type x : list)} or {@code (inits; condition; control)}.
 */
public abstract class ForControl {

    /**
     * Private, so only the nested classes in this file can extend it, which keeps MatchBlock's two
     * cases exhaustive.
     */
    private ForControl() {
    }

    public abstract <R> R match(MatchBlock<R> matchBlock);

    public interface MatchBlock<R> {
        R _case(EnhancedForControl x);

        R _case(CStyleForControl x);
    }

    public static final class EnhancedForControl extends ForControl {

        public final Optional<TypeRef> type;
        public final ForInit init;

        public EnhancedForControl(Optional<TypeRef> type, ForInit init) {
            this.type = type;
            this.init = init;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            // Passing this with its static type EnhancedForControl makes the compiler pick the
            // matching overload.
            return matchBlock._case(this);
        }
    }

    public static final class CStyleForControl extends ForControl {

        /**
         * All three parts are optional, so a header with empty slots between its semicolons can be
         * held.
         */
        public final Optional<ForInits> inits;
        public final Optional<Expr> condition;
        public final Optional<Expr> control;

        public CStyleForControl(Optional<ForInits> inits, Optional<Expr> condition, Optional<Expr> control) {
            this.inits = inits;
            this.condition = condition;
            this.control = control;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }
}
