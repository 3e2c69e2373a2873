/*
 * Recursively prints the entity chain before the field name, joining the parts with dots. Each
 * level lowercases its own field name.
 */
package apex.jorje.services.printers.soql;

import apex.jorje.data.Optional;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.soql.FieldIdentifier;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.ast.OptionalPrinter;

/**
 * Prints a field identifier including its parent and lowercases it
 */
public class FieldIdentifierPrinter implements Printer<FieldIdentifier> {
    /**
     * Prints the bare field name at each level of the chain.
     */
    private final Printer<Identifier> identifierPrinter;

    public FieldIdentifierPrinter(Printer<Identifier> identifierPrinter) {
        this.identifierPrinter = identifierPrinter;
    }

    @Override
    public String print(FieldIdentifier x, PrintContext ctx) {
        // Passing this makes the printer recurse into the entity chain, and the "." suffix comes
        // only after a present entity, so a field with no entity has no leading dot.
        Printer<Optional<FieldIdentifier>> optionalFieldIdentifier = OptionalPrinter.create(this, "", "", ".");
        // Account.Owner.Name prints as "account.owner.name", because each recursive level
        // lowercases its own name.
        return optionalFieldIdentifier.print(x.entity, ctx) + identifierPrinter.print(x.field, ctx).toLowerCase();
    }
}
