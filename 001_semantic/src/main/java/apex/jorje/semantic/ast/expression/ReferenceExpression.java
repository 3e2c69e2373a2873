/*
 * Resolves and compiles the qualifier in front of a variable or method name. Validation tries, in
 * order, a receiver expression, variables in scope, a type named by all the names, and a type
 * prefix followed by static variables. It records the bound variables, one VariableVisitor.Context
 * per bound name, and the resulting IdentifierContext. emit replays the receiver and then a Load
 * for each recorded variable, so it relies on validate having run first. The nested Access visitor
 * checks each variable while binding; Load and Store share EmitVisitor's receiver and property
 * rules to turn a variable into bytecode.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.Optional;
import apex.jorje.data.ast.DottedExpr;
import apex.jorje.data.ast.Identifier;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.bcl.TriggerMethods;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.variable.AbstractFieldInfo;
import apex.jorje.semantic.symbol.member.variable.DynamicFieldInfo;
import apex.jorje.semantic.symbol.member.variable.LocalInfo;
import apex.jorje.semantic.symbol.member.variable.PropertyInfo;
import apex.jorje.semantic.symbol.member.variable.SObjectFieldInfo;
import apex.jorje.semantic.symbol.member.variable.SObjectListPeelInfo;
import apex.jorje.semantic.symbol.member.variable.StandardFieldInfo;
import apex.jorje.semantic.symbol.member.variable.StandardPropertyInfo;
import apex.jorje.semantic.symbol.member.variable.TriggerFieldInfo;
import apex.jorje.semantic.symbol.member.variable.TriggerPropertyInfo;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.member.variable.VariableValidator;
import apex.jorje.semantic.symbol.member.variable.VariableVisitor;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.resolver.VariableResolver;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.SObjectTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;
import apex.jorje.semantic.symbol.visibility.Visibility;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.ImmutableList;

import java.util.List;

import org.objectweb.asm.Opcodes;

/**
 * The qualifier part of a variable or method reference: the optional receiver expression and the
 * dotted names before the last one (a.b in a.b.c or a.b.c()). The names bind to variables, to a
 * type (Type.x), or to a type followed by static fields (Type.s.x). Its type is the type on which
 * the following name is looked up, and getContext says how that name is qualified.
 */
public class ReferenceExpression extends Expression {

    private final Loc loc;
    private final DottedExpression dottedExpression;
    private final List<Identifier> names;
    private final ReferenceType referenceType;
    /**
     * Bound variables in name order, kept parallel to contexts. They stay empty when nothing is
     * bound, either for a type qualifier or after a failed binding, and emit then loads nothing
     * past the receiver.
     */
    private List<Variable> variables = ImmutableList.of();
    private List<VariableVisitor.Context> contexts = ImmutableList.of();
    /**
     * Stays NONE for a bare name with no qualifier, becomes STATIC after a type, and becomes
     * OBJECT after a receiver or bound variables.
     */
    private IdentifierContext context = IdentifierContext.NONE;

