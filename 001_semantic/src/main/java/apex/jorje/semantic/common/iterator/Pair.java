package apex.jorje.semantic.common.iterator;

/**
 * Two values held together, read through the public fields.
 */
public class Pair<L, R> {
    /**
     * No equals or hashCode, so two pairs are equal only when they are the same object.
     */
    public final L left;
    public final R right;

    public Pair(L left, R right) {
        this.left = left;
        this.right = right;
    }
}
