package apex.jorje.services.printers.ast;

import apex.jorje.data.Optional;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

/**
 * Wraps any printer so an optional value prints with fixed leading and trailing text when present,
 * and as a fixed fallback text when absent.
 */
public class OptionalPrinter<T> implements Printer<Optional<T>> {
    private final String empty;
    private final String leading;
    private final String trailing;
    private final Printer<T> printer;

    private OptionalPrinter(String empty, String leading, String trailing, Printer<T> printer) {
        this.empty = empty;
        this.leading = leading;
        this.trailing = trailing;
        this.printer = printer;
    }

    /**
     * The argument order here (printer, empty, leading, trailing) differs from the constructor's
     * order (empty, leading, trailing, printer), so the arguments are reordered when passed on.
     */
    public static <T> Printer<Optional<T>> create(Printer<T> printer, String empty, String leading, String trailing) {
        return new OptionalPrinter<T>(empty, leading, trailing, printer);
    }

    @Override
    public String print(Optional<T> x, final PrintContext ctx) {
        return x.match(new Optional.MatchBlock<T, String>() {
            @Override
            public String _case(Optional.Some<T> x) {
                // Leading and trailing text are added only when a value is present. With ("", "",
                // " "), "Integer" prints as "Integer " and an absent value prints as "".
                return leading + printer.print(x.value, ctx) + trailing;
            }

            @Override
            public String _case(Optional.None<T> x) {
                return empty;
            }
        });
    }
}