    ReferenceExpression(AstNode definingNode, Loc loc, Optional<DottedExpr> dottedExpr, List<Identifier> names,
            ReferenceType referenceType) {
        super(definingNode);
        this.loc = loc;
        this.names = names;
        this.referenceType = referenceType;
        // An absent dottedExpr still gets a node; validate asks it isNoop to tell the two cases
        // apart.
        this.dottedExpression = new DottedExpression(this, dottedExpr);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            dottedExpression.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // The receiver is checked first; if it fails, this node is marked invalid without an error
        // of its own.
        dottedExpression.validate(symbols, scope);
        if (scope.getErrors().isInvalid(dottedExpression)) {
            scope.getErrors().markInvalid(this);
            return;
        }

        // A receiver expression: the names are fields on its type.
        if (!dottedExpression.isNoop()) {
            // Context and type are set before binding, so if bind reports an error they keep the
            // receiver's values.
            context = IdentifierContext.OBJECT;
            setType(dottedExpression.getType());
            if (!names.isEmpty()) {
                // The names are resolved as a chain from the receiver's type. For example, in
                // x.a.b the name a is looked up on x's type, then b is bound with previous OBJECT.
                bind(symbols, scope, symbols.lookupVariableInfo(
                        getDefiningType(), IdentifierContext.OBJECT, dottedExpression.getType(), names), 0,
                        IdentifierContext.OBJECT);
            }
            return;
        }

        // A bare name: the following name is looked up in the current scope.
        if (names.isEmpty()) {
            // Nothing qualifies the next name, so context stays NONE and the next name is looked
            // up on the defining type.
            setType(getDefiningType());
            return;
        }

        // Locals and fields shadow type names.
        List<Variable> found = symbols.lookupVariableInfo(getDefiningType(), IdentifierContext.NONE, getDefiningType(), names);
        // Any match is bound. Names the lookup could not cover are reported by bind as missing;
        // the code does not fall back to a type lookup.
        if (!found.isEmpty()) {
            bind(symbols, scope, found, 0, IdentifierContext.NONE);
            return;
        }

        // Next, all the names together must name a type, as in Outer.Inner before a following .x.
        TypeInfo staticType = symbols.lookupTypeInfoIdentifiers(getDefiningType(), names, referenceType);
        if (staticType.isResolved()) {
            // A hidden type (System.Label) still serves its static members.
            if (!Visibility.isTypeVisibleInImplicitReference(symbols.getAccessEvaluator(), getDefiningType(), staticType, scope.isTestMethod())) {
                scope.getErrors().markInvalid(this, I18nSupport.getLabel("type.not.visible", staticType));
                return;
            }
            // No variables are bound, so emit adds nothing for the names, and the next name is
            // looked up as a static member of this type.
            context = IdentifierContext.STATIC;
            setType(staticType);
            return;
        }

        // Last comes a type prefix followed by static variables. position is the index of the
        // first name bound as a variable: with names Type, s and position 1, only s is bound, and
        // its context's previous is STATIC. Any position of zero or less is reported as the first
        // name not existing.
        VariableResolver.StaticResult result = symbols.lookupStaticVariableInfo(getDefiningType(), names);
        if (result.position > 0) {
            bind(symbols, scope, result.variables, result.position, IdentifierContext.STATIC);
        } else {
            scope.getErrors().markInvalid(this, names.get(0).loc,
                    I18nSupport.getLabel("variable.does.not.exist", names.get(0).value));
        }
    }

    /**
     * Binds names from offset on to the variables found, which must cover all of them, and checks
     * that each may be read.
     */
    private void bind(SymbolResolver symbols, ValidationScope scope, List<Variable> found, int offset,
            IdentifierContext first) {
        // The lookup may cover fewer names than remain; the first uncovered name is reported. For
        // example, names a, b with offset 0 and only a found give the error at b. The loop reads
        // one name per variable, so found must not be longer than the remaining names.
        if (found.size() < names.size() - offset) {
            Identifier missing = names.get(offset + found.size());
            scope.getErrors().markInvalid(this, missing.loc, I18nSupport.getLabel("variable.does.not.exist", missing.value));
            return;
        }

        ImmutableList.Builder<VariableVisitor.Context> builder = ImmutableList.builder();
        // Binding checks reads only (store is false), using caller-read visibility.
        Access access = new Access(new VariableValidator(symbols, scope, this, Visibility.CheckType.CALLER_READ), false);
        boolean valid = true;
        for (int i = 0; i < found.size(); i++) {
            // Each context carries its own name's location. Only the first variable takes the
            // caller's qualification; every later one follows the previous variable's value, so
            // its previous is OBJECT.
            VariableVisitor.Context current = new VariableVisitor.Context(names.get(offset + i).loc);
            current.previous = i == 0 ? first : IdentifierContext.OBJECT;
            builder.add(current);
            // &= does not short-circuit, so every variable is checked even after a failure, and
            // each failure reports its own error.
            valid &= found.get(i).accept(access, current);
        }
        // On failure, variables and contexts stay empty and no type is set; the validator has
        // already reported the errors.
        if (!valid) {
            return;
        }

        variables = found;
        contexts = builder.build();
        context = IdentifierContext.OBJECT;
        // The chain's value is the last variable's, so its type becomes this node's type, and the
        // following name is an object member.
        setType(found.get(found.size() - 1).getType());
    }

    @Override
    public void emit(Emitter emitter) {
        // The receiver comes first, so a qualified first variable finds its object on the stack.
        // Each later Load uses the previous variable's value as its receiver.
        dottedExpression.emit(emitter);
        Load load = new Load(emitter);
        for (int i = 0; i < variables.size(); i++) {
            variables.get(i).accept(load, contexts.get(i));
        }
    }

    @Override
    public Loc getLoc() {
        return loc;
    }

    public List<Variable> getVariables() {
        return variables;
    }

    public List<VariableVisitor.Context> getContexts() {
        return contexts;
    }

    public IdentifierContext getContext() {
        return context;
    }

    public List<Identifier> getJadtIdentifiers() {
        return names;
    }

    public ReferenceType getReferenceType() {
        return referenceType;
    }

    public DottedExpression getDottedExpression() {
        return dottedExpression;
    }

