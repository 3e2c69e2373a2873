package apex.jorje.data.ast;

import apex.jorje.data.Loc;

/**
 * The {@code java:} prefix of a type reference.
 */
public final class JavaRef {

    /**
     * Only a location; the prefix carries no other data here.
     */
    public final Loc loc;

    public JavaRef(Loc loc) {
        this.loc = loc;
    }
}
