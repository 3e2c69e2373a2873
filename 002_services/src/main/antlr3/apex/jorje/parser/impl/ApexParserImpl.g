/*
 * Parser for Apex compilation units and anonymous blocks, with inline SOQL and SOSL. The actions build the
 * apex.jorje.data model directly. Errors never throw: syntax errors (and the lexer's) are collected as
 * ParseExceptions, internal faults as InternalExceptions; recovery leaves nulls where the tree's readers allow them.
 */
parser grammar ApexParserImpl;

options {
    tokenVocab = ApexLexerImpl;
    backtrack = true;
    memoize = true;
}

@header {
package apex.jorje.parser.impl;

import apex.jorje.data.Loc;
import apex.jorje.data.Optional;
import apex.jorje.data.ast.*;
import apex.jorje.data.errors.LexicalError;
import apex.jorje.data.errors.SyntaxError;
import apex.jorje.data.errors.UserError;
import apex.jorje.data.soql.*;
import apex.jorje.data.sosl.*;
import apex.jorje.services.Version;
import apex.jorje.services.datetimes.DateTimeFormats;
import apex.jorje.services.exception.InternalException;
import apex.jorje.services.exception.ParseException;

import com.google.common.base.Throwables;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
}

@members {
    private final List<ParseException> parseErrors = sharedErrors(input);
    /** A unit with a syntax error is an invalid unit: its tree may lack the parts the error hit. */
    private int syntaxErrors;
    private final List<InternalException> internalErrors = new ArrayList<InternalException>();

    /** No rule depends on the version, so it is not kept. */
    public void setVersion(Version version) {
    }

    public List<ParseException> getParseErrors() {
        return parseErrors;
    }

    public List<InternalException> getInternalErrors() {
        return internalErrors;
    }

    /** Lexical errors go to the same list, in the order the tokens are read. */
    private static List<ParseException> sharedErrors(TokenStream input) {
        TokenSource source = input.getTokenSource();
        return source instanceof ApexLexerImpl ? ((ApexLexerImpl) source).getErrors() : new ArrayList<ParseException>();
    }

    @Override
    public void displayRecognitionError(String[] tokenNames, RecognitionException e) {
        Token token = e.token == null ? input.LT(1) : e.token;
        Loc loc = loc(token);
        SyntaxError error;
        if (token.getType() == Token.EOF) {
            error = new SyntaxError.UnexpectedEOF(loc);
        } else {
            error = new SyntaxError.UnexpectedToken(loc, token.getText());
        }
        syntax(error, e);
    }

    private void syntax(SyntaxError error, Throwable cause) {
        if (state.backtracking == 0) {
            syntaxErrors++;
            parseErrors.add(ParseException.create(new UserError.Syntax(error), cause));
        }
    }

    private void lexical(LexicalError error) {
        if (state.backtracking == 0) {
            parseErrors.add(ParseException.create(new UserError.Lexical(error), null));
        }
    }

    private void internal(RuntimeException e) {
        internalErrors.add(
            InternalException.create("Unexpected failure while parsing", Throwables.getStackTraceAsString(e), e));
    }

    private static Loc loc(Token t) {
        return loc(t, t);
    }

    private static Loc loc(Token first, Token last) {
        CommonToken a = (CommonToken) first;
        CommonToken b = (CommonToken) last;
        return new Loc.RealLoc(a.getStartIndex(), Math.max(a.getStopIndex(), b.getStopIndex()) + 1, a.getLine(),
            a.getCharPositionInLine() + 1);
    }

    /** From the given token to the last one consumed. */
    private Loc span(Token first) {
        Token last = input.LT(-1);
        return loc(first, last == null || last.getTokenIndex() < first.getTokenIndex() ? first : last);
    }

    private static Identifier id(Token t) {
        return Identifier._Identifier(loc(t), t.getText());
    }

    private static <T> Optional<T> opt(T value) {
        return value == null ? Optional.<T>_None() : Optional._Some(value);
    }

    private static boolean adjacent(Token a, Token b) {
        return ((CommonToken) a).getStopIndex() + 1 == ((CommonToken) b).getStartIndex();
    }

    private boolean text(int i, String s) {
        return input.LA(i) == IDENT && s.equalsIgnoreCase(input.LT(i).getText());
    }

    private boolean isRunAs() {
        return text(1, "system") && input.LA(2) == DOT && text(3, "runas") && input.LA(4) == LPAREN;
    }

    private boolean isPackageVersion() {
        return text(1, "package") && input.LA(2) == DOT && text(3, "version") && input.LA(4) == DOT;
    }

    /**
     * The text between a quoted literal's quotes, as written (the printers write it back as is);
     * an escape the language doesn't have is a syntax error.
     */
    private String unquote(Token t) {
        String text = t.getText();
        int end = text.length();
        for (int i = 1; i < text.length(); i++) {
            if (text.charAt(i) == '\\') {
                i++;
            } else if (text.charAt(i) == '\'') {
                end = i;
            }
        }
        for (int i = 1; i < end - 1; i++) {
            if (text.charAt(i) == '\\') {
                char n = text.charAt(++i);
                if ("btnfr\"'\\_\u0025".indexOf(n) < 0
                        && !(n == 'u' && i + 4 < end && text.substring(i + 1, i + 5).matches("[0-9a-fA-F]{4}"))) {
                    syntax(new SyntaxError.IllegalStringLiteral(loc(t), "invalid escape sequence \\" + n), null);
                }
            }
        }
        return text.substring(1, end);
    }

    private Literal number(Token t) {
        String text = t.getText();
        String digits = t.getType() == LONG || t.getType() == DOUBLE ? text.substring(0, text.length() - 1) : text;
        try {
            switch (t.getType()) {
                case LONG: return new Literal.LongLiteral(loc(t), Long.valueOf(digits));
                case DECIMAL: return new Literal.DecimalLiteral(loc(t), new BigDecimal(digits));
                case DOUBLE:
                    Double d = Double.valueOf(digits);
                    if (!d.isInfinite()) {
                        return new Literal.DoubleLiteral(loc(t), d);
                    }
                    syntax(new SyntaxError.IllegalDoubleLiteral(loc(t)), null);
                    return new Literal.DoubleLiteral(loc(t), 0d);
                default: return new Literal.IntegerLiteral(loc(t), Integer.valueOf(digits));
            }
        } catch (NumberFormatException e) {
            if (t.getType() == LONG) {
                syntax(new SyntaxError.IllegalLongLiteral(loc(t)), e);
                return new Literal.LongLiteral(loc(t), 0L);
            }
            syntax(new SyntaxError.IllegalIntegerLiteral(loc(t)), e);
            return new Literal.IntegerLiteral(loc(t), 0);
        }
    }

    private Integer integer(Token t) {
        return ((Literal.IntegerLiteral) number(t)).literal;
    }

    private QueryLiteral dateTime(Token t) {
        String text = t.getText().toLowerCase();
        try {
            switch (t.getType()) {
                case DATE: return new QueryLiteral.QueryDate(DateTimeFormats.DATE.parseLocalDate(text));
                case TIME: return new QueryLiteral.QueryTime(DateTimeFormats.TIME.parseLocalTime(text));
                default: return new QueryLiteral.QueryDateTime(DateTimeFormats.DATE_TIME.parseDateTime(text));
            }
        } catch (IllegalArgumentException e) {
            lexical(t.getType() == DATE ? new LexicalError.InvalidDate(loc(t), t.getText())
                : t.getType() == TIME ? new LexicalError.InvalidTime(loc(t), t.getText())
                : new LexicalError.InvalidDateTime(loc(t), t.getText()));
            return null;
        }
    }

    private static String collection(TypeRef type) {
        if (type instanceof TypeRef.ClassTypeRef) {
            TypeRef.ClassTypeRef c = (TypeRef.ClassTypeRef) type;
            if (c.className.size() == 1 && c.className.get(0) != null && c.typeArguments instanceof Optional.Some) {
                String name = c.className.get(0).value.toLowerCase();
                return name.equals("list") || name.equals("set") || name.equals("map") ? name : null;
            }
        }
        return null;
    }

    private static List<TypeRef> typeArguments(TypeRef type) {
        return ((Optional.Some<List<TypeRef>>) ((TypeRef.ClassTypeRef) type).typeArguments).value;
    }

    /** new T(args): the collection initializers take at most one argument. */
    private ObjectCreator initCreator(TypeRef type, GroupedList<Expr> args) {
        String kind = collection(type);
        if (kind == null) {
            return new ObjectCreator.NormalObjectCreator(type, args);
        }
        if (args.values.size() > 1) {
            syntax(new SyntaxError.UnexpectedSyntaxError(args.loc, kind + " takes at most one argument"), null);
        }
        Optional<Expr> arg = opt(args.values.isEmpty() ? null : args.values.get(0));
        List<TypeRef> types = typeArguments(type);
        return kind.equals("list") ? new ObjectCreator.ListInitCreator(types, arg)
            : kind.equals("set") ? new ObjectCreator.SetInitCreator(types, arg)
            : new ObjectCreator.MapInitCreator(types, arg);
    }

    /** new T{...}: a list or set literal, or a map literal of key => value pairs. */
    private ObjectCreator literalCreator(TypeRef type, Loc loc, List<Expr> values, List<MapLiteralKeyValue> pairs) {
        String kind = collection(type);
        if (kind != null && kind.equals("map") && values.isEmpty()) {
            return new ObjectCreator.MapLiteralCreator(typeArguments(type), new GroupedList<MapLiteralKeyValue>(loc, pairs));
        }
        if (kind != null && !kind.equals("map") && pairs.isEmpty()) {
            GroupedList<Expr> list = new GroupedList<Expr>(loc, values);
            return kind.equals("list") ? new ObjectCreator.ListLiteralCreator(typeArguments(type), list)
                : new ObjectCreator.SetLiteralCreator(typeArguments(type), list);
        }
        syntax(new SyntaxError.UnexpectedSyntaxError(loc, "invalid initializer"), null);
        return null;
    }

    private static BlockMember member(Stmnt stmnt) {
        if (stmnt instanceof Stmnt.VariableDeclStmnt) {
            VariableDecls decls = ((Stmnt.VariableDeclStmnt) stmnt).variableDecls;
            for (Modifier modifier : decls.modifiers) {
                if (!(modifier instanceof Modifier.FinalModifier)) {
                    return new BlockMember.FieldMember(decls);
                }
            }
        }
        return new BlockMember.StmntBlockMember(stmnt);
    }

    private static OrderNull nullOrder(Order order, OrderNull nulls) {
        return nulls != null ? nulls
            : order instanceof Order.OrderDesc ? new OrderNull.OrderNullLast() : new OrderNull.OrderNullFirst();
    }
}

