/*
 * Represents one USING item of a FROM entry as either a lookup or a scope, each naming a
 * FieldIdentifier in field f; match dispatches to the MatchBlock method for the case at hand.
 */
package apex.jorje.data.soql;

/**
 * One item of a FROM item's USING clause.
 */
public abstract class UsingExpr {

    /**
     * Private, limiting subclasses to the two below, so a MatchBlock is exhaustive.
     */
    private UsingExpr() {
    }

    public abstract <R> R match(MatchBlock<R> matchBlock);

    public interface MatchBlock<R> {
        R _case(UsingLookup x);

        R _case(UsingScope x);
    }

    public static final class UsingLookup extends UsingExpr {
        public final FieldIdentifier f;

        public UsingLookup(FieldIdentifier f) {
            this.f = f;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class UsingScope extends UsingExpr {
        public final FieldIdentifier f;

        public UsingScope(FieldIdentifier f) {
            this.f = f;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }
}
