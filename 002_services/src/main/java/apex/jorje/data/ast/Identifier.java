/*
 * Pairs a name's text with its source location. toString uses Guava's MoreObjects.toStringHelper,
 * giving a form like Identifier{loc=..., value=foo}.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Loc;
import com.google.common.base.MoreObjects;

/**
 * A name as written in the source.
 */
public final class Identifier {

    /**
     * Forwards its arguments to the constructor unchanged.
     */
    public static Identifier _Identifier(Loc loc, String value) {
        return new Identifier(loc, value);
    }

    public final Loc loc;
    public final String value;

    public Identifier(Loc loc, String value) {
        this.loc = loc;
        this.value = value;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("loc", loc)
                .add("value", value)
                .toString();
    }
}
