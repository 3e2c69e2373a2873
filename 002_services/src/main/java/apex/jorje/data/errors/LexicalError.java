/*
 * Represents a lexing error as one of fourteen variants, each holding a loc and the offending text
 * or values in public final fields. Callers branch on the kind through match and a MatchBlock,
 * whose _case overload for the variant's class is called back with the variant itself. Each
 * variant also overrides toString using Guava's MoreObjects.toStringHelper, listing its fields in
 * constructor order.
 */
package apex.jorje.data.errors;

import apex.jorje.data.Loc;
import com.google.common.base.MoreObjects;

import java.util.List;

/**
 * An error found while splitting the source into tokens.
 */
public abstract class LexicalError {

    /**
     * Private, so only the nested variants can extend LexicalError, and MatchBlock covers every
     * possible kind.
     */
    private LexicalError() {
    }

    /**
     * Each variant implements this as matchBlock._case(this); the variant's static type picks the
     * overload, so the result is whatever that handler returns for it.
     */
    public abstract <R> R match(MatchBlock<R> matchBlock);

    /**
     * Has no default form: an implementation must handle all fourteen cases, and adding a variant
     * breaks every implementation until it adds the new case.
     */
    public interface MatchBlock<R> {
        R _case(UnexpectedLexicalError x);

        R _case(UnrecognizedSymbol x);

        R _case(UnexpectedSymbol x);

        R _case(SymbolNotInExpectedSet x);

        R _case(SymbolInUnexpectedSet x);

        R _case(SymbolNotInRange x);

        R _case(UnterminatedString x);

        R _case(UnterminatedComment x);

        R _case(InvalidIdentifier x);

        R _case(InvalidControlChar x);

        R _case(InvalidSymbol x);

        R _case(InvalidTime x);

        R _case(InvalidDate x);

        R _case(InvalidDateTime x);
    }

    public static final class UnexpectedLexicalError extends LexicalError {

        /**
         * Every variant stores its loc as given, and its toString prints the loc first.
         */
        public final Loc loc;
        /**
         * Free text, whereas the other variants split their details into named fields.
         */
        public final String message;

        public UnexpectedLexicalError(Loc loc, String message) {
            this.loc = loc;
            this.message = message;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }

