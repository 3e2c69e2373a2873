/*
 * Holds an optional syntax tree part as one of two kinds. A single shared None serves every
 * element type. Some is made fresh on each call and may hold null. Callers branch with match or
 * _switch, which call the case for the kind at hand.
 */
package apex.jorje.data;

/**
 * A value that may be absent, as the syntax tree holds optional parts. Not java.util.Optional:
 * {@link Some} may hold null after error recovery.
 */
public abstract class Optional<T> {

    /**
     * Raw so one instance can be returned as Optional of any T; None holds no value, so the
     * unchecked cast in _None cannot yield a wrong element.
     */
    @SuppressWarnings("rawtypes")
    private static final Optional NONE_INSTANCE = new None();

    private Optional() {
    }

    @SuppressWarnings("unchecked")
    public static <T> Optional<T> _None() {
        return NONE_INSTANCE;
    }

    public static <T> Optional<T> _Some(T value) {
        // Never returns the shared None, even for a null value; a null value still gives a Some.
        return new Some<T>(value);
    }

    public abstract <R> R match(MatchBlock<T, R> matchBlock);

    public abstract void _switch(SwitchBlock<T> switchBlock);

    public interface MatchBlock<T, R> {
        R _case(Some<T> x);

        R _case(None<T> x);
    }

    public interface SwitchBlock<T> {
        void _case(Some<T> x);

        void _case(None<T> x);
    }

    public static final class Some<T> extends Optional<T> {

        /**
         * May be null, so match cases for Some must check it before use.
         */
        public final T value;

        public Some(T value) {
            this.value = value;
        }

        @Override
        public <R> R match(MatchBlock<T, R> matchBlock) {
            return matchBlock._case(this);
        }

        @Override
        public void _switch(SwitchBlock<T> switchBlock) {
            switchBlock._case(this);
        }
    }

    public static final class None<T> extends Optional<T> {

        public None() {
        }

        @Override
        public <R> R match(MatchBlock<T, R> matchBlock) {
            return matchBlock._case(this);
        }

        @Override
        public void _switch(SwitchBlock<T> switchBlock) {
            switchBlock._case(this);
        }
    }
}
