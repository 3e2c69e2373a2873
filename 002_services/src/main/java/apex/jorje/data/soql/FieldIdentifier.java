package apex.jorje.data.soql;

import apex.jorje.data.Optional;
import apex.jorje.data.ast.Identifier;

/**
 * A dotted field path as a chain: {@code a.b.c} is c whose entity is {@code a.b}.
 */
public final class FieldIdentifier {
    public final Optional<FieldIdentifier> entity;
    public final Identifier field;

    /**
     * The path is a chain: entity is empty for a single name, so a.b.c is three links deep.
     */
    public FieldIdentifier(Optional<FieldIdentifier> entity, Identifier field) {
        this.entity = entity;
        this.field = field;
    }
}
