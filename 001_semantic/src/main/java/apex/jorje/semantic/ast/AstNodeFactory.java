/*
 * Converts parser data nodes (statements, expressions, compilation units, property and variable
 * declarations, annotations) into semantic AST nodes by matching on each variant and calling the
 * constructor for that variant, passing along the defining node. The overloads that check for null
 * input return the shared INVALID placeholder of their result type instead of throwing. Variants
 * that produce no real node, such as switch statements, invalid declaration units, or a for loop
 * or new expression missing its control or creator, map to that same placeholder. The list helpers
 * run each element of a grouped list through these same dispatchers. createStore covers the same
 * kinds of expression as the load dispatcher but produces store nodes.
 */
package apex.jorje.semantic.ast;

import apex.jorje.data.Optional;
import apex.jorje.data.ast.BlockMember;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.ForControl;
import apex.jorje.data.ast.GroupedList;
import apex.jorje.data.ast.Modifier;
import apex.jorje.data.ast.ObjectCreator;
import apex.jorje.data.ast.PropertyDecl;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.data.ast.VariableDecl;
import apex.jorje.data.ast.VariableDecls;
import apex.jorje.semantic.ast.compilation.AnonymousClass;
import apex.jorje.semantic.ast.compilation.Compilation;
import apex.jorje.semantic.ast.compilation.UserClass;
import apex.jorje.semantic.ast.compilation.UserEnum;
import apex.jorje.semantic.ast.compilation.UserInterface;
import apex.jorje.semantic.ast.compilation.UserTrigger;
import apex.jorje.semantic.ast.expression.ArrayLoadExpression;
import apex.jorje.semantic.ast.expression.ArrayStoreExpression;
import apex.jorje.semantic.ast.expression.AssignmentExpression;
import apex.jorje.semantic.ast.expression.BinaryExpression;
import apex.jorje.semantic.ast.expression.BooleanExpression;
import apex.jorje.semantic.ast.expression.ClassRefExpression;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.expression.IllegalStoreExpression;
import apex.jorje.semantic.ast.expression.InstanceOfExpression;
import apex.jorje.semantic.ast.expression.JavaMethodCallExpression;
import apex.jorje.semantic.ast.expression.JavaVariableExpression;
import apex.jorje.semantic.ast.expression.LiteralExpression;
import apex.jorje.semantic.ast.expression.MethodCallExpression;
import apex.jorje.semantic.ast.expression.NestedExpression;
import apex.jorje.semantic.ast.expression.NestedStoreExpression;
import apex.jorje.semantic.ast.expression.NewListInitExpression;
import apex.jorje.semantic.ast.expression.NewListLiteralExpression;
import apex.jorje.semantic.ast.expression.NewMapInitExpression;
import apex.jorje.semantic.ast.expression.NewMapLiteralExpression;
import apex.jorje.semantic.ast.expression.NewNameValueObjectExpression;
import apex.jorje.semantic.ast.expression.NewObjectExpression;
import apex.jorje.semantic.ast.expression.NewSetInitExpression;
import apex.jorje.semantic.ast.expression.NewSetLiteralExpression;
import apex.jorje.semantic.ast.expression.PackageVersionExpression;
import apex.jorje.semantic.ast.expression.PostfixExpression;
import apex.jorje.semantic.ast.expression.PrefixExpression;
import apex.jorje.semantic.ast.expression.SoqlExpression;
import apex.jorje.semantic.ast.expression.SoslExpression;
import apex.jorje.semantic.ast.expression.SuperMethodCallExpression;
import apex.jorje.semantic.ast.expression.SuperVariableExpression;
import apex.jorje.semantic.ast.expression.TernaryExpression;
import apex.jorje.semantic.ast.expression.ThisMethodCallExpression;
import apex.jorje.semantic.ast.expression.ThisVariableExpression;
import apex.jorje.semantic.ast.expression.TriggerVariableExpression;
import apex.jorje.semantic.ast.expression.VariableExpression;
import apex.jorje.semantic.ast.member.Property;
import apex.jorje.semantic.ast.modifier.Annotation;
import apex.jorje.semantic.ast.statement.BlockStatement;
import apex.jorje.semantic.ast.statement.BreakStatement;
import apex.jorje.semantic.ast.statement.ContinueStatement;
import apex.jorje.semantic.ast.statement.DmlDeleteStatement;
import apex.jorje.semantic.ast.statement.DmlInsertStatement;
import apex.jorje.semantic.ast.statement.DmlMergeStatement;
import apex.jorje.semantic.ast.statement.DmlUndeleteStatement;
import apex.jorje.semantic.ast.statement.DmlUpdateStatement;
import apex.jorje.semantic.ast.statement.DmlUpsertStatement;
import apex.jorje.semantic.ast.statement.DoLoopStatement;
import apex.jorje.semantic.ast.statement.ExpressionStatement;
import apex.jorje.semantic.ast.statement.FieldDeclarationStatements;
import apex.jorje.semantic.ast.statement.ForEachStatement;
import apex.jorje.semantic.ast.statement.ForLoopStatement;
import apex.jorje.semantic.ast.statement.IfElseBlockStatement;
import apex.jorje.semantic.ast.statement.ReturnStatement;
import apex.jorje.semantic.ast.statement.RunAsBlockStatement;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.ast.statement.StatementExecuted;
import apex.jorje.semantic.ast.statement.ThrowStatement;
import apex.jorje.semantic.ast.statement.TryCatchFinallyBlockStatement;
import apex.jorje.semantic.ast.statement.VariableDeclarationStatements;
import apex.jorje.semantic.ast.statement.WhileLoopStatement;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.exception.Errors;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Collections2;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Where the construction of AST nodes abide.
 */
