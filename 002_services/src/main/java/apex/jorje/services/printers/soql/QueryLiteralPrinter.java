/*
 * Converts each kind of SOQL literal to its query text. Strings are quoted, numbers are written in
 * plain form, and date, datetime and time values go through the shared DateTimeFormats printers.
 * Booleans and null become keywords, and date formulas and currency literals are copied verbatim.
 */
package apex.jorje.services.printers.soql;

import apex.jorje.data.soql.QueryLiteral;
import apex.jorje.services.datetimes.DateTimeFormats;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

public class QueryLiteralPrinter implements Printer<QueryLiteral> {
    @Override
    public String print(QueryLiteral x, PrintContext ctx) {
        return x.match(new QueryLiteral.MatchBlock<String>() {
            @Override
            public String _case(QueryLiteral.QueryString x) {
                // The text is wrapped in single quotes exactly as stored; no escaping of embedded
                // quotes happens here.
                return "'"+x.literal+"'";
            }

            @Override
            public String _case(QueryLiteral.QueryNumber x) {
                // toPlainString avoids exponent notation, so a value held as 1E+3 prints as 1000.
                return x.literal.toPlainString();
            }

            @Override
            public String _case(QueryLiteral.QueryDate x) {
                return DateTimeFormats.PRINT_DATE.print(x.literal);
            }

            @Override
            public String _case(QueryLiteral.QueryDateTime x) {
                return DateTimeFormats.PRINT_DATE_TIME.print(x.literal);
            }

            @Override
            public String _case(QueryLiteral.QueryTime x) {
                return DateTimeFormats.PRINT_TIME.print(x.literal);
            }

            @Override
            public String _case(QueryLiteral.QueryTrue x) {
                return "TRUE";
            }

            @Override
            public String _case(QueryLiteral.QueryFalse x) {
                return "FALSE";
            }

            @Override
            public String _case(QueryLiteral.QueryNull x) {
                return "NULL";
            }

            @Override
            public String _case(QueryLiteral.QueryDateFormula x) {
                // The formula text is emitted as parsed, with no normalization or validation.
                return x.dateFormula;
            }

            @Override
            public String _case(QueryLiteral.QueryMultiCurrency x) {
                // Currency literals are likewise passed through as their raw text.
                return x.literal;
            }
        });
    }
}
