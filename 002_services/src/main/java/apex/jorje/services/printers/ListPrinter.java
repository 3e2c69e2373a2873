/*
 * Prints an Iterable by running each element through one element printer and joining the results
 * with a separator. A prefix and suffix are added only when there is at least one element.
 */
package apex.jorje.services.printers;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.Iterables;

public class ListPrinter<T> implements Printer<Iterable<T>> {

    private final Printer<T> elementPrinter;
    private final String separator;
    private final String nonEmptyTrailer;
    private final String nonEmptyPredecessor;

    /**
     * The parameters come in a different order from the fields: predecessor before trailer.
     */
    private ListPrinter(Printer<T> elementPrinter, String separator,
            String nonEmptyPredecessor, String nonEmptyTrailer) {
        this.elementPrinter = elementPrinter;
        this.separator = separator;
        this.nonEmptyTrailer = nonEmptyTrailer;
        this.nonEmptyPredecessor = nonEmptyPredecessor;
    }

    public static <T> Printer<Iterable<T>> create(Printer<T> printer, String sep, String predecessor, String trailer) {
        return new ListPrinter<>(printer, sep, predecessor, trailer);
    }

    @Override
    public String print(Iterable<T> l, final PrintContext ctx) {
        StringBuilder builder = new StringBuilder();
        // An empty iterable yields "" with no prefix or suffix. For example, with sep ", ",
        // predecessor "(" and trailer ")", [a, b] prints "(a, b)" and [] prints "". The iterable
        // is iterated once here and again by the join, so it must be re-iterable.
        if (l.iterator().hasNext()) { // List is non-empty, otherwise we print nothing.
            builder.append(nonEmptyPredecessor);
            // The transform is lazy, so elements are printed in iteration order during the join,
            // all with the same ctx. Guava's Joiner throws NullPointerException if an element
            // printer returns null.
            builder.append(Joiner.on(separator).join(Iterables.transform(l, getFunction(ctx))));
            builder.append(nonEmptyTrailer);
        }
        return builder.toString();
    }

    private Function<T, String> getFunction(final PrintContext ctx) {
        return new Function<T, String>() {
            @Override
            public String apply(T input) {
                return elementPrinter.print(input, ctx);
            }
        };
    }
}
