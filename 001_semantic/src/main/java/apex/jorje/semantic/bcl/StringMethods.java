/*
 * Declares String's method table as one static initializer built with BuiltInMethods.table,
 * listing the instance entries first and the static ones after them.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.type.GenericTypeInfoFactory;
import apex.jorje.semantic.symbol.type.ReifiedTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

/**
 * String: its Apex methods.
 */
public class StringMethods {

    /**
     * Each entry gives the name, the return type, then the parameter types; substring has one- and
     * two-Integer overloads, split returns a List of String made by
     * GenericTypeInfoFactory.createList, and equals takes Object while equalsIgnoreCase and
     * compareTo take String. Among the statics, valueOf accepts any Object, isBlank, isNotBlank
     * and isEmpty take one String, and join and format both use a List of Object, first for join
     * and second for format.
     */
    public static final Initializer<MethodTable, TypeInfo> METHODS = BuiltInMethods.table(methods -> methods
            .instance("length", TypeInfos.INTEGER)
            .instance("substring", TypeInfos.STRING, TypeInfos.INTEGER)
            .instance("substring", TypeInfos.STRING, TypeInfos.INTEGER, TypeInfos.INTEGER)
            .instance("indexOf", TypeInfos.INTEGER, TypeInfos.STRING)
            .instance("contains", TypeInfos.BOOLEAN, TypeInfos.STRING)
            .instance("startsWith", TypeInfos.BOOLEAN, TypeInfos.STRING)
            .instance("endsWith", TypeInfos.BOOLEAN, TypeInfos.STRING)
            .instance("toUpperCase", TypeInfos.STRING)
            .instance("toLowerCase", TypeInfos.STRING)
            .instance("trim", TypeInfos.STRING)
            .instance("split", GenericTypeInfoFactory.createList(TypeInfos.STRING), TypeInfos.STRING)
            .instance("replace", TypeInfos.STRING, TypeInfos.STRING, TypeInfos.STRING)
            .instance("equals", TypeInfos.BOOLEAN, TypeInfos.OBJECT)
            .instance("equalsIgnoreCase", TypeInfos.BOOLEAN, TypeInfos.STRING)
            .instance("compareTo", TypeInfos.INTEGER, TypeInfos.STRING)
            .statics("valueOf", TypeInfos.STRING, TypeInfos.OBJECT)
            .statics("isBlank", TypeInfos.BOOLEAN, TypeInfos.STRING)
            .statics("isNotBlank", TypeInfos.BOOLEAN, TypeInfos.STRING)
            .statics("isEmpty", TypeInfos.BOOLEAN, TypeInfos.STRING)
            .statics("join", TypeInfos.STRING, ReifiedTypeInfos.OBJECT_LIST, TypeInfos.STRING)
            .statics("format", TypeInfos.STRING, TypeInfos.STRING, ReifiedTypeInfos.OBJECT_LIST));

    /**
     * Private, so this holder of a static table is never instantiated outside itself.
     */
    private StringMethods() {
    }
}