// ---------------------------------------------------------------- units

compilationUnit returns [CompilationUnit v]
@init { Token s = input.LT(1); }
    : ( m=modifiers
        ( c=classDecl[$m.v, s] { $v = new CompilationUnit.ClassDeclUnit($c.v); }
        | i=interfaceDecl[$m.v, s] { $v = new CompilationUnit.InterfaceDeclUnit($i.v); }
        | e=enumDecl[$m.v, s] { $v = new CompilationUnit.EnumDeclUnit($e.v); }
        )
      | t=triggerDecl { $v = $t.v; }
      )
      EOF
    ;
    catch [RecognitionException re] { reportError(re); recover(input, re); }
    catch [RuntimeException re] { internal(re); $v = null; }
    finally { if ($v == null || syntaxErrors > 0) { $v = new CompilationUnit.InvalidDeclUnit(loc(s)); } }

anonymousBlockUnit returns [CompilationUnit v]
@init { Token s = input.LT(1); List<BlockMember> members = new ArrayList<BlockMember>(); }
    : (m=anonymousMember { members.add($m.v); })* EOF
    ;
    catch [RecognitionException re] { reportError(re); recover(input, re); }
    catch [RuntimeException re] { internal(re); }
    finally {
        $v = syntaxErrors > 0 ? new CompilationUnit.InvalidDeclUnit(loc(s)) : new CompilationUnit.AnonymousBlockUnit(members);
    }

triggerDecl returns [CompilationUnit v]
@init { Token s = input.LT(1); TriggerBulk bulk = null; List<TriggerUsage> usages = new ArrayList<TriggerUsage>();
        GroupedList<TriggerUsage> list = null; }
    : TRIGGER n=ident ON t=ident (b=BULK { bulk = new TriggerBulk(loc($b)); })?
      p=LPAREN u=triggerUsage { usages.add($u.v); } (COMMA u=triggerUsage { usages.add($u.v); })* RPAREN
      { list = new GroupedList<TriggerUsage>(span($p), usages); }
      m=anonymousMembers
      { $v = new CompilationUnit.TriggerDeclUnit(span(s), $n.v, $t.v, opt(bulk), list, $m.v); }
    ;

triggerUsage returns [TriggerUsage v]
@init { Token s = input.LT(1); TriggerWhen when = null; TriggerAction action = null; }
    : (BEFORE { when = new TriggerWhen.TriggerBefore(); } | AFTER { when = new TriggerWhen.TriggerAfter(); })
      ( INSERT { action = new TriggerAction.TriggerInsert(); }
      | UPDATE { action = new TriggerAction.TriggerUpdate(); }
      | DELETE { action = new TriggerAction.TriggerDelete(); }
      | UNDELETE { action = new TriggerAction.TriggerUndelete(); }
      )
      { $v = new TriggerUsage(span(s), when, action); }
    ;

// ---------------------------------------------------------------- types and members

classDecl[List<Modifier> mods, Token s] returns [ClassDecl v]
@init { GroupedList<Identifier> args = null; TypeRef superClass = null; List<TypeRef> interfaces = new ArrayList<TypeRef>(); }
    : CLASS n=ident (a=typeParameters { args = $a.v; })? (EXTENDS t=type { superClass = $t.v; })?
      (IMPLEMENTS t=type { interfaces.add($t.v); } (COMMA t=type { interfaces.add($t.v); })*)?
      b=classBody
      { $v = new ClassDecl(span(s), mods, $n.v, opt(args), opt(superClass), interfaces, $b.v); }
    ;

interfaceDecl[List<Modifier> mods, Token s] returns [InterfaceDecl v]
@init { GroupedList<Identifier> args = null; TypeRef superInterface = null; }
    : INTERFACE n=ident (a=typeParameters { args = $a.v; })? (EXTENDS t=type { superInterface = $t.v; })?
      b=interfaceBody
      { $v = new InterfaceDecl(span(s), mods, $n.v, opt(args), opt(superInterface), $b.v); }
    ;

enumDecl[List<Modifier> mods, Token s] returns [EnumDecl v]
@init { List<Identifier> values = new ArrayList<Identifier>(); }
    : ENUM n=ident b=LBRACE (i=ident { values.add($i.v); } (COMMA i=ident { values.add($i.v); })*)? COMMA? RBRACE
      { $v = new EnumDecl(span(s), mods, $n.v, new GroupedList<Identifier>(span($b), values)); }
    ;

typeParameters returns [GroupedList<Identifier> v]
@init { Token s = input.LT(1); List<Identifier> names = new ArrayList<Identifier>(); }
    : LT i=ident { names.add($i.v); } (COMMA i=ident { names.add($i.v); })* GT
      { $v = new GroupedList<Identifier>(span(s), names); }
    ;

classBody returns [GroupedList<BlockMember> v]
@init { Token s = input.LT(1); List<BlockMember> members = new ArrayList<BlockMember>(); }
    : LBRACE (m=classMember { members.add($m.v); })* RBRACE
    ;
    finally { $v = new GroupedList<BlockMember>(span(s), members); }

