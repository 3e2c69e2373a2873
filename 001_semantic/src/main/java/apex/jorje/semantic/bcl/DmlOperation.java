package apex.jorje.semantic.bcl;

import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.EnumSet;

/**
 * The DML operations, each with the keyword Apex code writes it with.
 */
public enum DmlOperation {
    INSERT("insert"),
    UPDATE("update"),
    UPSERT("upsert"),
    DELETE("delete"),
    UNDELETE("undelete"),
    MERGE("merge"),
    /**
     * The only constant whose keyword is not its name in lower case.
     */
    LEAD_CONVERT("convertLead");

    /**
     * Every operation; what an SObject type supports unless its metadata says otherwise.
     */
    public static final EnumSet<DmlOperation> ALL = EnumSet.allOf(DmlOperation.class);

    private final String apexName;

    DmlOperation(String apexName) {
        this.apexName = apexName;
    }

    /**
     * The keyword, e.g. "insert".
     */
    public String getApexName() {
        return apexName;
    }

    /**
     * The profiling name of this operation on a value of the given type, e.g. "insert
     * List&lt;Account&gt;".
     */
    public String getName(TypeInfo type) {
        // Joined with one space. The type part is the type's Apex name, generic arguments
        // included.
        return apexName + " " + type.getApexName();
    }
}
