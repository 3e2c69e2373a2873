/*
 * Turns an inline query into a node with one child, the bind-expression node. The constructor
 * prints the query once: the printer records the count, aggregate and entity details in the
 * PrintContext and collects each bind expression, which then becomes the child. Validation checks
 * the binds first, then reads the context to pick the result type, then lets the host validator
 * supply the text to run. The query text reaches the child only through setQuery in validate.
 * Emission pushes what the child emits and invokes a static Database method.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.Optional;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.soql.FieldIdentifier;
import apex.jorje.data.soql.Query;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.compiler.sfdc.QueryValidator;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.GenericTypeInfoFactory;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.ReifiedTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnresolvedErrorCalculator;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.PrinterUtil;

import com.google.common.collect.Lists;

import java.util.List;

/**
 * An inline query [SELECT ... FROM Entity ...]. The query is printed once with each :bind replaced
 * by a named parameter; at run time the query text and the map of bind values go to the database.
 * Its type is List&lt;Entity&gt;, List&lt;AggregateResult&gt; for aggregates, Integer for COUNT().
 */
public class SoqlExpression extends Expression {

    /**
     * Both calls take (query text, bind map) and differ only in function name and return type;
     * emit picks COUNT_QUERY when the printer marked the query as COUNT().
     */
    private static final AsmMethod QUERY = query("query", TypeInfos.LIST);
    private static final AsmMethod COUNT_QUERY = query("countQuery", TypeInfos.INTEGER);

    private final Expr.SoqlExpr expr;
    private final PrintContext context;
    /**
     * Used as the query text when there is no validator or when the validator returns null.
     */
    private final String canonicalQuery;
    private final BindExpressionsNode bindExpressions;

    public SoqlExpression(AstNode definingNode, Expr.SoqlExpr expr) {
        super(definingNode);
        this.expr = expr;
        // Kept as a field because validate and emit read what the printer records into it; print
        // must fill it before getBindExprs is read below.
        this.context = new PrintContext();
        this.canonicalQuery = PrinterUtil.get().getFactory().queryPrinter().print(expr.query, context);
        this.bindExpressions = new BindExpressionsNode(this, context.getBindExprs());
        setNotNullable();
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // Bind expressions are visited only when the visitor accepts this node; visitEnd runs
        // either way.
        if (visitor.visit(this, scope)) {
            bindExpressions.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        bindExpressions.validate(symbols, scope);
        // An invalid bind marks the whole query invalid with no message of its own, and no type is
        // set.
        if (scope.getErrors().isInvalid(bindExpressions)) {
            scope.getErrors().markInvalid(this);
            return;
        }

        // COUNT() is tested first, so it yields Integer even if the aggregate flag is also set.
        // For example, SELECT COUNT() FROM Account gives Integer, SELECT MAX(Amount) FROM
        // Opportunity gives List<AggregateResult>, and SELECT Id FROM Account gives List<Account>.
        if (context.isCountQuery()) {
            setType(TypeInfos.INTEGER);
        } else if (context.isAggregate()) {
            setType(GenericTypeInfoFactory.createList(InternalTypeInfos.SOBJECT_AGGREGATE_RESULT));
        } else {
            // The entity name can be dotted; it is resolved against the defining type as a list of
            // identifiers in source order.
            TypeInfo entity = symbols.lookupTypeInfoIdentifiers(getDefiningType(), getNames(context.getEntity()));
            if (!entity.isResolved()) {
                // If the entity is unresolved, the errors come from the unresolved type and the
                // validator is not run.
                scope.getErrors().markInvalid(this, UnresolvedErrorCalculator.getErrors(entity));
                return;
            }
            setType(GenericTypeInfoFactory.createList(entity));
        }

        // The host's validator checks the query against the schema and may give back the text to run.
        QueryValidator validator = symbols.getQueryValidator();
        String query = validator == null ? null : validator.validateSoql(symbols, scope, this);
        bindExpressions.setQuery(query != null ? query : canonicalQuery);
    }

    @Override
    public void emit(Emitter emitter) {
        bindExpressions.emit(emitter);
        // A query used as a statement has its result popped after the call.
        emitter.emit(expr.loc, context.isCountQuery() ? COUNT_QUERY : QUERY);
        ExpressionUtil.popIfTopLevel(this, emitter, expr.loc);
    }

    @Override
    public Loc getLoc() {
        return expr.loc;
    }

    public Query getQuery() {
        return expr.query;
    }

    /**
     * Database.&lt;function&gt;(query text, map of bind values).
     */
    static AsmMethod query(String function, TypeInfo returnType) {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningTypeAsByteCodeName(InternalTypeInfos.DATABASE)
                .setFunction(function)
                .setSignature(returnType, TypeInfos.STRING, ReifiedTypeInfos.STRING_TO_OBJECT_MAP)
                .build();
    }

    /**
     * Walks from the last part back through each Some entity, inserting at the front: for a.b.c (c
     * qualified by b, b by a) it adds c, then b, then a, giving [a, b, c]. The walk stops at the
     * first part whose entity is not Some.
     */
    private static List<Identifier> getNames(FieldIdentifier field) {
        List<Identifier> names = Lists.newArrayList();
        for (FieldIdentifier part = field; part != null; ) {
            names.add(0, part.field);
            part = part.entity instanceof Optional.Some ? ((Optional.Some<FieldIdentifier>) part.entity).value : null;
        }
        return names;
    }
}
