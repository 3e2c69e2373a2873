/*
 * Rebuilds source text from an AST bottom-up, using a stack of strings as the scope. Children are
 * visited before their parent's visitEnd, each pushing its own fragment, so each visitEnd pops its
 * children's text in reverse order and pushes the combined result. Literals and return statements
 * are not descended into and are printed whole by the shared printer factory. Each statement's
 * finished text stays pushed on the stack.
 */
package apex.jorje.semantic.common;

import apex.jorje.semantic.ast.expression.AssignmentExpression;
import apex.jorje.semantic.ast.expression.DottedExpression;
import apex.jorje.semantic.ast.expression.LiteralExpression;
import apex.jorje.semantic.ast.expression.MethodCallExpression;
import apex.jorje.semantic.ast.expression.NewObjectExpression;
import apex.jorje.semantic.ast.expression.PostfixExpression;
import apex.jorje.semantic.ast.expression.PrefixExpression;
import apex.jorje.semantic.ast.expression.ReferenceExpression;
import apex.jorje.semantic.ast.expression.SuperMethodCallExpression;
import apex.jorje.semantic.ast.expression.SuperVariableExpression;
import apex.jorje.semantic.ast.expression.ThisMethodCallExpression;
import apex.jorje.semantic.ast.expression.ThisVariableExpression;
import apex.jorje.semantic.ast.expression.VariableExpression;
import apex.jorje.semantic.ast.statement.BreakStatement;
import apex.jorje.semantic.ast.statement.ContinueStatement;
import apex.jorje.semantic.ast.statement.ExpressionStatement;
import apex.jorje.semantic.ast.statement.ReturnStatement;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.StackScope;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.PrinterFactory;
import apex.jorje.services.printers.PrinterUtil;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

public class PrintVisitor extends AstVisitor<StackScope<String>> {

    private final PrintContext context;
    private final PrinterFactory printer = PrinterUtil.get().getFactory();

    public PrintVisitor() {
        this.context = new PrintContext();
    }

    @Override
    protected boolean defaultVisit() {
        // Descends into children by default, so their fragments are on the stack before the
        // parent's visitEnd runs.
        return true;
    }

    @Override
    public void visitEnd(AssignmentExpression node, StackScope<String> scope) {
        // The right side is pushed last, so it is popped first; swapping these pops would print
        // the sides reversed.
        String rhs = scope.pop();
        String lhs = scope.pop();
        scope.push(lhs+" = "+rhs);
    }

    @Override
    public boolean visit(LiteralExpression node, StackScope<String> scope) {
        // Skipping the children keeps stray fragments off the stack, since the literal printer
        // produces the whole text.
        return false;
    }

    @Override
    public void visitEnd(LiteralExpression node, StackScope<String> scope) {
        scope.push(printer.literalPrinter().print(node.getJadtLiteralExpr().literal, this.context));
    }

    @Override
    public void visitEnd(ReferenceExpression node, StackScope<String> scope) {
        // Pops the prefix left by the reference's dotted part and appends the printed identifiers
        // plus a trailing dot; with no identifiers only the prefix is pushed back, ready for the
        // method or variable name.
        String identifiers = node.getJadtIdentifiers().isEmpty() ? "" : printer.dottedIdentifier().print(node.getJadtIdentifiers(), context) + ".";
        scope.push(scope.pop() + identifiers);
    }

    @Override
    public void visitEnd(MethodCallExpression node, StackScope<String> scope) {
        // Parameter texts sit above the receiver text, so the tail pops them first; with a
        // receiver prefix "a." and arguments "x" and "y" on the stack, foo yields "a.foo(x, y)".
        String methodCallTail = getMethodCallTail(scope, node.getInputParameters().size());
        scope.push(scope.pop() + node.getMethodName() + methodCallTail);
    }

    @Override
    public void visitEnd(NewObjectExpression node, StackScope<String> scope) {
        // No receiver is popped, only the constructor arguments.
        scope.push("new " + node.getMethodName() + getMethodCallTail(scope, node.getParameters().size()));
    }

    @Override
    public void visitEnd(PostfixExpression node, StackScope<String> scope) {
        scope.push(scope.pop() + printer.postfixOpPrinter().print(node.getExpr().op, this.context));
    }

    @Override
    public void visitEnd(PrefixExpression node, StackScope<String> scope) {
        scope.push(printer.prefixOpPrinter().print(node.getExpr().op, this.context) + scope.pop());
    }

    @Override
    public void visitEnd(DottedExpression node, StackScope<String> scope) {
        // A no-op dotted part still pushes an empty string, so every parent can pop exactly one
        // prefix; otherwise the receiver text gets a trailing dot.
        String dottedExpr = node.isNoop() ? "" : scope.pop() + ".";
        scope.push(dottedExpr);
    }

    @Override
    public void visitEnd(VariableExpression node, StackScope<String> scope) {
        scope.push(scope.pop() + node.getIdentifier().value);
    }

    @Override
    public void visitEnd(BreakStatement node, StackScope<String> scope) {
        scope.push("break;\n");
    }

    @Override
    public void visitEnd(ContinueStatement node, StackScope<String> scope) {
        scope.push("continue;\n");
    }

    @Override
    public void visitEnd(ExpressionStatement node, StackScope<String> scope) {
        scope.push(scope.pop()+";\n");
    }

    @Override
    public boolean visit(ReturnStatement node, StackScope<String> scope) {
        // Children are skipped because the statement printer prints the whole return statement,
        // expression included.
        return false;
    }

    @Override
    public void visitEnd(ReturnStatement node, StackScope<String> scope) {
        scope.push(printer.stmntPrinter().print(node.getJadtReturnStmnt(), this.context) + "\n");
    }

    @Override
    public void visitEnd(SuperMethodCallExpression node, StackScope<String> scope) {
        scope.push("super" + getMethodCallTail(scope, node.getNumParameters()));
    }

    @Override
    public void visitEnd(ThisMethodCallExpression node, StackScope<String> scope) {
        scope.push("this" + getMethodCallTail(scope, node.getNumParameters()));
    }

    @Override
    public void visitEnd(SuperVariableExpression node, StackScope<String> scope) {
        scope.push("super");
    }

    @Override
    public void visitEnd(ThisVariableExpression node, StackScope<String> scope) {
        scope.push("this");
    }

    private String getMethodCallTail(final StackScope<String> scope, final int numParameters) {
        List<String> params = new ArrayList<>();
        // Pops exactly numParameters entries; with zero nothing is popped and the tail is "()".
        for (int i = 0; i < numParameters; i++) {
            params.add(scope.pop());
        }

        // Pops come out last argument first, so the list is reversed to restore source order:
        // popping "y" then "x" gives "(x, y)".
        return "(" + Joiner.on(", ").join(Lists.reverse(params)) + ")";
    }
}
