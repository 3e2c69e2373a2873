/*
 * Computes source locations for syntax tree nodes and parse errors. Each public from overload
 * dispatches through a shared, stateless MatchBlock constant for its node type. Most cases return
 * the node's own loc, while variable declarations, anonymous blocks, members, class type names,
 * assignments and literals are built from children with span. Every null input, null result or
 * empty list ends in a fresh synthetic Loc, so the from overloads return a synthetic Loc in place
 * of null. The helpers call each other recursively, for example memberLoc to from(Stmnt) to
 * variableDeclsLoc.
 */
package apex.jorje.services;

import apex.jorje.data.Loc;
import apex.jorje.data.Optional;
import apex.jorje.data.ast.BlockMember;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.GroupedList;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.Literal;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.data.ast.TriggerUsage;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.data.ast.VariableDecl;
import apex.jorje.data.ast.VariableDecls;
import apex.jorje.data.errors.LexicalError;
import apex.jorje.data.errors.SyntaxError;
import apex.jorje.data.errors.UserError;

import java.util.List;

/**
 * Finds the source location of syntax tree nodes and errors. A node without a loc of its own gets
 * the span of its children (from the start of the first to the end of the last); a node with no
 * real location anywhere below it gets a synthetic one.
 */
public final class Location {

    /**
     * The location of an anonymous block's implicit modifiers, which are not in the source.
     */
    public static final Loc ANONYMOUS_BLOCK = Loc._SyntheticLoc();

    /**
     * Private: the class holds only static helpers.
     */
    private Location() {
    }

    /**
     * True only for a RealLoc; synthetic locations and null both give false, since instanceof is
     * false for null.
     */
    public static boolean isReal(Loc loc) {
        return loc instanceof Loc.RealLoc;
    }

    /**
     * Whether a starts at or before b in the source. A synthetic location has no place in the
     * source, so it is taken as coming before (and after) any other.
     */
    public static boolean lessThanOrEqual(Loc a, Loc b) {
        // A false result therefore means both locs are real and a starts strictly after b.
        if (!isReal(a) || !isReal(b)) {
            return true;
        }
        // Only start indexes count: two locs starting at 10 compare as equal in both directions
        // even if their ends differ.
        return ((Loc.RealLoc) a).startIndex <= ((Loc.RealLoc) b).startIndex;
    }

    /**
     * A null error gives a synthetic loc; otherwise the lexical or syntax case unwraps its inner
     * error and reads that error's loc through LEXICAL_LOC or SYNTAX_LOC.
     */
    public static Loc from(UserError error) {
        if (error == null) {
            return Loc._SyntheticLoc();
        }
        return error.match(new UserError.MatchBlock<Loc>() {
            @Override
            public Loc _case(UserError.Lexical x) {
                // A null inner error becomes null here, which orSynthetic then replaces.
                return orSynthetic(x.error == null ? null : x.error.match(LEXICAL_LOC));
            }

            @Override
            public Loc _case(UserError.Syntax x) {
                // Same pattern as the lexical case, through SYNTAX_LOC.
                return orSynthetic(x.error == null ? null : x.error.match(SYNTAX_LOC));
            }
        });
    }

    /**
     * Statements dispatch through STMNT_LOC; block and variable declaration statements are derived
     * from children, and the rest use their own loc.
     */
    public static Loc from(Stmnt stmnt) {
        return stmnt == null ? Loc._SyntheticLoc() : orSynthetic(stmnt.match(STMNT_LOC));
    }

    /**
     * Expressions dispatch through EXPR_LOC; assignments span their two sides and literal
     * expressions read the inner literal's loc.
     */
    public static Loc from(Expr expr) {
        return expr == null ? Loc._SyntheticLoc() : orSynthetic(expr.match(EXPR_LOC));
    }

    /**
     * Class, enum and interface units take their body's loc, anonymous blocks span their members,
     * and trigger and invalid units use their own loc.
     */
    public static Loc from(CompilationUnit unit) {
        return unit == null ? Loc._SyntheticLoc() : orSynthetic(unit.match(UNIT_LOC));
    }

