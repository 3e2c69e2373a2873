package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * A field or property of a type.
 */
public interface FieldInfo extends Variable {
    /**
     * The type the field has in byte code, which can differ from its Apex type.
     */
    TypeInfo getEmitType();

    /**
     * The name the field has in byte code. Trigger fields keep their plain name here.
     */
    String getByteCodeName();

    /**
     * The compile-time constant value of the field's initializer, or null when it has none.
     */
    Object getValue();
}
