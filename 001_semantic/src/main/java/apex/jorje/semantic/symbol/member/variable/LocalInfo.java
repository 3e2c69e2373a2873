/*
 * Represents one local variable, including the synthetic 'this', as a Variable whose type, name,
 * modifiers and defining type are fixed by a Builder. Its bytecode slot is assigned lazily:
 * getPosition asks the current method context for a new slot and emits the local declaration, then
 * caches the slot together with that context. LocalVariableScope marks it through
 * setUsedBeforeDefined when a lookup that allows lazy declaration comes before its declaration.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Identifier;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.MethodStack;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.common.util.StringUtil;
import apex.jorje.semantic.symbol.member.Member;
import apex.jorje.semantic.symbol.member.MemberVisitor;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;

import com.google.common.base.MoreObjects;

public class LocalInfo implements Variable {
    private final TypeInfo type;
    private final Identifier name;
    private final ModifierGroup modifiers;
    private final TypeInfo definingType;

    // The position and context are only changed in getPosition, when the method context differs
    private int position;
    private boolean isUsedBeforeDefined;
    /**
     * The method context that owned the cached position. getPosition compares it by identity with
     * the top of the method stack.
     */
    private MethodStack.MethodContext context;


    private LocalInfo(Builder builder) {
        this.type = builder.type;
        this.name = builder.name;
        this.modifiers = builder.modifiers;
        this.definingType = builder.definingType;
        // -1 means no slot has been allocated yet, so the first getPosition call always allocates.
        this.position = -1;
        this.isUsedBeforeDefined = false;
        this.context = null;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Builds the receiver local for classType: it is final, has a synthetic location, and uses the
     * same class as both its type and its defining type. LocalVariableTableImpl.add accepts it
     * only as the first entry of the sole scope, which matches the slot-0 assert in getPosition.
     */
    public static LocalInfo buildThis(TypeInfo classType) {
        ModifierGroup modifiers = ModifierGroup.builder()
                .addModifiers(ModifierTypeInfos.FINAL)
                .build();
        return LocalInfo.builder()
                .setDefiningType(classType)
                .setType(classType)
                .setName("this")
                .setModifiers(modifiers)
                .build();
    }

    @Override
    public String getName() {
        return this.name.value;
    }

    @Override
    public Loc getLoc() {
        return this.name.loc;
    }

    @Override
    public TypeInfo getDefiningType() {
        return definingType;
    }

    public Member.Type getMemberType() {
        return Member.Type.LOCAL;
    }

    public ModifierGroup getModifiers() {
        return this.modifiers;
    }

    @Override
    public <T> T accept(MemberVisitor<T> visitor) {
        return visitor.visit(this);
    }

    public TypeInfo getType() {
        return this.type;
    }

    @Override
    public <T> T accept(VariableVisitor<T> visitor, VariableVisitor.Context context) {
        return visitor.visit(this, context);
    }

    /**
     * Example: two calls in context A allocate once, and the second returns the cached slot. A
     * call in context B allocates and emits a fresh slot from B's list. A later call back in A
     * allocates again, because the cached context is now B.
     */
    public int getPosition(Emitter emitter) {
        // Reuse the known position while still in the same MethodContext.
        if (this.position > -1 && emitter.getMethodStack().peek() == this.context) {
            return this.position;
        }

        this.context = emitter.getMethodStack().peek();
        this.position = emitter.getMethodStack().peek().getLocalVariables().add();

        // 'this' must receive the first slot of its method context, so it has to be positioned
        // before any other local there.
        assert !StringUtil.isThis(this.getName()) || this.position == 0 : "'this' variable must be position 0";
        // Every new allocation is emitted, so the same variable is declared once for each method
        // context it is positioned in.
        emitter.emitLocalVariable(this.getName(), TypeInfoUtil.getEmitType(this.type), this.position);
        return this.position;
    }

    public void setUsedBeforeDefined() {
        isUsedBeforeDefined = true;
    }

    public boolean isUsedBeforeDefined() {
        return isUsedBeforeDefined;
    }

    @Override
    public String toString() {
        // definingType and the cached context are left out of the string form.
        return MoreObjects.toStringHelper(this)
                .add("name", name)
                .add("type", type)
                .add("modifiers", modifiers)
                .add("position", position).toString();
    }

    public static class Builder {
        private Identifier name;
        private TypeInfo definingType;
        private TypeInfo type;
        private ModifierGroup modifiers;

        public Builder setName(String name) {
            // A plain string name gets a synthetic location, and LocalVariableScope's
            // declaration-order checks compare against that Loc.
            return setName(Identifier._Identifier(Loc._SyntheticLoc(), name));
        }

        public Builder setName(Identifier name) {
            this.name = name;
            return this;
        }

        public Builder setType(TypeInfo type) {
            this.type = type;
            return this;
        }

        public Builder setDefiningType(TypeInfo definingType) {
            this.definingType = definingType;
            return this;
        }

        public Builder setModifiers(ModifierGroup modifiers) {
            this.modifiers = modifiers;
            return this;
        }

        public LocalInfo build() {
            // All four properties are required. The checks are asserts, so when assertions are
            // disabled a missing value is stored as null.
            assert name != null : "name not set";
            assert type != null : "type not set";
            assert modifiers != null : "modifiers not set";
            assert definingType != null : "definingType not set";

            return new LocalInfo(this);
        }
    }
}
