/*
 * Two field-less variants, told apart only through match, which calls the MatchBlock case for the
 * variant's class.
 */
package apex.jorje.data.ast;

/**
 * When a trigger runs: before or after the operation.
 */
public abstract class TriggerWhen {

    /**
     * Private, so TriggerBefore and TriggerAfter are the only subclasses and MatchBlock's two
     * cases are exhaustive.
     */
    private TriggerWhen() {
    }

    public abstract <R> R match(MatchBlock<R> matchBlock);

    public interface MatchBlock<R> {
        R _case(TriggerBefore x);

        R _case(TriggerAfter x);
    }

    public static final class TriggerBefore extends TriggerWhen {

        public TriggerBefore() {
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class TriggerAfter extends TriggerWhen {

        public TriggerAfter() {
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }
}
