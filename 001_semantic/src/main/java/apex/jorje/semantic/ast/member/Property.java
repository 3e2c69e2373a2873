/*
 * Models one declared property as a syntax-tree node: a hidden backing field plus a getter and a
 * setter method, all derived from a single PropertyDecl. The constructor fixes the property's
 * modifiers first, then derives the field's modifiers and each accessor's modifiers from them,
 * builds the field, the two accessor methods and a PropertyInfo summary, and keeps a field-info
 * builder for later. resolve must run once before getFieldInfo; until then fieldInfo stays null
 * and traversal skips its modifiers. Traversal, validation and emission each walk the field,
 * setter and getter as children of this node.
 */
package apex.jorje.semantic.ast.member;

import apex.jorje.data.Loc;
import apex.jorje.data.Optional;
import apex.jorje.data.ast.Modifier;
import apex.jorje.data.ast.PropertyDecl;
import apex.jorje.data.ast.PropertyGetter;
import apex.jorje.data.ast.PropertySetter;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.ModifierGroupBuilder;
import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.common.Result;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.member.IdentifierValidator;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.variable.AbstractFieldInfo;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.member.variable.StandardPropertyInfo;
import apex.jorje.semantic.symbol.member.variable.TriggerPropertyInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnitType;

/**
 * Serves as the PropertyDescriptor for its accessors by handing out the MethodInfo of the getter
 * and setter it created.
 */
public class Property implements AstNode, PropertyDescriptor {

    private final TypeInfo definingType;
    private final Loc loc;
    private final ModifierGroup modifiers;

    private final Method setter;
    private final Method getter;
    /**
     * Kept unbuilt until resolve, because building it needs a SymbolResolver; it is never rebuilt
     * after that.
     */
    private final AbstractFieldInfo.Builder<? extends AbstractFieldInfo.Builder, ? extends FieldInfo> builder;
    private final Field underlyingField;
    private final PropertyInfo info;

    /**
     * Null until resolve runs; traverse checks for null, and getFieldInfo asserts it is set.
     */
    private FieldInfo fieldInfo;

    public Property(final Errors errors, AstNode definingNode, final PropertyDecl body) {
        definingType = definingNode.getDefiningType();
        // The property name's location becomes the location of the property's own modifier group
        // and the value of getLoc.
        loc = body.name.loc;

        final ModifierGroupBuilder modifiersBuilder = ModifierGroup.builder()
                .setLoc(loc)
                .addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED)
                .addAstModifiers(body.modifiers);

        // Trigger properties never keep STATIC, even when it was written.
        switch (definingType.getUnitType()) {
            case TRIGGER:
                modifiersBuilder.removeModifiers(ModifierTypeInfos.STATIC);
                break;
            case ANONYMOUS:
                modifiersBuilder.removeModifiers(ModifierTypeInfos.STATIC);
                // Removing and then adding STATIC means an anonymous-block property always ends up
                // static, whether or not STATIC was written.
                modifiersBuilder.addModifiers(ModifierTypeInfos.STATIC);
                break;
            default:
        }

        modifiers = modifiersBuilder.build();

        // The backing field is always private and hidden, and takes only those of STATIC,
        // TRANSIENT and FINAL that the property itself has; for example, `public static transient
        // Integer x` gives a private, hidden, static, transient field, and no visibility is copied
        // from the property.
        final ModifierGroup fieldModifiers = ModifierGroup.builder()
                .addModifiers(ModifierTypeInfos.PRIVATE, ModifierTypeInfos.HIDDEN)
                .addIntersectionOfModifiers(modifiers, ModifierTypeInfos.STATIC, ModifierTypeInfos.TRANSIENT, ModifierTypeInfos.FINAL)
                .build();

        // Must exist before the info builder and PropertyInfo are made, since both take it as the
        // underlying field.
        underlyingField = FieldFactory.createAccessorField(this, body.type, fieldModifiers, body.name);

