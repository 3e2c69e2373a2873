/*
 * Reads a static field of a Java class found by reflection. lookupClass is shared with
 * JavaMethodCallExpression: it joins every name but the last with dots and looks the class up only
 * when the defining code unit is trusted. Otherwise, or when no class is found, it marks the node
 * invalid with unresolved-type errors and returns null. validate then reflects the field named by
 * the last name, requires it to be static and takes its Java type. emit reads that stored Field to
 * produce a GETSTATIC.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.Identifier;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.common.util.StringUtil;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.UnresolvedErrorCalculator;
import apex.jorje.semantic.symbol.type.UnresolvedTypeInfoFactory;
import apex.jorje.semantic.symbol.type.common.JavaTypeInfoUtil;
import apex.jorje.services.I18nSupport;

import com.google.common.base.Joiner;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

/**
 * java:pkg.Class.FIELD: reads a public static field of a Java class. Only trusted code may name
 * Java classes.
 */
public class JavaVariableExpression extends Expression {

    private final Loc loc;
    private final List<Identifier> names;
    /**
     * Set by validate and read by emit, so emit needs a validated node.
     */
    private Field field;

    public JavaVariableExpression(AstNode definingNode, Expr.JavaVariableExpr x) {
        super(definingNode);
        this.loc = x.loc;
        this.names = x.names;
    }

    /**
     * The Java class named by all but the last name, or null (after marking the node invalid) when
     * it cannot be named from here.
     */
    static Class<?> lookupClass(Expression node, ValidationScope scope, List<Identifier> names) {
        // For names [a, b, C, X] the class name is "a.b.C", and X is left for the field or method.
        // An empty list throws here.
        List<Identifier> className = names.subList(0, names.size() - 1);
        // Untrusted code gets null with no lookup at all, so it gets the same error as a class
        // that does not exist.
        Class<?> clazz = node.getDefiningType().getCodeUnitDetails().isTrusted()
                ? JavaTypeInfoUtil.get().lookupClass(
                        Joiner.on('.').join(Lists.transform(className, StringUtil.IDENTIFIER_TO_NAME)))
                : null;
        if (clazz == null) {
            // The error treats the class names as an unresolved type.
            scope.getErrors().markInvalid(node,
                    UnresolvedErrorCalculator.getErrors(UnresolvedTypeInfoFactory.createFromIdentifiers(className)));
        }
        return clazz;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // A leaf node: it has no children to traverse.
        visitor.visit(this, scope);
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        Class<?> clazz = lookupClass(this, scope, names);
        if (clazz == null) {
            return;
        }
        Identifier name = Iterables.getLast(names);
        try {
            // Class.getField finds only public fields, and it includes fields inherited from
            // superclasses and interfaces.
            field = clazz.getField(name.value);
        } catch (NoSuchFieldException e) {
            // A missing field is folded into the same null check as an instance field.
            field = null;
        }
        // An instance field gets the same "does not exist" message as a missing one, placed at the
        // last name.
        if (field == null || !Modifier.isStatic(field.getModifiers())) {
            scope.getErrors().markInvalid(this, name.loc, I18nSupport.getLabel("variable.does.not.exist", name.value));
            return;
        }
        setType(JavaTypeInfoUtil.get().createJava(field.getType()));
    }

    @Override
    public void emit(Emitter emitter) {
        Class<?> type = field.getType();
        JavaTypeInfoUtil util = JavaTypeInfoUtil.get();
        // The owner is the field's declaring class, which differs from the class named in source
        // when the field is inherited. A primitive uses its JVM descriptor, and any other type
        // uses the signature of its Java type info.
        emitter.emitField(loc, Opcodes.GETSTATIC, util.createJava(field.getDeclaringClass()).getByteCodeName(),
                field.getName(), type.isPrimitive() ? Type.getDescriptor(type) : util.createJava(type).getTypeSignature());
        // Primitive values are boxed, as every Apex value is an object.
        if (type.isPrimitive()) {
            // ASM's GeneratorAdapter.box turns the primitive on the stack into its wrapper object.
            emitter.getMethodStack().peek().getGeneratorAdapter().box(Type.getType(type));
        }
        // A statement use drops the value that was read.
        if (isTopLevel()) {
            emitter.emit(loc, Opcodes.POP);
        }
    }

    @Override
    public Loc getLoc() {
        return loc;
    }
}
