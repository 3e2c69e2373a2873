package apex.jorje.services.printers;

import apex.jorje.data.Loc;
import apex.jorje.data.Optional;
import apex.jorje.data.ast.BinaryOp;
import apex.jorje.data.ast.BooleanOp;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.GroupedList;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.JavaRef;
import apex.jorje.data.ast.Literal;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.data.soql.ColonExpr;
import apex.jorje.data.soql.Field;
import apex.jorje.data.soql.FieldIdentifier;
import apex.jorje.data.soql.QueryExpr;
import apex.jorje.data.soql.QueryLiteral;

import com.google.common.collect.ImmutableList;

import java.util.Arrays;
import java.util.List;

/**
 * Short builders for hand-made syntax trees in the printer tests. Every node gets a synthetic loc.
 */
final class Trees {

    static final Loc LOC = Loc._SyntheticLoc();

    private Trees() {
    }

    static <T> Optional<T> none() {
        return Optional._None();
    }

    static <T> Optional<T> some(T value) {
        return Optional._Some(value);
    }

    @SafeVarargs
    static <T> List<T> list(T... values) {
        return ImmutableList.copyOf(Arrays.asList(values));
    }

    @SafeVarargs
    static <T> GroupedList<T> group(T... values) {
        return new GroupedList<T>(LOC, list(values));
    }

    static Identifier id(String name) {
        return new Identifier(LOC, name);
    }

    static TypeRef type(String name) {
        return new TypeRef.ClassTypeRef(Trees.<JavaRef>none(), list(id(name)), Trees.<List<TypeRef>>none());
    }

    static TypeRef type(String name, TypeRef argument) {
        return new TypeRef.ClassTypeRef(Trees.<JavaRef>none(), list(id(name)), some(list(argument)));
    }

    static Expr var(String name) {
        return new Expr.VariableExpr(LOC, Trees.<apex.jorje.data.ast.DottedExpr>none(), list(id(name)));
    }

    static Expr num(int value) {
        return new Expr.LiteralExpr(new Literal.IntegerLiteral(LOC, value));
    }

    static Expr str(String value) {
        return new Expr.LiteralExpr(new Literal.StringLiteral(LOC, value));
    }

    static Expr call(String name, Expr... args) {
        return new Expr.MethodCallExpr(LOC, Trees.<apex.jorje.data.ast.DottedExpr>none(), list(id(name)), group(args));
    }

    static Expr plus(Expr left, Expr right) {
        return new Expr.BinaryExpr(LOC, left, new BinaryOp.Addition(LOC), right);
    }

    static Expr minus(Expr left, Expr right) {
        return new Expr.BinaryExpr(LOC, left, new BinaryOp.Subtraction(LOC), right);
    }

    static Expr times(Expr left, Expr right) {
        return new Expr.BinaryExpr(LOC, left, new BinaryOp.Multiplication(LOC), right);
    }

    static Expr and(Expr left, Expr right) {
        return new Expr.BooleanExpr(LOC, left, new BooleanOp.And(LOC), right);
    }

    static Expr or(Expr left, Expr right) {
        return new Expr.BooleanExpr(LOC, left, new BooleanOp.Or(LOC), right);
    }

    static Expr lessThan(Expr left, Expr right) {
        return new Expr.BooleanExpr(LOC, left, new BooleanOp.LessThan(LOC), right);
    }

    static Stmnt exprStmnt(Expr expr) {
        return new Stmnt.ExpressionStmnt(LOC, expr);
    }

    static Stmnt block(Stmnt... stmnts) {
        return new Stmnt.BlockStmnt(group(stmnts));
    }

    static FieldIdentifier soqlField(String name) {
        return new FieldIdentifier(Trees.<FieldIdentifier>none(), id(name));
    }

    static Field column(String name) {
        return new Field(soqlField(name), Trees.<Identifier>none(), Trees.<Identifier>none());
    }

    static Field function(String function, String name) {
        return new Field(soqlField(name), some(id(function)), Trees.<Identifier>none());
    }

    static QueryExpr bind(Expr expr) {
        return new QueryExpr.ApexExpr(new ColonExpr(expr));
    }

    static QueryExpr soqlString(String value) {
        return new QueryExpr.LiteralExpr(new QueryLiteral.QueryString(value));
    }
}
