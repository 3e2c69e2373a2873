/*
 * Represents a trigger's operation as one of four variants that carry no data, so only the runtime
 * class tells them apart. Callers branch by passing a MatchBlock to match, which calls the _case
 * overload for that class.
 */
package apex.jorje.data.ast;

/**
 * The operation a trigger runs on.
 */
public abstract class TriggerAction {

    /**
     * Private, so the four nested classes are the only possible subclasses.
     */
    private TriggerAction() {
    }

    public abstract <R> R match(MatchBlock<R> matchBlock);

    public interface MatchBlock<R> {
        R _case(TriggerInsert x);

        R _case(TriggerUpdate x);

        R _case(TriggerDelete x);

        R _case(TriggerUndelete x);
    }

    public static final class TriggerInsert extends TriggerAction {

        /**
         * No variant has fields, so instances of one class are interchangeable in content, though
         * two new instances are still distinct objects under equals.
         */
        public TriggerInsert() {
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class TriggerUpdate extends TriggerAction {

        public TriggerUpdate() {
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class TriggerDelete extends TriggerAction {

        public TriggerDelete() {
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class TriggerUndelete extends TriggerAction {

        public TriggerUndelete() {
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }
}