    public static Loc from(TriggerUsage usage) {
        // Trigger usages carry their own loc directly, so no MatchBlock is needed.
        return usage == null ? Loc._SyntheticLoc() : orSynthetic(usage.loc);
    }

    /**
     * A class type spans its first to last name part; an array type takes the loc of its element
     * type, recursing for nested arrays.
     */
    public static Loc from(TypeRef type) {
        return type == null ? Loc._SyntheticLoc() : orSynthetic(type.match(TYPE_REF_LOC));
    }

    /**
     * The single place where a missing loc becomes synthetic; every path that may yield null goes
     * through it.
     */
    private static Loc orSynthetic(Loc loc) {
        return loc == null ? Loc._SyntheticLoc() : loc;
    }

    /**
     * From the start of first to the end of last; either alone if only it is real.
     */
    private static Loc span(Loc first, Loc last) {
        // The result takes line and column from first and the end index from last; for example,
        // first at 10..14 and last at 20..30 give 10..30 on first's line.
        if (isReal(first) && isReal(last)) {
            Loc.RealLoc start = (Loc.RealLoc) first;
            Loc.RealLoc end = (Loc.RealLoc) last;
            return new Loc.RealLoc(start.startIndex, end.endIndex, start.line, start.column);
        }
        // With one real side, that side alone is returned; with none, last is returned if non-null
        // and a fresh synthetic loc otherwise.
        return isReal(first) ? first : orSynthetic(last);
    }

    private static Loc identifierLoc(Identifier identifier) {
        return identifier == null ? Loc._SyntheticLoc() : orSynthetic(identifier.loc);
    }

    private static Loc groupedListLoc(GroupedList<?> list) {
        return list == null ? Loc._SyntheticLoc() : orSynthetic(list.loc);
    }

    /**
     * Unwraps an Optional.Some; any other Optional, including an empty one or null, gives null,
     * which the callers treat as absent.
     */
    private static <T> T valueOf(Optional<T> optional) {
        return optional instanceof Optional.Some ? ((Optional.Some<T>) optional).value : null;
    }

    /**
     * A declaration list spans from its type to the end of the last declared variable: its
     * initialiser if it has one, else its name. For example, Integer a, b = 5 ends at 5.
     */
    private static Loc variableDeclsLoc(VariableDecls decls) {
        if (decls == null) {
            return Loc._SyntheticLoc();
        }
        List<VariableDecl> list = decls.decls;
        // With a null or empty list, or a null last entry, nothing marks the end, so only the
        // type's loc is left.
        if (list == null || list.isEmpty() || list.get(list.size() - 1) == null) {
            return from(decls.type);
        }
        VariableDecl last = list.get(list.size() - 1);
        Expr assignment = valueOf(last.assignment);
        return span(from(decls.type), assignment != null ? from(assignment) : identifierLoc(last.name));
    }

    /**
     * A null or empty member list has no real position, so it yields a synthetic loc; otherwise
     * the first and last members bound the span, and members between them are not visited.
     */
    private static Loc membersLoc(List<BlockMember> members) {
        if (members == null || members.isEmpty()) {
            return Loc._SyntheticLoc();
        }
        return span(memberLoc(members.get(0)), memberLoc(members.get(members.size() - 1)));
    }

