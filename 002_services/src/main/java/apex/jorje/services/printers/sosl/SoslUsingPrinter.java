/*
 * Prints a SOSL USING clause by matching the using type to a fixed keyword pair, so the phrase
 * type prints USING PHRASE SEARCH and the advanced type prints USING ADVANCED SEARCH.
 */
package apex.jorje.services.printers.sosl;

import apex.jorje.data.sosl.SoslUsingClause;
import apex.jorje.data.sosl.UsingType;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

/**
 * Needs no factory, because neither case prints a sub-node.
 */
public class SoslUsingPrinter implements Printer<SoslUsingClause> {

    @Override
    public String print(SoslUsingClause x, PrintContext ctx) {
        return "USING " + x.type.match(new UsingType.MatchBlock<String>() {

            @Override
            public String _case(UsingType.UsingPhrase x) {
                return "PHRASE SEARCH";
            }

            @Override
            public String _case(UsingType.UsingAdvanced x) {
                return "ADVANCED SEARCH";
            }

        });
    }
}
