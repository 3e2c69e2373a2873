/*
 * Supplies the Id type's method table through one static initializer built with
 * BuiltInMethods.table.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

/**
 * Id: its Apex methods.
 */
public class IdMethods {

    /**
     * Both entries take no arguments; getSObjectType returns the internal Schema.SObjectType type
     * rather than a TypeInfos constant.
     */
    public static final Initializer<MethodTable, TypeInfo> METHODS = BuiltInMethods.table(methods -> methods
            .instance("getSObjectType", InternalTypeInfos.SCHEMA_SOBJECT_TYPE)
            .instance("to15", TypeInfos.STRING));

    private IdMethods() {
    }
}
