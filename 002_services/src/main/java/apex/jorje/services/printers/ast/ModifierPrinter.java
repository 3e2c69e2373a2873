/*
 * Maps each modifier variant to its keyword text, and annotations to "@" plus a name and a
 * parameter list. One match block covers all fifteen variants. The only variants that need other
 * printers are annotations, which use the identifier printer and a list printer built once in the
 * constructor. The two sharing modifiers are the only ones that print as two words.
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.ast.AnnotationParameter;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.Modifier;
import apex.jorje.services.printers.ListPrinter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

public class ModifierPrinter implements Printer<Modifier> {
    private final Printer<Identifier> identifierPrinter;
    /**
     * Holds the list form of the per-parameter printer passed in, not that printer itself.
     */
    private final Printer<Iterable<AnnotationParameter>> annotationPrinter;

    public ModifierPrinter(Printer<Identifier> identifierPrinter, Printer<AnnotationParameter> annotationPrinter) {
        this.identifierPrinter = identifierPrinter;
        // Wraps the single-parameter printer so a whole parameter list prints space-separated
        // inside parentheses, for example "(a b)".
        this.annotationPrinter = ListPrinter.create(annotationPrinter, " ", "(", ")");
    }

    @Override
    public String print(Modifier x, final PrintContext ctx) {
        return x.match(new Modifier.MatchBlock<String>() {
            @Override
            public String _case(Modifier.AbstractModifier x) {
                return "abstract";
            }

            @Override
            public String _case(Modifier.Annotation x) {
                // The name and the parameter text are joined with no space between them, so the
                // opening parenthesis follows the name directly.
                return "@" + identifierPrinter.print(x.name, ctx) + annotationPrinter.print(x.parameters, ctx);
            }

            @Override
            public String _case(Modifier.TestMethodModifier x) {
                return "testmethod";
            }

            @Override
            public String _case(Modifier.GlobalModifier x) {
                return "global";
            }

            @Override
            public String _case(Modifier.WebServiceModifier x) {
                return "webservice";
            }

            @Override
            public String _case(Modifier.PublicModifier x) {
                return "public";
            }

            @Override
            public String _case(Modifier.PrivateModifier x) {
                return "private";
            }

            @Override
            public String _case(Modifier.ProtectedModifier x) {
                return "protected";
            }

            @Override
            public String _case(Modifier.WithSharingModifier x) {
                // Both words are emitted together as one modifier, with a single space between
                // them.
                return "with sharing";
            }

            @Override
            public String _case(Modifier.WithoutSharingModifier x) {
                return "without sharing";
            }

            @Override
            public String _case(Modifier.StaticModifier x) {
                return "static";
            }

            @Override
            public String _case(Modifier.TransientModifier x) {
                return "transient";
            }

            @Override
            public String _case(Modifier.FinalModifier x) {
                return "final";
            }

            @Override
            public String _case(Modifier.OverrideModifier x) {
                return "override";
            }

            @Override
            public String _case(Modifier.VirtualModifier x) {
                return "virtual";
            }
        });
    }
}
