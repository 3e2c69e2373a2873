/*
 * Declares the method table that Blob's type uses to look up its members.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

/**
 * Blob: its Apex methods.
 */
public class BlobMethods {

    /**
     * The table is filled when a type first asks for it and is then cached; an entry the table
     * already holds makes the build throw.
     */
    public static final Initializer<MethodTable, TypeInfo> METHODS = BuiltInMethods.table(methods -> methods
            .statics("valueOf", TypeInfos.BLOB, TypeInfos.STRING)
            .instance("size", TypeInfos.INTEGER)
            .instance("toString", TypeInfos.STRING));

    private BlobMethods() {
    }
}
