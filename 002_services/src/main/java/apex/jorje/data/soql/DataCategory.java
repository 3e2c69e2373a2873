/*
 * Holds one data category filter: the category group it targets, the operator relating it to the
 * listed categories, and those categories.
 */
package apex.jorje.data.soql;

import java.util.List;

/**
 * One data category filter: {@code type AT (c1, c2)}.
 */
public final class DataCategory {
    public final FieldIdentifier type;
    public final DataCategoryOperator op;
    public final List<FieldIdentifier> categories;

    public DataCategory(FieldIdentifier type,
            DataCategoryOperator op,
            List<FieldIdentifier> categories) {
        this.type = type;
        this.op = op;
        this.categories = categories;
    }
}