    /**
     * True when the receiver is "super", so instance calls on it must not dispatch virtually.
     */
    boolean isSuper() {
        return names.isEmpty() && dottedExpression.getExpression() instanceof SuperVariableExpression;
    }

    /**
     * Checks that a variable may be read (or stored into); each failed rule reports its error on
     * the validator's node and gives false.
     */
    static final class Access extends VariableVisitor.Default<Boolean> {
        private final VariableValidator validator;
        private final boolean store;

        Access(VariableValidator validator, boolean store) {
            this.validator = validator;
            this.store = store;
        }

        @Override
        protected Boolean _default(Variable info, VariableVisitor.Context context) {
            return true;
        }

        private boolean field(AbstractFieldInfo info, VariableVisitor.Context context) {
            // && stops at the first failed rule, so one field reports at most one of the
            // visibility, context and final-field errors. The final check runs only for stores.
            return validator.validateVisibility(info) && validator.validateContext(info, context)
                    && (!store || validator.validateFinalField(info, context));
        }

        private boolean property(AbstractFieldInfo info, VariableVisitor.Context context) {
            return validator.validateVisibility(info) && validator.validateContext(info, context)
                    && (!store || validator.validateFinalProperty(info, context));
        }

        @Override
        public Boolean visit(StandardFieldInfo info, VariableVisitor.Context context) {
            return field(info, context);
        }

        @Override
        public Boolean visit(TriggerFieldInfo info, VariableVisitor.Context context) {
            return field(info, context);
        }

        @Override
        public Boolean visit(StandardPropertyInfo info, VariableVisitor.Context context) {
            return property(info, context);
        }

        @Override
        public Boolean visit(TriggerPropertyInfo info, VariableVisitor.Context context) {
            return property(info, context);
        }

        @Override
        public Boolean visit(SObjectFieldInfo info, VariableVisitor.Context context) {
            // SObject fields skip the context check; for stores, the rule is delegated to the
            // field itself.
            return validator.validateVisibility(info) && (!store || info.validateStore(validator, context));
        }

        @Override
        public Boolean visit(DynamicFieldInfo info, VariableVisitor.Context context) {
            if (!validator.validateVisibility(info)) {
                return false;
            }
            // A dynamic field can be used only in a direction for which it has an emitter; a
            // missing emitter is reported as an illegal store or illegal load.
            if (store && info.getStoreEmitter() == null) {
                validator.illegalStore(info, context);
                return false;
            }
            if (!store && info.getLoadEmitter() == null) {
                validator.illegalLoad(info, context);
                return false;
            }
            return true;
        }

        @Override
        public Boolean visit(SObjectListPeelInfo info, VariableVisitor.Context context) {
            // A peeled record can be read but never written. A read is checked as a read of the
            // wrapped variable, which Load reaches after taking the row.
            if (store) {
                validator.illegalStore(info, context);
                return false;
            }
            return info.getVariable().accept(this, context);
        }
    }

    /**
     * Shared emission of variable accesses. A qualified access (previous == OBJECT) finds its
     * receiver on the stack; a bare access to an instance member pushes the implicit receiver.
     */
    abstract static class EmitVisitor extends VariableVisitor.Default<Void> {
        final Emitter emitter;

        EmitVisitor(Emitter emitter) {
            this.emitter = emitter;
        }

        @Override
        protected Void _default(Variable info, VariableVisitor.Context context) {
            // Any variable kind without an override here or in Load and Store throws at emission,
            // so each kind that validation accepts needs an override.
            throw new UnexpectedCodePathException();
        }

        static boolean isStatic(Variable info) {
            // Static status comes only from the modifiers; callers override it for trigger
            // members.
            return info.getModifiers().has(ModifierTypeInfos.STATIC);
        }

        /**
         * Pushes "this", or the running trigger for trigger members, which are never static.
         */
        void implicitReceiver(Loc loc, boolean trigger) {
            if (trigger) {
                emitter.emit(loc, TriggerMethods.getTriggerInstance());
            } else {
                // Slot 0 holds this in a JVM instance method.
                emitter.emitVar(loc, Opcodes.ALOAD, 0);
            }
        }

        /**
         * Inside a property's own accessors the property stands for its backing field.
         */
        boolean isRaw(Variable info) {
            // Both conditions must hold: the emitter is in raw-property mode and the property
            // belongs to the type being emitted. Otherwise the getter or setter is called.
            return emitter.emitRawProperty() && TypeInfoEquivalence.isEquivalent(info.getDefiningType(), emitter.getType());
        }