// Interfaces hold methods only (a body is left to the semantic checks); a method with errors is left out.
interfaceBody returns [GroupedList<BlockMember> v]
@init { Token s = input.LT(1); List<BlockMember> members = new ArrayList<BlockMember>(); }
    : LBRACE (m=interfaceMember { members.add($m.v); })* RBRACE
    ;
    finally { $v = new GroupedList<BlockMember>(span(s), members); }

interfaceMember returns [BlockMember v]
@init { Stmnt body = null; int errors = parseErrors.size(); }
    : m=modifiers t=type n=ident p=formalParameters (b=block { body = $b.v; } | SEMI)
      { $v = parseErrors.size() > errors ? null
            : new BlockMember.MethodMember(new MethodDecl($m.v, opt($t.v), $n.v, $p.v, opt(body))); }
    ;

classMember returns [BlockMember v]
@init { Token s = input.LT(1); }
    : b=block { $v = new BlockMember.StmntBlockMember($b.v); }
    | (STATIC LBRACE)=> STATIC b=block { $v = new BlockMember.StaticStmntBlockMember($b.v); }
    | m=modifiers d=memberDecl[$m.v, s] { $v = $d.v; }
    ;

// In anonymous blocks and triggers, methods, properties and types are members, the rest are statements; a variable
// declared with modifiers other than final is a field.
anonymousMembers returns [GroupedList<BlockMember> v]
@init { Token s = input.LT(1); List<BlockMember> members = new ArrayList<BlockMember>(); }
    : LBRACE (m=anonymousMember { members.add($m.v); })* RBRACE
    ;
    finally { $v = new GroupedList<BlockMember>(span(s), members); }

anonymousMember returns [BlockMember v]
@init { Token s = input.LT(1); }
    : (modifiers (CLASS | INTERFACE | ENUM | type ident (LPAREN | LBRACE)))=> m=modifiers d=memberDecl[$m.v, s] { $v = $d.v; }
    | st=blockStatement { $v = member($st.v); }
    ;

memberDecl[List<Modifier> mods, Token s] returns [BlockMember v]
@init { Stmnt body = null; }
    : c=classDecl[mods, s] { $v = new BlockMember.InnerClassMember($c.v); }
    | i=interfaceDecl[mods, s] { $v = new BlockMember.InnerInterfaceMember($i.v); }
    | e=enumDecl[mods, s] { $v = new BlockMember.InnerEnumMember($e.v); }
    | n=ident p=formalParameters b=block
      { $v = new BlockMember.MethodMember(new MethodDecl(mods, Optional.<TypeRef>_None(), $n.v, $p.v, opt($b.v))); }
    | t=type n=ident
      ( p=formalParameters (b=block { body = $b.v; } | SEMI)
        { $v = new BlockMember.MethodMember(new MethodDecl(mods, opt($t.v), $n.v, $p.v, opt(body))); }
      | a=propertyBody
        { $v = new BlockMember.PropertyMember(new PropertyDecl(mods, $t.v, $n.v, opt($a.getter), opt($a.setter))); }
      | d=variableDecls[$n.v] SEMI
        { $v = new BlockMember.FieldMember(VariableDecls._VariableDecls(mods, $t.v, $d.v)); }
      )
    ;

propertyBody returns [PropertyGetter getter, PropertySetter setter]
@init { Modifier mod = null; Stmnt body = null; Token s = null; }
    : LBRACE
      ( { mod = null; body = null; s = input.LT(1); } (m=modifier { mod = $m.v; })?
        ( GET (SEMI | b=block { body = $b.v; }) { $getter = new PropertyGetter(span(s), opt(mod), opt(body)); }
        | SET (SEMI | b=block { body = $b.v; }) { $setter = new PropertySetter(span(s), opt(mod), opt(body)); }
        )
      )*
      RBRACE
    ;

formalParameters returns [GroupedList<FormalParameter> v]
@init { Token s = input.LT(1); List<FormalParameter> params = new ArrayList<FormalParameter>(); }
    : LPAREN (p=formalParameter { params.add($p.v); } (COMMA p=formalParameter { params.add($p.v); })*)? RPAREN
    ;
    finally { $v = new GroupedList<FormalParameter>(span(s), params); }

formalParameter returns [FormalParameter v]
    : m=modifiers t=type n=ident { $v = FormalParameter._FormalParameter($m.v, $t.v, $n.v); }
    ;

variableDecls[Identifier first] returns [List<VariableDecl> v]
@init { $v = new ArrayList<VariableDecl>(); Expr value = null; }
    : (ASSIGN e=expression { value = $e.v; })? { $v.add(VariableDecl._VariableDecl(first, opt(value))); }
      (COMMA n=ident { value = null; } (ASSIGN e=expression { value = $e.v; })?
        { $v.add(VariableDecl._VariableDecl($n.v, opt(value))); })*
    ;

modifiers returns [List<Modifier> v]
@init { $v = new ArrayList<Modifier>(); }
    : (m=modifier { $v.add($m.v); })*
    ;

modifier returns [Modifier v]
@init { Token s = input.LT(1); List<AnnotationParameter> params = new ArrayList<AnnotationParameter>(); }
    : ATSIGN n=ident (LPAREN (t=STRING { params.add(new AnnotationParameter.AnnotationString(loc($t), unquote($t))); }
                             | (p=annotationKeyValue { params.add($p.v); } COMMA?)* ) RPAREN)?
      { $v = new Modifier.Annotation(span(s), $n.v, params); }
    | ABSTRACT { $v = new Modifier.AbstractModifier(loc(s)); }
    | GLOBAL { $v = new Modifier.GlobalModifier(loc(s)); }
    | WEBSERVICE { $v = new Modifier.WebServiceModifier(loc(s)); }
    | PUBLIC { $v = new Modifier.PublicModifier(loc(s)); }
    | PRIVATE { $v = new Modifier.PrivateModifier(loc(s)); }
    | PROTECTED { $v = new Modifier.ProtectedModifier(loc(s)); }
    | STATIC { $v = new Modifier.StaticModifier(loc(s)); }
    | TRANSIENT { $v = new Modifier.TransientModifier(loc(s)); }
    | FINAL { $v = new Modifier.FinalModifier(loc(s)); }
    | OVERRIDE { $v = new Modifier.OverrideModifier(loc(s)); }
    | VIRTUAL { $v = new Modifier.VirtualModifier(loc(s)); }
    | TESTMETHOD { $v = new Modifier.TestMethodModifier(loc(s)); }
    | WITH SHARING { $v = new Modifier.WithSharingModifier(span(s)); }
    | WITHOUT SHARING { $v = new Modifier.WithoutSharingModifier(span(s)); }
    ;

annotationKeyValue returns [AnnotationParameter v]
@init { Token s = input.LT(1); AnnotationValue value = null; }
    : k=ident ASSIGN
      ( t=TRUE { value = new AnnotationValue.TrueAnnotationValue(loc($t)); }
      | t=FALSE { value = new AnnotationValue.FalseAnnotationValue(loc($t)); }
      | t=STRING { value = new AnnotationValue.StringAnnotationValue(loc($t), unquote($t)); }
      | t=(INTEGER | LONG | DOUBLE | DECIMAL) { value = new AnnotationValue.StringAnnotationValue(loc($t), $t.text); }
      )
      { $v = new AnnotationParameter.AnnotationKeyValue(span(s), $k.v, value); }
    ;

type returns [TypeRef v]
    : c=classType { $v = $c.v; } (LBRACK RBRACK { $v = new TypeRef.ArrayTypeRef($v); })*
    ;

classType returns [TypeRef v]
@init { Token s = input.LT(1); JavaRef java = null; List<TypeRef> args = null; }
    : ((JAVA COLON)=> JAVA COLON { java = new JavaRef(span(s)); })? n=dottedName
      ((LT)=> LT t=type { args = new ArrayList<TypeRef>(); args.add($t.v); } (COMMA t=type { args.add($t.v); })* GT)?
      { $v = new TypeRef.ClassTypeRef(opt(java), $n.v, opt(args)); }
    ;

