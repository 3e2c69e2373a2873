/*
 * Wraps a UserError as a compilation exception. Its message comes from the error's toString, its
 * error text from the default factory's userErrorPrinter, and its position from Location.from.
 */
package apex.jorje.services.exception;

import apex.jorje.data.Loc;
import apex.jorje.data.errors.UserError;
import apex.jorje.services.Location;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.PrinterUtil;

/**
 * Wraps a UserError as a compilation exception.
 * 
 */
public class ParseException extends CompilationException {

    private final UserError error;

    private ParseException(UserError err, Throwable cause) {
        // err must not be null, because toString is called on it here.
        super(err.toString(), cause);
        this.error = err;
    }

    public static ParseException create(UserError err, Throwable cause) {
        return new ParseException(err, cause);
    }

    public UserError getUserError() {
        return error;
    }

    @Override
    public String getError() {
        // Uses a fresh PrintContext on every call, so no state carries over between calls.
        return PrinterUtil.get().getFactory().userErrorPrinter().print(error, new PrintContext());
    }

    @Override
    public Loc getLoc() {
        return Location.from(error);
    }
}