        static MethodInfo getter(Variable info) {
            // These casts assume that only property kinds reach getter and setter.
            return ((PropertyInfo) info).getProperty().getGetter();
        }

        static MethodInfo setter(Variable info) {
            return ((PropertyInfo) info).getProperty().getSetter();
        }

        abstract void field(AbstractFieldInfo info, VariableVisitor.Context context, boolean trigger);

        abstract void property(AbstractFieldInfo info, VariableVisitor.Context context, boolean trigger);

        @Override
        public Void visit(StandardFieldInfo info, VariableVisitor.Context context) {
            field(info, context, false);
            return null;
        }

        @Override
        public Void visit(TriggerFieldInfo info, VariableVisitor.Context context) {
            // An unqualified trigger field lives on the running trigger instance. After a dot, the
            // receiver is already on the stack and is used as for any instance field.
            field(info, context, context.previous != IdentifierContext.OBJECT);
            return null;
        }

        @Override
        public Void visit(StandardPropertyInfo info, VariableVisitor.Context context) {
            property(info, context, false);
            return null;
        }

        @Override
        public Void visit(TriggerPropertyInfo info, VariableVisitor.Context context) {
            property(info, context, context.previous != IdentifierContext.OBJECT);
            return null;
        }
    }

    /**
     * Pushes the variable's value.
     */
    static final class Load extends EmitVisitor {
        Load(Emitter emitter) {
            super(emitter);
        }

        /**
         * Leaves the receiver an instance access needs on the stack, and none for a static one.
         */
        private void receiver(VariableVisitor.Context context, boolean isStatic, boolean trigger) {
            // Qualified: the receiver is already on the stack, so a static member discards it and
            // an instance member uses it. Unqualified: an instance member pushes this or the
            // trigger instance, and a static one needs nothing.
            if (context.previous == IdentifierContext.OBJECT) {
                if (isStatic) {
                    emitter.emit(context.loc, Opcodes.POP);
                }
            } else if (!isStatic) {
                implicitReceiver(context.loc, trigger);
            }
        }

        @Override
        public Void visit(LocalInfo info, VariableVisitor.Context context) {
            emitter.emitVar(context.loc, Opcodes.ALOAD, info.getPosition(emitter));
            return null;
        }

        @Override
        void field(AbstractFieldInfo info, VariableVisitor.Context context, boolean trigger) {
            // Trigger members are always accessed as instance members, even if their modifiers say
            // static.
            boolean isStatic = !trigger && isStatic(info);
            receiver(context, isStatic, trigger);
            emitter.emitField(context.loc, isStatic ? Opcodes.GETSTATIC : Opcodes.GETFIELD, info);
        }

        @Override
        void property(AbstractFieldInfo info, VariableVisitor.Context context, boolean trigger) {
            // In raw mode the backing field is read directly, with the same receiver rules,
            // instead of calling the getter.
            if (isRaw(info)) {
                field(info, context, trigger);
                return;
            }
            receiver(context, !trigger && isStatic(info), trigger);
            // The getter call consumes the receiver when the property is an instance member.
            emitter.emit(context.loc, getter(info).getAsmMethod());
        }

        @Override
        public Void visit(SObjectFieldInfo info, VariableVisitor.Context context) {
            // Unqualified: two strings, the SObject's Apex name and the field name, go to the
            // static get, which gives the field's token. Qualified: the record is on the stack and
            // the field name is pushed above it.
            if (context.previous != IdentifierContext.OBJECT) {
                // Type.field names the field's token.
                emitter.push(context.loc, info.getDefiningType().getApexName());
                emitter.push(context.loc, info.getName());
                emitter.emit(context.loc, AsmMethod.builder().invokeStatic()
                        .setDefiningTypeAsByteCodeName(InternalTypeInfos.SCHEMA_SOBJECT_FIELD)
                        .setFunction("get")
                        .setSignature(InternalTypeInfos.SCHEMA_SOBJECT_FIELD, TypeInfos.STRING, TypeInfos.STRING)
                        .build());
                return null;
            }
            TypeInfo sobjectType = info.getDefiningType();
            emitter.push(context.loc, info.getName());
            // A null category is read as REGULAR. An aggregate also passes the field type's Apex
            // name, and a foreign key uses the plain value method.
            switch (info.getCategory() == null ? SObjectFieldInfo.Category.REGULAR : info.getCategory()) {
                case AGGREGATE:
                    emitter.push(context.loc, info.getType().getApexName());
                    emitter.emit(context.loc, SObjectTypeInfoUtil.getMethodsForEmit(sobjectType).getAggregateMethod());
                    break;
                case FOREIGN_KEY:
                    emitter.emit(context.loc, SObjectTypeInfoUtil.getMethodsForEmit(sobjectType).getValueMethod());
                    break;
                default:
                    emitter.emit(context.loc, SObjectTypeInfoUtil.getMethodsForEmit(sobjectType).getRegularValueMethod());
                    break;
            }
            // The value is cast to the field's emit type, so the code that follows sees that type
            // on the stack.
            emitter.emitType(context.loc, Opcodes.CHECKCAST, TypeInfoUtil.getEmitType(info.getType()));
            return null;
        }