dottedName returns [List<Identifier> v]
@init { $v = new ArrayList<Identifier>(); }
    : i=ident { $v.add($i.v); } (DOT i=memberName { $v.add($i.v); })*
    ;

// After a dot, the DML words name methods too (Database.insert).
memberName returns [Identifier v]
    : i=ident { $v = $i.v; }
    | t=(INSERT | UPDATE | DELETE | UPSERT | MERGE | UNDELETE) { $v = id($t); }
    ;

ident returns [Identifier v]
    : t=( IDENT | AFTER | BEFORE | BULK | CASE | DEFAULT | GET | JAVA | ON | SET | SHARING | WITH | WITHOUT
        | ABOVE | ABOVE_OR_BELOW | ALL | AND | ASC | AT | BELOW | BIND | BY | CATEGORY | COUNT | CUBE | DATA | DESC
        | DISTANCE | END | EXCLUDES | FIRST | FROM | GEOLOCATION | GROUP | HAVING | IN | INCLUDES | LAST | LIKE
        | LIMIT | LOOKUP | NOT | NULLS | OFFSET | OR | ORDER | REFERENCE | ROLLUP | ROWS | SCOPE | SELECT | THEN
        | TRACKING | TYPEOF | USING | VIEW | VIEWSTAT | WHEN | WHERE | ADVANCED | DIVISION | FIELDS | FIND
        | NETWORK | PHRASE | RETURNING | SEARCH | SNIPPET | TARGET_LENGTH )
      { $v = id($t); }
    ;

// ---------------------------------------------------------------- statements

block returns [Stmnt v]
@init { Token s = input.LT(1); List<Stmnt> stmnts = new ArrayList<Stmnt>(); }
    : LBRACE (st=blockStatement { stmnts.add($st.v); })* RBRACE
    ;
    finally { $v = new Stmnt.BlockStmnt(new GroupedList<Stmnt>(span(s), stmnts)); }

blockStatement returns [Stmnt v]
    : (modifiers type ident)=> d=localVariables SEMI { $v = new Stmnt.VariableDeclStmnt($d.v); }
    | st=statement { $v = $st.v; }
    ;

localVariables returns [VariableDecls v]
    : m=modifiers t=type n=ident d=variableDecls[$n.v] { $v = VariableDecls._VariableDecls($m.v, $t.v, $d.v); }
    ;

statement returns [Stmnt v]
@init {
    Token s = input.LT(1);
    List<IfBlock> ifs = new ArrayList<IfBlock>();
    ElseBlock otherwise = null;
    List<CatchBlock> catches = new ArrayList<CatchBlock>();
    FinallyBlock fin = null;
    List<Case> cases = new ArrayList<Case>();
}
    : b=block { $v = $b.v; }
    | IF LPAREN c=expression RPAREN t=statement { ifs.add(new IfBlock($c.v, $t.v)); }
      ((ELSE IF)=> ELSE IF LPAREN c=expression RPAREN t=statement { ifs.add(new IfBlock($c.v, $t.v)); })*
      ((ELSE)=> ELSE t=statement { otherwise = new ElseBlock($t.v); })?
      { $v = new Stmnt.IfElseBlock(span(s), ifs, opt(otherwise)); }
    | WHILE LPAREN c=expression RPAREN o=optionalStatement { $v = new Stmnt.WhileLoop(span(s), $c.v, $o.v); }
    | DO t=statement WHILE LPAREN c=expression RPAREN SEMI { $v = new Stmnt.DoLoop(span(s), $t.v, $c.v); }
    | FOR LPAREN f=forControl RPAREN o=optionalStatement { $v = new Stmnt.ForLoop(span(s), $f.v, $o.v); }
    | TRY b=block
      (CATCH LPAREN p=formalParameter RPAREN cb=block { catches.add(new CatchBlock($p.v, $cb.v)); })*
      (FINALLY fb=block { fin = new FinallyBlock($fb.v); })?
      { $v = new Stmnt.TryCatchFinallyBlock(span(s), $b.v, catches, opt(fin)); }
    | SWITCH ((ON)=> ON)? e=expression LBRACE (k=switchCase { cases.add($k.v); })* RBRACE
      { $v = new Stmnt.SwitchStatement(span(s), $e.v, cases); }
    | RETURN e=expression? SEMI { $v = new Stmnt.ReturnStmnt(span(s), opt($e.v)); }
    | THROW e=expression SEMI { $v = new Stmnt.ThrowStmnt(span(s), $e.v); }
    | BREAK SEMI { $v = new Stmnt.BreakStmnt(span(s)); }
    | CONTINUE SEMI { $v = new Stmnt.ContinueStmnt(span(s)); }
    | INSERT e=expression SEMI { $v = new Stmnt.DmlInsertStmnt(span(s), $e.v); }
    | UPDATE e=expression SEMI { $v = new Stmnt.DmlUpdateStmnt(span(s), $e.v); }
    | DELETE e=expression SEMI { $v = new Stmnt.DmlDeleteStmnt(span(s), $e.v); }
    | UNDELETE e=expression SEMI { $v = new Stmnt.DmlUndeleteStmnt(span(s), $e.v); }
    | UPSERT e=expression fi=fieldIdentifier? SEMI { $v = new Stmnt.DmlUpsertStmnt(span(s), $e.v, opt($fi.v)); }
    | MERGE e=expression e2=expression SEMI { $v = new Stmnt.DmlMergeStmnt(span(s), $e.v, $e2.v); }
    | { isRunAs() }?=> ident DOT ident a=arguments t=statement { $v = new Stmnt.RunAsBlock(span(s), $a.v, $t.v); }
    | e=expression SEMI { $v = new Stmnt.ExpressionStmnt(span(s), $e.v); }
    ;

optionalStatement returns [Optional<Stmnt> v]
    : SEMI { $v = Optional._None(); }
    | st=statement { $v = Optional._Some($st.v); }
    ;

switchCase returns [Case v]
@init { List<Stmnt> stmnts = new ArrayList<Stmnt>(); }
    : CASE e=expression COLON ({ input.LA(1) != CASE && input.LA(1) != DEFAULT }?=> st=blockStatement { stmnts.add($st.v); })*
      { $v = new Case.NormalCase($e.v, stmnts); }
    | DEFAULT COLON ({ input.LA(1) != CASE && input.LA(1) != DEFAULT }?=> st=blockStatement { stmnts.add($st.v); })*
      { $v = new Case.DefaultCase(stmnts); }
    ;

forControl returns [ForControl v]
@init { TypeRef type = null; ForInits inits = null; Expr condition = null, control = null; }
    : (type? ident COLON)=> ((type ident)=> t=type { type = $t.v; })? n=ident COLON e=expression
      { $v = new ForControl.EnhancedForControl(opt(type), new ForInit($n.v, $e.v)); }
    | (i=forInits { inits = $i.v; })? SEMI (c=expression { condition = $c.v; })? SEMI (u=expression { control = $u.v; })?
      { $v = new ForControl.CStyleForControl(opt(inits), opt(condition), opt(control)); }
    ;

forInits returns [ForInits v]
@init { TypeRef type = null; List<ForInit> inits = new ArrayList<ForInit>(); Expr value = null; }
    : ((type ident)=> t=type { type = $t.v; })?
      n=ident (ASSIGN e=expression { value = $e.v; })? { inits.add(new ForInit($n.v, value)); }
      (COMMA n=ident { value = null; } (ASSIGN e=expression { value = $e.v; })? { inits.add(new ForInit($n.v, value)); })*
      { $v = new ForInits(opt(type), inits); }
    ;

// ---------------------------------------------------------------- expressions, loosest first

expression returns [Expr v]
    : l=ternary { $v = $l.v; } (op=assignmentOp r=expression { $v = new Expr.AssignmentExpr($v, $op.v, $r.v); })?
    ;