public final class AstNodeFactory {

    /**
     * Accepts a declaration only when both the declaration and its name are non-null, so anything
     * filtered with it keeps only named declarations.
     */
    public static final Predicate<VariableDecl> VARIABLE_DECLS_FILTER = new Predicate<VariableDecl>() {
        @Override
        public boolean apply(VariableDecl variable) {
            return variable != null && variable.name != null;
        }
    };

    /**
     * Private constructor: the class exposes only static factories and is never instantiated.
     */
    private AstNodeFactory() {
    }

    /**
     * Maps each statement variant to its node and passes definingNode so the new node can report
     * its defining type; a null stmnt yields Statement.INVALID instead of an exception.
     */
    public static Statement create(final AstNode definingNode, Stmnt stmnt) {
        if (stmnt == null) {
            return Statement.INVALID;
        }
        // match calls exactly one _case overload, chosen by the runtime variant of stmnt, and
        // returns whatever that case builds.
        return stmnt.match(new Stmnt.MatchBlock<Statement>() {
            @Override
            public Statement _case(Stmnt.BlockStmnt x) {
                return new BlockStatement(definingNode, x);
            }

            @Override
            public Statement _case(Stmnt.ExpressionStmnt x) {
                return new ExpressionStatement(definingNode, x);
            }

            @Override
            public Statement _case(Stmnt.ReturnStmnt x) {
                return new ReturnStatement(definingNode, x);
            }

            @Override
            public Statement _case(Stmnt.ThrowStmnt x) {
                return new ThrowStatement(definingNode, x);
            }

            @Override
            public Statement _case(Stmnt.BreakStmnt x) {
                return new BreakStatement(definingNode, x);
            }

            @Override
            public Statement _case(Stmnt.ContinueStmnt x) {
                return new ContinueStatement(definingNode, x);
            }

            @Override
            public Statement _case(Stmnt.DmlInsertStmnt x) {
                return new DmlInsertStatement(definingNode, x);
            }

            @Override
            public Statement _case(Stmnt.DmlUpdateStmnt x) {
                return new DmlUpdateStatement(definingNode, x);
            }

            @Override
            public Statement _case(Stmnt.DmlUpsertStmnt x) {
                return new DmlUpsertStatement(definingNode, x);
            }

            @Override
            public Statement _case(Stmnt.DmlDeleteStmnt x) {
                return new DmlDeleteStatement(definingNode, x);
            }

            @Override
            public Statement _case(Stmnt.DmlUndeleteStmnt x) {
                return new DmlUndeleteStatement(definingNode, x);
            }

            @Override
            public Statement _case(Stmnt.DmlMergeStmnt x) {
                return new DmlMergeStatement(definingNode, x);
            }

            @Override
            public Statement _case(Stmnt.WhileLoop x) {
                return new WhileLoopStatement(definingNode, x);
            }

            @Override
            public Statement _case(Stmnt.DoLoop x) {
                return new DoLoopStatement(definingNode, x);
            }

            @Override
            public Statement _case(Stmnt.IfElseBlock x) {
                return new IfElseBlockStatement(definingNode, x);
            }

            @Override
            public Statement _case(Stmnt.RunAsBlock x) {
                return new RunAsBlockStatement(definingNode, x);
            }

            @Override
            public Statement _case(Stmnt.TryCatchFinallyBlock x) {
                return new TryCatchFinallyBlockStatement(definingNode, x);
            }

            // A local variable declaration becomes VariableDeclarationStatements, while the field
            // overload below builds FieldDeclarationStatements from the same statement shape.
            @Override
            public Statement _case(Stmnt.VariableDeclStmnt x) {
                return new VariableDeclarationStatements(definingNode, x);
            }

            // Both kinds of for loop share one Stmnt variant, so the node class is chosen by the
            // control. An enhanced control gives ForEachStatement and a C-style control gives
            // ForLoopStatement, and each receives the whole loop as well as its control.
            @Override
            public Statement _case(final Stmnt.ForLoop loop) {
                // A loop without a control cannot be classified, so it becomes INVALID before
                // match could be called on null.
                if (loop.forControl == null) {
                    return Statement.INVALID;
                } else {
                    return loop.forControl.match(new ForControl.MatchBlock<Statement>() {
                        @Override
                        public Statement _case(ForControl.EnhancedForControl x) {
                            return new ForEachStatement(definingNode, loop, x);
                        }

                        @Override
                        public Statement _case(ForControl.CStyleForControl x) {
                            return new ForLoopStatement(definingNode, loop, x);
                        }
                    });
                }
            }

            // Switch statements are not turned into nodes here and map to the INVALID placeholder.
            @Override
            public Statement _case(Stmnt.SwitchStatement x) {
                return Statement.INVALID;
            }
        });
    }

