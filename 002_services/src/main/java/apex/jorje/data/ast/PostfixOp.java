/*
 * Represents a postfix operator as one of two variants, each holding only its loc. Code that must
 * tell them apart passes a MatchBlock to match and gets back what that case returns.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Loc;

/**
 * A postfix operator.
 */
public abstract class PostfixOp {

    /**
     * Private, so only the nested variants can extend PostfixOp, and MatchBlock's two cases cover
     * every instance.
     */
    private PostfixOp() {
    }

    public abstract <R> R match(MatchBlock<R> matchBlock);

    public interface MatchBlock<R> {
        R _case(PostfixInc x);

        R _case(PostfixDec x);
    }

    public static final class PostfixInc extends PostfixOp {

        public final Loc loc;

        public PostfixInc(Loc loc) {
            this.loc = loc;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class PostfixDec extends PostfixOp {

        public final Loc loc;

        public PostfixDec(Loc loc) {
            this.loc = loc;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }
}
