/*
 * A compilation error with no source position. getMessage holds the short message, a newline and
 * the detailed message, while getError returns only the detailed part.
 */
package apex.jorje.services.exception;

import apex.jorje.data.Loc;

/**
 * A compilation exception carrying a short message and an optional detailed message.
 */
public class InternalException extends CompilationException {

    private final String detailedMessage;

    private InternalException(String shortMessage, String detailedMessage, Throwable cause) {
        // A null detail still adds the newline, so create("Bad", null) has the message "Bad\n".
        super(shortMessage + "\n" + (null == detailedMessage ? "" : detailedMessage), cause);
        this.detailedMessage = detailedMessage;
    }

    public static InternalException create(String shortMessage, String detailedMessage, Throwable cause) {
        return new InternalException(shortMessage, detailedMessage, cause);
    }

    /**
     * Leaves the cause null.
     */
    public static InternalException create(String shortMessage, String detailedMessage) {
        return create(shortMessage, detailedMessage, null);
    }

    @Override
    public Loc getLoc() {
        return Loc._SyntheticLoc();
    }

    @Override
    public String getError() {
        // Returns null when the exception was created with a null detailed message, even though
        // getMessage then reads as just the short text.
        return detailedMessage;
    }
}