    /**
     * Dispatches on member kind: statements reuse from(Stmnt), fields reuse variableDeclsLoc,
     * methods span name to body, properties use only their name, and inner types use their body's
     * loc.
     */
    private static Loc memberLoc(BlockMember member) {
        return member == null ? Loc._SyntheticLoc() : member.match(new BlockMember.MatchBlock<Loc>() {
            @Override
            public Loc _case(BlockMember.StmntBlockMember x) {
                return from(x.stmnt);
            }

            @Override
            public Loc _case(BlockMember.StaticStmntBlockMember x) {
                return from(x.stmnt);
            }

            @Override
            public Loc _case(BlockMember.FieldMember x) {
                return variableDeclsLoc(x.variableDecls);
            }

            @Override
            public Loc _case(BlockMember.MethodMember x) {
                // A method without a body has an empty Optional, so from(null) yields a synthetic
                // loc and span falls back to the name's loc alone.
                return x.methodDecl == null ? Loc._SyntheticLoc()
                    : span(identifierLoc(x.methodDecl.name), from(valueOf(x.methodDecl.stmnt)));
            }

            @Override
            public Loc _case(BlockMember.PropertyMember x) {
                return x.propertyDecl == null ? Loc._SyntheticLoc() : identifierLoc(x.propertyDecl.name);
            }

            @Override
            public Loc _case(BlockMember.InnerClassMember x) {
                return x.body == null ? Loc._SyntheticLoc() : orSynthetic(x.body.loc);
            }

            @Override
            public Loc _case(BlockMember.InnerInterfaceMember x) {
                return x.body == null ? Loc._SyntheticLoc() : orSynthetic(x.body.loc);
            }

            @Override
            public Loc _case(BlockMember.InnerEnumMember x) {
                return x.body == null ? Loc._SyntheticLoc() : orSynthetic(x.body.loc);
            }
        });
    }

    /**
     * Stateless, so one instance serves every call; qualified names with several parts span from
     * the first part to the last.
     */
    private static final TypeRef.MatchBlock<Loc> TYPE_REF_LOC = new TypeRef.MatchBlock<Loc>() {
        @Override
        public Loc _case(TypeRef.ClassTypeRef x) {
            List<Identifier> names = x.className;
            if (names == null || names.isEmpty()) {
                return Loc._SyntheticLoc();
            }
            return span(identifierLoc(names.get(0)), identifierLoc(names.get(names.size() - 1)));
        }

        @Override
        public Loc _case(TypeRef.ArrayTypeRef x) {
            // An array type reports its element type's loc, recursing through each array level.
            return from(x.heldType);
        }
    };

    /**
     * Returns null for a unit whose body is null; the public from wraps it in orSynthetic.
     */
    private static final CompilationUnit.MatchBlock<Loc> UNIT_LOC = new CompilationUnit.MatchBlock<Loc>() {
        @Override
        public Loc _case(CompilationUnit.TriggerDeclUnit x) {
            return x.loc;
        }

        @Override
        public Loc _case(CompilationUnit.AnonymousBlockUnit x) {
            // An anonymous block has no enclosing declaration, so its location is the span of its
            // members.
            return membersLoc(x.members);
        }

        @Override
        public Loc _case(CompilationUnit.EnumDeclUnit x) {
            return x.body == null ? null : x.body.loc;
        }

        @Override
        public Loc _case(CompilationUnit.ClassDeclUnit x) {
            return x.body == null ? null : x.body.loc;
        }

        @Override
        public Loc _case(CompilationUnit.InterfaceDeclUnit x) {
            return x.body == null ? null : x.body.loc;
        }

        @Override
        public Loc _case(CompilationUnit.InvalidDeclUnit x) {
            return x.loc;
        }
    };

