/*
 * validateSoql takes only the first FROM entry and, when it has no entity prefix, looks its name
 * up in the Schema; an unknown object is marked once on the whole query and nothing else is
 * checked. Otherwise each column of a column SELECT, and each field reached by walking the WHERE
 * tree through unary and compound parts, goes to checkField, which marks at the field's position
 * any plain name the object lacks.
 */
package apex.jorje.stubs;

import apex.jorje.data.Optional;
import apex.jorje.data.soql.Field;
import apex.jorje.data.soql.FieldIdentifier;
import apex.jorje.data.soql.FromExpr;
import apex.jorje.data.soql.Query;
import apex.jorje.data.soql.SelectClause;
import apex.jorje.data.soql.SelectExpr;
import apex.jorje.data.soql.WhereClause;
import apex.jorje.data.soql.WhereExpr;
import apex.jorje.semantic.ast.expression.SoqlExpression;
import apex.jorje.semantic.ast.expression.SoslExpression;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.compiler.sfdc.QueryValidator;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.services.I18nSupport;

/**
 * Stands in for the host's query checks: a SOQL query's object must be in the {@link Schema}, and
 * the plain fields it selects and filters on must be fields of that object; each unknown one is
 * an error on the query. Relationship paths, inner queries and SOSL are left to the host. The
 * query text is not rewritten (null is returned, so the compiler keeps its own).
 */
public class SchemaQueryValidator implements QueryValidator {
    private final Schema schema;

    public SchemaQueryValidator(Schema schema) {
        this.schema = schema;
    }

    @Override
    public String validateSoql(SymbolResolver symbolResolver, ValidationScope scope, SoqlExpression expr) {
        Query query = expr.getQuery();
        FromExpr from = query.from.exprs.get(0);
        if (!isPlain(from.table)) {
            return null;
        }
        String objectName = from.table.field.value;
        SObjectTypeInfo object = schema.getSObjectType(objectName);
        if (object == null) {
            scope.getErrors().markInvalid(expr, I18nSupport.getLabel("invalid.unresolved.type", objectName));
            return null;
        }
        if (query.select instanceof SelectClause.SelectColumnClause) {
            for (SelectExpr select : ((SelectClause.SelectColumnClause) query.select).exprs) {
                if (select instanceof SelectExpr.SelectColumnExpr) {
                    checkField(scope, expr, object, ((SelectExpr.SelectColumnExpr) select).field);
                }
            }
        }
        if (query.where instanceof Optional.Some) {
            checkWhere(scope, expr, object, ((Optional.Some<WhereClause>) query.where).value.expr);
        }
        return null;
    }

    private void checkWhere(ValidationScope scope, SoqlExpression expr, SObjectTypeInfo object, WhereExpr where) {
        if (where instanceof WhereExpr.WhereOpExpr) {
            checkField(scope, expr, object, ((WhereExpr.WhereOpExpr) where).field);
        } else if (where instanceof WhereExpr.WhereOpExprs) {
            checkField(scope, expr, object, ((WhereExpr.WhereOpExprs) where).field);
        } else if (where instanceof WhereExpr.WhereUnaryExpr) {
            checkWhere(scope, expr, object, ((WhereExpr.WhereUnaryExpr) where).expr);
        } else if (where instanceof WhereExpr.WhereCompoundExpr) {
            for (WhereExpr part : ((WhereExpr.WhereCompoundExpr) where).expr) {
                checkWhere(scope, expr, object, part);
            }
        }
    }

    private void checkField(ValidationScope scope, SoqlExpression expr, SObjectTypeInfo object, Field field) {
        if (isPlain(field.field)
                && object.fields().get(null, object, field.field.field.value, false) == null) {
            scope.getErrors().markInvalid(expr, field.field.field.loc,
                    I18nSupport.getLabel("field.does.not.exist", field.field.field.value, object.getApexName()));
        }
    }

    private static boolean isPlain(FieldIdentifier identifier) {
        return !(identifier.entity instanceof Optional.Some);
    }

    @Override
    public String validateSosl(SymbolResolver symbolResolver, ValidationScope scope, SoslExpression expr) {
        return null;
    }
}
