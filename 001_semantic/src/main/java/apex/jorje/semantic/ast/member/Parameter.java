/*
 * Represents one method parameter in the syntax tree. Its type is held as a reference that is
 * either already resolved or resolvable from a source `TypeRef`, depending on which builder setter
 * was used. `resolve` creates the parameter's `LocalInfo` once, from the resolved type. `validate`
 * checks, in order, that the type resolved, that it is visible from the defining type, and that
 * the modifiers are valid. Parameters can be unnamed: the builder defaults to a synthetic
 * identifier with a null name.
 */
package apex.jorje.semantic.ast.member;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.member.variable.LocalInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnresolvedErrorCalculator;
import apex.jorje.semantic.symbol.type.reference.TypeReference;
import apex.jorje.semantic.symbol.type.reference.TypeReferences;
import apex.jorje.semantic.symbol.visibility.Visibility;
import apex.jorje.services.I18nSupport;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.collect.Lists;

import java.util.List;

public class Parameter implements AstNode {
    private final TypeInfo definingType;
    private final Identifier name;
    private final TypeReference type;
    private final ModifierGroup modifiers;
    /**
     * Null until `resolve` runs, so `getVariable` returns null before then.
     */
    private LocalInfo variable;
    
    private Parameter(Builder builder) {
        this.definingType = builder.definingType;
        this.name = builder.name;
        this.type = builder.type;
        this.modifiers = builder.modifiers;
    }
    
    public static Builder builder() {
        return new Builder();
    }
    
    /**
     * `Lists.transform` returns a lazy view, so each element calls `getType` when it is read and
     * reflects the reference's state at that moment.
     */
    public static List<TypeInfo> toType(List<Parameter> parameters) {
        return Lists.transform(parameters, new Function<Parameter, TypeInfo>() {
            @Override
            public TypeInfo apply(Parameter param) {
                return param.getType();
            }
        });
    }
    
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("definingType", definingType)
            .add("modifiers", modifiers)
            .add("type", type)
            .add("name", name)
        .toString();
    }
    
    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // Unlike `Method.traverse`, this does not push itself onto the scope.
        if (visitor.visit(this, scope)) {
            modifiers.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }
    
    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // An unresolved type is reported and ends validation here, skipping the visibility and
        // modifier checks.
        if (!type.get().isResolved()) {
            scope.getErrors().markInvalid(this, UnresolvedErrorCalculator.getErrors(type.get()));
            return;
        }
        
        if (!Visibility.isTypeVisible(symbols.getAccessEvaluator(), definingType, type.get(), false)) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("type.not.visible", type));
        }
        
        modifiers.validate(symbols, scope);
    }
    
    @Override
    public void emit(Emitter emitter) {
    }
    
    @Override
    public TypeInfo getDefiningType() {
        return definingType;
    }
    
    @Override
    public Loc getLoc() {
        return name.loc;
    }
    
    public void resolve(SymbolResolver symbols) {
        // Repeated calls keep the first `LocalInfo`.
        if (variable != null) {
            return;
        }
        
        variable = LocalInfo.builder()
            .setName(getName())
            .setDefiningType(getDefiningType())
            .setType(type.resolve(symbols, getDefiningType()))
            .setModifiers(getModifiers())
        .build();
    }
    
    public LocalInfo getVariable() {
        return variable;
    }
    
    public TypeInfo getType() {
        // Returns whatever the reference currently holds. For a resolvable reference, that depends
        // on whether it has been resolved yet.
        return type.get();
    }
    
    public ModifierGroup getModifiers() {
        return modifiers;
    }
    
    public Identifier getName() {
        return name;
    }
    
    public TypeRef getTypeRef() {
        return type.getRef();
    }

    public static class Builder {
        /**
         * Shared default name: a synthetic location with a null name string.
         */
        private static final Identifier HIDDEN = Identifier._Identifier(Loc._SyntheticLoc(), null);
        
        private TypeInfo definingType;
        private Identifier name = HIDDEN;
        private TypeReference type;
        private ModifierGroup modifiers = ModifierGroups.DEFAULT;
        
        public Parameter build() {
            // These checks run only when assertions are enabled. Otherwise a parameter may be
            // built with null fields.
            assert definingType != null : "no defining type provided";
            assert type != null : "no type provided";
            
            return new Parameter(this);
        }
        
        public Builder setDefiningType(TypeInfo definingType) {
            this.definingType = definingType;
            return this;
        }
        
        public Builder setType(TypeInfo type) {
            // A `TypeInfo` becomes an already-resolved reference. The `TypeRef` overload below
            // creates one that still needs resolving.
            this.type = TypeReferences.createResolved(type);
            return this;
        }
        
        public Builder setType(TypeRef type) {
            this.type = TypeReferences.createResolvable(type);
            return this;
        }
        
        public Builder setName(String name) {
            // A name given as a string gets a synthetic location.
            this.name = Identifier._Identifier(Loc._SyntheticLoc(), name);
            return this;
        }

        public Builder setName(Identifier name) {
            this.name = name;
            return this;
        }
        
        public Builder setNoName(Loc loc) {
            // No name, but a real source location, unlike the synthetic one used by `HIDDEN`.
            this.name = Identifier._Identifier(loc, null);
            return this;
        }
        
        public Builder setModifiers(ModifierGroup modifiers) {
            this.modifiers = modifiers;
            return this;
        }
    }
}
