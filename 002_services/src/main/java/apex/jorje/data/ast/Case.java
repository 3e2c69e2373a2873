/*
 * Models a switch case as one of two variants: NormalCase pairs its Expr with the statements run
 * for it, and DefaultCase holds only statements. Callers tell them apart through match and a
 * MatchBlock.
 */
package apex.jorje.data.ast;

import java.util.List;

/**
 * A case of a switch statement.
 */
public abstract class Case {

    private Case() {
    }

    public abstract <R> R match(MatchBlock<R> matchBlock);

    public interface MatchBlock<R> {
        R _case(NormalCase x);

        R _case(DefaultCase x);
    }

    public static final class NormalCase extends Case {

        public final Expr expr;
        /**
         * The list reference is stored as passed; nothing here copies it or checks it for null.
         */
        public final List<Stmnt> statements;

        public NormalCase(Expr expr, List<Stmnt> statements) {
            this.expr = expr;
            this.statements = statements;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class DefaultCase extends Case {

        public final List<Stmnt> statements;

        public DefaultCase(List<Stmnt> statements) {
            this.statements = statements;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }
}