    /**
     * Expression counterpart of the statement dispatcher: each Expr variant becomes the node for
     * reading that expression, and a null expr gives Expression.INVALID.
     */
    public static Expression create(final AstNode definingNode, Expr expr) {
        if (expr == null) {
            return Expression.INVALID;
        }
        // Variants are matched exhaustively here, unlike createStore, which uses a default case.
        return expr.match(new Expr.MatchBlock<Expression>() {
            @Override
            public Expression _case(Expr.AssignmentExpr x) {
                return new AssignmentExpression(definingNode, x);
            }

            @Override
            public Expression _case(Expr.TernaryExpr x) {
                return new TernaryExpression(definingNode, x);
            }

            @Override
            public Expression _case(Expr.PrefixExpr x) {
                return new PrefixExpression(definingNode, x);
            }

            @Override
            public Expression _case(Expr.BinaryExpr x) {
                return new BinaryExpression(definingNode, x);
            }

            @Override
            public Expression _case(Expr.InstanceOf x) {
                return new InstanceOfExpression(definingNode, x);
            }

            @Override
            public Expression _case(Expr.BooleanExpr x) {
                return new BooleanExpression(definingNode, x);
            }

            @Override
            public Expression _case(Expr.TriggerVariableExpr x) {
                return new TriggerVariableExpression(definingNode, x);
            }

            @Override
            public Expression _case(Expr.PackageVersionExpr x) {
                return new PackageVersionExpression(definingNode, x);
            }

            @Override
            public Expression _case(Expr.PostfixExpr x) {
                return new PostfixExpression(definingNode, x);
            }

            // A read of an array element becomes ArrayLoadExpression; createStore maps the same
            // variant to ArrayStoreExpression.
            @Override
            public Expression _case(Expr.ArrayExpr x) {
                return new ArrayLoadExpression(definingNode, x);
            }

            // Variables go through the static factory VariableExpression.createLoad rather than a
            // constructor, mirroring VariableExpression.createStore in createStore.
            @Override
            public Expression _case(Expr.VariableExpr x) {
                return VariableExpression.createLoad(definingNode, x);
            }

            @Override
            public Expression _case(Expr.MethodCallExpr x) {
                return new MethodCallExpression(definingNode, x);
            }

            @Override
            public Expression _case(Expr.JavaMethodCallExpr x) {
                return new JavaMethodCallExpression(definingNode, x);
            }

            @Override
            public Expression _case(Expr.JavaVariableExpr x) {
                return new JavaVariableExpression(definingNode, x);
            }

            @Override
            public Expression _case(Expr.SuperMethodCallExpr x) {
                return new SuperMethodCallExpression(definingNode, x);
            }

            @Override
            public Expression _case(Expr.SuperVariableExpr x) {
                return new SuperVariableExpression(definingNode, x);
            }

            @Override
            public Expression _case(Expr.ThisMethodCallExpr x) {
                return new ThisMethodCallExpression(definingNode, x);
            }

            @Override
            public Expression _case(Expr.ThisVariableExpr x) {
                return new ThisVariableExpression(definingNode, x);
            }

            @Override
            public Expression _case(Expr.ClassRefExpr x) {
                return new ClassRefExpression(definingNode, x);
            }

            @Override
            public Expression _case(Expr.LiteralExpr x) {
                return new LiteralExpression(definingNode, x);
            }

            // The creator inside a new expression selects the node. List, set and map each have an
            // init form and a literal form, plus name-value and normal object creators, and every
            // node receives both the outer NewExpr and the creator. A missing creator gives
            // INVALID.
            @Override
            public Expression _case(final Expr.NewExpr expr) {
                if (expr.creator == null) {
                    return Expression.INVALID;
                }
                // Second-level dispatch on the creator variant; the enclosing expr is captured as
                // final so every case can pass it on.
                return expr.creator.match(new ObjectCreator.MatchBlock<Expression>() {
                    @Override
                    public Expression _case(ObjectCreator.ListInitCreator x) {
                        return new NewListInitExpression(definingNode, expr, x);
                    }

                    @Override
                    public Expression _case(ObjectCreator.ListLiteralCreator x) {
                        return new NewListLiteralExpression(definingNode, expr, x);
                    }

                    @Override
                    public Expression _case(ObjectCreator.SetInitCreator x) {
                        return new NewSetInitExpression(definingNode, expr, x);
                    }

                    @Override
                    public Expression _case(ObjectCreator.SetLiteralCreator x) {
                        return new NewSetLiteralExpression(definingNode, expr, x);
                    }

                    @Override
                    public Expression _case(ObjectCreator.MapInitCreator x) {
                        return new NewMapInitExpression(definingNode, expr, x);
                    }

                    @Override
                    public Expression _case(ObjectCreator.MapLiteralCreator x) {
                        return new NewMapLiteralExpression(definingNode, expr, x);
                    }

                    @Override
                    public Expression _case(ObjectCreator.NameValueCreator x) {
                        return new NewNameValueObjectExpression(definingNode, expr, x);
                    }

                    @Override
                    public Expression _case(ObjectCreator.NormalObjectCreator x) {
                        return new NewObjectExpression(definingNode, expr, x);
                    }
                });
            }

            @Override
            public Expression _case(Expr.NestedExpr x) {
                return new NestedExpression(definingNode, x);
            }

            @Override
            public Expression _case(Expr.SoqlExpr x) {
                return new SoqlExpression(definingNode, x);
            }

            @Override
            public Expression _case(Expr.SoslExpr x) {
                return new SoslExpression(definingNode, x);
            }
        });
    }

