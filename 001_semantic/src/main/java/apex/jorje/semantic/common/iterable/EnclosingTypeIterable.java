/*
 * Walks outward through enclosing types. Each iterator starts at the given type and follows
 * getEnclosingType until that returns null, so the outermost type comes last.
 */
package apex.jorje.semantic.common.iterable;

import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates a type, then the type enclosing it, and so on out to the top-level type. A null type
 * yields nothing.
 */
public class EnclosingTypeIterable implements Iterable<TypeInfo> {
    private final TypeInfo type;

    public EnclosingTypeIterable(TypeInfo type) {
        this.type = type;
    }

    @Override
    public Iterator<TypeInfo> iterator() {
        return new Iterator<TypeInfo>() {
            // Each call to iterator() starts a fresh walk from the given type, so the iterable can
            // be traversed more than once.
            private TypeInfo next = type;

            @Override
            public boolean hasNext() {
                return next != null;
            }

            @Override
            public TypeInfo next() {
                if (next == null) {
                    throw new NoSuchElementException();
                }
                TypeInfo current = next;
                // The iterator advances before returning, so hasNext turns false once a type with
                // no enclosing type has been returned; an inner class yields itself, then its
                // outer class.
                next = current.getEnclosingType();
                return current;
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException("Cannot remove items from " + EnclosingTypeIterable.class.getSimpleName());
            }
        };
    }
}
