package apex.jorje.semantic.common.initializer;

/**
 * Returns the same instance for every input.
 */
class OfInstanceInitializer<T, I> implements Initializer<T, I> {
    private final T instance;

    OfInstanceInitializer(T instance) {
        this.instance = instance;
    }

    @Override
    public T get(I input) {
        // The input is ignored, so memoizing this initializer gains nothing.
        return instance;
    }
}