    /**
     * All statements except blocks and variable declarations return their stored loc unchanged.
     */
    private static final Stmnt.MatchBlock<Loc> STMNT_LOC = new Stmnt.MatchBlock<Loc>() {
        @Override
        public Loc _case(Stmnt.BlockStmnt x) {
            // A block's location is the loc stored on its grouped statement list.
            return groupedListLoc(x.stmnts);
        }

        @Override
        public Loc _case(Stmnt.ExpressionStmnt x) {
            return x.loc;
        }

        @Override
        public Loc _case(Stmnt.ReturnStmnt x) {
            return x.loc;
        }

        @Override
        public Loc _case(Stmnt.ThrowStmnt x) {
            return x.loc;
        }

        @Override
        public Loc _case(Stmnt.BreakStmnt x) {
            return x.loc;
        }

        @Override
        public Loc _case(Stmnt.ContinueStmnt x) {
            return x.loc;
        }

        @Override
        public Loc _case(Stmnt.DmlInsertStmnt x) {
            return x.loc;
        }

        @Override
        public Loc _case(Stmnt.DmlUpdateStmnt x) {
            return x.loc;
        }

        @Override
        public Loc _case(Stmnt.DmlUpsertStmnt x) {
            return x.loc;
        }

        @Override
        public Loc _case(Stmnt.DmlDeleteStmnt x) {
            return x.loc;
        }

        @Override
        public Loc _case(Stmnt.DmlUndeleteStmnt x) {
            return x.loc;
        }

        @Override
        public Loc _case(Stmnt.DmlMergeStmnt x) {
            return x.loc;
        }

        @Override
        public Loc _case(Stmnt.WhileLoop x) {
            return x.loc;
        }

        @Override
        public Loc _case(Stmnt.DoLoop x) {
            return x.loc;
        }

        @Override
        public Loc _case(Stmnt.IfElseBlock x) {
            return x.loc;
        }

        @Override
        public Loc _case(Stmnt.RunAsBlock x) {
            return x.loc;
        }

        @Override
        public Loc _case(Stmnt.TryCatchFinallyBlock x) {
            return x.loc;
        }

        @Override
        public Loc _case(Stmnt.VariableDeclStmnt x) {
            // A declaration statement spans from its type to its last variable, via
            // variableDeclsLoc.
            return variableDeclsLoc(x.variableDecls);
        }

        @Override
        public Loc _case(Stmnt.ForLoop x) {
            return x.loc;
        }

        @Override
        public Loc _case(Stmnt.SwitchStatement x) {
            return x.loc;
        }
    };

    /**
     * Used only by LiteralExpr in EXPR_LOC; every literal kind returns its stored loc.
     */
    private static final Literal.MatchBlock<Loc> LITERAL_LOC = new Literal.MatchBlock<Loc>() {
        @Override
        public Loc _case(Literal.StringLiteral x) {
            return x.loc;
        }

        @Override
        public Loc _case(Literal.IntegerLiteral x) {
            return x.loc;
        }

        @Override
        public Loc _case(Literal.LongLiteral x) {
            return x.loc;
        }

        @Override
        public Loc _case(Literal.DoubleLiteral x) {
            return x.loc;
        }

        @Override
        public Loc _case(Literal.DecimalLiteral x) {
            return x.loc;
        }

        @Override
        public Loc _case(Literal.NullLiteral x) {
            return x.loc;
        }

        @Override
        public Loc _case(Literal.TrueLiteral x) {
            return x.loc;
        }

        @Override
        public Loc _case(Literal.FalseLiteral x) {
            return x.loc;
        }
    };

    /**
     * Every expression except assignments and literals returns its stored loc.
     */
    private static final Expr.MatchBlock<Loc> EXPR_LOC = new Expr.MatchBlock<Loc>() {
        @Override
        public Loc _case(Expr.AssignmentExpr x) {
            // An assignment spans from its left side to its right; for example, x = y + 1 runs
            // from x to the end of y + 1.
            return span(from(x.left), from(x.right));
        }

        @Override
        public Loc _case(Expr.TernaryExpr x) {
            return x.loc;
        }

        @Override
        public Loc _case(Expr.PrefixExpr x) {
            return x.loc;
        }

        @Override
        public Loc _case(Expr.BinaryExpr x) {
            return x.loc;
        }

        @Override
        public Loc _case(Expr.InstanceOf x) {
            return x.loc;
        }

        @Override
        public Loc _case(Expr.BooleanExpr x) {
            return x.loc;
        }

        @Override
        public Loc _case(Expr.TriggerVariableExpr x) {
            return x.loc;
        }

        @Override
        public Loc _case(Expr.PackageVersionExpr x) {
            return x.loc;
        }

        @Override
        public Loc _case(Expr.PostfixExpr x) {
            return x.loc;
        }

        @Override
        public Loc _case(Expr.ArrayExpr x) {
            return x.loc;
        }

        @Override
        public Loc _case(Expr.VariableExpr x) {
            return x.loc;
        }

        @Override
        public Loc _case(Expr.MethodCallExpr x) {
            return x.loc;
        }

        @Override
        public Loc _case(Expr.JavaMethodCallExpr x) {
            return x.loc;
        }

        @Override
        public Loc _case(Expr.JavaVariableExpr x) {
            return x.loc;
        }

        @Override
        public Loc _case(Expr.SuperMethodCallExpr x) {
            return x.loc;
        }

        @Override
        public Loc _case(Expr.SuperVariableExpr x) {
            return x.loc;
        }

        @Override
        public Loc _case(Expr.ThisMethodCallExpr x) {
            return x.loc;
        }

        @Override
        public Loc _case(Expr.ThisVariableExpr x) {
            return x.loc;
        }

        @Override
        public Loc _case(Expr.ClassRefExpr x) {
            return x.loc;
        }

        @Override
        public Loc _case(Expr.LiteralExpr x) {
            // A null literal field yields null, which orSynthetic in from(Expr) replaces.
            return x.literal == null ? null : x.literal.match(LITERAL_LOC);
        }

        @Override
        public Loc _case(Expr.NewExpr x) {
            return x.loc;
        }

        @Override
        public Loc _case(Expr.NestedExpr x) {
            return x.loc;
        }

        @Override
        public Loc _case(Expr.SoqlExpr x) {
            return x.loc;
        }

        @Override
        public Loc _case(Expr.SoslExpr x) {
            return x.loc;
        }
    };