    /**
     * Builds the top-level compilation for a parsed unit. Triggers and anonymous blocks take
     * errors and source but not definingType, enums take source and definingType but not errors,
     * and classes and interfaces take all three. A null unit or an InvalidDeclUnit gives
     * Compilation.INVALID.
     */
    public static Compilation create(final Errors errors, final SourceFile source, final AstNode definingType, CompilationUnit unit) {
        if (unit == null) {
            return Compilation.INVALID;
        }
        return unit.match(new CompilationUnit.MatchBlock<Compilation>() {
            @Override
            public Compilation _case(CompilationUnit.TriggerDeclUnit x) {
                return new UserTrigger(errors, source, x);
            }

            @Override
            public Compilation _case(CompilationUnit.AnonymousBlockUnit x) {
                return new AnonymousClass(errors, source, x);
            }

            @Override
            public Compilation _case(CompilationUnit.EnumDeclUnit x) {
                return new UserEnum(source, definingType, x);
            }

            @Override
            public Compilation _case(CompilationUnit.ClassDeclUnit x) {
                return new UserClass(errors, source, definingType, x);
            }

            @Override
            public Compilation _case(CompilationUnit.InterfaceDeclUnit x) {
                return new UserInterface(errors, source, definingType, x);
            }

            @Override
            public Compilation _case(CompilationUnit.InvalidDeclUnit x) {
                return Compilation.INVALID;
            }
        });
    }

    /**
     * No null check here: propertyDecl goes straight to the Property constructor.
     */
    public static Property create(Errors errors, AstNode definingNode, PropertyDecl propertyDecl) {
        return new Property(errors, definingNode, propertyDecl);
    }

    /**
     * Field declarations reuse the statement data type: the VariableDecls are wrapped in a new
     * Stmnt.VariableDeclStmnt, so FieldDeclarationStatements is built from the same shape a local
     * declaration has.
     */
    public static FieldDeclarationStatements create(AstNode definingNode, VariableDecls variableDecls) {
        return new FieldDeclarationStatements(definingNode, new Stmnt.VariableDeclStmnt(variableDecls));
    }

