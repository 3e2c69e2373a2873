/*
 * Presents an existing field under the concrete types of a parameterized type. getType and
 * getDefiningType return the reified types given at construction. Every other call delegates to
 * the wrapped field.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.symbol.member.Member;
import apex.jorje.semantic.symbol.member.MemberVisitor;
import apex.jorje.semantic.symbol.type.TypeInfo;

// Wraps a field with the reified defining type and value type of a parameterized type
public class ReifiedFieldInfo implements FieldInfo {
    private final FieldInfo field;
    private final TypeInfo reifiedDefiningType;
    private final TypeInfo reifiedType;


    public ReifiedFieldInfo(TypeInfo reifiedDefiningType, TypeInfo reifiedType, FieldInfo field) {
        this.field = field;
        this.reifiedDefiningType = reifiedDefiningType;
        this.reifiedType = reifiedType;
    }

    @Override
    public TypeInfo getType() {
        return reifiedType;
    }

    @Override
    public <T> T accept(VariableVisitor<T> visitor, VariableVisitor.Context context) {
        // Both accept overloads pass the wrapped field to the visitor. A visitor therefore sees
        // the original field and its unreified types, not this wrapper.
        return field.accept(visitor, context);
    }

    @Override
    public String getName() {
        return field.getName();
    }

    @Override
    public Loc getLoc() {
        return field.getLoc();
    }

    @Override
    public TypeInfo getDefiningType() {
        return reifiedDefiningType;
    }

    @Override
    public Member.Type getMemberType() {
        return field.getMemberType();
    }

    @Override
    public ModifierGroup getModifiers() {
        return field.getModifiers();
    }

    @Override
    public <T> T accept(MemberVisitor<T> visitor) {
        return field.accept(visitor);
    }

    @Override
    public TypeInfo getEmitType() {
        // The emit type, bytecode name and value are not reified; they stay those of the wrapped
        // field.
        return field.getEmitType();
    }

    @Override
    public String getByteCodeName() {
        return field.getByteCodeName();
    }

    @Override
    public Object getValue() {
        return field.getValue();
    }
}
