package apex.jorje.data.ast;

import apex.jorje.data.Loc;
import apex.jorje.data.Optional;

/**
 * The {@code get} accessor of a property; {@code stmnt} is None for {@code get;}.
 */
public final class PropertyGetter {

    /**
     * Holds at most one modifier, unlike the list on PropertyDecl.
     */
    public final Loc loc;
    public final Optional<Modifier> modifier;
    /**
     * An empty value means an accessor without a body.
     */
    public final Optional<Stmnt> stmnt;

    public PropertyGetter(Loc loc, Optional<Modifier> modifier, Optional<Stmnt> stmnt) {
        this.loc = loc;
        this.modifier = modifier;
        this.stmnt = stmnt;
    }
}
