/*
 * Turns the optional init section of a C-style for loop into semantic statements whose parent is
 * the loop node. When the init section names a type, all of its variables become one
 * variable-declaration statement that shares that type. When it names no type, each name becomes
 * its own expression statement: an assignment when a value is given, or a bare variable reference
 * otherwise. An absent section, or one whose value or type option is null, yields an empty list,
 * so callers can always iterate the result.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.JadtFactory;
import apex.jorje.data.Loc;
import apex.jorje.data.Optional;
import apex.jorje.data.ast.AssignmentOp;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.ForInit;
import apex.jorje.data.ast.ForInits;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.data.ast.VariableDecl;
import apex.jorje.data.ast.VariableDecls;
import apex.jorje.semantic.ast.AstNodeFactory;

import com.google.common.collect.ImmutableList;

import java.util.Collections;
import java.util.List;

class ForLoopInitFactory {

    /**
     * Not instantiable; only the static create method is used.
     */
    private ForLoopInitFactory() {}

    /**
     * definingNode becomes the parent of every statement created here; loc is applied only to the
     * expression statements built in the untyped case.
     */
    public static List<Statement> create(
            final ForLoopStatement definingNode,
            final Loc loc,
            final Optional<ForInits> forInits) {
        return forInits.match(new Optional.MatchBlock<ForInits, List<Statement>>() {
            @Override
            public List<Statement> _case(final Optional.Some<ForInits> x) {
                // Guards against a present wrapper that holds a null value or a null type option,
                // which would otherwise fail when matched below.
                if (x.value == null || x.value.type == null) {
                    return Collections.emptyList();
                }

                return x.value.type.match(new Optional.MatchBlock<TypeRef, List<Statement>>() {
                    @Override
                    public List<Statement> _case(Optional.Some<TypeRef> type) {
                        final ImmutableList.Builder<VariableDecl> builder = ImmutableList.builder();
                        for (ForInit forInit : x.value.inits) {
                            // A null initializer becomes None, so "Integer i" declares without a
                            // value while "Integer i = 0" carries Some(0).
                            Optional<Expr> assignment = forInit.expr != null ? Optional._Some(forInit.expr) : Optional._None();
                            builder.add(VariableDecl._VariableDecl(forInit.name, assignment));
                        }
                        // Example: "Integer i = 0, j" yields a single statement declaring i with
                        // Some(0) and j with None, both of type Integer; the empty list passed in
                        // is the modifier list.
                        return ImmutableList.of(
                                AstNodeFactory.create(
                                    definingNode,
                                    Stmnt._VariableDeclStmnt(VariableDecls._VariableDecls(Collections.emptyList(), type.value, builder.build()))
                                )
                        );
                    }

                    @Override
                    public List<Statement> _case(Optional.None<TypeRef> type) {
                        final ImmutableList.Builder<Statement> builder = ImmutableList.builder();
                        for (ForInit forInit : x.value.inits) {
                            // With no type, each name is rebuilt as a single-part variable
                            // expression with no qualifier.
                            Expr declaration = JadtFactory.variableExpr(Optional._None(), new Identifier[]{forInit.name});
                            Expr assignment = declaration;
                            if (forInit.expr != null) {
                                // Only the equals operator gets a synthetic location; for "i = 0,
                                // j" this loop yields two statements, the assignment i = 0 and the
                                // bare reference j.
                                assignment = Expr._AssignmentExpr(declaration, AssignmentOp._Equals(Loc._SyntheticLoc()), forInit.expr);
                            }
                            // Every statement takes the loop's loc rather than a position of its
                            // own.
                            Stmnt.ExpressionStmnt stmnt = (Stmnt.ExpressionStmnt) Stmnt._ExpressionStmnt(loc, assignment);
                            builder.add(AstNodeFactory.create(definingNode, stmnt));
                        }
                        return builder.build();
                    }
                });
            }

            @Override
            public List<Statement> _case(Optional.None<ForInits> x) {
                return Collections.emptyList();
            }
        });
    }
}
