/*
 * Result with no value: either success, with a null error, or failure carrying a message. The
 * overrides make a success count as present even though its value is null.
 */
package apex.jorje.semantic.common;

import com.google.common.base.Preconditions;

public class VoidResult extends Result<Void> {

    private VoidResult(final String error) {
        super(null, error);
    }

    public static VoidResult of() {
        return new VoidResult(null);
    }

    public static VoidResult error(final String error) {
        return new VoidResult(error);
    }

    // A VoidResult is always present
    @Override
    public boolean isPresent() {
        Preconditions.checkState(!hasError());

        return true;
    }

    // A VoidResult is never absent
    @Override
    public boolean absent() {
        Preconditions.checkState(!hasError());

        return false;
    }
}