    /**
     * Builds a field declaration from a property. The property's modifiers, type and name become a
     * VariableDecls holding exactly one VariableDecl, with an empty Optional as that declaration's
     * second argument, and the result goes through the overload above. property and its
     * propertyDecl are dereferenced directly, so neither may be null.
     */
    public static FieldDeclarationStatements create(AstNode definingNode, BlockMember.PropertyMember property) {
        PropertyDecl propertyDecl = property.propertyDecl;
        return create(definingNode, VariableDecls._VariableDecls(propertyDecl.modifiers, propertyDecl.type, Lists.newArrayList(
                VariableDecl._VariableDecl(propertyDecl.name, Optional._None())
        )));
    }

    /**
     * A null collection gives an empty list. Otherwise Collections2.filter returns a live filtered
     * view of the argument, not a copy, so later changes to the source show through and adding
     * null to the view is rejected. For example, [a, null, b] gives a view holding [a, b].
     */
    public static <T> Collection<T> filterNotNull(Collection<T> collection) {
        if (collection == null) {
            return Collections.emptyList();
        }
        return Collections2.filter(collection, Predicates.notNull());
    }

    /**
     * Wraps a modifier annotation in its semantic node.
     */
    public static Annotation create(Modifier.Annotation x) {
        return new Annotation(x);
    }

    /**
     * Maps each Expr in x.values through create in order, so a null element becomes
     * Expression.INVALID at its position instead of being dropped; for example [e1, null] gives
     * [node for e1, INVALID]. x itself is dereferenced and must not be null, and the result is an
     * immutable list.
     */
    public static List<Expression> createExpressions(final AstNode definingNode, GroupedList<Expr> x) {
        return FluentIterable.from(x.values).transform(new Function<Expr, Expression>() {
            @Override
            public Expression apply(Expr expr) {
                return AstNodeFactory.create(definingNode, expr);
            }
        }).toList();
    }

    /**
     * Same mapping for statements: a null Stmnt element becomes Statement.INVALID at its position,
     * and x must not be null.
     */
    public static List<Statement> createStatements(final AstNode definingNode, GroupedList<Stmnt> x) {
        return FluentIterable.from(x.values).transform(new Function<Stmnt, Statement>() {
            @Override
            public Statement apply(Stmnt stmnt) {
                return AstNodeFactory.create(definingNode, stmnt);
            }
        }).toList();
    }

    /**
     * Turns an optional statement into a statement node. A null Optional gives INVALID, and Some
     * delegates to the statement dispatcher.
     */
    public static Statement createLoopStatement(final AstNode definingNode, Optional<Stmnt> x) {
        if (x == null) {
            return Statement.INVALID;
        }
        return x.match(new Optional.MatchBlock<Stmnt, Statement>() {
            @Override
            public Statement _case(Optional.Some<Stmnt> x) {
                return AstNodeFactory.create(definingNode, x.value);
            }

            @Override
            public Statement _case(Optional.None<Stmnt> x) {
                // When no statement is present, a StatementExecuted is built by createReal at the
                // defining node's location, so the caller still gets a real node rather than
                // INVALID; definingNode must therefore be non-null here.
                return StatementExecuted.createReal(definingNode, definingNode.getLoc(), true, false);
            }
        });
    }

    /**
     * Indicates a store into the expression as opposed to a load.
     *
     * @param definingNode the defining node
     * @param expr         the expression
     * @return the expression
     */
    public static Expression createStore(final AstNode definingNode, Expr expr) {
        // A null expression gives Expression.INVALID, as in the load dispatcher.
        if (expr == null) {
            return Expression.INVALID;
        }
        // Only three variants get their own store node: array elements, variables and nested
        // expressions. Every other variant falls through to the default case instead of failing
        // here.
        return expr.match(new Expr.MatchBlockWithDefault<Expression>() {
            @Override
            public Expression _case(Expr.ArrayExpr x) {
                return new ArrayStoreExpression(definingNode, x);
            }

            @Override
            public Expression _case(Expr.VariableExpr x) {
                return VariableExpression.createStore(definingNode, x);
            }

            @Override
            public Expression _case(Expr.NestedExpr x) {
                return new NestedStoreExpression(definingNode, x);
            }

            // Any variant without its own case above, for example a literal or a method call, is
            // wrapped in IllegalStoreExpression, so the caller still receives a node.
            @Override
            protected Expression _default(Expr x) {
                return new IllegalStoreExpression(definingNode, x);
            }
        });
    }
}