assignmentOp returns [AssignmentOp v]
@init { Token s = input.LT(1); }
    : ASSIGN { $v = new AssignmentOp.Equals(loc(s)); }
    | PLUS_ASSIGN { $v = new AssignmentOp.OpEquals(loc(s), new BinaryOp.Addition(loc(s))); }
    | MINUS_ASSIGN { $v = new AssignmentOp.OpEquals(loc(s), new BinaryOp.Subtraction(loc(s))); }
    | STAR_ASSIGN { $v = new AssignmentOp.OpEquals(loc(s), new BinaryOp.Multiplication(loc(s))); }
    | SLASH_ASSIGN { $v = new AssignmentOp.OpEquals(loc(s), new BinaryOp.Division(loc(s))); }
    | AMP_ASSIGN { $v = new AssignmentOp.OpEquals(loc(s), new BinaryOp.BitwiseAnd(loc(s))); }
    | PIPE_ASSIGN { $v = new AssignmentOp.OpEquals(loc(s), new BinaryOp.BitwiseOr(loc(s))); }
    | CARET_ASSIGN { $v = new AssignmentOp.OpEquals(loc(s), new BinaryOp.BitwiseXor(loc(s))); }
    | SHL_ASSIGN { $v = new AssignmentOp.OpEquals(loc(s), new BinaryOp.LeftShift(loc(s))); }
    | (GT GT GT ASSIGN)=> a=GT b=GT c=GT d=ASSIGN { adjacent($a, $b) && adjacent($b, $c) && adjacent($c, $d) }?
      { $v = new AssignmentOp.OpEquals(span(s), new BinaryOp.UnsignedRightShift(span(s))); }
    | a=GT b=GT d=ASSIGN { adjacent($a, $b) && adjacent($b, $d) }?
      { $v = new AssignmentOp.OpEquals(span(s), new BinaryOp.SignedRightShift(span(s))); }
    ;

ternary returns [Expr v]
@init { Token s = input.LT(1); }
    : c=orExpr { $v = $c.v; } (QUESTION a=expression COLON b=ternary { $v = new Expr.TernaryExpr(span(s), $v, $a.v, $b.v); })?
    ;

orExpr returns [Expr v]
@init { Token s = input.LT(1); }
    : l=andExpr { $v = $l.v; }
      (o=OROR r=andExpr { $v = new Expr.BooleanExpr(span(s), $v, new BooleanOp.Or(loc($o)), $r.v); })*
    ;

andExpr returns [Expr v]
@init { Token s = input.LT(1); }
    : l=bitExpr { $v = $l.v; }
      (o=ANDAND r=bitExpr { $v = new Expr.BooleanExpr(span(s), $v, new BooleanOp.And(loc($o)), $r.v); })*
    ;

bitExpr returns [Expr v]
@init { Token s = input.LT(1); BinaryOp op = null; }
    : l=comparison { $v = $l.v; }
      ( ( o=AMP { op = new BinaryOp.BitwiseAnd(loc($o)); }
        | o=PIPE { op = new BinaryOp.BitwiseOr(loc($o)); }
        | o=CARET { op = new BinaryOp.BitwiseXor(loc($o)); }
        )
        r=comparison { $v = new Expr.BinaryExpr(span(s), $v, op, $r.v); }
      )*
    ;

comparison returns [Expr v]
@init { Token s = input.LT(1); }
    : l=shift { $v = $l.v; }
      ( o=comparisonOp r=shift { $v = new Expr.BooleanExpr(span(s), $v, $o.v, $r.v); }
      | INSTANCEOF t=type { $v = new Expr.InstanceOf(span(s), $v, $t.v); }
      )*
    ;

comparisonOp returns [BooleanOp v]
@init { Token s = input.LT(1); }
    : EQ { $v = new BooleanOp.DoubleEqual(loc(s)); }
    | EQ3 { $v = new BooleanOp.TripleEqual(loc(s)); }
    | NE { $v = new BooleanOp.NotEqual(loc(s)); }
    | NE3 { $v = new BooleanOp.NotTripleEqual(loc(s)); }
    | NE2 { $v = new BooleanOp.AltNotEqual(loc(s)); }
    | LT { $v = new BooleanOp.LessThan(loc(s)); }
    | LE { $v = new BooleanOp.LessThanEqual(loc(s)); }
    | a=GT b=ASSIGN { adjacent($a, $b) }? { $v = new BooleanOp.GreaterThanEqual(span(s)); }
    | GT { $v = new BooleanOp.GreaterThan(loc(s)); }
    ;

shift returns [Expr v]
@init { Token s = input.LT(1); }
    : l=additive { $v = $l.v; } (o=shiftOp r=additive { $v = new Expr.BinaryExpr(span(s), $v, $o.v, $r.v); })*
    ;

shiftOp returns [BinaryOp v]
@init { Token s = input.LT(1); }
    : SHL { $v = new BinaryOp.LeftShift(loc(s)); }
    | (GT GT GT)=> a=GT b=GT c=GT { adjacent($a, $b) && adjacent($b, $c) }? { $v = new BinaryOp.UnsignedRightShift(span(s)); }
    | a=GT b=GT { adjacent($a, $b) }? { $v = new BinaryOp.SignedRightShift(span(s)); }
    ;

additive returns [Expr v]
@init { Token s = input.LT(1); BinaryOp op = null; }
    : l=multiplicative { $v = $l.v; }
      ( (PLUS | MINUS)=> (o=PLUS { op = new BinaryOp.Addition(loc($o)); } | o=MINUS { op = new BinaryOp.Subtraction(loc($o)); })
        r=multiplicative { $v = new Expr.BinaryExpr(span(s), $v, op, $r.v); }
      )*
    ;

multiplicative returns [Expr v]
@init { Token s = input.LT(1); BinaryOp op = null; }
    : l=unary { $v = $l.v; }
      ( (o=STAR { op = new BinaryOp.Multiplication(loc($o)); } | o=SLASH { op = new BinaryOp.Division(loc($o)); })
        r=unary { $v = new Expr.BinaryExpr(span(s), $v, op, $r.v); }
      )*
    ;

unary returns [Expr v]
@init { Token s = input.LT(1); PrefixOp op = null; }
    : ( PLUS { op = new PrefixOp.Positive(loc(s)); }
      | MINUS { op = new PrefixOp.Negative(loc(s)); }
      | INC { op = new PrefixOp.PrefixInc(loc(s)); }
      | DEC { op = new PrefixOp.PrefixDec(loc(s)); }
      )
      e=unary { $v = new Expr.PrefixExpr(span(s), op, $e.v); }
    | n=unaryNotPlusMinus { $v = $n.v; }
    ;

unaryNotPlusMinus returns [Expr v]
@init { Token s = input.LT(1); PrefixOp cast = null; }
    : BANG e=unary { $v = new Expr.PrefixExpr(span(s), new PrefixOp.Not(loc(s)), $e.v); }
    | TILDE e=unary { $v = new Expr.PrefixExpr(span(s), new PrefixOp.BitwiseComplement(loc(s)), $e.v); }
    | (LPAREN type RPAREN unaryNotPlusMinus)=> LPAREN t=type RPAREN
      { cast = new PrefixOp.Cast(span(s), $t.v); } n=unaryNotPlusMinus { $v = new Expr.PrefixExpr(span(s), cast, $n.v); }
    | p=postfix { $v = $p.v; }
    ;

