/*
 * Walks a type and its ancestors breadth-first, yielding each reachable type once. The constructor
 * seeds a queue with the start type, and each next() removes the head, appends its not-yet-queued
 * parents to the tail and returns it. The queue and visited set belong to the iterable rather than
 * to each iterator, so every iterator from one instance shares and consumes the same walk. A null
 * start type yields nothing.
 */
package apex.jorje.semantic.common.iterable;

import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnitType;

import com.google.common.collect.Queues;

import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Iterate over a {@link TypeInfo}, including all its interfaces and super types recursively.
 */
public class ExtendedTypeIterable implements Iterable<TypeInfo> {

    /**
     * Records every parent already queued, so a type reached by two paths, such as an interface
     * inherited twice, is queued only once; the start type is not added here.
     */
    private final Set<TypeInfo> visited;
    private final Deque<TypeInfo> toVisit = Queues.newArrayDeque();

    public ExtendedTypeIterable(TypeInfo type) {
        visited = new HashSet<>();
        if (type != null) {
            toVisit.push(type);
        }
    }

    @SuppressWarnings("PMD")
    @Override
    public Iterator<TypeInfo> iterator() {
        return new Iterator<TypeInfo>() {

            @Override
            public boolean hasNext() {
                return !toVisit.isEmpty();
            }

            @Override
            public TypeInfo next() {
                if (toVisit.isEmpty()) {
                    throw new NoSuchElementException();
                }
                // remove() takes the head and the loop below appends to the tail, so types come
                // out level by level: for class C extends B extends A the order is C, B, A.
                TypeInfo current = toVisit.remove();

                Collection<TypeInfo> types;
                // Interfaces contribute their immediate interfaces; classes contribute only their
                // super type, so interfaces a class implements are not reached from here. A type
                // whose parents could not be resolved contributes nothing.
                if (!current.parents().isResolved()) {
                    types = Collections.emptyList();
                } else if (current.getUnitType() == UnitType.INTERFACE) {
                    types = current.parents().immediateInterfaces();
                } else if (current.parents().superType() != null) {
                    types = Collections.singletonList(current.parents().superType());
                } else {
                    types = Collections.emptyList();
                }

                for (TypeInfo type : types) {
                    if (!visited.contains(type)) {
                        toVisit.add(type);
                        visited.add(type);
                    }
                }
                return current;
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException("Cannot remove items from " + ExtendedTypeIterable.class.getSimpleName());
            }
        };
    }
}