        // The unit type picks which FieldInfo kind resolve will later build; both builders get the
        // same name, type, modifiers and backing field.
        switch (definingType.getUnitType()) {
            case TRIGGER:
                builder = TriggerPropertyInfo.builder()
                        .setName(body.name)
                        .setTypeRef(body.type)
                        .setModifiers(modifiers)
                        .setDefiningType(definingType)
                        .setProperty(this)
                        .setUnderlyingField(underlyingField);
                break;
            default:
                builder = StandardPropertyInfo.builder()
                        .setName(body.name)
                        .setTypeRef(body.type)
                        .setModifiers(modifiers)
                        .setDefiningType(definingType)
                        .setProperty(this)
                        .setUnderlyingField(underlyingField);
                break;
        }

        // An accessor that is written merges its own modifier into the property's modifiers and
        // may report an error; an accessor that is left out gets the property's modifiers with
        // visibility stripped.
        final ModifierGroup setterModifiers = body.setter.match(new Optional.MatchBlock<PropertySetter, ModifierGroup>() {
            @Override
            public ModifierGroup _case(final Optional.Some<PropertySetter> x) {
                return checkModifiers(errors, modifiers, createModifiers(x.value.loc, x.value.modifier));
            }

            @Override
            public ModifierGroup _case(final Optional.None<PropertySetter> x) {
                return removeVisibilityModifiers(modifiers);
            }
        });

        final ModifierGroup getterModifiers = body.getter.match(new Optional.MatchBlock<PropertyGetter, ModifierGroup>() {
            @Override
            public ModifierGroup _case(final Optional.Some<PropertyGetter> x) {
                return checkModifiers(errors, modifiers, createModifiers(x.value.loc, x.value.modifier));
            }

            @Override
            public ModifierGroup _case(final Optional.None<PropertyGetter> x) {
                return removeVisibilityModifiers(modifiers);
            }
        });

        // A setter method is created even when the declaration has none, and then it has no body
        // statement; the getter below follows the same rule.
        setter = body.setter.match(new Optional.MatchBlock<PropertySetter, Method>() {
            @Override
            public Method _case(final Optional.Some<PropertySetter> x) {
                return AccessorFactory.createSetter(Property.this, body, setterModifiers, x.value.stmnt);
            }

            @Override
            public Method _case(final Optional.None<PropertySetter> x) {
                return AccessorFactory.createSetter(Property.this, body, setterModifiers, Optional.<Stmnt>_None());
            }
        });

        getter = body.getter.match(new Optional.MatchBlock<PropertyGetter, Method>() {
            @Override
            public Method _case(final Optional.Some<PropertyGetter> x) {
                return AccessorFactory.createGetter(Property.this, body, getterModifiers, x.value.stmnt);
            }

            @Override
            public Method _case(final Optional.None<PropertyGetter> x) {
                return AccessorFactory.createGetter(Property.this, body, getterModifiers, Optional.<Stmnt>_None());
            }
        });

