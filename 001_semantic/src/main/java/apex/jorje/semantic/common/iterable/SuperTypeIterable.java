package apex.jorje.semantic.common.iterable;

import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterate over a {@link TypeInfo}, with elements found going *up* the hierarchy. Child to parent.
 */
public class SuperTypeIterable implements Iterable<TypeInfo> {

    /**
     * The cursor lives on the iterable, not the iterator, so each iterable can be walked only
     * once; a second iterator starts where the first stopped.
     */
    private TypeInfo current;

    public SuperTypeIterable(TypeInfo type) {
        current = type;
    }

    @SuppressWarnings("PMD")
    @Override
    public Iterator<TypeInfo> iterator() {
        return new Iterator<TypeInfo>() {

            @Override
            public boolean hasNext() {
                return current != null;
            }

            @Override
            public TypeInfo next() {
                if (current == null) {
                    throw new NoSuchElementException();
                }

                TypeInfo retValue = current;
                // Follows only super types, never interfaces, and stops after the type whose super
                // type is null or whose parents could not be resolved.
                current = current.parents().isResolved() ? current.parents().superType() : null;
                return retValue;
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException("Cannot remove items from " + SuperTypeIterable.class.getSimpleName());
            }
        };
    }
}
