/*
 * Assembles a complete SOSL search as text. The FIND clause comes first, then each optional clause
 * in a fixed sequence: IN, RETURNING, the WITH DIVISION, DATA CATEGORY, NETWORK and SNIPPET
 * clauses, USING, LIMIT and update stats. Every part is printed by a printer obtained from the
 * shared factory. The optional parts are wrapped with OptionalPrinter, and the same PrintContext
 * goes to all of them.
 */
package apex.jorje.services.printers.sosl;

import apex.jorje.data.Optional;
import apex.jorje.data.soql.LimitClause;
import apex.jorje.data.soql.UpdateStatsClause;
import apex.jorje.data.sosl.InClause;
import apex.jorje.data.sosl.ReturningClause;
import apex.jorje.data.sosl.Search;
import apex.jorje.data.sosl.SoslUsingClause;
import apex.jorje.data.sosl.WithDataCategoryClause;
import apex.jorje.data.sosl.WithDivisionClause;
import apex.jorje.data.sosl.WithNetworkClause;
import apex.jorje.data.sosl.WithSnippetClause;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;
import apex.jorje.services.printers.ast.OptionalPrinter;

public class SearchPrinter implements Printer<Search> {

    private final PrinterFactory factory;

    public SearchPrinter(PrinterFactory factory) {
        this.factory = factory;
    }

    @Override
    public String print(Search x, PrintContext ctx) {
        // New wrappers are built on every call. Each takes '', ' ' and '', so all optional clauses
        // share one spacing scheme, and the FIND text starts the result with no leading space.
        Printer<Optional<InClause>> optionalIn = OptionalPrinter.create(factory.inPrinter(), "", " ", "");
        Printer<Optional<ReturningClause>> optionalReturning = OptionalPrinter.create(factory.returningPrinter(), "", " ", "");
        Printer<Optional<WithDivisionClause>> optionalWithDivision = OptionalPrinter.create(factory.withDivisionPrinter(), "", " ", "");
        Printer<Optional<WithDataCategoryClause>> optionalWithDataCategory = OptionalPrinter.create(factory.withDataCategoryPrinter(), "", " ", "");
        Printer<Optional<WithNetworkClause>> optionalWithNetwork = OptionalPrinter.create(factory.withNetworkPrinter(), "", " ", "");
        Printer<Optional<WithSnippetClause>> optionalWithSnippet = OptionalPrinter.create(factory.withSnippetPrinter(), "", " ", "");
        Printer<Optional<SoslUsingClause>> optionalUsing = OptionalPrinter.create(factory.usingPrinter(), "", " ", "");
        Printer<Optional<LimitClause>> optionalLimit = OptionalPrinter.create(factory.limitPrinter(), "", " ", "");
        Printer<Optional<UpdateStatsClause>> optionalUpdateStatsOption = OptionalPrinter.create(factory.updateStatsOptionsPrinter(), "", " ", "");

        // The order of these lines is the clause order in the output. Adding a clause means
        // creating a wrapper above and placing its line here in the right position.
        return factory.findPrinter().print(x.find, ctx)
                + optionalIn.print(x.in, ctx)
                + optionalReturning.print(x.returning, ctx)
                + optionalWithDivision.print(x.division, ctx)
                + optionalWithDataCategory.print(x.dataCategory, ctx)
                + optionalWithNetwork.print(x.network, ctx)
                + optionalWithSnippet.print(x.snippet, ctx)
                + optionalUsing.print(x.using, ctx)
                + optionalLimit.print(x.limit, ctx)
                + optionalUpdateStatsOption.print(x.updateStats, ctx);
    }
}
