/*
 * Prints a field reference, possibly wrapped in one or two function calls. The shape comes from
 * which optional function names are present, and the names are then filled into that template.
 * Function names are lowercased here, and the field is lowercased by its own printer.
 */
package apex.jorje.services.printers.soql;

import apex.jorje.data.Optional;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.soql.Field;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.StandardPrinterFactory;
import apex.jorje.services.printers.ast.OptionalPrinter;

public class FieldPrinter implements Printer<Field> {
    private final StandardPrinterFactory factory;

    public FieldPrinter(StandardPrinterFactory factory) {
        this.factory = factory;
    }

    @Override
    public String print(final Field x, final PrintContext ctx) {
        Printer<Optional<Identifier>> optionalIdentifier = OptionalPrinter.create(factory.identifierPrinter(), "", "", "");
        // When both functions are present the result is nested, as in f(g(field)). With only the
        // first present it is f(field), where the empty second slot adds nothing. With no first
        // function only the field remains.
        String template = x.function1.match(new Optional.MatchBlock<Identifier, String>() {
            @Override
            public String _case(Optional.Some<Identifier> o) {
                return x.function2.match(new Optional.MatchBlock<Identifier, String>() {
                    @Override
                    public String _case(Optional.Some<Identifier> o) { return "%s(%s(%s))"; }

                    @Override
                    public String _case(Optional.None<Identifier> o) { return "%s%s(%s)"; }
                });
            }

            @Override
            public String _case(Optional.None<Identifier> o) { return "%s%s%s"; }
        });

        // The template always takes three arguments in this order: first function, second
        // function, field. An absent function prints as an empty string in its slot.
        return String.format(template, optionalIdentifier.print(x.function1, ctx).toLowerCase(),
                                        optionalIdentifier.print(x.function2, ctx).toLowerCase(),
                                        factory.fieldIdentifierPrinter().print(x.field, ctx));
    }

}
