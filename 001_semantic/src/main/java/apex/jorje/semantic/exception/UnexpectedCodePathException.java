package apex.jorje.semantic.exception;

/**
 * Thrown where the code reaches a branch that its callers guarantee cannot be taken, such as a
 * switch over every constant of an enum.
 */
public class UnexpectedCodePathException extends RuntimeException {
    /**
     * Unchecked, so it can be thrown from a default branch without being declared.
     */
    public UnexpectedCodePathException() {
        super("Unexpected code path");
    }

    public UnexpectedCodePathException(String message) {
        super(message);
    }
}