postfix returns [Expr v]
@init { Token s = input.LT(1); }
    : p=primary { $v = $p.v; }
      ( DOT n=dottedName
        ( (LPAREN)=> a=arguments { $v = new Expr.MethodCallExpr(span(s), Optional._Some(new DottedExpr($v)), $n.v, $a.v); }
        | { $v = new Expr.VariableExpr(span(s), Optional._Some(new DottedExpr($v)), $n.v); }
        )
      | LBRACK i=expression RBRACK { $v = new Expr.ArrayExpr(span(s), $v, $i.v); }
      )*
      ( o=INC { $v = new Expr.PostfixExpr(span(s), $v, new PostfixOp.PostfixInc(loc($o))); }
      | o=DEC { $v = new Expr.PostfixExpr(span(s), $v, new PostfixOp.PostfixDec(loc($o))); }
      )*
    ;

primary returns [Expr v]
@init { Token s = input.LT(1); int errors = parseErrors.size(); }
    : LPAREN e=expression RPAREN { $v = new Expr.NestedExpr(span(s), $e.v); }
    | THIS (a=arguments { $v = new Expr.ThisMethodCallExpr(span(s), $a.v); } | { $v = new Expr.ThisVariableExpr(loc(s)); })
    | SUPER (a=arguments { $v = new Expr.SuperMethodCallExpr(span(s), $a.v); } | { $v = new Expr.SuperVariableExpr(loc(s)); })
    | l=literal { $v = new Expr.LiteralExpr($l.v); }
    | NEW c=creator { $v = new Expr.NewExpr(span(s), $c.v); }
    // A query with errors is left out: the semantic pass prints queries, and the printers take no nulls.
    | LBRACK
      ( q=query RBRACK { $v = parseErrors.size() > errors ? null : new Expr.SoqlExpr(span(s), $q.v); }
      | f=search RBRACK { $v = parseErrors.size() > errors ? null : new Expr.SoslExpr(span(s), $f.v); }
      )
    | (JAVA COLON)=> JAVA COLON n=dottedName
      ( a=arguments { $v = new Expr.JavaMethodCallExpr(span(s), $n.v, $a.v); }
      | { $v = new Expr.JavaVariableExpr(span(s), $n.v); }
      )
    | TRIGGER DOT
      ( w=NEW { $v = new Expr.TriggerVariableExpr(span(s), id($w)); }
      | i=ident { $v = new Expr.TriggerVariableExpr(span(s), $i.v); }
      )
    | { isPackageVersion() }?=> ident DOT ident DOT
      ( d=DECIMAL { String[] p = $d.text.split("\\."); $v = new Expr.PackageVersionExpr(span(s),
            new VersionRef.StructuredVersion(Integer.parseInt(p[0]), Integer.parseInt(p[1]))); }
      | ident { $v = new Expr.PackageVersionExpr(span(s), new VersionRef.RequestVersion()); }
      )
    | (type DOT CLASS)=> t=type DOT CLASS { $v = new Expr.ClassRefExpr(span(s), $t.v); }
    | n=dottedName
      ( (LPAREN)=> a=arguments { $v = new Expr.MethodCallExpr(span(s), Optional.<DottedExpr>_None(), $n.v, $a.v); }
      | { $v = new Expr.VariableExpr(span(s), Optional.<DottedExpr>_None(), $n.v); }
      )
    ;

literal returns [Literal v]
    : t=(INTEGER | LONG | DOUBLE | DECIMAL) { $v = number($t); }
    | t=STRING { $v = new Literal.StringLiteral(loc($t), unquote($t)); }
    | t=NULL { $v = new Literal.NullLiteral(loc($t)); }
    | t=TRUE { $v = new Literal.TrueLiteral(loc($t)); }
    | t=FALSE { $v = new Literal.FalseLiteral(loc($t)); }
    ;

arguments returns [GroupedList<Expr> v]
@init { Token s = input.LT(1); List<Expr> args = new ArrayList<Expr>(); }
    : LPAREN (e=expression { args.add($e.v); } (COMMA e=expression { args.add($e.v); })*)? RPAREN
    ;
    finally { $v = new GroupedList<Expr>(span(s), args); }

creator returns [ObjectCreator v]
@init { List<Expr> values = new ArrayList<Expr>(); List<MapLiteralKeyValue> pairs = new ArrayList<MapLiteralKeyValue>();
        List<NameValueParameter> params = new ArrayList<NameValueParameter>(); }
    : t=classType
      ( LBRACK
        ( e=expression RBRACK { $v = new ObjectCreator.ListInitCreator(Collections.singletonList($t.v), opt($e.v)); }
        | RBRACK b=LBRACE (e=expression { values.add($e.v); } (COMMA e=expression { values.add($e.v); })*)? RBRACE
          { $v = new ObjectCreator.ListLiteralCreator(Collections.singletonList($t.v),
                new GroupedList<Expr>(span($b), values)); }
        )
      | b=LBRACE
        ( (expression ARROW)=> k=expression ARROW e=expression { pairs.add(new MapLiteralKeyValue($k.v, $e.v)); }
          (COMMA k=expression ARROW e=expression { pairs.add(new MapLiteralKeyValue($k.v, $e.v)); })*
        | (expression)=> e=expression { values.add($e.v); } (COMMA e=expression { values.add($e.v); })*
        )?
        RBRACE { $v = literalCreator($t.v, span($b), values, pairs); }
      | (LPAREN ident ASSIGN)=> b=LPAREN p=nameValue { params.add($p.v); } (COMMA p=nameValue { params.add($p.v); })* RPAREN
        { $v = new ObjectCreator.NameValueCreator($t.v, new GroupedList<NameValueParameter>(span($b), params)); }
      | a=arguments { $v = initCreator($t.v, $a.v); }
      )
    ;

nameValue returns [NameValueParameter v]
    : n=ident ASSIGN e=expression { $v = new NameValueParameter($n.v, $e.v); }
    ;

// ---------------------------------------------------------------- SOQL

query returns [Query v]
@init { WhereClause where = null; WithClause with = null; GroupByClause groupBy = null; OrderByClause orderBy = null;
        LimitClause limit = null; OffsetClause offset = null; BindClause bind = null; TrackingType tracking = null;
        UpdateStatsClause update = null; QueryOption option = null; List<BindExpr> binds = new ArrayList<BindExpr>(); }
    : s=selectClause f=fromClause
      (WHERE w=whereExpr { where = new WhereClause($w.v); })?
      (wi=withClause { with = $wi.v; })?
      (g=groupByClause { groupBy = $g.v; })?
      (o=orderByClause { orderBy = $o.v; })?
      (l=limitClause { limit = $l.v; })?
      (k=offsetClause { offset = $k.v; })?
      (BIND b=bindExpr { binds.add($b.v); } (COMMA b=bindExpr { binds.add($b.v); })* { bind = new BindClause(binds); })?
      ((FOR (VIEW | REFERENCE))=> FOR
        (VIEW { tracking = new TrackingType.ForView(); } | REFERENCE { tracking = new TrackingType.ForReference(); }))?
      (u=updateStats { update = $u.v; })?
      (FOR UPDATE { option = new QueryOption.LockRows(); } | ALL ROWS { option = new QueryOption.IncludeDeleted(); })?
      { $v = new Query($s.v, $f.v, opt(where), opt(with), opt(groupBy), opt(orderBy), opt(limit), opt(offset), opt(bind),
            opt(tracking), opt(update), opt(option)); }
    ;

selectClause returns [SelectClause v]
@init { List<SelectExpr> exprs = new ArrayList<SelectExpr>(); }
    : (SELECT COUNT LPAREN RPAREN)=> SELECT COUNT LPAREN RPAREN { $v = new SelectClause.SelectCountClause(); }
    | SELECT e=selectExpr { exprs.add($e.v); } (COMMA e=selectExpr { exprs.add($e.v); })*
      { $v = new SelectClause.SelectColumnClause(exprs); }
    ;

selectExpr returns [SelectExpr v]
@init { Identifier alias = null; }
    : LPAREN q=query RPAREN (a=IDENT { alias = id($a); })? { $v = new SelectExpr.SelectInnerQuery($q.v, opt(alias)); }
    | c=caseExpr (a=IDENT { alias = id($a); })? { $v = new SelectExpr.SelectCaseExpr($c.v, opt(alias)); }
    | f=field (a=IDENT { alias = id($a); })? { $v = new SelectExpr.SelectColumnExpr($f.v, opt(alias)); }
    ;

