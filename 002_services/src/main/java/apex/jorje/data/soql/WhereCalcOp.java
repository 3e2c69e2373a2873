/*
 * Represents the plus or minus between the two fields of a calculated WHERE condition as two
 * stateless cases; match returns whatever the MatchBlock method for the runtime case produces.
 */
package apex.jorje.data.soql;

/**
 * The arithmetic operator between the two fields of a WhereCalcExpr.
 */
public abstract class WhereCalcOp {

    /**
     * Private, so only the nested plus and minus cases exist.
     */
    private WhereCalcOp() {
    }

    public abstract <R> R match(MatchBlock<R> matchBlock);

    public interface MatchBlock<R> {
        R _case(WhereCalcPlus x);

        R _case(WhereCalcMinus x);
    }

    public static final class WhereCalcPlus extends WhereCalcOp {
        public WhereCalcPlus() {
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class WhereCalcMinus extends WhereCalcOp {
        public WhereCalcMinus() {
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }
}