        @Override
        public Void visit(SObjectListPeelInfo info, VariableVisitor.Context context) {
            // A list of records read as one record: its single row.
            emitter.push(context.loc, 0);
            // Index 0 is boxed to Integer to match the List.get(Integer) signature. The Object
            // result is cast to the element type, then the wrapped variable is loaded from that
            // record with the same context.
            emitter.box(TypeInfos.INTEGER);
            emitter.emit(context.loc, AsmMethod.builder().invokeVirtual()
                    .setDefiningTypeAsByteCodeName(TypeInfos.LIST)
                    .setFunction("get")
                    .setSignature(TypeInfos.OBJECT, TypeInfos.INTEGER)
                    .build());
            emitter.emitType(context.loc, Opcodes.CHECKCAST, info.getElementType());
            info.getVariable().accept(this, context);
            return null;
        }

        @Override
        public Void visit(DynamicFieldInfo info, VariableVisitor.Context context) {
            // The static test reads the modifiers directly and always passes false for trigger, so
            // dynamic fields have no trigger form.
            receiver(context, isStatic(info), false);
            info.getLoadEmitter().emit(emitter, info, context);
            return null;
        }
    }

    /**
     * Stores the value on the stack into the variable. A qualified store finds its receiver above
     * the value; a first store of a field (isInitialStore) finds the receiver below the value.
     */
    static final class Store extends EmitVisitor {
        Store(Emitter emitter) {
            super(emitter);
        }

        /**
         * Brings the stack to [receiver, value] for an instance store, or [value] for a static one.
         */
        private void receiver(VariableVisitor.Context context, boolean isStatic, boolean trigger) {
            // Qualified: the receiver is above the value, so SWAP orders them receiver then value,
            // or POP drops the receiver for a static member. An unqualified instance store pushes
            // this or the trigger instance and swaps it under the value. A non-trigger initial
            // store already has the receiver below the value.
            if (context.previous == IdentifierContext.OBJECT) {
                emitter.emit(context.loc, isStatic ? Opcodes.POP : Opcodes.SWAP);
            } else if (!isStatic && (trigger || !context.isInitialStore)) {
                implicitReceiver(context.loc, trigger);
                emitter.emit(context.loc, Opcodes.SWAP);
            }
        }

        @Override
        public Void visit(LocalInfo info, VariableVisitor.Context context) {
            emitter.emitVar(context.loc, Opcodes.ASTORE, info.getPosition(emitter));
            return null;
        }

        @Override
        void field(AbstractFieldInfo info, VariableVisitor.Context context, boolean trigger) {
            // As in Load, trigger members are always stored as instance fields.
            boolean isStatic = !trigger && isStatic(info);
            receiver(context, isStatic, trigger);
            emitter.emitField(context.loc, isStatic ? Opcodes.PUTSTATIC : Opcodes.PUTFIELD, info);
        }

        @Override
        void property(AbstractFieldInfo info, VariableVisitor.Context context, boolean trigger) {
            // In raw mode the backing field is written directly instead of calling the setter.
            if (isRaw(info)) {
                field(info, context, trigger);
                return;
            }
            receiver(context, !trigger && isStatic(info), trigger);
            emitter.emit(context.loc, setter(info).getAsmMethod());
        }

        @Override
        public Void visit(SObjectFieldInfo info, VariableVisitor.Context context) {
            // With the record above the value, as in a qualified store, SWAP puts the record below
            // the value and the field name is pushed on top for the set method.
            emitter.emit(context.loc, Opcodes.SWAP);
            emitter.push(context.loc, info.getName());
            emitter.emit(context.loc, SObjectTypeInfoUtil.getMethodsForEmit(info.getDefiningType()).setValueMethod());
            return null;
        }

        @Override
        public Void visit(DynamicFieldInfo info, VariableVisitor.Context context) {
            // The store emitter swaps the value and the receiver itself.
            if (context.previous != IdentifierContext.OBJECT && !isStatic(info)) {
                implicitReceiver(context.loc, false);
            }
            info.getStoreEmitter().emit(emitter, info, context);
            return null;
        }
    }
}