caseExpr returns [CaseExpr v]
@init { List<WhenExpr> whens = new ArrayList<WhenExpr>(); ElseExpr otherwise = null; }
    : TYPEOF op=fieldIdentifier
      (WHEN w=ident THEN l=fieldIdentifiers { whens.add(new WhenExpr(new WhenOp($w.v), $l.v)); })+
      (ELSE l=fieldIdentifiers { otherwise = new ElseExpr($l.v); })?
      END { $v = new CaseExpr(new CaseOp($op.v), whens, opt(otherwise)); }
    ;

field returns [Field v]
    : (ident LPAREN ident LPAREN)=> a=ident LPAREN b=ident LPAREN f=fieldIdentifier RPAREN RPAREN
      { $v = new Field($f.v, opt($a.v), opt($b.v)); }
    | (ident LPAREN)=> a=ident LPAREN f=fieldIdentifier RPAREN
      { $v = new Field($f.v, opt($a.v), Optional.<Identifier>_None()); }
    | f=fieldIdentifier { $v = new Field($f.v, Optional.<Identifier>_None(), Optional.<Identifier>_None()); }
    ;

fieldIdentifier returns [FieldIdentifier v]
    : i=ident { $v = new FieldIdentifier(Optional.<FieldIdentifier>_None(), $i.v); }
      (DOT i=ident { $v = new FieldIdentifier(Optional._Some($v), $i.v); })*
    ;

fieldIdentifiers returns [List<FieldIdentifier> v]
@init { $v = new ArrayList<FieldIdentifier>(); }
    : f=fieldIdentifier { $v.add($f.v); } (COMMA f=fieldIdentifier { $v.add($f.v); })*
    ;

fromClause returns [FromClause v]
@init { List<FromExpr> exprs = new ArrayList<FromExpr>(); }
    : FROM f=fromExpr { exprs.add($f.v); } (COMMA f=fromExpr { exprs.add($f.v); })* { $v = new FromClause(exprs); }
    ;

fromExpr returns [FromExpr v]
@init { Identifier alias = null; List<UsingExpr> using = null; }
    : t=fieldIdentifier (a=IDENT { alias = id($a); })?
      (USING { using = new ArrayList<UsingExpr>(); } u=usingExpr { using.add($u.v); }
        ((COMMA (SCOPE | LOOKUP))=> COMMA u=usingExpr { using.add($u.v); })*)?
      { $v = new FromExpr($t.v, opt(alias), opt(using == null ? null : new SoqlUsingClause(using))); }
    ;

usingExpr returns [UsingExpr v]
    : SCOPE f=fieldIdentifier { $v = new UsingExpr.UsingScope($f.v); }
    | LOOKUP f=fieldIdentifier { $v = new UsingExpr.UsingLookup($f.v); }
    ;

whereExpr returns [WhereExpr v]
@init { List<WhereExpr> exprs = new ArrayList<WhereExpr>(); }
    : a=whereUnit { $v = $a.v; exprs.add($a.v); }
      ( (AND b=whereUnit { exprs.add($b.v); })+ { $v = new WhereExpr.WhereCompoundExpr(new WhereCompoundOp.QueryAnd(), exprs); }
      | (OR b=whereUnit { exprs.add($b.v); })+ { $v = new WhereExpr.WhereCompoundExpr(new WhereCompoundOp.QueryOr(), exprs); }
      )?
    ;

whereUnit returns [WhereExpr v]
@init { WhereCalcOp calc = null; List<QueryExpr> exprs = new ArrayList<QueryExpr>(); }
    : LPAREN e=whereExpr RPAREN { $v = $e.v; }
    | (NOT)=> NOT u=whereUnit { $v = new WhereExpr.WhereUnaryExpr($u.v); }
    | (DISTANCE LPAREN fieldIdentifier COMMA)=> d=distance o=queryOp l=queryLiteral
      { $v = new WhereExpr.WhereDistanceExpr($d.v, $o.v, $l.v); }
    | (fieldIdentifier (PLUS | MINUS))=> a=fieldIdentifier
      (PLUS { calc = new WhereCalcOp.WhereCalcPlus(); } | MINUS { calc = new WhereCalcOp.WhereCalcMinus(); })
      b=fieldIdentifier o=queryOp q=queryExpr { $v = new WhereExpr.WhereCalcExpr($a.v, calc, $b.v, $o.v, $q.v); }
    | f=field o=queryOp
      ( (LPAREN SELECT)=> LPAREN i=query RPAREN { $v = new WhereExpr.WhereInnerExpr($f.v, $o.v, $i.v); }
      | LPAREN q=queryExpr { exprs.add($q.v); } (COMMA q=queryExpr { exprs.add($q.v); })* RPAREN
        { $v = new WhereExpr.WhereOpExprs($f.v, $o.v, exprs); }
      | q=queryExpr { $v = new WhereExpr.WhereOpExpr($f.v, $o.v, $q.v); }
      )
    ;

queryOp returns [QueryOp v]
    : ASSIGN { $v = new QueryOp.QueryEqual(); }
    | EQ { $v = new QueryOp.QueryDoubleEqual(); }
    | EQ3 { $v = new QueryOp.QueryTripleEqual(); }
    | NE { $v = new QueryOp.QueryNotEqual(); }
    | NE3 { $v = new QueryOp.QueryNotTripleEqual(); }
    | NE2 { $v = new QueryOp.QueryNotEqual(); }
    | LIKE { $v = new QueryOp.QueryLike(); }
    | LT { $v = new QueryOp.QueryLessThan(); }
    | LE { $v = new QueryOp.QueryLessThanEqual(); }
    | a=GT b=ASSIGN { adjacent($a, $b) }? { $v = new QueryOp.QueryGreaterThanEqual(); }
    | GT { $v = new QueryOp.QueryGreaterThan(); }
    | IN { $v = new QueryOp.QueryIn(); }
    | NOT IN { $v = new QueryOp.QueryNotIn(); }
    | INCLUDES { $v = new QueryOp.QueryIncludes(); }
    | EXCLUDES { $v = new QueryOp.QueryExcludes(); }
    ;

queryExpr returns [QueryExpr v]
    : c=colonExpr { $v = new QueryExpr.ApexExpr($c.v); }
    | l=queryLiteral { $v = new QueryExpr.LiteralExpr($l.v); }
    ;

colonExpr returns [ColonExpr v]
    : COLON e=unary { $v = new ColonExpr($e.v); }
    ;

queryLiteral returns [QueryLiteral v]
    : t=STRING { $v = new QueryLiteral.QueryString(unquote($t)); }
    | n=number { $v = new QueryLiteral.QueryNumber($n.v); }
    | t=(DATE | DATETIME | TIME) { $v = dateTime($t); }
    | TRUE { $v = new QueryLiteral.QueryTrue(); }
    | FALSE { $v = new QueryLiteral.QueryFalse(); }
    | NULL { $v = new QueryLiteral.QueryNull(); }
    | i=ident (COLON t=INTEGER | (DOT INTEGER)=> d=DOT t=INTEGER)?
      { String text = $i.v.value + ($t == null ? "" : ($d == null ? ":" : ".") + $t.text);
        $v = text.matches("[a-zA-Z]{3}[0-9].*") ? new QueryLiteral.QueryMultiCurrency(text)
            : new QueryLiteral.QueryDateFormula(text); }
    ;

number returns [BigDecimal v]
    : (m=MINUS)? t=(INTEGER | DECIMAL) { $v = new BigDecimal(($m == null ? "" : "-") + $t.text); }
    ;

withClause returns [WithClause v]
    : (WITH DATA CATEGORY)=> WITH DATA CATEGORY d=dataCategories { $v = new WithClause.WithDataCategories($d.v); }
    | WITH n=fieldIdentifier ASSIGN e=queryExpr { $v = new WithClause.WithValue($n.v, $e.v); }
    ;

