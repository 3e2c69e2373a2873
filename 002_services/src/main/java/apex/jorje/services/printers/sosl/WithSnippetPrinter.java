/*
 * Prints WITH SNIPPET, adding a TARGET_LENGTH setting only when a maximum length is present.
 */
package apex.jorje.services.printers.sosl;

import apex.jorje.data.Optional;
import apex.jorje.data.sosl.WithSnippetClause;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

public class WithSnippetPrinter implements Printer<WithSnippetClause> {        
    @Override
    public String print(WithSnippetClause x, PrintContext ctx) {
        // A maximum length of 120 yields ' (TARGET_LENGTH = 120)', giving WITH SNIPPET
        // (TARGET_LENGTH = 120); an absent value yields an empty string and just WITH SNIPPET. The
        // leading space is part of the parameter text, so the bare form has no trailing space.
        String param = x.maxLength.match(new Optional.MatchBlock<Integer, String>() {
            @Override
            public String _case(Optional.Some<Integer> x) {
                return " (TARGET_LENGTH = " + x.value + ")";
            }

            @Override
            public String _case(Optional.None<Integer> x) {
                return "";
            }
        });
        
        return "WITH SNIPPET" + param;
    }
}
