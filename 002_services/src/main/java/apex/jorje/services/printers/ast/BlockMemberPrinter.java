/*
 * Prints one member of a block or type body by matching its variant and delegating to the printer
 * for that kind of node, all supplied by the shared printer factory. Method, field and property
 * printers are fetched once in the constructor and kept. Statement, nested-statement and inner
 * class, interface and enum printers are requested from the factory on every call. Static
 * initializer blocks are the only variant whose text is partly built here.
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.Optional;
import apex.jorje.data.ast.BlockMember;
import apex.jorje.data.ast.MethodDecl;
import apex.jorje.data.ast.PropertyDecl;
import apex.jorje.data.ast.VariableDecls;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

public class BlockMemberPrinter implements Printer<BlockMember> {
    private final PrinterFactory factory;

    private final Printer<MethodDecl> methodDeclPrinter;
    private final Printer<VariableDecls> variableDeclsPrinter;
    private final Printer<PropertyDecl> propertyDeclPrinter;

    /**
     * Fetching these three printers eagerly means the factory must be able to supply them at the
     * moment this printer is built.
     */
    public BlockMemberPrinter(PrinterFactory factory) {
        this.factory = factory;
        this.methodDeclPrinter = factory.methodDeclPrinter();
        this.variableDeclsPrinter = factory.variableDeclsPrinter();
        this.propertyDeclPrinter = factory.propertyDeclPrinter();
    }

    @Override
    public String print(final BlockMember x, final PrintContext ctx) {
        return x.match(new BlockMember.MatchBlock<String>() {
            @Override
            public String _case(BlockMember.StmntBlockMember x) {
                return factory.stmntPrinter().print(x.stmnt, ctx);
            }

            @Override
            public String _case(BlockMember.StaticStmntBlockMember x) {
                // Adds the factory indent and the static keyword, then wraps the statement in Some
                // so the optional nested-statement printer, also used for else and catch bodies,
                // formats it.
                return factory.indent() + "static " + factory.optionalNestedStmntPrinter().print(Optional._Some(x.stmnt), ctx);
            }

            @Override
            public String _case(BlockMember.FieldMember x) {
                return variableDeclsPrinter.print(x.variableDecls, ctx);
            }

            @Override
            public String _case(BlockMember.MethodMember x) {
                return methodDeclPrinter.print(x.methodDecl, ctx);
            }

            @Override
            public String _case(BlockMember.PropertyMember x) {
                return propertyDeclPrinter.print(x.propertyDecl, ctx);
            }

            @Override
            public String _case(BlockMember.InnerClassMember x) {
                return factory.classDeclPrinter().print(x.body, ctx);
            }

            @Override
            public String _case(BlockMember.InnerInterfaceMember x) {
                return factory.interfaceDeclPrinter().print(x.body, ctx);
            }

            @Override
            public String _case(BlockMember.InnerEnumMember x) {
                return factory.enumDeclPrinter().print(x.body, ctx);
            }
        });
    }
}
