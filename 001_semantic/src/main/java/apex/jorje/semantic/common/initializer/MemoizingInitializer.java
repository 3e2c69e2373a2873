package apex.jorje.semantic.common.initializer;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Calls the delegate at most once per input (compared by identity) and hands back the stored value
 * afterwards, so a table is built once for the type that owns it, even when one initializer is
 * shared by several types.
 */
class MemoizingInitializer<T, I> implements Initializer<T, I> {
    private final Initializer<T, I> delegate;
    private final Map<I, T> values = new IdentityHashMap<>();

    MemoizingInitializer(Initializer<T, I> delegate) {
        this.delegate = delegate;
    }

    /**
     * Synchronized so two threads never run the delegate twice for one input; the delegate runs
     * while holding the lock.
     */
    @Override
    public synchronized T get(I input) {
        // containsKey rather than a null test, so a null result is stored too and is not
        // recomputed.
        if (values.containsKey(input)) {
            return values.get(input);
        }
        T value = delegate.get(input);
        values.put(input, value);
        return value;
    }
}
