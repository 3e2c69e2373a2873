/*
 * Turns the bind expressions found in a query into child expression nodes and emits bytecode that
 * leaves the query text and a map of bind name to evaluated value on the operand stack. Validation
 * and traversal go through each child in list order. setQuery must be called exactly once, before
 * emit.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.bcl.ObjectMethods;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ReifiedTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.services.printers.PrintContext;

import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;

import org.objectweb.asm.Opcodes;

import java.util.List;

public class BindExpressionsNode implements AstNode {
    /**
     * Virtual call to putBytecode on the string-to-object map type, with a signature of three
     * object types. Its return value is popped after every bind in emit.
     */
    private static final AsmMethod PUT_BYTE_CODE = AsmMethod.builder()
            .invokeVirtual()
            .setDefiningTypeAsByteCodeMethodName(ReifiedTypeInfos.STRING_TO_OBJECT_MAP)
            .setFunction("putBytecode")
            .setSignature(TypeInfos.OBJECT, TypeInfos.OBJECT, TypeInfos.OBJECT)
            .build();

    private final TypeInfo definingType;
    private final Loc loc;
    private final List<BindExpression> bindExpressions;
    /**
     * Stays null until setQuery runs; emit asserts that it is set.
     */
    private String query;

    /**
     * Type and location come from the defining node. Each BindExpr becomes a BindExpression whose
     * expression node is created with this node as its parent, keeping the input order.
     */
    public BindExpressionsNode(AstNode definingNode, List<PrintContext.BindExpr> bindExprs) {
        this.definingType = definingNode.getDefiningType();
        this.loc = definingNode.getLoc();
        this.bindExpressions = FluentIterable.from(bindExprs)
                .transform(new Function<PrintContext.BindExpr, BindExpression>() {
                    @Override
                    public BindExpression apply(PrintContext.BindExpr bindExpr) {
                        return new BindExpression(
                                bindExpr.name,
                                AstNodeFactory.create(BindExpressionsNode.this, bindExpr.expr)
                        );
                    }
                })
                .toList();
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // Children are visited only when visit returns true, but visitEnd runs either way.
        if (visitor.visit(this, scope)) {
            for (BindExpression bindExpression : bindExpressions) {
                bindExpression.expression.traverse(visitor, scope);
            }
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        for (BindExpression bindExpression : bindExpressions) {
            bindExpression.expression.validate(symbols, scope);

            // One invalid child marks this node invalid. The loop still goes on, so every child
            // gets validated.
            if (scope.getErrors().isInvalid(bindExpression.expression)) {
                scope.getErrors().markInvalid(this);
            }
        }
    }

    @Override
    public void emit(Emitter emitter) {
        assert query != null : "query never set";

        // The query string is pushed first, so it ends up below the map: the final stack is query,
        // map.
        emitter.push(loc, query);
        emitter.emitType(loc, Opcodes.NEW, ReifiedTypeInfos.STRING_TO_OBJECT_MAP);
        // The constructor call uses up one reference, so this DUP keeps the new map on the stack.
        emitter.emit(loc, Opcodes.DUP);
        emitter.emit(loc, ObjectMethods.constructor(ReifiedTypeInfos.STRING_TO_OBJECT_MAP));

        for (BindExpression bindExpression : bindExpressions) {
            // For each bind the stack goes from query, map to query, map, map, name, value. The
            // put turns that into query, map, result, and the POP brings it back to query, map.
            emitter.emit(loc, Opcodes.DUP);
            emitter.push(loc, bindExpression.name);
            bindExpression.expression.emit(emitter);
            emitter.emit(loc, PUT_BYTE_CODE);
            // POP the result of adding the bind to the map
            emitter.emit(loc, Opcodes.POP);
        }
    }

    @Override
    public TypeInfo getDefiningType() {
        return definingType;
    }

    @Override
    public Loc getLoc() {
        return loc;
    }

    public void setQuery(String query) {
        // This check only fires when assertions are enabled; otherwise a second call overwrites
        // the value.
        assert this.query == null : "query already set";
        this.query = query;
    }

    /**
     * Pairs a bind name with the expression node whose value is stored under that name.
     */
    public static class BindExpression {
        private final String name;
        public final Expression expression;

        public BindExpression(String name, Expression expression) {
            this.name = name;
            this.expression = expression;
        }
    }
}
