package apex.jorje.data.ast;

import apex.jorje.data.Loc;

/**
 * The {@code bulk} keyword of a trigger declaration.
 */
public final class TriggerBulk {

    /**
     * Only the location is kept. Whether this object is present is what records the keyword.
     */
    public final Loc loc;

    public TriggerBulk(Loc loc) {
        this.loc = loc;
    }
}
