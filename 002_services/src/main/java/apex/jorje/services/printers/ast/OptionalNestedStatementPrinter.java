package apex.jorje.services.printers.ast;

import apex.jorje.data.Optional;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

/**
 * Prints the optional body that follows a header, one nesting level deeper than the header.
 * Statements inside the body go through the statement printer of the nested factory. A closing
 * brace is placed at this printer's own indent, which is captured from the factory at
 * construction. An absent body prints as a bare semicolon.
 */
public class OptionalNestedStatementPrinter implements Printer<Optional<Stmnt>> {
    private final String indent;
    private final PrinterFactory currentLevelPrinterFactory;

    public OptionalNestedStatementPrinter(PrinterFactory factory) {
        this.currentLevelPrinterFactory = factory;
        this.indent = factory.indent();
    }

    @Override
    public String print(Optional<Stmnt> stmnt, final PrintContext ctx) {
        return stmnt.match(new Optional.MatchBlock<Stmnt, String>() {
            @Override
            public String _case(Optional.Some<Stmnt> x) {
                // The nested factory supplies the deeper indent, so inner statements line up one
                // level inside the header.
                final Printer<Stmnt> nextLevelPrinter = currentLevelPrinterFactory.nestedPrinterFactory().stmntPrinter();
                return x.value.match(new Stmnt.MatchBlockWithDefault<String>() {
                    @Override
                    public String _case(Stmnt.BlockStmnt x) {
                        StringBuilder builder = new StringBuilder("{\n");

                        for (Stmnt stmnt : x.stmnts.values) {
                            builder.append(nextLevelPrinter.print(stmnt, ctx));
                            builder.append("\n");
                        }

                        // The brace is placed at the header's level and is followed by a space
                        // rather than a newline. A block holding statements A and B prints
                        // "{\nA\nB\n" + indent + "} ".
                        builder.append(indent).append("} ");
                        return builder.toString();
                    }

                    @Override
                    protected String _default(Stmnt x) {
                        // A single non-block statement is placed on its own line, between two
                        // newlines, at the nested indent.
                        return "\n" + nextLevelPrinter.print(x, ctx) + "\n";
                    }
                });
            }

            @Override
            public String _case(Optional.None<Stmnt> x) {
                // An absent body ends the header line with a semicolon.
                return ";\n";
            }
        });
    }
}
