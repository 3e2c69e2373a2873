/*
 * Keeps names in the order and case they were added, while contains, indexOf, lastIndexOf and
 * remove(Object) match them without regard to case through matches. Since contains and
 * remove(Object) build on indexOf, the first match wins.
 */
package apex.jorje.semantic.common.iterable;

import java.util.ArrayList;

/**
 * A list of names whose searches (contains, indexOf, remove) ignore case; the names keep the case
 * they were added with.
 */
public class CaseInsensitiveList extends ArrayList<String> {
    private static final long serialVersionUID = 1L;

    @Override
    public boolean contains(Object o) {
        return indexOf(o) >= 0;
    }

    @Override
    public int indexOf(Object o) {
        for (int i = 0; i < size(); i++) {
            if (matches(get(i), o)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int lastIndexOf(Object o) {
        for (int i = size() - 1; i >= 0; i--) {
            if (matches(get(i), o)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean remove(Object o) {
        int index = indexOf(o);
        if (index < 0) {
            return false;
        }
        // index is an int, so this calls ArrayList.remove(int) and does not recurse into
        // remove(Object).
        remove(index);
        return true;
    }

    private static boolean matches(String element, Object o) {
        // A null element matches only a null argument, and a non-String argument never matches, so
        // indexOf("FOO") finds "foo" but indexOf(42) returns -1.
        if (element == null || o == null) {
            return element == o;
        }
        return o instanceof String && element.equalsIgnoreCase((String) o);
    }
}
