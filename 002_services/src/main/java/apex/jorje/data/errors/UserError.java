/*
 * Wraps either a lexical or a syntax error in one type, using the same closed-family and match
 * pattern as SyntaxError, so callers can hold both kinds together and branch with a two-method
 * MatchBlock.
 */
package apex.jorje.data.errors;

import com.google.common.base.MoreObjects;

/**
 * An error in the user's source found by the lexer or the parser.
 */
public abstract class UserError {

    /**
     * Private, so Lexical and Syntax are the only subclasses.
     */
    private UserError() {
    }

    public abstract <R> R match(MatchBlock<R> matchBlock);

    public interface MatchBlock<R> {
        R _case(Lexical x);

        R _case(Syntax x);
    }

    public static final class Lexical extends UserError {

        public final LexicalError error;

        public Lexical(LexicalError error) {
            this.error = error;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this)
                    .add("error", error)
                    .toString();
        }
    }

    public static final class Syntax extends UserError {

        /**
         * The wrapped error keeps its own match, so a caller can match here first and then on
         * error to reach the exact kind.
         */
        public final SyntaxError error;

        public Syntax(SyntaxError error) {
            this.error = error;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this)
                    .add("error", error)
                    .toString();
        }
    }
}
