package apex.jorje.semantic.bcl;

import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

/**
 * SObject and every concrete SObject type: their Apex methods.
 */
public class SObjectMethods {

    private SObjectMethods() {
    }

    /**
     * A new initializer for each type built with it (so no static table keeps SObject types of
     * past compilations alive); clone() returns the type itself (Account.clone() gives an Account).
     */
    public static Initializer<MethodTable, TypeInfo> get() {
        // Built anew on every call. get and put address a field by its String name and carry an
        // Object value. addError takes a String message.
        return BuiltInMethods.table(methods -> methods
                .instance("get", TypeInfos.OBJECT, TypeInfos.STRING)
                .instance("put", TypeInfos.OBJECT, TypeInfos.STRING, TypeInfos.OBJECT)
                .instance("getSObjectType", InternalTypeInfos.SCHEMA_SOBJECT_TYPE)
                .instance("clone", methods.definingType())
                .instance("addError", TypeInfos.VOID, TypeInfos.STRING));
    }
}
