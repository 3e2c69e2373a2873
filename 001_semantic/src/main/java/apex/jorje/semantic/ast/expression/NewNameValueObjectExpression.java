/*
 * Builds a record from name = value pairs. The constructor turns each pair into a
 * NameValueParameter whose value is a child expression. validate first checks the values, then the
 * type, then each field name, and stores the resolved field on each pair that passes. emit creates
 * the record with its plain constructor and sets each field in source order through the record
 * type's set-value method. Because emit reads fieldInfo from every pair, it depends on validate
 * having accepted all of them.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.ObjectCreator;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.ObjectMethods;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.member.variable.SObjectFieldInfo;
import apex.jorje.semantic.symbol.member.variable.VariableValidator;
import apex.jorje.semantic.symbol.member.variable.VariableVisitor;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnresolvedErrorCalculator;
import apex.jorje.semantic.symbol.type.common.SObjectTypeInfoUtil;
import apex.jorje.semantic.symbol.visibility.Visibility;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.objectweb.asm.Opcodes;

/**
 * new Account(Name = 'x', ...): creates a record and sets the named fields in source order.
 */
public class NewNameValueObjectExpression extends Expression {

    private final Loc loc;
    private final TypeRef typeRef;
    private final List<NameValueParameter> parameters;
    /**
     * Resolved in validate from typeRef; it stays null until then and after an early failure.
     */
    private TypeInfo type;

    public NewNameValueObjectExpression(AstNode definingNode, Expr.NewExpr expr, ObjectCreator.NameValueCreator x) {
        super(definingNode);
        this.loc = expr.loc;
        this.typeRef = x.type;
        ImmutableList.Builder<NameValueParameter> builder = ImmutableList.builder();
        // Pairs keep their source order, and repeated names are kept as well; duplicates are
        // caught in validate.
        for (apex.jorje.data.ast.NameValueParameter parameter : x.keyValues.values) {
            builder.add(new NameValueParameter(parameter.name, AstNodeFactory.create(this, parameter.value)));
        }
        this.parameters = builder.build();
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            for (NameValueParameter parameter : parameters) {
                parameter.value.traverse(visitor, scope);
            }
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // Every value is validated even after one fails, so errors from all of them are reported.
        // The node itself is marked invalid for any failing value.
        for (NameValueParameter parameter : parameters) {
            parameter.value.validate(symbols, scope);
            if (scope.getErrors().isInvalid(parameter.value)) {
                scope.getErrors().markInvalid(this);
            }
        }
        // The type lookup is skipped when any value is invalid, because the assignment checks
        // below need each value's type.
        if (scope.getErrors().isInvalid(this)) {
            return;
        }

        type = symbols.lookupTypeInfo(getDefiningType(), typeRef);
        if (!type.isResolved()) {
            scope.getErrors().markInvalid(this, UnresolvedErrorCalculator.getErrors(type));
            return;
        }
        if (!Visibility.isTypeVisible(symbols.getAccessEvaluator(), getDefiningType(), type, scope.isTestMethod())) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("type.not.visible", type));
            return;
        }
        // Only record types take name = value pairs. A resolved, visible type whose basic type is
        // not SOBJECT stops here.
        if (type.getBasicType() != BasicType.SOBJECT) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.name.value.pair.constructor", type));
            return;
        }

        // Each field is checked like a store into a field of the new record.
        VariableValidator validator = new VariableValidator(symbols, scope, this, Visibility.CheckType.CALLER_WRITE);
        // The comparison ignores case, so Name and NAME count as the same field: in new
        // Account(Name = 'a', NAME = 'b') the second pair gets duplicate.field.init.
        Set<String> seen = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        for (NameValueParameter parameter : parameters) {
            FieldInfo field = type.fields().get(symbols, getDefiningType(), parameter.name.value, false);
            // A name that is missing, or that resolves to something other than a record field, is
            // reported at the pair's own location. The loop then goes on to the next pair.
            if (!(field instanceof SObjectFieldInfo)) {
                scope.getErrors().markInvalid(this, parameter.name.loc,
                        I18nSupport.getLabel("field.does.not.exist", parameter.name.value, type));
                continue;
            }
            // This check runs after the existence check, so only real fields enter the set; an
            // unknown name written twice is reported as missing both times.
            if (!seen.add(parameter.name.value)) {
                scope.getErrors().markInvalid(this, parameter.name.loc,
                        I18nSupport.getLabel("duplicate.field.init", parameter.name.value));
                continue;
            }
            VariableVisitor.Context context = new VariableVisitor.Context(parameter.name.loc);
            // The context starts at the pair's name location with OBJECT as the previous step, and
            // it is passed to the field's own store check.
            context.previous = IdentifierContext.OBJECT;
            // Both the visibility check for a caller write and the field's store check must pass.
            // A failing pair is skipped without an error being added here, and its fieldInfo stays
            // null.
            if (!validator.validateVisibility(field) || !((SObjectFieldInfo) field).validateStore(validator, context)) {
                continue;
            }
            // The value's type must be assignable to the field's type; otherwise the message names
            // both types.
            if (!Distance.get().canAssign(getDefiningType(), parameter.value.getType(), field.getType())) {
                scope.getErrors().markInvalid(this, parameter.name.loc,
                        I18nSupport.getLabel("illegal.assignment", parameter.value.getType(), field.getType()));
                continue;
            }
            // Set only when every check has passed; emit reads it for both the conversion target
            // and the field name.
            parameter.fieldInfo = (SObjectFieldInfo) field;
        }

        // The type is set even when some pairs were reported above, because those checks continue
        // rather than return.
        setType(type);
        setNotNullable();
    }

    @Override
    public void emit(Emitter emitter) {
        // After NEW, DUP and the constructor call, the stack holds exactly one reference to the
        // new record.
        emitter.emitType(loc, Opcodes.NEW, type);
        emitter.emit(loc, Opcodes.DUP);
        emitter.emit(loc, ObjectMethods.constructor(type));
        for (NameValueParameter parameter : parameters) {
            // For each pair, the record reference is duplicated, the value is pushed after
            // conversion to the field's type, and the field's name is pushed. The record type's
            // set-value method is then called on them.
            emitter.emit(loc, Opcodes.DUP);
            parameter.value.emit(emitter);
            TypeConversion.emit(loc, emitter, parameter.value.getType(), parameter.fieldInfo.getType());
            // The name comes from the resolved field rather than from the identifier written in
            // the source.
            emitter.push(parameter.name.loc, parameter.fieldInfo.getName());
            emitter.emit(loc, SObjectTypeInfoUtil.getMethodsForEmit(type).setValueMethod());
        }
        // Unless the expression is top level, the record stays on the stack as the expression's
        // value.
        if (isTopLevel()) {
            emitter.emit(loc, Opcodes.POP);
        }
    }

    @Override
    public Loc getLoc() {
        return loc;
    }

    public List<NameValueParameter> getParameters() {
        return parameters;
    }

    /**
     * One name = value pair; the field is known once the expression is validated.
     */
    public static class NameValueParameter {
        private final Identifier name;
        private final Expression value;
        /**
         * Null until validate accepts this pair.
         */
        private SObjectFieldInfo fieldInfo;

        NameValueParameter(Identifier name, Expression value) {
            this.name = name;
            this.value = value;
        }

        /**
         * Null if the pair failed validation or if validate has not run.
         */
        public SObjectFieldInfo getFieldInfo() {
            return fieldInfo;
        }
    }
}
