package apex.jorje.services.exception;

import apex.jorje.data.Loc;

/**
 * The base of every error a compilation reports: it knows where in the source it is and how to
 * describe itself.
 */
public abstract class CompilationException extends RuntimeException {

    protected CompilationException(String message) {
        super(message);
    }

    protected CompilationException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Where the error points in the source. getError supplies the user text, which need not match
     * the constructor's message.
     */
    public abstract Loc getLoc();

    /**
     * The message shown to the user for this error.
     */
    public abstract String getError();
}
