package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.symbol.member.Member;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * A member that holds a value: a field, property or local.
 */
public interface Variable extends Member {
    /**
     * The Apex type of the value; a field's byte code type can differ (see FieldInfo.getEmitType).
     */
    TypeInfo getType();

    <T> T accept(VariableVisitor<T> visitor, VariableVisitor.Context context);
}