        /**
         * Builds Guava's form ClassName{field=value, ...}. For a loc L and message "bad", the
         * result is UnexpectedLexicalError{loc=<L's toString>, message=bad}. A null field prints
         * as null because omitNullValues is not used.
         */
        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this)
                    .add("loc", loc)
                    .add("message", message)
                    .toString();
        }
    }

    public static final class UnrecognizedSymbol extends LexicalError {

        public final Loc loc;
        /**
         * UnrecognizedSymbol and InvalidSymbol hold the same shape of data, one loc and one
         * string; only the variant, and so the MatchBlock case, tells them apart.
         */
        public final String symbol;

        public UnrecognizedSymbol(Loc loc, String symbol) {
            this.loc = loc;
            this.symbol = symbol;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this)
                    .add("loc", loc)
                    .add("symbol", symbol)
                    .toString();
        }
    }

    public static final class UnexpectedSymbol extends LexicalError {

        public final Loc loc;
        /**
         * found and expected are single strings here, whereas SymbolNotInExpectedSet keeps a list
         * of expected strings.
         */
        public final String found;
        public final String expected;

        public UnexpectedSymbol(Loc loc, String found, String expected) {
            this.loc = loc;
            this.found = found;
            this.expected = expected;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this)
                    .add("loc", loc)
                    .add("found", found)
                    .add("expected", expected)
                    .toString();
        }
    }

    public static final class SymbolNotInExpectedSet extends LexicalError {

        public final Loc loc;
        public final String found;
        /**
         * Stored by reference rather than copied, so this is the same List object the caller
         * passed in.
         */
        public final List<String> expected;

        public SymbolNotInExpectedSet(Loc loc, String found, List<String> expected) {
            this.loc = loc;
            this.found = found;
            this.expected = expected;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }

        @Override
        public String toString() {
            // With found "x" and expected ["a", "b"], this prints SymbolNotInExpectedSet{loc=...,
            // found=x, expected=[a, b]}, since strings print without quotes.
            return MoreObjects.toStringHelper(this)
                    .add("loc", loc)
                    .add("found", found)
                    .add("expected", expected)
                    .toString();
        }
    }

    public static final class SymbolInUnexpectedSet extends LexicalError {

        public final Loc loc;
        public final String found;
        /**
         * Same shape as SymbolNotInExpectedSet, but the list field is named unexpected, and
         * toString prints that name.
         */
        public final List<String> unexpected;

        public SymbolInUnexpectedSet(Loc loc, String found, List<String> unexpected) {
            this.loc = loc;
            this.found = found;
            this.unexpected = unexpected;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this)
                    .add("loc", loc)
                    .add("found", found)
                    .add("unexpected", unexpected)
                    .toString();
        }
    }

    public static final class SymbolNotInRange extends LexicalError {

        public final Loc loc;
        public final String found;
        /**
         * begin and end are kept as strings, not characters, and nothing checks their order;
         * toString prints found, begin and end in that order.
         */
        public final String begin;
        public final String end;

        public SymbolNotInRange(Loc loc, String found, String begin, String end) {
            this.loc = loc;
            this.found = found;
            this.begin = begin;
            this.end = end;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this)
                    .add("loc", loc)
                    .add("found", found)
                    .add("begin", begin)
                    .add("end", end)
                    .toString();
        }
    }

    public static final class UnterminatedString extends LexicalError {

        public final Loc loc;
        /**
         * Only the quote text is kept beside the loc.
         */
        public final String quote;

        public UnterminatedString(Loc loc, String quote) {
            this.loc = loc;
            this.quote = quote;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this)
                    .add("loc", loc)
                    .add("quote", quote)
                    .toString();
        }
    }

    public static final class UnterminatedComment extends LexicalError {

        public final Loc loc;
        /**
         * Like UnterminatedString, holds one string beside the loc; toString labels it
         * closeComment.
         */
        public final String closeComment;

        public UnterminatedComment(Loc loc, String closeComment) {
            this.loc = loc;
            this.closeComment = closeComment;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this)
                    .add("loc", loc)
                    .add("closeComment", closeComment)
                    .toString();
        }
    }

    public static final class InvalidIdentifier extends LexicalError {

        public final Loc loc;
        /**
         * The identifier text is kept whole as one string.
         */
        public final String identifier;

        public InvalidIdentifier(Loc loc, String identifier) {
            this.loc = loc;
            this.identifier = identifier;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this)
                    .add("loc", loc)
                    .add("identifier", identifier)
                    .toString();
        }
    }

    public static final class InvalidControlChar extends LexicalError {

        public final Loc loc;
        /**
         * The only variant with a numeric payload; it is an int, not a char, so values outside the
         * char range also fit.
         */
        public final int character;

        public InvalidControlChar(Loc loc, int character) {
            this.loc = loc;
            this.character = character;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }

        /**
         * The int prints in decimal, so a character of 1 shows as character=1 rather than as the
         * character itself.
         */
        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this)
                    .add("loc", loc)
                    .add("character", character)
                    .toString();
        }
    }

    public static final class InvalidSymbol extends LexicalError {

        public final Loc loc;
        public final String symbol;

        public InvalidSymbol(Loc loc, String symbol) {
            this.loc = loc;
            this.symbol = symbol;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this)
                    .add("loc", loc)
                    .add("symbol", symbol)
                    .toString();
        }
    }

    public static final class InvalidTime extends LexicalError {

        public final Loc loc;
        /**
         * InvalidTime, InvalidDate and InvalidDateTime each keep the text as a String rather than
         * as a parsed value.
         */
        public final String time;

        public InvalidTime(Loc loc, String time) {
            this.loc = loc;
            this.time = time;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }

        @Override
        public String toString() {
            // Labels the text time, while the date variants use date and dateTime, so each kind
            // reads differently in output.
            return MoreObjects.toStringHelper(this)
                    .add("loc", loc)
                    .add("time", time)
                    .toString();
        }
    }

    public static final class InvalidDate extends LexicalError {

        public final Loc loc;
        public final String date;

        public InvalidDate(Loc loc, String date) {
            this.loc = loc;
            this.date = date;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this)
                    .add("loc", loc)
                    .add("date", date)
                    .toString();
        }
    }

    public static final class InvalidDateTime extends LexicalError {

        public final Loc loc;
        /**
         * Stored as given; an empty or null string is not rejected here.
         */
        public final String dateTime;

        public InvalidDateTime(Loc loc, String dateTime) {
            this.loc = loc;
            this.dateTime = dateTime;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }

        @Override
        public String toString() {
            // Follows the same pattern as the other variants: the class name, then loc, then
            // dateTime.
            return MoreObjects.toStringHelper(this)
                    .add("loc", loc)
                    .add("dateTime", dateTime)
                    .toString();
        }
    }
}
