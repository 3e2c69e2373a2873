package apex.jorje.semantic.common;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

/**
 * Represents a result that may be formed of a successful value or an error.
 */
public class Result<V> {

    /**
     * Shared instance with neither value nor error; none() casts it to any V, which holds because
     * it stores no value.
     */
    private static final Result<?> NONE = new Result<>(null, null);
    private final V value;
    private final String error;

    protected Result(
            final V value,
            final String error
    ) {
        this.value = value;
        this.error = error;
    }

    public static <V> Result<V> of(final V value) {
        // A null value is refused here; absence is expressed only through none().
        Preconditions.checkNotNull(value);

        return new Result<>(value, null);
    }

    public static <V> Result<V> none() {
        return (Result<V>) NONE;
    }

    public static <V> Result<V> error(final String error) {
        // An empty error string would be indistinguishable from no error, so it is refused.
        Preconditions.checkArgument(!Strings.isNullOrEmpty(error));

        return new Result<>(null, error);
    }

    // Tries to avoid NPE's by throwing an exception instead
    public boolean isPresent() {
        // Asking about presence on an error result throws instead of returning false.
        Preconditions.checkState(!hasError());

        return value != null;
    }

    // Tries to avoid NPE's by throwing an exception instead
    public boolean absent() {
        Preconditions.checkState(!hasError());

        return value == null;
    }

    public boolean hasError() {
        return !Strings.isNullOrEmpty(error);
    }

    // A result may have a value with no error, or an error with no value
    public boolean hasResult() {
        return value != null || !Strings.isNullOrEmpty(error);
    }

    public V get() {
        Preconditions.checkArgument(isPresent());

        return value;
    }

    public String getError() {
        Preconditions.checkArgument(hasError());

        return error;
    }

    // Throws an IllegalStateException carrying the error message, if any
    public void throwIfError() {
        // Checks error against null directly, so an empty error would throw here while hasError
        // reports false.
        if (error != null) {
            throw new IllegalStateException(error);
        }
    }
}
