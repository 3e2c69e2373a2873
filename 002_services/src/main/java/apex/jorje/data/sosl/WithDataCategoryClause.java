/*
 * Holds the data category filters of a SOSL WITH DATA CATEGORY clause, using the same DataCategory
 * type as SOQL's WithDataCategories.
 */
package apex.jorje.data.sosl;

import apex.jorje.data.soql.DataCategory;

import java.util.List;

/**
 * The WITH DATA CATEGORY clause.
 */
public final class WithDataCategoryClause {
    public final List<DataCategory> categories;

    public WithDataCategoryClause(List<DataCategory> categories) {
        this.categories = categories;
    }
}
