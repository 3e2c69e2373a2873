package apex.jorje.data.ast;

import apex.jorje.data.Loc;

/**
 * One {@code before insert}-style event of a trigger declaration.
 */
public final class TriggerUsage {

    public final Loc loc;
    /**
     * Pairs one timing with one operation, each its own closed hierarchy to match on.
     */
    public final TriggerWhen when;
    public final TriggerAction action;

    public TriggerUsage(Loc loc, TriggerWhen when, TriggerAction action) {
        this.loc = loc;
        this.when = when;
        this.action = action;
    }
}
