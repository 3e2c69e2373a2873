/*
 * Pairs the elements of two equal-length lists index by index. iterable wraps the lists, and each
 * of its iterators checks the sizes, then advances both list iterators together, so a for-each
 * over iterable(a, b) yields Pair(a[0], b[0]), Pair(a[1], b[1]) and so on.
 */
package apex.jorje.semantic.common.iterator;

import com.google.common.base.Preconditions;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Walks two lists of the same length side by side, giving the elements at each index as a pair.
 */
public class EqualPairIterator<L, R> implements Iterator<Pair<L, R>> {
    private final Iterator<L> lefts;
    private final Iterator<R> rights;

    private EqualPairIterator(List<L> lefts, List<R> rights) {
        // The sizes are checked when each iterator is made, not when iterable is called, so lists
        // of sizes 2 and 3 fail with IllegalArgumentException as the loop starts.
        Preconditions.checkArgument(lefts.size() == rights.size(),
                "lists differ in size: %s and %s", lefts.size(), rights.size());
        this.lefts = lefts.iterator();
        this.rights = rights.iterator();
    }

    public static <L, R> Iterable<Pair<L, R>> iterable(final List<L> lefts, final List<R> rights) {
        return new Iterable<Pair<L, R>>() {
            @Override
            public Iterator<Pair<L, R>> iterator() {
                return new EqualPairIterator<>(lefts, rights);
            }
        };
    }

    @Override
    public boolean hasNext() {
        // Only the left side is consulted; the size check makes the right side end at the same
        // index, as long as neither list changes during the walk.
        return lefts.hasNext();
    }

    @Override
    public Pair<L, R> next() {
        if (!lefts.hasNext()) {
            throw new NoSuchElementException();
        }
        return new Pair<>(lefts.next(), rights.next());
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }
}
