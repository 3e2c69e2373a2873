/*
 * Builds Apex AST nodes directly with the Trees helpers, all sharing the placeholder Trees.LOC. It
 * prints them through the shared PrinterFactory and compares the exact text. The first test prints
 * a class with a field, a property and a method that uses each kind of block statement. The second
 * checks where the expression printer adds parentheses for precedence and associativity. Because
 * whole strings are compared, the expectations also pin the printer's whitespace: tab indentation,
 * a trailing space after statement-closing braces, blank lines between members, and no space
 * before a method body's brace.
 */
package apex.jorje.services.printers;

import static apex.jorje.services.printers.Trees.LOC;
import static apex.jorje.services.printers.Trees.and;
import static apex.jorje.services.printers.Trees.block;
import static apex.jorje.services.printers.Trees.call;
import static apex.jorje.services.printers.Trees.exprStmnt;
import static apex.jorje.services.printers.Trees.group;
import static apex.jorje.services.printers.Trees.id;
import static apex.jorje.services.printers.Trees.lessThan;
import static apex.jorje.services.printers.Trees.list;
import static apex.jorje.services.printers.Trees.minus;
import static apex.jorje.services.printers.Trees.none;
import static apex.jorje.services.printers.Trees.num;
import static apex.jorje.services.printers.Trees.or;
import static apex.jorje.services.printers.Trees.plus;
import static apex.jorje.services.printers.Trees.some;
import static apex.jorje.services.printers.Trees.str;
import static apex.jorje.services.printers.Trees.times;
import static apex.jorje.services.printers.Trees.type;
import static apex.jorje.services.printers.Trees.var;
import static org.junit.Assert.assertEquals;

import apex.jorje.data.ast.AssignmentOp;
import apex.jorje.data.ast.BinaryOp;
import apex.jorje.data.ast.BlockMember;
import apex.jorje.data.ast.CatchBlock;
import apex.jorje.data.ast.ClassDecl;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.ElseBlock;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.FinallyBlock;
import apex.jorje.data.ast.ForControl;
import apex.jorje.data.ast.ForInit;
import apex.jorje.data.ast.ForInits;
import apex.jorje.data.ast.FormalParameter;
import apex.jorje.data.ast.IfBlock;
import apex.jorje.data.ast.MethodDecl;
import apex.jorje.data.ast.Modifier;
import apex.jorje.data.ast.PostfixOp;
import apex.jorje.data.ast.PrefixOp;
import apex.jorje.data.ast.PropertyDecl;
import apex.jorje.data.ast.PropertyGetter;
import apex.jorje.data.ast.PropertySetter;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.data.ast.VariableDecl;
import apex.jorje.data.ast.VariableDecls;

import org.junit.Test;

public class ApexPrinterTest {

    /**
     * One factory per test instance serves both the class printer and the expression helper.
     */
    private final PrinterFactory factory = PrinterUtil.get().getFactory();

    /**
     * Each expression prints with a fresh PrintContext, so no state carries between assertions.
     */
    private String print(Expr expr) {
        return factory.exprPrinter().print(expr, new PrintContext());
    }

