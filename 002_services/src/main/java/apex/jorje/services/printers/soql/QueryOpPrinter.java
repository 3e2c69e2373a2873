/*
 * Maps each SOQL comparison or set operator to its query token. The mapping is stateless and
 * ignores the context. Word operators are emitted in upper case, and multi-character symbols keep
 * their exact length.
 */
package apex.jorje.services.printers.soql;

import apex.jorje.data.soql.QueryOp;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

public class QueryOpPrinter implements Printer<QueryOp> {
    @Override
    public String print(QueryOp x, PrintContext ctx) {
        return x.match(new QueryOp.MatchBlock<String>() {
            @Override
            public String _case(QueryOp.QueryIncludes x) {
                return "INCLUDES";
            }

            @Override
            public String _case(QueryOp.QueryExcludes x) {
                return "EXCLUDES";
            }

            @Override
            public String _case(QueryOp.QueryEqual x) {
                // Single, double and triple equals are distinct node kinds and print as one, two
                // and three "=" characters.
                return "=";
            }

            @Override
            public String _case(QueryOp.QueryDoubleEqual x) {
                return "==";
            }

            @Override
            public String _case(QueryOp.QueryTripleEqual x) {
                return "===";
            }

            @Override
            public String _case(QueryOp.QueryNotEqual x) {
                return "!=";
            }

            @Override
            public String _case(QueryOp.QueryNotTripleEqual x) {
                // Printed as "!==", which is distinct from the "!=" token for QueryNotEqual.
                return "!==";
            }

            @Override
            public String _case(QueryOp.QueryLike x) {
                return "LIKE";
            }

            @Override
            public String _case(QueryOp.QueryLessThanEqual x) {
                return "<=";
            }

            @Override
            public String _case(QueryOp.QueryGreaterThanEqual x) {
                return ">=";
            }

            @Override
            public String _case(QueryOp.QueryLessThan x) {
                return "<";
            }

            @Override
            public String _case(QueryOp.QueryGreaterThan x) {
                return ">";
            }

            @Override
            public String _case(QueryOp.QueryIn x) {
                return "IN";
            }

            @Override
            public String _case(QueryOp.QueryNotIn x) {
                // This is the only token that contains a space, so "NOT IN" stays two words in the
                // output.
                return "NOT IN";
            }
        });
    }
}
