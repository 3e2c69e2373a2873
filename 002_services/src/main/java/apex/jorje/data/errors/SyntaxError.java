/*
 * Models the kinds of syntax error as a closed family: an abstract base with eight final nested
 * cases, each holding a Loc and, for three of them, a text field. Callers branch on the kind by
 * passing a MatchBlock to match, which each case forwards to the _case overload for its own type
 * and then returns that result. Each case prints itself through Guava's toStringHelper as its
 * class name followed by its fields in braces.
 */
package apex.jorje.data.errors;

import apex.jorje.data.Loc;
import com.google.common.base.MoreObjects;

/**
 * An error found while parsing the tokens.
 */
public abstract class SyntaxError {

    /**
     * Private, so only classes nested in this file can extend SyntaxError; that keeps the eight
     * cases below the full set a MatchBlock has to handle.
     */
    private SyntaxError() {
    }

    /**
     * Runs the branch of the given MatchBlock for this error's kind and returns what that branch
     * returns; each case does this by calling _case(this), where Java picks the overload from the
     * static type of this.
     */
    public abstract <R> R match(MatchBlock<R> matchBlock);

    /**
     * One method per case; adding a case means adding a method here, and every implementation then
     * fails to compile until it handles it, so no kind can be silently skipped.
     */
    public interface MatchBlock<R> {
        R _case(UnexpectedSyntaxError x);

        R _case(UnexpectedEOF x);

        R _case(IllegalStringLiteral x);

        R _case(UnexpectedToken x);

        R _case(IllegalIntegerLiteral x);

        R _case(IllegalLongLiteral x);

        R _case(IllegalDoubleLiteral x);

        R _case(IllegalDecimalLiteral x);
    }

    public static final class UnexpectedSyntaxError extends SyntaxError {

        public final Loc loc;
        public final String message;

        public UnexpectedSyntaxError(Loc loc, String message) {
            this.loc = loc;
            this.message = message;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            // The static type of this here is UnexpectedSyntaxError, so the call resolves to the
            // matching overload at compile time without any instanceof test.
            return matchBlock._case(this);
        }

        @Override
        public String toString() {
            // Gives text such as UnexpectedSyntaxError{loc=..., message=...}; a null field shows
            // as null.
            return MoreObjects.toStringHelper(this)
                    .add("loc", loc)
                    .add("message", message)
                    .toString();
        }
    }

    public static final class UnexpectedEOF extends SyntaxError {

        public final Loc loc;

        public UnexpectedEOF(Loc loc) {
            this.loc = loc;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this)
                    .add("loc", loc)
                    .toString();
        }
    }

    /**
     * Carries a Loc and a message like UnexpectedSyntaxError, and differs from it only in the
     * _case overload it selects.
     */
    public static final class IllegalStringLiteral extends SyntaxError {

        public final Loc loc;
        public final String message;

        public IllegalStringLiteral(Loc loc, String message) {
            this.loc = loc;
            this.message = message;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this)
                    .add("loc", loc)
                    .add("message", message)
                    .toString();
        }
    }

    public static final class UnexpectedToken extends SyntaxError {

        public final Loc loc;
        public final String token;

        public UnexpectedToken(Loc loc, String token) {
            this.loc = loc;
            this.token = token;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this)
                    .add("loc", loc)
                    .add("token", token)
                    .toString();
        }
    }

    /**
     * Holds only a location; unlike IllegalStringLiteral there is no message, so any text about
     * the bad literal must come from the kind itself.
     */
    public static final class IllegalIntegerLiteral extends SyntaxError {

        public final Loc loc;

        public IllegalIntegerLiteral(Loc loc) {
            this.loc = loc;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this)
                    .add("loc", loc)
                    .toString();
        }
    }

    public static final class IllegalLongLiteral extends SyntaxError {

        public final Loc loc;

        public IllegalLongLiteral(Loc loc) {
            this.loc = loc;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this)
                    .add("loc", loc)
                    .toString();
        }
    }

    public static final class IllegalDoubleLiteral extends SyntaxError {

        public final Loc loc;

        public IllegalDoubleLiteral(Loc loc) {
            this.loc = loc;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this)
                    .add("loc", loc)
                    .toString();
        }
    }

    public static final class IllegalDecimalLiteral extends SyntaxError {

        public final Loc loc;

        public IllegalDecimalLiteral(Loc loc) {
            this.loc = loc;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this)
                    .add("loc", loc)
                    .toString();
        }
    }
}
