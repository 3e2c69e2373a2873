/*
 * Mirrors the query node for an inline search. The search printer produces the canonical text and
 * collects the bind expressions into a child node. Validate checks the binds, sets the fixed type
 * and lets the host validator supply the text to run. Emit calls Database.search with (text, bind
 * map). The PrintContext is local here because neither the type nor the emitted call depends on
 * what the printer records.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.compiler.sfdc.QueryValidator;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.GenericTypeInfoFactory;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.PrinterUtil;

/**
 * An inline search [FIND ... RETURNING ...], run like a query (text plus bind values); its type is
 * List&lt;List&lt;SObject&gt;&gt;, one list per returned object type.
 */
public class SoslExpression extends Expression {

    /**
     * Reuses the query builder, so the descriptor is (String, Map<String,Object>) returning List,
     * just as for a non-count query.
     */
    private static final AsmMethod SEARCH = SoqlExpression.query("search", TypeInfos.LIST);

    private final Expr.SoslExpr expr;
    private final String canonicalQuery;
    private final BindExpressionsNode bindExpressions;

    public SoslExpression(AstNode definingNode, Expr.SoslExpr expr) {
        super(definingNode);
        this.expr = expr;
        PrintContext context = new PrintContext();
        this.canonicalQuery = PrinterUtil.get().getFactory().searchPrinter().print(expr.search, context);
        this.bindExpressions = new BindExpressionsNode(this, context.getBindExprs());
        setNotNullable();
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            bindExpressions.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        bindExpressions.validate(symbols, scope);
        // An invalid bind expression marks the search invalid with no message of its own.
        if (scope.getErrors().isInvalid(bindExpressions)) {
            scope.getErrors().markInvalid(this);
            return;
        }
        // The type is fixed, with no entity to resolve, unlike the query node.
        setType(GenericTypeInfoFactory.createList(GenericTypeInfoFactory.createList(TypeInfos.SOBJECT)));

        QueryValidator validator = symbols.getQueryValidator();
        String query = validator == null ? null : validator.validateSosl(symbols, scope, this);
        // The canonical text is kept when no validator exists or when it returns null.
        bindExpressions.setQuery(query != null ? query : canonicalQuery);
    }

    @Override
    public void emit(Emitter emitter) {
        bindExpressions.emit(emitter);
        emitter.emit(expr.loc, SEARCH);
        // A search used as a statement has its result popped.
        ExpressionUtil.popIfTopLevel(this, emitter, expr.loc);
    }

    @Override
    public Loc getLoc() {
        return expr.loc;
    }
}