    @Test
    public void classWithMembersAndStatementsPrintsAsApex() {
        // The same modifier node is reused for the class, the property and the method.
        Modifier publicModifier = new Modifier.PublicModifier(LOC);
        Expr count = var("count");
        // Conditions and bodies go into a list of IfBlocks; the else part is optional and is given
        // here.
        Stmnt ifElse = new Stmnt.IfElseBlock(LOC,
            list(new IfBlock(lessThan(count, num(10)), block(exprStmnt(new Expr.PostfixExpr(LOC, count, new PostfixOp.PostfixInc(LOC)))))),
            some(new ElseBlock(block(exprStmnt(new Expr.AssignmentExpr(count, new AssignmentOp.Equals(LOC), num(0)))))));
        // The casts to Expr make some() produce Optional<Expr> rather than an Optional of the
        // subtype, which would not match the parameter type because generic types are invariant.
        // The update is prefix ++i, printed before its operand.
        Stmnt cFor = new Stmnt.ForLoop(LOC,
            new ForControl.CStyleForControl(some(new ForInits(some(type("Integer")), list(new ForInit(id("i"), num(0))))),
                some(lessThan(var("i"), num(3))), some((Expr) new Expr.PrefixExpr(LOC, new PrefixOp.PrefixInc(LOC), var("i")))),
            some(block(exprStmnt(call("log", var("i"))))));
        // The enhanced form pairs the loop variable a with the iterated expression accounts in one
        // ForInit, printing "Account a : accounts".
        Stmnt forEach = new Stmnt.ForLoop(LOC,
            new ForControl.EnhancedForControl(some(type("Account")), new ForInit(id("a"), var("accounts"))),
            some(block(new Stmnt.DmlInsertStmnt(LOC, var("a")))));
        // OpEquals wraps a binary operator, so Addition prints the compound "+=".
        Stmnt whileLoop = new Stmnt.WhileLoop(LOC, lessThan(count, num(10)),
            some(block(exprStmnt(new Expr.AssignmentExpr(count, new AssignmentOp.OpEquals(LOC, new BinaryOp.Addition(LOC)), num(2))))));
        // Unlike while and for, the do loop takes its block directly, not as an Optional; it
        // prints "do" and the opening brace on separate lines.
        Stmnt doLoop = new Stmnt.DoLoop(LOC, block(exprStmnt(new Expr.PostfixExpr(LOC, count, new PostfixOp.PostfixDec(LOC)))),
            lessThan(num(0), count));
        // The catch parameter is a FormalParameter with no modifiers; the finally part is
        // optional.
        Stmnt tryCatch = new Stmnt.TryCatchFinallyBlock(LOC,
            block(new Stmnt.DmlUpdateStmnt(LOC, var("accounts"))),
            list(new CatchBlock(new FormalParameter(list(), type("DmlException"), id("e")),
                block(new Stmnt.ThrowStmnt(LOC, var("e"))))),
            some(new FinallyBlock(block(new Stmnt.DmlDeleteStmnt(LOC, var("accounts"))))));
        // A generic type is built by passing the argument type to type(...), giving
        // "List<Account>".
        MethodDecl run = new MethodDecl(list(publicModifier), some(type("Integer")), id("run"),
            group(new FormalParameter(list(), type("List", type("Account")), id("accounts"))),
            some(block(ifElse, cFor, forEach, whileLoop, doLoop, tryCatch, new Stmnt.ReturnStmnt(LOC, some(count)))));
        // The (Modifier) cast makes list() build a list of Modifier rather than of
        // PrivateModifier.
        BlockMember field = new BlockMember.FieldMember(new VariableDecls(list((Modifier) new Modifier.PrivateModifier(LOC)),
            type("Integer"), list(new VariableDecl(id("count"), some(num(0))))));
        // An accessor with no modifiers and no body prints as "get ;" or "set ;", each followed by
        // a blank line.
        BlockMember property = new BlockMember.PropertyMember(new PropertyDecl(list(publicModifier), type("String"), id("name"),
            some(new PropertyGetter(LOC, Trees.<Modifier>none(), Trees.<Stmnt>none())),
            some(new PropertySetter(LOC, Trees.<Modifier>none(), Trees.<Stmnt>none()))));
        // Base becomes the extends clause and Runnable the single entry of the implements list;
        // the members are printed in the order given.
        ClassDecl acme = new ClassDecl(LOC, list(publicModifier), id("Acme"), none(), some(type("Base")),
            list(type("Runnable")), group(field, property, new BlockMember.MethodMember(run)));

        // Wrapping the declaration in a ClassDeclUnit lets the compilation-unit printer handle it
        // as a top-level class.
        String printed = factory.compilationUnitPrinter().print(new CompilationUnit.ClassDeclUnit(acme), new PrintContext());
        assertEquals("public class Acme extends Base implements Runnable {\n"
            + "\tprivate Integer count = 0;\n"
            + "\n"
            + "\tpublic String name {\n"
            + "\t\tget ;\n"
            + "\n"
            + "\t\tset ;\n"
            + "\n"
            + "\t}\n"
            + "\n"
            + "\tpublic Integer run(List<Account> accounts){\n"
            + "\t\tif (count < 10) {\n"
            + "\t\t\tcount++;\n"
            + "\t\t} else {\n"
            + "\t\t\tcount = 0;\n"
            + "\t\t} \n"
            + "\t\tfor (Integer i = 0; i < 3; ++i) {\n"
            + "\t\t\tlog(i);\n"
            + "\t\t} \n"
            + "\t\tfor (Account a : accounts) {\n"
            + "\t\t\tinsert a;\n"
            + "\t\t} \n"
            + "\t\twhile(count < 10) {\n"
            + "\t\t\tcount += 2;\n"
            + "\t\t} \n"
            + "\t\tdo\n"
            + "\t\t{\n"
            + "\t\t\tcount--;\n"
            + "\t\t} while(0 < count);\n"
            + "\t\ttry {\n"
            + "\t\t\tupdate accounts;\n"
            + "\t\t} catch (DmlException e) {\n"
            + "\t\t\tthrow e;\n"
            + "\t\t} finally {\n"
            + "\t\t\tdelete accounts;\n"
            + "\t\t} \n"
            + "\t\treturn count;\n"
            + "\t} \n"
            + "}", printed);
    }

    @Test
    public void expressionsGetParenthesesWherePrecedenceNeedsThem() {
        Expr a = var("a");
        Expr b = var("b");
        Expr c = var("c");
        // Addition under multiplication needs parentheses; multiplication under addition does not.
        assertEquals("(a + b) * c", print(times(plus(a, b), c)));
        assertEquals("a + b * c", print(plus(a, times(b, c))));
        // Operators associate to the left, so a left-nested operand of the same operator prints
        // bare, while a right-nested subtraction keeps its parentheses because a - b - c would
        // mean (a - b) - c.
        assertEquals("a + b + c", print(plus(plus(a, b), c)));
        assertEquals("a - (b - c)", print(minus(a, minus(b, c))));
        // && binds tighter than ||, so only the || operand of && needs parentheses.
        assertEquals("a || b && c", print(or(a, and(b, c))));
        assertEquals("(a || b) && c", print(and(or(a, b), c)));
        assertEquals("!(a && b)", print(new Expr.PrefixExpr(LOC, new PrefixOp.Not(LOC), and(a, b))));
        // String literals print in single quotes, and a ternary on an assignment's right side
        // needs no parentheses.
        assertEquals("x = a < b ? 'y' : 'n'", print(new Expr.AssignmentExpr(var("x"), new AssignmentOp.Equals(LOC),
            new Expr.TernaryExpr(LOC, lessThan(a, b), str("y"), str("n")))));
        // The cast prints with no space before its operand, and the method call binds tighter than
        // the cast, so no parentheses appear around a.size().
        assertEquals("(Integer)a.size()", print(new Expr.PrefixExpr(LOC, new PrefixOp.Cast(LOC, type("Integer")),
            new Expr.MethodCallExpr(LOC, some(new apex.jorje.data.ast.DottedExpr(a)), list(id("size")), group()))));
    }
}
