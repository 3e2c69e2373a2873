/*
 * Supplies a default constructor for a class type that declares none. createMethods builds the
 * method list and must run before validate or emit, because both iterate the list without a null
 * check; traverse skips a list that is still null. The generated constructor loads this and calls
 * the supertype's constructor inside SystemModeEmit, then runs the inherited preamble emission and
 * returns.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.Emit;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.MethodFactory;
import apex.jorje.semantic.ast.member.SystemModeEmit;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.statement.ConstructorPreambleStatement;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.ObjectMethods;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.ImmutableList;

import org.objectweb.asm.Opcodes;

import java.util.List;

public class UserClassMethods implements AstNode {

    private final TypeInfo definingType;
    private final Loc loc;
    /**
     * Stays null until createMethods runs; afterwards it holds zero or one method.
     */
    private List<Method> methods;

    public UserClassMethods(final AstNode definingNode, final Loc loc) {
        this.definingType = definingNode.getDefiningType();
        this.loc = loc;
    }

    private Method createInit() {
        // The preamble is created with a no-op statement, so the emission here supplies the body.
        final Statement root = new ConstructorPreambleStatement(this, loc, Statement.NOOP) {
            @Override
            public void emit(Emitter emitter) {
                final Emit body = new Emit() {
                    @Override
                    public void emit(Emitter emitter) {
                        emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ALOAD, 0);
                        emitter.emit(Loc._SyntheticLoc(), ObjectMethods.constructor(definingType.parents().superType()));
                    }
                };
                SystemModeEmit.builder()
                        .setType(definingType)
                        .setBody(body)
                        .build()
                        .emit(emitter);

                // The inherited preamble emission runs only after the supertype constructor call
                // has been emitted.
                super.emit(emitter);

                emitter.emit(Loc._SyntheticLoc(), Opcodes.RETURN);
            }
        };
        // The generated constructor is global and is reported at the location of the type's
        // modifiers.
        final ModifierGroup modifiers = ModifierGroup.builder()
                .setLoc(definingType.getModifiers().getLoc())
                .addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED, ModifierTypeInfos.GLOBAL)
                .build();
        return MethodFactory.create(this, StandardMethodInfo.builder()
                        .setDefiningType(definingType)
                        .setConstructor()
                        .setName("<init>")
                        .setModifiers(modifiers)
                        .setGenerated(Generated.ANONYMOUS_PROXIED),
                root);
    }

    public void createMethods() {
        final ImmutableList.Builder<Method> builder = ImmutableList.builder();
        // A constructor is generated only when the type declares none. For example, a class with
        // one declared constructor gets an empty list here.
        if (definingType.methods().constructors().isEmpty()) {
            builder.add(createInit());
        }
        this.methods = builder.build();
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            if (methods != null) {
                for (Method method : methods) {
                    method.traverse(visitor, scope);
                }
            }
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        for (Method method : methods) {
            method.validate(symbols, scope);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        for (Method method : methods) {
            method.emit(emitter);
        }
    }

    @Override
    public TypeInfo getDefiningType() {
        return definingType;
    }

    @Override
    public Loc getLoc() {
        // This node has no source location, so any caller asking for one gets an exception.
        throw new UnexpectedCodePathException();
    }
}
