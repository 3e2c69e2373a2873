/*
 * Wraps a variable whose type is a list of SObjects and exposes that list's element type alongside
 * it. Name, location, defining type and modifiers come from the wrapped variable. Visitors receive
 * the wrapper itself, which reports member type NONE.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.symbol.member.Member;
import apex.jorje.semantic.symbol.member.MemberVisitor;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.SObjectTypeInfoUtil;

/*
Wraps a variable of an SObject list type and exposes the element type of that list.
 */
public class SObjectListPeelInfo implements Variable {
    private final TypeInfo elementType;
    private final Variable variable;

    public SObjectListPeelInfo(TypeInfo listType, Variable variable) {
        // The check is an assert. Only the element type derived here is kept; the list type passed
        // in is not stored.
        assert SObjectTypeInfoUtil.isSObjectList(listType);
        this.elementType = CollectionTypeInfoUtil.getElementType(listType);
        this.variable = variable;
    }

    @Override
    public String getName() {
        return this.variable.getName();
    }

    @Override
    public Loc getLoc() {
        return this.variable.getLoc();
    }

    @Override
    public TypeInfo getDefiningType() {
        return variable.getDefiningType();
    }

    @Override
    public Member.Type getMemberType() {
        return Member.Type.NONE;
    }

    @Override
    public ModifierGroup getModifiers() {
        return this.variable.getModifiers();
    }

    @Override
    public <T> T accept(MemberVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public TypeInfo getType() {
        // This is still the wrapped variable's type, not the element type. getElementType returns
        // the element.
        return variable.getType();
    }

    @Override
    public <T> T accept(VariableVisitor<T> visitor, VariableVisitor.Context context) {
        // Unlike ReifiedFieldInfo, both accept overloads dispatch on this wrapper, so visitors can
        // tell a peeled list apart from the underlying variable.
        return visitor.visit(this, context);
    }

    public Variable getVariable() {
        return variable;
    }

    public TypeInfo getElementType() {
        return elementType;
    }
}
