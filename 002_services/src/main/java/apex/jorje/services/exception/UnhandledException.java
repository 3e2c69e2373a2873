/*
 * An unchecked exception that wraps another exception with a message.
 */
package apex.jorje.services.exception;

public class UnhandledException extends RuntimeException {
    public UnhandledException(String s, Exception x) {
        super(s, x);
    }
}
