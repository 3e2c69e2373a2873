package apex.jorje.services.printers.ast;

import apex.jorje.data.Optional;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.MapLiteralKeyValue;
import apex.jorje.data.ast.NameValueParameter;
import apex.jorje.data.ast.ObjectCreator;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.services.printers.ListPrinter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;

/**
 * Prints object-creation expressions by matching on the eight creator variants. The List, Set and
 * Map forms each print a keyword, then type arguments, then either an optional initializer in
 * parentheses or literal values in braces. Name-value creators and normal creators print the type
 * followed by a parenthesized list. The constructor caches the expression and type printers and
 * builds list and optional wrappers around them; the expression-list printer is fetched from the
 * factory each time it is used.
 */
public class ObjectCreatorPrinter implements Printer<ObjectCreator> {
    private final PrinterFactory factory;
    private final Printer<Expr> exprPrinter;
    private final Printer<TypeRef> typeRefPrinter;
    private final Printer<Optional<Expr>> optionalExpr;
    private final Printer<Iterable<TypeRef>> typeListPrinter;
    private final Printer<Iterable<NameValueParameter>> sObjectParameterListPrinter;

    public ObjectCreatorPrinter(PrinterFactory factory) {
        this.factory = factory;
        exprPrinter = factory.exprPrinter();
        typeRefPrinter = factory.typeRefPrinter();
        // Prints nothing for an absent initializer, so "List<Integer>()" comes out with empty
        // parentheses.
        optionalExpr = OptionalPrinter.create(exprPrinter, "", "", "");
        // Type arguments are comma-separated inside angle brackets, for example "<String,
        // Integer>".
        typeListPrinter = ListPrinter.create(typeRefPrinter, ", ", "<", ">");
        // Field assignments print comma-separated inside parentheses, each as "name = value".
        sObjectParameterListPrinter = ListPrinter.create(factory.nameValueParameter(), ", ", "(", ")");
    }

    @Override
    public String print(ObjectCreator x, final PrintContext ctx) {
        return x.match(new ObjectCreator.MatchBlock<String>() {
            @Override
            public String _case(ObjectCreator.ListInitCreator x) {
                return "List" + typeListPrinter.print(x.types, ctx) + "(" + optionalExpr.print(x.expr, ctx) + ")";
            }

            @Override
            public String _case(ObjectCreator.ListLiteralCreator x) {
                return "List" + typeListPrinter.print(x.types, ctx) + "{" + factory.exprListPrinter().print(x.values.values, ctx) + "}";
            }

            @Override
            public String _case(ObjectCreator.SetInitCreator x) {
                return "Set" + typeListPrinter.print(x.types, ctx) + "(" + optionalExpr.print(x.expr, ctx) + ")";
            }

            @Override
            public String _case(ObjectCreator.SetLiteralCreator x) {
                return "Set" + typeListPrinter.print(x.types, ctx) + "{" + factory.exprListPrinter().print(x.values.values, ctx) + "}";
            }

            @Override
            public String _case(ObjectCreator.MapInitCreator x) {
                return "Map" + typeListPrinter.print(x.types, ctx) + "(" + optionalExpr.print(x.expr, ctx) + ")";
            }

            @Override
            public String _case(ObjectCreator.MapLiteralCreator x) {
                // Each pair is rendered lazily by the transform view, and Joiner walks that view
                // once, so the key and value of every pair are printed exactly once.
                return "Map" + typeListPrinter.print(x.types, ctx) + '{' + Joiner.on(", ").join(Lists.transform(x.pairs.values, new Function<MapLiteralKeyValue, String>() {
                    @Override
                    public String apply(MapLiteralKeyValue keyValue) {
                        // Key and value are joined by " => ", so a pair with key 'a' and value 1
                        // prints as "'a' => 1".
                        return exprPrinter.print(keyValue.key, ctx) + " => " + exprPrinter.print(keyValue.value, ctx);
                    }
                })) + "}";
            }

            @Override
            public String _case(ObjectCreator.NameValueCreator x) {
                // There is no space between the type and the opening parenthesis, which gives
                // output such as "Account(Name = 'x')".
                return typeRefPrinter.print(x.type, ctx) + sObjectParameterListPrinter.print(x.keyValues.values, ctx);
            }

            @Override
            public String _case(ObjectCreator.NormalObjectCreator x) {
                return typeRefPrinter.print(x.type, ctx) + "(" + factory.exprListPrinter().print(x.inputParameters.values, ctx) + ")";
            }
        });
    }
}
