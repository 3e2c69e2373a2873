/*
 * Checks three pieces of location logic. Location.from derives a span for AST nodes that carry no
 * Loc of their own from their children. Location.lessThanOrEqual orders real locations but never
 * holds a synthetic one out of order. Version compares releases, maps internal numbers to
 * constants and prints release numbers.
 */
package apex.jorje.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import apex.jorje.data.Loc;
import apex.jorje.data.Optional;
import apex.jorje.data.ast.AssignmentOp;
import apex.jorje.data.ast.DottedExpr;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.JavaRef;
import apex.jorje.data.ast.Literal;
import apex.jorje.data.ast.Modifier;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.data.ast.VariableDecl;
import apex.jorje.data.ast.VariableDecls;

import com.google.common.collect.ImmutableList;

import org.junit.Test;

import java.util.List;

public class LocationTest {

    private static Loc at(int start, int end, int column) {
        return new Loc.RealLoc(start, end, 1, column);
    }

    @Test
    public void nodesWithoutALocSpanTheirChildren() {
        Expr left = new Expr.VariableExpr(at(0, 1, 1), Optional.<DottedExpr>_None(), ImmutableList.<Identifier>of());
        Expr right = new Expr.LiteralExpr(new Literal.IntegerLiteral(at(4, 5, 5), 1));
        // The assignment itself has no Loc, so its span runs from the left variable's start 0 to
        // the right literal's end 5, and the column comes from the left side: at(0, 5, 1).
        assertEquals(at(0, 5, 1), Location.from(new Expr.AssignmentExpr(left, new AssignmentOp.Equals(at(2, 3, 3)), right)));

        TypeRef integer = new TypeRef.ClassTypeRef(Optional.<JavaRef>_None(),
            ImmutableList.of(new Identifier(at(0, 7, 1), "Integer")), Optional.<List<TypeRef>>_None());
        VariableDecl x = new VariableDecl(new Identifier(at(8, 9, 9), "x"), Optional.<Expr>_None());
        Stmnt decl = new Stmnt.VariableDeclStmnt(new VariableDecls(ImmutableList.<Modifier>of(), integer, ImmutableList.of(x)));
        // The declaration statement spans from the type name's start 0 to the variable name's end
        // 9; the variable has no initializer to extend it.
        assertEquals(at(0, 9, 1), Location.from(decl));

        // A node whose children are all null yields the synthetic location instead of failing.
        assertEquals(Loc._SyntheticLoc(), Location.from(new TypeRef.ClassTypeRef(null, null, null)));
    }

    @Test
    public void syntheticLocationsHaveNoSourceOrder() {
        assertTrue(Location.lessThanOrEqual(at(0, 1, 1), at(5, 6, 6)));
        assertFalse(Location.lessThanOrEqual(at(5, 6, 6), at(0, 1, 1)));
        // A synthetic location compares as less-or-equal on either side, so it never breaks an
        // ordering check against real positions.
        assertTrue(Location.lessThanOrEqual(Loc._SyntheticLoc(), at(0, 1, 1)));
        assertTrue(Location.lessThanOrEqual(at(5, 6, 6), Loc._SyntheticLoc()));
        assertFalse(Location.isReal(Location.ANONYMOUS_BLOCK));
    }

    @Test
    public void versionsCompareByReleaseAndAnUnspecifiedMaxIsOpen() {
        // The upper bound is inclusive: V154 counts as between V146 and V154.
        assertTrue(Version.V154.isBetween(Version.V146, Version.V154));
        assertFalse(Version.V156.isBetween(Version.V146, Version.V154));
        // NOT_SPECIFIED as the maximum leaves the range open above, so CURRENT falls inside it.
        assertTrue(Version.CURRENT.isBetween(Version.V194, Version.NOT_SPECIFIED));
        assertTrue(Version.MIN.isLessThanOrEqual(Version.V146) && Version.CURRENT.isGreaterThanOrEqual(Version.V200));
        assertEquals(Version.V184, Version.fromInternal(184));
        // The constant's internal number and its printed release differ: V200 prints as "45.0".
        assertEquals("45.0", Version.V200.toString());
    }

    @Test(expected = IllegalArgumentException.class)
    public void anUnknownReleaseIsRejected() {
        // An internal number with no Version constant is rejected rather than rounded to a
        // neighbour.
        Version.fromInternal(147);
    }
}
