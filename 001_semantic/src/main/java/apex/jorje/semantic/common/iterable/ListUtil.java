package apex.jorje.semantic.common.iterable;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.List;

/**
 * Tool class for various list-like operations (creation, manipulation, etc..).
 */
public class ListUtil {

    public static <T> List<T> concat(T elem, List<T> rest) {
        // The result is a new immutable list with elem first, so later changes to rest are not
        // seen; null elements are rejected by the builder.
        return ImmutableList.<T>builder()
                .add(elem)
                .addAll(rest) // TODO: memory impact?
                .build();
    }

    @SuppressWarnings("unchecked")
    public static <T> T[][] expand(T[] array, Class<T> clazz) {
        // Builds an N x 1 array, e.g. [a, b] becomes [[a], [b]], the shape a parameterized row
        // list needs.
        T[][] expand = (T[][]) Array.newInstance(clazz, array.length, 1);
        for (int i = 0; i < array.length; i++) {
            expand[i][0] = array[i];
        }
        return expand;
    }

    @SafeVarargs
    public static <T> T[][] to2dArray(Class<T> clazz, Collection<? extends T>... data) {
        // convert everything into one array...
        T[] elems = Iterables.<T>toArray(Iterables.<T>concat(data), clazz);
        // ...and then expand it into a two dimensional array.
        return expand(elems, clazz);
    }
}
