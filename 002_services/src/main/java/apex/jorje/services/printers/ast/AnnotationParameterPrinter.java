/*
 * Renders an annotation parameter back to source text by matching on its variant. A bare string
 * becomes a single-quoted literal. A key/value pair prints the key through the injected identifier
 * printer, then '=', then the value. Boolean values become the keywords true or false, and string
 * values are quoted like bare strings.
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.ast.AnnotationParameter;
import apex.jorje.data.ast.AnnotationValue;
import apex.jorje.data.ast.Identifier;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

public class AnnotationParameterPrinter implements Printer<AnnotationParameter> {

    private final Printer<Identifier> identifierPrinter;

    public AnnotationParameterPrinter(Printer<Identifier> identifierPrinter) {
        this.identifierPrinter = identifierPrinter;
    }


    @Override
    public String print(final AnnotationParameter x, final PrintContext ctx) {
        return x.match(new AnnotationParameter.MatchBlock<String>() {
            @Override
            public String _case(AnnotationParameter.AnnotationString x) {
                // The stored value is wrapped in single quotes with no escaping, so any quote
                // inside it is copied through as is.
                return "'" + x.value + "'";
            }

            @Override
            public String _case(AnnotationParameter.AnnotationKeyValue x) {
                // No spaces surround '=', so key foo with a true value prints as foo=true.
                return identifierPrinter.print(x.key, ctx) + "=" + x.value.match(new AnnotationValue.MatchBlock<String>() {
                    @Override
                    public String _case(AnnotationValue.TrueAnnotationValue x) {
                        return "true";
                    }

                    @Override
                    public String _case(AnnotationValue.FalseAnnotationValue x) {
                        return "false";
                    }

                    @Override
                    public String _case(AnnotationValue.StringAnnotationValue x) {
                        return "'" + x.value + "'";
                    }
                });
            }
        });

    }
}
