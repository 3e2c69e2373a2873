/*
 * Wraps one Field, possibly inside functions, to group the results by.
 */
package apex.jorje.data.soql;

/**
 * One grouping field.
 */
public final class GroupByExpr {
    public final Field field;

    public GroupByExpr(Field field) {
        this.field = field;
    }
}
