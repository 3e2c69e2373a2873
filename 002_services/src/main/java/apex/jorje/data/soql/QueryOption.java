/*
 * Models the two trailing query options as a closed set of cases; each subclass's match calls the
 * one MatchBlock method for its own type, so callers handle options without instanceof tests.
 */
package apex.jorje.data.soql;

/**
 * A trailing query option: {@code FOR UPDATE} or {@code ALL ROWS}.
 */
public abstract class QueryOption {

    /**
     * Private, so only the nested classes here can extend QueryOption, and a MatchBlock covering
     * both cases is exhaustive.
     */
    private QueryOption() {
    }

    public abstract <R> R match(MatchBlock<R> matchBlock);

    public interface MatchBlock<R> {
        R _case(LockRows x);

        R _case(IncludeDeleted x);
    }

    public static final class LockRows extends QueryOption {
        public LockRows() {
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class IncludeDeleted extends QueryOption {
        public IncludeDeleted() {
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }
}
