/*
 * Represents the kind of search a SOSL USING clause requests, phrase or advanced, as two stateless
 * cases that match dispatches to their own MatchBlock methods.
 */
package apex.jorje.data.sosl;

/**
 * The kind of search a USING clause asks for.
 */
public abstract class UsingType {

    /**
     * Private, so these two cases are the only subclasses.
     */
    private UsingType() {
    }

    public abstract <R> R match(MatchBlock<R> matchBlock);

    public interface MatchBlock<R> {
        R _case(UsingPhrase x);

        R _case(UsingAdvanced x);
    }

    public static final class UsingPhrase extends UsingType {
        public UsingPhrase() {
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class UsingAdvanced extends UsingType {
        public UsingAdvanced() {
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }
}