        // Built last because it needs both accessor modifier groups; it computes the accessor
        // visibility again on its own and reports no errors.
        info = new PropertyInfo(definingType, underlyingField, body, modifiers, getterModifiers, setterModifiers);
    }

    /**
     * With no modifier on the accessor this returns the shared default group, so the property's
     * own visibility decides in checkModifiers.
     */
    private static ModifierGroup createModifiers(final Loc loc, Optional<Modifier> modifier) {
        return modifier.match(new Optional.MatchBlock<Modifier, ModifierGroup>() {
            @Override
            public ModifierGroup _case(Optional.Some<Modifier> x) {
                return ModifierGroup.builder()
                        .setLoc(loc)
                        .addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED)
                        .addAstModifiers(x.value)
                        .build();
            }

            @Override
            public ModifierGroup _case(Optional.None<Modifier> x) {
                return ModifierGroups.DEFAULT;
            }
        });
    }

    /**
     * A copy with a synthetic location, no GLOBAL, PUBLIC, PROTECTED or PRIVATE, and HIDDEN added;
     * used for accessors that are not written.
     */
    private static ModifierGroup removeVisibilityModifiers(final ModifierGroup propertyModifiers) {
        return propertyModifiers.copy()
                .setLoc(Loc._SyntheticLoc())
                .removeModifiers(ModifierTypeInfos.GLOBAL, ModifierTypeInfos.PUBLIC, ModifierTypeInfos.PROTECTED, ModifierTypeInfos.PRIVATE)
                .addModifiers(ModifierTypeInfos.HIDDEN)
                .build();
    }

    /**
     * Starts from a copy of the property's modifiers and replaces only the visibility with the one
     * AccessorModifier.get derives from the property and accessor pair; all other property
     * modifiers, such as STATIC, carry over to the accessor.
     */
    private ModifierGroup checkModifiers(final Errors errors, final ModifierGroup propertyModifiers,
                                         final ModifierGroup accessorModifiers) {
        final ModifierGroupBuilder modifiers = propertyModifiers.copy()
                .setLoc(Loc._SyntheticLoc());

        final Result<AccessorModifier> result = AccessorModifier.get(propertyModifiers, accessorModifiers);
        if (result.hasError()) {
            // The error is reported at the accessor's own location, and the accessor then falls
            // back to the property's unchanged modifiers.
            errors.markInvalid(accessorModifiers.getLoc(), result.getError());
            return propertyModifiers;
        }
        switch (result.get()) {
            case GLOBAL:
                modifiers.removeAllVisibilityModifiers().addModifiers(ModifierTypeInfos.GLOBAL);
                break;
            case PUBLIC:
            // Legacy default visibility is treated as PUBLIC for the accessor method, though
            // PropertyInfo records it with its own legacy flag.
            case LEGACY_DEFAULT:
                modifiers.removeAllVisibilityModifiers().addModifiers(ModifierTypeInfos.PUBLIC);
                break;
            case PROTECTED:
                modifiers.removeAllVisibilityModifiers().addModifiers(ModifierTypeInfos.PROTECTED);
                break;
            case PRIVATE:
                modifiers.removeAllVisibilityModifiers().addModifiers(ModifierTypeInfos.PRIVATE);
                break;
        }

        return modifiers.build();
    }

    public ModifierGroup getModifiers() {
        return modifiers;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            underlyingField.traverse(visitor, scope);
            setter.traverse(visitor, scope);
            getter.traverse(visitor, scope);

            // The resolved field's modifier group is visited only after resolve has run.
            if (fieldInfo != null) {
                fieldInfo.getModifiers().traverse(visitor, scope);
            }
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(final SymbolResolver symbols, ValidationScope scope) {
        // The property is on the scope while its children validate; the finally block pops it even
        // if a child throws.
        scope.push(this);
        try {
            scope.getErrors().addIfError(
                    this, info.getLoc(),
                    IdentifierValidator.get().validate(getDefiningType(), info.getName(), IdentifierValidator.Type.VARIABLE, false));

            underlyingField.validate(symbols, scope);
            getter.validate(symbols, scope);
            setter.validate(symbols, scope);

            // Any invalid child marks the whole property invalid, in addition to the child's own
            // errors.
            if (scope.getErrors().isInvalid(underlyingField, getter, setter)) {
                scope.getErrors().markInvalid(this);
            }
        } finally {
            scope.pop(this);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // The raw-property flag is set only while the field and both accessors are emitted, and is
        // cleared afterwards so that later members are not affected.
        emitter.setEmitRawProperty(true);
        underlyingField.emit(emitter);
        setter.emit(emitter);
        getter.emit(emitter);
        emitter.setEmitRawProperty(false);
    }

    @Override
    public TypeInfo getDefiningType() {
        return definingType;
    }

    public FieldInfo getFieldInfo() {
        // Precondition: resolve has already run.
        assert fieldInfo != null;
        return fieldInfo;
    }

    public void resolve(SymbolResolver symbols) {
        // resolve may run only once per property.
        assert fieldInfo == null;
        fieldInfo = builder.build(symbols);
    }

    @Override
    public Loc getLoc() {
        return loc;
    }

    public PropertyInfo getInfo() {
        return info;
    }

    @Override
    public MethodInfo getGetter() {
        return getter.getMethodInfo();
    }

    @Override
    public MethodInfo getSetter() {
        return setter.getMethodInfo();
    }
}
