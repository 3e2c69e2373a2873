/*
 * Prints the part of a for statement that sits between its parentheses, in either enhanced or
 * C-style form, without the keyword or the parentheses. The enhanced form gives an optional type,
 * the loop name, a colon and the iterated expression. The C-style form gives optional typed
 * initialisers, then a semicolon-separated condition and control expression, each of which may be
 * absent.
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.Optional;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.ForControl;
import apex.jorje.data.ast.ForInit;
import apex.jorje.data.ast.ForInits;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;

public class ForControlPrinter implements Printer<ForControl> {

    private final PrinterFactory factory;
    /**
     * Type and identifier printers are fetched once at construction, while the expression printer
     * is fetched from the factory on each use.
     */
    private final Printer<TypeRef> typeRefPrinter;
    private final Printer<Identifier> identifierPrinter;

    public ForControlPrinter(PrinterFactory factory) {
        this.factory = factory;
        this.typeRefPrinter = factory.typeRefPrinter();
        this.identifierPrinter = factory.identifierPrinter();
    }

    @Override
    public String print(final ForControl x, final PrintContext ctx) {
        // Built per call and shared by the condition and the control expression, both of which are
        // optional.
        final Printer<Optional<Expr>> optionalExpr = OptionalPrinter.create(factory.exprPrinter(), "", " ", "");
        return x.match(new ForControl.MatchBlock<String>() {

            @Override
            public String _case(ForControl.EnhancedForControl x) {
                final StringBuilder builder = new StringBuilder();
                // A missing type writes neither text nor space, so the output starts with the loop
                // name.
                x.type._switch(new Optional.SwitchBlock<TypeRef>() {

                    @Override
                    public void _case(Optional.Some<TypeRef> x) {
                        builder.append(typeRefPrinter.print(x.value, ctx)).append(" ");
                    }

                    @Override
                    public void _case(Optional.None<TypeRef> x) {
                        // Do nothing here.
                    }
                });
                builder.append(identifierPrinter.print(x.init.name, ctx)).append(" : ").append(factory.exprPrinter().print(x.init.expr, ctx));
                return builder.toString();
            }

            @Override
            public String _case(ForControl.CStyleForControl x) {
                final StringBuilder builder = new StringBuilder();
                // With no initialisers, nothing is written before the first semicolon.
                x.inits._switch(new Optional.SwitchBlock<ForInits>() {

                    @Override
                    public void _case(Optional.Some<ForInits> x) {
                        // One optional type covers the whole initialiser list and is printed once,
                        // before the first name.
                        x.value.type._switch(new Optional.SwitchBlock<TypeRef>() {

                            @Override
                            public void _case(Optional.Some<TypeRef> x) {
                                builder.append(typeRefPrinter.print(x.value, ctx)).append(" ");
                            }

                            @Override
                            public void _case(Optional.None<TypeRef> x) {
                                // Do nothing here.
                            }
                        });
                        // Each initialiser prints as name = expr, and they are joined with a comma
                        // and a space. An empty list yields an empty string, leaving only the type
                        // if one is present.
                        builder.append(Joiner.on(", ").join(Lists.transform(x.value.inits, new Function<ForInit, String>() {

                            @Override
                            public String apply(ForInit init) {
                                return identifierPrinter.print(init.name, ctx) + " = " + factory.exprPrinter().print(init.expr, ctx);
                            }
                        })));
                    }

                    @Override
                    public void _case(Optional.None<ForInits> x) {
                        // Do nothing here.
                    }
                });
                // Both semicolons are always written, so a loop with no initialiser, condition or
                // control still prints two semicolons plus whatever the optional printer gives for
                // an absent value.
                builder.append(";");
                builder.append(optionalExpr.print(x.condition, ctx));
                builder.append(";");
                builder.append(optionalExpr.print(x.control, ctx));
                return builder.toString();
            }
        });
    }
}
