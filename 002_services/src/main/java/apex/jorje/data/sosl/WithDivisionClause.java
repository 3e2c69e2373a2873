/*
 * Wraps the DivisionValue, literal or bound, that a WITH DIVISION clause names.
 */
package apex.jorje.data.sosl;

/**
 * The WITH DIVISION clause.
 */
public final class WithDivisionClause {
    public final DivisionValue value;

    public WithDivisionClause(DivisionValue value) {
        this.value = value;
    }
}
