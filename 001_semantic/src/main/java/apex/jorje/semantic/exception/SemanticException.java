/*
 * Represents one semantic error tied to a source location. The exception message prefixes the
 * printed location to the error text, while loc and error are also kept as separate fields.
 * Equality and hashing use only those two fields, so two instances with the same location and text
 * compare equal.
 */
package apex.jorje.semantic.exception;

import apex.jorje.data.Loc;
import apex.jorje.services.exception.CompilationException;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.PrinterUtil;

import com.google.common.base.Function;
import com.google.common.base.Objects;
import com.google.common.collect.Lists;

import java.util.List;

public class SemanticException extends CompilationException {
    private final Loc loc;
    private final String error;

    public SemanticException(final Loc loc, final String error) {
        // The location is printed with a fresh PrintContext and joined to the text with a colon
        // and a space.
        super(PrinterUtil.get().getFactory().loc().print(loc, new PrintContext()) + ": " + error);
        this.loc = loc;
        this.error = error;
    }

    public static List<SemanticException> create(final Loc loc, List<String> errors) {
        // Returns a lazy Guava view: each exception is built when its element is read. Repeated
        // reads therefore create new but equal instances.
        return Lists.transform(
                errors,

                new Function<String, SemanticException>() {
                    public SemanticException apply(String error) {

                        return new SemanticException(loc, error);
                    }
                }
        );
    }

    public Loc getLoc() {
        return loc;
    }

    public String getError() {
        return error;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(loc, error);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SemanticException that = (SemanticException)o;
        return Objects.equal(this.loc, that.loc) &&
                Objects.equal(this.error, that.error);
    }
}
