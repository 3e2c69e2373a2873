/*
 * Produces a Package.Version value, either built from the written major and minor numbers or
 * obtained from a static request method. The type is fixed, so validate only sets it and never
 * reports an error. All variation is in emit, which matches on the version reference and then
 * applies popIfTopLevel.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.VersionRef;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.bcl.ObjectMethods;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;

import org.objectweb.asm.Opcodes;

/**
 * Package.Version.major.minor (a new Package.Version of those numbers) or Package.Version.Request
 * (the version the current request runs as).
 */
public class PackageVersionExpression extends Expression {

    /**
     * A static call that takes no arguments on the version class and returns a version.
     */
    private static final AsmMethod REQUEST = AsmMethod.builder()
            .invokeStatic()
            .setDefiningTypeAsByteCodeName(InternalTypeInfos.PACKAGE_VERSION)
            .setFunction("request")
            .setSignature(InternalTypeInfos.PACKAGE_VERSION)
            .build();

    private final Expr.PackageVersionExpr expr;

    public PackageVersionExpression(AstNode definingNode, Expr.PackageVersionExpr expr) {
        super(definingNode);
        this.expr = expr;
        // Set in the constructor rather than in validate, since it does not depend on symbol
        // lookup.
        setNotNullable();
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // The node has no children, so the result of visit is not needed to decide on further
        // traversal.
        visitor.visit(this, scope);
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        setType(InternalTypeInfos.PACKAGE_VERSION);
    }

    @Override
    public void emit(final Emitter emitter) {
        expr.version.match(new VersionRef.MatchBlock<Void>() {
            @Override
            public Void _case(VersionRef.StructuredVersion x) {
                emitter.emitType(expr.loc, Opcodes.NEW, InternalTypeInfos.PACKAGE_VERSION);
                emitter.emit(expr.loc, Opcodes.DUP);
                // For example, Package.Version.2.5 pushes 2 and then 5 and calls the two-int
                // constructor on the duplicated new reference, leaving one version on the stack.
                emitter.push(expr.loc, x.major);
                emitter.push(expr.loc, x.minor);
                emitter.emit(expr.loc, ObjectMethods.constructor(InternalTypeInfos.PACKAGE_VERSION,
                        InternalTypeInfos.PRIMITIVE_INTEGER, InternalTypeInfos.PRIMITIVE_INTEGER));
                return null;
            }

            @Override
            public Void _case(VersionRef.RequestVersion x) {
                emitter.emit(expr.loc, REQUEST);
                return null;
            }
        });
        // This runs after either branch, since each branch leaves exactly one version on the
        // stack.
        ExpressionUtil.popIfTopLevel(this, emitter, expr.loc);
    }

    @Override
    public Loc getLoc() {
        return expr.loc;
    }
}
