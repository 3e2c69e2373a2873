package apex.jorje.data.ast;

import apex.jorje.data.Loc;

import java.util.List;

/**
 * A bracketed list, with the location of its brackets. The values may hold nulls after error recovery.
 */
public final class GroupedList<T> {

    public final Loc loc;
    /**
     * An empty list still carries the bracket location in loc.
     */
    public final List<T> values;

    public GroupedList(Loc loc, List<T> values) {
        this.loc = loc;
        this.values = values;
    }
}
