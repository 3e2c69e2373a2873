/*
 * Holds one field reference for grouping or ordering, together with the optional function names
 * that wrap it; GroupByExpr and OrderByValue both hold it.
 */
package apex.jorje.data.soql;

import apex.jorje.data.Optional;
import apex.jorje.data.ast.Identifier;

/**
 * A field, wrapped in up to two functions: {@code function1(function2(field))}.
 */
public final class Field {
    public final FieldIdentifier field;
    public final Optional<Identifier> function1;
    public final Optional<Identifier> function2;

    public Field(FieldIdentifier field,
            Optional<Identifier> function1,
            Optional<Identifier> function2) {
        this.field = field;
        this.function1 = function1;
        this.function2 = function2;
    }
}
