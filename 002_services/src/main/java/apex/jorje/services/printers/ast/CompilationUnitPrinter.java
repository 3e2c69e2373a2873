/*
 * Prints a whole compilation unit by matching its kind. Class, interface and enum units hand their
 * body to the matching declaration printer from the factory. An anonymous block prints its members
 * one per line, and an invalid unit becomes a fixed placeholder text. Trigger text is assembled
 * here: indent, name, target, optional bulk marker, usages, then members inside braces printed by
 * the nested factory.
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.Optional;
import apex.jorje.data.ast.BlockMember;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.GroupedList;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.TriggerBulk;
import apex.jorje.data.ast.TriggerUsage;
import apex.jorje.services.printers.ListPrinter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

public class CompilationUnitPrinter implements Printer<CompilationUnit> {

    /**
     * A shared stateless match on the trigger's optional bulk flag: present gives "bulk " with its
     * own trailing space, and absent gives nothing, so the usages follow directly either way.
     */
    private static final Optional.MatchBlock<TriggerBulk, String> BULK_MATCH_BLOCK =
            new Optional.MatchBlock<TriggerBulk, String>() {
                @Override
                public String _case(Optional.Some<TriggerBulk> x) {
                    return "bulk ";
                }

                @Override
                public String _case(Optional.None<TriggerBulk> x) {
                    return "";
                }
            };

    private final PrinterFactory factory;

    private final Printer<Identifier> identifierPrinter;
    private final Printer<GroupedList<TriggerUsage>> triggerUsagesPrinter;

    public CompilationUnitPrinter(PrinterFactory factory) {
        this.factory = factory;
        this.identifierPrinter = factory.identifierPrinter();
        this.triggerUsagesPrinter = factory.triggerUsagesPrinter();
    }

    @Override
    public String print(final CompilationUnit x, final PrintContext ctx) {
        return x.match(new CompilationUnit.MatchBlock<String>() {
            @Override
            public String _case(CompilationUnit.TriggerDeclUnit x) {
                final StringBuilder builder = new StringBuilder();
                builder.append(factory.indent());

                builder.append("trigger ");
                builder.append(identifierPrinter.print(x.name, ctx));
                builder.append(" on ");
                builder.append(identifierPrinter.print(x.target, ctx));

                // This space separates the target from what follows; with bulk present the header
                // reads e.g. "trigger T on Obj bulk " before the usages.
                builder.append(" ");

                builder.append(x.bulk.match(BULK_MATCH_BLOCK));
                builder.append(triggerUsagesPrinter.print(x.usages, ctx));

                builder.append(" {\n");

                // Unlike class bodies, trigger members are separated by a single newline; the
                // trailing newline puts the closing brace on its own line.
                final Printer<Iterable<BlockMember>> listMemberPrinter =
                        ListPrinter.create(factory.nestedPrinterFactory().blockMemberPrinter(), "\n", "", "\n");
                builder.append(listMemberPrinter.print(x.members.values, ctx));

                builder.append(factory.indent());
                builder.append("}");

                return builder.toString();
            }

            @Override
            public String _case(CompilationUnit.AnonymousBlockUnit x) {
                // Anonymous block members use the top-level block-member printer rather than the
                // nested one, and no braces, indent or trailing newline are added.
                return ListPrinter.create(factory.blockMemberPrinter(), "\n", "", "").print(x.members, ctx);
            }

            @Override
            public String _case(CompilationUnit.EnumDeclUnit x) {
                return factory.enumDeclPrinter().print(x.body, ctx);
            }

            @Override
            public String _case(CompilationUnit.ClassDeclUnit x) {
                return factory.classDeclPrinter().print(x.body, ctx);
            }

            @Override
            public String _case(CompilationUnit.InterfaceDeclUnit x) {
                return factory.interfaceDeclPrinter().print(x.body, ctx);
            }

            @Override
            public String _case(CompilationUnit.InvalidDeclUnit x) {
                return "invalid decl unit";
            }
        });
    }
}