dataCategories returns [List<DataCategory> v]
@init { $v = new ArrayList<DataCategory>(); }
    : d=dataCategory { $v.add($d.v); } (AND d=dataCategory { $v.add($d.v); })*
    ;

dataCategory returns [DataCategory v]
@init { DataCategoryOperator op = null; List<FieldIdentifier> categories = null; }
    : t=fieldIdentifier
      ( AT { op = new DataCategoryOperator.DataCategoryAt(); }
      | ABOVE { op = new DataCategoryOperator.DataCategoryAbove(); }
      | BELOW { op = new DataCategoryOperator.DataCategoryBelow(); }
      | ABOVE_OR_BELOW { op = new DataCategoryOperator.DataCategoryAboveOrBelow(); }
      )
      ( LPAREN l=fieldIdentifiers RPAREN { categories = $l.v; }
      | f=fieldIdentifier { categories = new ArrayList<FieldIdentifier>(); categories.add($f.v); }
      )
      { $v = new DataCategory($t.v, op, categories); }
    ;

groupByClause returns [GroupByClause v]
@init { GroupByType type = null; HavingClause having = null; }
    : GROUP BY
      ( (ROLLUP LPAREN)=> ROLLUP LPAREN l=groupByExprs RPAREN { type = new GroupByType.GroupByRollUp(); }
      | (CUBE LPAREN)=> CUBE LPAREN l=groupByExprs RPAREN { type = new GroupByType.GroupByCube(); }
      | l=groupByExprs
      )
      (HAVING h=whereExpr { having = new HavingClause($h.v); })?
      { $v = new GroupByClause(opt(type), $l.v, opt(having)); }
    ;

groupByExprs returns [List<GroupByExpr> v]
@init { $v = new ArrayList<GroupByExpr>(); }
    : f=field { $v.add(new GroupByExpr($f.v)); } (COMMA f=field { $v.add(new GroupByExpr($f.v)); })*
    ;

orderByClause returns [OrderByClause v]
@init { List<OrderByExpr> exprs = new ArrayList<OrderByExpr>(); }
    : ORDER BY o=orderByExpr { exprs.add($o.v); } (COMMA o=orderByExpr { exprs.add($o.v); })* { $v = new OrderByClause(exprs); }
    ;

orderByExpr returns [OrderByExpr v]
@init { Order order = new Order.OrderAsc(); OrderNull nulls = null; }
    : ( (DISTANCE LPAREN fieldIdentifier COMMA)=> d=distance | f=field )
      (ASC | DESC { order = new Order.OrderDesc(); })?
      (NULLS (FIRST { nulls = new OrderNull.OrderNullFirst(); } | LAST { nulls = new OrderNull.OrderNullLast(); }))?
      { $v = $d.v != null ? new OrderByExpr.OrderByDistance($d.v, order, nullOrder(order, nulls))
            : new OrderByExpr.OrderByValue($f.v, order, nullOrder(order, nulls)); }
    ;

distance returns [DistanceFunctionExpr v]
    : DISTANCE LPAREN f=fieldIdentifier COMMA GEOLOCATION LPAREN a=number COMMA b=number RPAREN COMMA u=STRING RPAREN
      { $v = new DistanceFunctionExpr($f.v, $a.v, $b.v, unquote($u)); }
    ;

limitClause returns [LimitClause v]
    : LIMIT
      (t=INTEGER { $v = new LimitClause.LimitValue(integer($t)); } | c=colonExpr { $v = new LimitClause.LimitExpr($c.v); })
    ;

offsetClause returns [OffsetClause v]
    : OFFSET
      (t=INTEGER { $v = new OffsetClause.OffsetValue(integer($t)); } | c=colonExpr { $v = new OffsetClause.OffsetExpr($c.v); })
    ;

bindExpr returns [BindExpr v]
    : f=fieldIdentifier ASSIGN l=queryLiteral { $v = new BindExpr($f.v, $l.v); }
    ;

updateStats returns [UpdateStatsClause v]
@init { List<UpdateStatsOption> options = new ArrayList<UpdateStatsOption>(); }
    : UPDATE o=updateStatsOption { options.add($o.v); } (COMMA o=updateStatsOption { options.add($o.v); })*
      { $v = new UpdateStatsClause(options); }
    ;

updateStatsOption returns [UpdateStatsOption v]
    : TRACKING { $v = new UpdateStatsOption.UpdateTracking(); }
    | VIEWSTAT { $v = new UpdateStatsOption.UpdateViewStat(); }
    ;

// ---------------------------------------------------------------- SOSL

search returns [Search v]
@init { FindValue find = null; InClause in = null; List<ReturningExpr> returning = null; WithDivisionClause division = null;
        WithDataCategoryClause categories = null; WithNetworkClause network = null; WithSnippetClause snippet = null;
        SoslUsingClause using = null; LimitClause limit = null; UpdateStatsClause update = null;
        List<QueryLiteral> networks = new ArrayList<QueryLiteral>(); Integer length = null; }
    : FIND (t=STRING { find = new FindValue.FindString(unquote($t)); } | c=colonExpr { find = new FindValue.FindExpr($c.v); })
      (IN i=ident FIELDS { in = $i.v == null ? null : new InClause($i.v.value); })?
      (RETURNING { returning = new ArrayList<ReturningExpr>(); } r=returningExpr { returning.add($r.v); }
        (COMMA r=returningExpr { returning.add($r.v); })*)?
      ((WITH DIVISION)=> WITH DIVISION ASSIGN
        (t=STRING { division = new WithDivisionClause(new DivisionValue.DivisionLiteral(unquote($t))); }
        | c=colonExpr { division = new WithDivisionClause(new DivisionValue.DivisionExpr($c.v)); }))?
      ((WITH DATA)=> WITH DATA CATEGORY d=dataCategories { categories = new WithDataCategoryClause($d.v); })?
      ((WITH NETWORK)=> WITH NETWORK
        ( IN LPAREN l=queryLiteral { networks.add($l.v); } (COMMA l=queryLiteral { networks.add($l.v); })* RPAREN
        | ASSIGN l=queryLiteral { networks.add($l.v); }
        ) { network = new WithNetworkClause(networks); })?
      ((WITH SNIPPET)=> WITH SNIPPET (LPAREN TARGET_LENGTH ASSIGN n=INTEGER RPAREN { length = integer($n); })?
        { snippet = new WithSnippetClause(opt(length)); })?
      (USING (PHRASE { using = new SoslUsingClause(new UsingType.UsingPhrase()); }
             | ADVANCED { using = new SoslUsingClause(new UsingType.UsingAdvanced()); }) SEARCH)?
      (li=limitClause { limit = $li.v; })?
      (u=updateStats { update = $u.v; })?
      { $v = new Search(new FindClause(find), opt(in), opt(returning == null ? null : new ReturningClause(returning)),
            opt(division), opt(categories), opt(network), opt(snippet), opt(using), opt(limit), opt(update)); }
    ;

returningExpr returns [ReturningExpr v]
@init { List<Field> fields = new ArrayList<Field>(); WhereClause where = null; OrderByClause orderBy = null;
        LimitClause limit = null; OffsetClause offset = null; ReturningSelectExpr select = null; }
    : n=ident
      ( LPAREN f=field { fields.add($f.v); } (COMMA f=field { fields.add($f.v); })*
        (WHERE w=whereExpr { where = new WhereClause($w.v); })?
        (o=orderByClause { orderBy = $o.v; })?
        (l=limitClause { limit = $l.v; })?
        (k=offsetClause { offset = $k.v; })?
        RPAREN { select = new ReturningSelectExpr(fields, opt(where), opt(orderBy), opt(limit), opt(offset)); }
      )?
      { $v = new ReturningExpr($n.v, opt(select)); }
    ;
