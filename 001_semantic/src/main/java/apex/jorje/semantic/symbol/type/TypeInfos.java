/*
 * Declares the built-in types as interface constants, each made with a fluent builder and finished
 * with buildResolved. Every constant sets a basic type and either explicit byte code and Apex
 * names or names derived from a Java class. Most also set their methods, and some set a
 * method-owner class and modifiers. TypeInfoTables reads every TypeInfo-typed field here by
 * reflection, so adding a constant registers it in the byte-code-name and Apex-name tables with no
 * further code.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.bcl.BlobMethods;
import apex.jorje.semantic.bcl.BooleanMethods;
import apex.jorje.semantic.bcl.CurrencyMethods;
import apex.jorje.semantic.bcl.DateMethods;
import apex.jorje.semantic.bcl.DateTimeMethods;
import apex.jorje.semantic.bcl.DecimalMethods;
import apex.jorje.semantic.bcl.DoubleMethods;
import apex.jorje.semantic.bcl.ExceptionMethods;
import apex.jorje.semantic.bcl.IdMethods;
import apex.jorje.semantic.bcl.IntegerMethods;
import apex.jorje.semantic.bcl.ListMethods;
import apex.jorje.semantic.bcl.LongMethods;
import apex.jorje.semantic.bcl.MapMethods;
import apex.jorje.semantic.bcl.ObjectMethods;
import apex.jorje.semantic.bcl.SObjectFields;
import apex.jorje.semantic.bcl.SObjectMethods;
import apex.jorje.semantic.bcl.SetMethods;
import apex.jorje.semantic.bcl.StringMethods;
import apex.jorje.semantic.bcl.TimeMethods;

import java.math.BigDecimal;
import java.util.Calendar;

public interface TypeInfos {

    /**
     * No Apex name is set here, so both names come from setNameViaClass.
     */
    ScalarTypeInfo OBJECT = ScalarTypeInfo.builder()
        .setNameViaClass(Object.class)
        .setBasicType(BasicType.OBJECT)
        .setMethods(ObjectMethods.METHODS)
        .setModifiers(ModifierGroups.GLOBAL_VIRTUAL)
        .buildResolved();


    /**
     * The byte code name and the method-owner name differ, and equivalence and the TypeInfoTables
     * keys use only the byte code name.
     */
    ScalarTypeInfo BLOB = ScalarTypeInfo.builder()
        .setByteCodeName("core/filemanager/BlobValue")
        .setByteCodeMethodName("com/salesforce/api/interop/apex/bcl/BlobMethods")
        .setApexName("Blob")
        .setBasicType(BasicType.BLOB)
        .setMethods(BlobMethods.METHODS)
        .buildResolved();

    /**
     * The Apex name is upper case, but the tables are case-insensitive, so a lookup in any casing
     * finds it. Its modifiers are built inline as GLOBAL plus HIDDEN rather than taken from a
     * shared group.
     */
    ScalarTypeInfo CURRENCY = ScalarTypeInfo.builder()
        .setByteCodeName("common/config/currency/CurrencyData")
        .setByteCodeMethodName("com/salesforce/api/interop/common/apex/runtime/bytecode/CurrencyMethods")
        .setApexName("CURRENCY")
        .setBasicType(BasicType.CURRENCY)
        .setMethods(CurrencyMethods.METHODS)
        .setModifiers(ModifierGroup.builder().addModifiers(ModifierTypeInfos.GLOBAL, ModifierTypeInfos.HIDDEN).build())
        .buildResolved();

    ScalarTypeInfo ID = ScalarTypeInfo.builder()
        .setByteCodeName("com/force/swag/id/ID")
        .setByteCodeMethodName("com/salesforce/api/interop/apex/bcl/IdMethods")
        .setApexName("Id")
        .setBasicType(BasicType.ID)
        .setMethods(IdMethods.METHODS)
        .buildResolved();

    /**
     * V is the JVM descriptor for void and serves as both byte code name and signature. Because of
     * that name, TypeInfoTables needs its extra void key. VOID is the only constant here with no
     * methods.
     */
    ScalarTypeInfo VOID = ScalarTypeInfo.builder()
        .setByteCodeName("V")
        .setApexName("void")
        .setTypeSignature("V")
        .setBasicType(BasicType.VOID)
        .buildResolved();

    /**
     * Names start from BigDecimal, and an explicit Apex name is also set after setNameViaClass.
     * DATE_TIME follows the same pattern with Calendar.
     */
    ScalarTypeInfo DECIMAL = ScalarTypeInfo.builder()
            .setNameViaClass(BigDecimal.class)
            .setByteCodeMethodName("com/salesforce/api/interop/apex/bcl/DecimalMethods")
            .setApexName("Decimal")
            .setBasicType(BasicType.DECIMAL)
            .setMethods(DecimalMethods.METHODS)
            .buildResolved();

    /**
     * DOUBLE, LONG, INTEGER and BOOLEAN take their names only from the boxed Java class and add a
     * method-owner class.
     */
    ScalarTypeInfo DOUBLE = ScalarTypeInfo.builder()
            .setNameViaClass(Double.class)
            .setByteCodeMethodName("com/salesforce/api/interop/apex/bcl/DoubleMethods")
            .setBasicType(BasicType.DOUBLE)
            .setMethods(DoubleMethods.METHODS)
            .buildResolved();

    ScalarTypeInfo LONG = ScalarTypeInfo.builder()
            .setNameViaClass(Long.class)
            .setByteCodeMethodName("com/salesforce/api/interop/apex/bcl/LongMethods")
            .setBasicType(BasicType.LONG)
            .setMethods(LongMethods.METHODS)
            .buildResolved();

    ScalarTypeInfo INTEGER = ScalarTypeInfo.builder()
            .setNameViaClass(Integer.class)
            .setByteCodeMethodName("com/salesforce/api/interop/apex/bcl/IntegerMethods")
            .setBasicType(BasicType.INTEGER)
            .setMethods(IntegerMethods.METHODS)
            .buildResolved();

    ScalarTypeInfo BOOLEAN = ScalarTypeInfo.builder()
            .setNameViaClass(Boolean.class)
            .setByteCodeMethodName("com/salesforce/api/interop/apex/bcl/BooleanMethods")
            .setBasicType(BasicType.BOOLEAN)
            .setMethods(BooleanMethods.METHODS)
            .buildResolved();

    /**
     * Named via String.class. Being a ScalarTypeInfo, it can match a JavaTypeInfo only through the
     * byte code name comparison.
     */
    ScalarTypeInfo STRING = ScalarTypeInfo.builder()
            .setNameViaClass(String.class)
            .setBasicType(BasicType.STRING)
            .setMethods(StringMethods.METHODS)
            .setByteCodeMethodName("com/salesforce/api/interop/apex/bcl/StringMethods")
            .buildResolved();


    /**
     * TIME and DATE set explicit byte code and Apex names, unlike DATE_TIME, which derives its
     * names from Calendar.
     */
    ScalarTypeInfo TIME = ScalarTypeInfo.builder()
        .setByteCodeName("com/force/swag/soap/Time")
        .setByteCodeMethodName("com/salesforce/api/interop/apex/bcl/TimeMethods")
        .setApexName("Time")
        .setBasicType(BasicType.TIME)
        .setMethods(TimeMethods.METHODS)
        .buildResolved();

    ScalarTypeInfo DATE_TIME = ScalarTypeInfo.builder()
            .setNameViaClass(Calendar.class)
            .setApexName("Datetime")
            .setBasicType(BasicType.DATE_TIME)
            .setMethods(DateTimeMethods.METHODS)
            .setByteCodeMethodName("com/salesforce/api/interop/apex/bcl/DatetimeMethods")
            .buildResolved();

    ScalarTypeInfo DATE = ScalarTypeInfo.builder()
        .setByteCodeName("com/force/swag/soap/DateOnlyWrapper")
        .setByteCodeMethodName("com/salesforce/api/interop/apex/bcl/DateMethods")
        .setApexName("Date")
        .setBasicType(BasicType.DATE)
        .setMethods(DateMethods.METHODS)
        .buildResolved();

    /**
     * A generic type with one type parameter, T. In equivalence a GenericTypeInfo left side
     * matches only internal or generic types, by byte code name.
     */
    GenericTypeInfo LIST = GenericTypeInfo.builder()
            .setApexName("List")
            .setByteCodeName("com/salesforce/api/fast/List")
            .setTypeArguments(ArgumentTypeInfos.T)
            .setMethods(ListMethods.METHODS)
            .setBasicType(BasicType.LIST)
            .buildResolved();

    GenericTypeInfo SET = GenericTypeInfo.builder()
            .setApexName("Set")
            .setByteCodeName("com/salesforce/api/fast/Set")
            .setTypeArguments(ArgumentTypeInfos.T)
            .setMethods(SetMethods.METHODS)
            .setBasicType(BasicType.SET)
            .buildResolved();

    /**
     * Takes two type parameters, K then V, in that order.
     */
    GenericTypeInfo MAP = GenericTypeInfo.builder()
            .setApexName("Map")
            .setByteCodeName("com/salesforce/api/fast/Map")
            .setTypeArguments(ArgumentTypeInfos.K, ArgumentTypeInfos.V)
            .setMethods(MapMethods.METHODS)
            .setBasicType(BasicType.MAP)
            .buildResolved();

    /**
     * Declared as a StandardTypeInfo, so equivalence routes it through InputStandardTypeVisitor
     * rather than the scalar rules. It and OBJECT are the only constants given GLOBAL_VIRTUAL.
     */
    StandardTypeInfo EXCEPTION = StandardTypeInfoImpl.builder()
            .setNameViaClass(Exception.class)
            .setBasicType(BasicType.EXCEPTION)
            .setMethods(ExceptionMethods.METHODS)
            .setModifiers(ModifierGroups.GLOBAL_VIRTUAL)
            .buildResolved();

    /**
     * Declared as a ScalarTypeInfo, not an SObjectTypeInfo, and it is the only constant here that
     * sets fields. Its fields and methods come from get() calls rather than METHODS constants.
     */
    ScalarTypeInfo SOBJECT = ScalarTypeInfo.builder()
        .setByteCodeName("com/salesforce/api/entity/SObject")
        .setByteCodeMethodName("com/salesforce/api/interop/common/apex/runtime/bytecode/SObjectMethods")
        .setApexName("SObject")
        .setBasicType(BasicType.SOBJECT)
        .setFields(SObjectFields.get())
        .setMethods(SObjectMethods.get())
        .buildResolved();

}