    /**
     * Every lexical error kind returns its stored loc; from(UserError) reaches this through
     * UserError.Lexical.
     */
    private static final LexicalError.MatchBlock<Loc> LEXICAL_LOC = new LexicalError.MatchBlock<Loc>() {
        @Override
        public Loc _case(LexicalError.UnexpectedLexicalError x) {
            return x.loc;
        }

        @Override
        public Loc _case(LexicalError.UnrecognizedSymbol x) {
            return x.loc;
        }

        @Override
        public Loc _case(LexicalError.UnexpectedSymbol x) {
            return x.loc;
        }

        @Override
        public Loc _case(LexicalError.SymbolNotInExpectedSet x) {
            return x.loc;
        }

        @Override
        public Loc _case(LexicalError.SymbolInUnexpectedSet x) {
            return x.loc;
        }

        @Override
        public Loc _case(LexicalError.SymbolNotInRange x) {
            return x.loc;
        }

        @Override
        public Loc _case(LexicalError.UnterminatedString x) {
            return x.loc;
        }

        @Override
        public Loc _case(LexicalError.UnterminatedComment x) {
            return x.loc;
        }

        @Override
        public Loc _case(LexicalError.InvalidIdentifier x) {
            return x.loc;
        }

        @Override
        public Loc _case(LexicalError.InvalidControlChar x) {
            return x.loc;
        }

        @Override
        public Loc _case(LexicalError.InvalidSymbol x) {
            return x.loc;
        }

        @Override
        public Loc _case(LexicalError.InvalidTime x) {
            return x.loc;
        }

        @Override
        public Loc _case(LexicalError.InvalidDate x) {
            return x.loc;
        }

        @Override
        public Loc _case(LexicalError.InvalidDateTime x) {
            return x.loc;
        }
    };

    /**
     * Every syntax error kind returns its stored loc; from(UserError) reaches this through
     * UserError.Syntax.
     */
    private static final SyntaxError.MatchBlock<Loc> SYNTAX_LOC = new SyntaxError.MatchBlock<Loc>() {
        @Override
        public Loc _case(SyntaxError.UnexpectedSyntaxError x) {
            return x.loc;
        }

        @Override
        public Loc _case(SyntaxError.UnexpectedEOF x) {
            return x.loc;
        }

        @Override
        public Loc _case(SyntaxError.IllegalStringLiteral x) {
            return x.loc;
        }

        @Override
        public Loc _case(SyntaxError.UnexpectedToken x) {
            return x.loc;
        }

        @Override
        public Loc _case(SyntaxError.IllegalIntegerLiteral x) {
            return x.loc;
        }

        @Override
        public Loc _case(SyntaxError.IllegalLongLiteral x) {
            return x.loc;
        }

        @Override
        public Loc _case(SyntaxError.IllegalDoubleLiteral x) {
            return x.loc;
        }

        @Override
        public Loc _case(SyntaxError.IllegalDecimalLiteral x) {
            return x.loc;
        }
    };
}
