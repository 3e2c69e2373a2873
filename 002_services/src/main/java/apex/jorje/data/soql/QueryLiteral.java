/*
 * Models each kind of literal a query may hold as a final nested case of one abstract type, ten in
 * all; typed values keep their parsed form, with BigDecimal for numbers and Joda-Time LocalDate,
 * DateTime and LocalTime for dates and times, while the TRUE, FALSE and NULL cases carry no value.
 * Callers branch on the kind by passing a MatchBlock to match, and each case calls the overload
 * for its own type.
 */
package apex.jorje.data.soql;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

import java.math.BigDecimal;

/**
 * A literal value in a query.
 */
public abstract class QueryLiteral {

    /**
     * Private, so the ten nested classes are the full set a MatchBlock must cover.
     */
    private QueryLiteral() {
    }

    public abstract <R> R match(MatchBlock<R> matchBlock);

    public interface MatchBlock<R> {
        R _case(QueryString x);

        R _case(QueryNumber x);

        R _case(QueryDate x);

        R _case(QueryDateTime x);

        R _case(QueryTime x);

        R _case(QueryTrue x);

        R _case(QueryFalse x);

        R _case(QueryNull x);

        R _case(QueryDateFormula x);

        R _case(QueryMultiCurrency x);
    }

    public static final class QueryString extends QueryLiteral {
        public final String literal;

        public QueryString(String literal) {
            this.literal = literal;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class QueryNumber extends QueryLiteral {
        /**
         * BigDecimal keeps the number exact, so a decimal such as 0.1 is not rounded as a double
         * would be.
         */
        public final BigDecimal literal;

        public QueryNumber(BigDecimal literal) {
            this.literal = literal;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class QueryDate extends QueryLiteral {
        /**
         * Joda LocalDate holds a date with no time or zone.
         */
        public final LocalDate literal;

        public QueryDate(LocalDate literal) {
            this.literal = literal;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class QueryDateTime extends QueryLiteral {
        /**
         * Joda DateTime carries a time zone along with the instant.
         */
        public final DateTime literal;

        public QueryDateTime(DateTime literal) {
            this.literal = literal;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class QueryTime extends QueryLiteral {
        /**
         * Joda LocalTime holds a time of day with no date or zone.
         */
        public final LocalTime literal;

        public QueryTime(LocalTime literal) {
            this.literal = literal;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * QueryTrue, QueryFalse and QueryNull hold nothing; their meaning is the case itself, read
     * through match.
     */
    public static final class QueryTrue extends QueryLiteral {
        public QueryTrue() {
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class QueryFalse extends QueryLiteral {
        public QueryFalse() {
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class QueryNull extends QueryLiteral {
        public QueryNull() {
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * A date literal such as {@code TODAY} or {@code LAST_N_DAYS:3}.
     */
    public static final class QueryDateFormula extends QueryLiteral {
        /**
         * Kept as text, so the formula is not resolved to a date here.
         */
        public final String dateFormula;

        public QueryDateFormula(String dateFormula) {
            this.dateFormula = dateFormula;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * A currency amount such as {@code USD100}.
     */
    public static final class QueryMultiCurrency extends QueryLiteral {
        /**
         * Kept as one string, so code and amount are not split apart here.
         */
        public final String literal;

        public QueryMultiCurrency(String literal) {
            this.literal = literal;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }
}
