/*
 * Builds the loop-variable parts of an enhanced for loop. When the loop header names a type, it
 * creates a variable declaration statement for the loop variable with no modifiers and no
 * initializer; otherwise it uses Statement.NOOP. In both cases it creates a store expression to
 * the loop variable's name. ForEachVariable bundles the declaration and the store, both owned by
 * the given ForEachStatement.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.JadtFactory;
import apex.jorje.data.Optional;
import apex.jorje.data.ast.ForControl;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.data.ast.VariableDecl;
import apex.jorje.data.ast.VariableDecls;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.expression.Expression;

import com.google.common.collect.Lists;

import java.util.Collections;

class ForEachInitFactory {
    /**
     * Only the static factory method is used, so the class is never instantiated.
     */
    private ForEachInitFactory() {
    }

    public static ForEachVariable create(final ForEachStatement definingNode,
                                         final ForControl.EnhancedForControl forControl) {
        // For `for (Account a : accts)` this builds the equivalent of `Account a;`, with an empty
        // modifier list and no initializer.
        Statement declaration = forControl.type.match(new Optional.MatchBlock<TypeRef, Statement>() {
            @Override
            public Statement _case(Optional.Some<TypeRef> some) {
                return AstNodeFactory.create(definingNode,
                        Stmnt._VariableDeclStmnt(
                                VariableDecls._VariableDecls(
                                        Collections.emptyList(),
                                        some.value,
                                        Lists.<VariableDecl>newArrayList(VariableDecl._VariableDecl(forControl.init.name, Optional._None()))
                                )
                        ));
            }

            @Override
            public Statement _case(Optional.None<TypeRef> none) {
                return Statement.NOOP;
            }
        });

        // The store uses the same unqualified name, so the loop variable is written through an
        // ordinary variable store.
        Expression expression = AstNodeFactory.createStore(definingNode,
                JadtFactory.variableExpr(Optional._None(), new Identifier[]{forControl.init.name}));

        return new ForEachVariable(declaration, expression);
    }

    /**
     * Holds the results as public final fields. declaration is Statement.NOOP when the header
     * names no type.
     */
    static public class ForEachVariable {
        public final Expression expression;
        public final Statement declaration;

        public ForEachVariable(Statement declaration, Expression expression) {
            this.expression = expression;
            this.declaration = declaration;
        }
    }
}
