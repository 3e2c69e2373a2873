/*
 * Models an assignment operator as two node kinds: plain Equals, and OpEquals, which also carries
 * the BinaryOp it combines with. Callers branch on the kind by passing a MatchBlock to match. Each
 * variant then hands itself to the _case overload for its own type.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Loc;

/**
 * An assignment operator: {@code =} or a compound one such as {@code +=}.
 */
public abstract class AssignmentOp {

    /**
     * Private, so only the nested variants can extend this class.
     */
    private AssignmentOp() {
    }

    public static AssignmentOp _Equals(Loc loc) {
        return new Equals(loc);
    }

    public abstract <R> R match(MatchBlock<R> matchBlock);

    public interface MatchBlock<R> {
        R _case(Equals x);

        R _case(OpEquals x);
    }

    public static final class Equals extends AssignmentOp {

        public final Loc loc;

        public Equals(Loc loc) {
            this.loc = loc;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class OpEquals extends AssignmentOp {

        public final Loc loc;
        public final BinaryOp op;

        public OpEquals(Loc loc, BinaryOp op) {
            this.loc = loc;
            this.op = op;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }
}
