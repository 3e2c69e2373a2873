/*
 * Lexer for Apex, with inline SOQL and SOSL. It reads a CaseInsensitiveReaderStream, so every rule is written in lower
 * case while token text keeps the source's case. Errors never throw: each becomes a LexicalError collected in
 * getErrors(), which the parser shares.
 */
lexer grammar ApexLexerImpl;

tokens { INTEGER; LONG; DOUBLE; DECIMAL; DATE; DATETIME; TIME; }

@header {
package apex.jorje.parser.impl;

import apex.jorje.data.Loc;
import apex.jorje.data.errors.LexicalError;
import apex.jorje.data.errors.UserError;
import apex.jorje.services.exception.ParseException;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
}

@members {
    private final List<ParseException> errors = new ArrayList<ParseException>();

    public List<ParseException> getErrors() {
        return errors;
    }

    private void error(LexicalError error, Throwable cause) {
        errors.add(ParseException.create(new UserError.Lexical(error), cause));
    }

    private Loc here(int index, int line, int column) {
        return new Loc.RealLoc(index, index + 1, line, column + 1);
    }

    private Loc tokenStart() {
        return new Loc.RealLoc(state.tokenStartCharIndex, getCharIndex(), state.tokenStartLine,
            state.tokenStartCharPositionInLine + 1);
    }

    private static String show(int c) {
        return c == EOF ? "<EOF>" : String.valueOf((char) c);
    }

    @Override
    public void displayRecognitionError(String[] tokenNames, RecognitionException e) {
        Loc loc = here(e.index, e.line, e.charPositionInLine);
        // The stream lower-cases its lookahead; the symbol is reported as written.
        String found = e.c == EOF ? "<EOF>" : input.substring(e.index, e.index);
        LexicalError error;
        if (e instanceof MismatchedTokenException) {
            error = new LexicalError.UnexpectedSymbol(loc, found, show(((MismatchedTokenException) e).expecting));
        } else if (e instanceof MismatchedRangeException) {
            MismatchedRangeException r = (MismatchedRangeException) e;
            error = new LexicalError.SymbolNotInRange(loc, found, show(r.a), show(r.b));
        } else if (e instanceof MismatchedNotSetException) {
            error = new LexicalError.SymbolInUnexpectedSet(loc, found, names(((MismatchedNotSetException) e).expecting));
        } else if (e instanceof MismatchedSetException && ((MismatchedSetException) e).expecting == null) {
            // ANTLR leaves out the sets it inlines; the only one that can fail here is DIGIT's.
            error = new LexicalError.SymbolNotInRange(loc, found, "0", "9");
        } else if (e instanceof MismatchedSetException) {
            error = new LexicalError.SymbolNotInExpectedSet(loc, found, names(((MismatchedSetException) e).expecting));
        } else if (e instanceof NoViableAltException && e.c != EOF && e.c < ' ') {
            error = new LexicalError.InvalidControlChar(loc, e.c);
        } else if (e instanceof NoViableAltException) {
            error = new LexicalError.UnrecognizedSymbol(loc, found);
        } else {
            error = new LexicalError.UnexpectedLexicalError(loc, getErrorMessage(e, tokenNames));
        }
        error(error, e);
    }

    private static List<String> names(BitSet set) {
        List<String> names = Lists.newArrayList();
        if (set != null) {
            for (int c : set.toArray()) {
                names.add(show(c));
            }
        }
        return names;
    }

    /** The rest of a string literal after its opening quote; escapes are checked by the parser. */
    private void string() {
        while (true) {
            int c = input.LA(1);
            if (c == EOF || c == '\n' || c == '\r') {
                error(new LexicalError.UnterminatedString(tokenStart(), "'"), null);
                return;
            }
            input.consume();
            if (c == '\'') {
                return;
            }
            if (c == '\\' && input.LA(1) != EOF && input.LA(1) != '\n' && input.LA(1) != '\r') {
                input.consume();
            }
        }
    }

    /** The rest of a block comment after its opening mark. */
    private void comment() {
        while (input.LA(1) != EOF) {
            if (input.LA(1) == '*' && input.LA(2) == '/') {
                input.consume();
                input.consume();
                return;
            }
            input.consume();
        }
        error(new LexicalError.UnterminatedComment(tokenStart(), "*/"), null);
    }
}

// Reserved words.
ABSTRACT : 'abstract'; BREAK : 'break'; CATCH : 'catch'; CLASS : 'class'; CONTINUE : 'continue';
DELETE : 'delete'; DO : 'do'; ELSE : 'else'; ENUM : 'enum'; EXTENDS : 'extends'; FALSE : 'false';
FINAL : 'final'; FINALLY : 'finally'; FOR : 'for'; GLOBAL : 'global'; IF : 'if'; IMPLEMENTS : 'implements';
INSERT : 'insert'; INSTANCEOF : 'instanceof'; INTERFACE : 'interface'; MERGE : 'merge'; NEW : 'new';
NULL : 'null'; OVERRIDE : 'override'; PRIVATE : 'private'; PROTECTED : 'protected'; PUBLIC : 'public';
RETURN : 'return'; STATIC : 'static'; SUPER : 'super'; SWITCH : 'switch'; TESTMETHOD : 'testmethod';
THIS : 'this'; THROW : 'throw'; TRANSIENT : 'transient'; TRIGGER : 'trigger'; TRUE : 'true'; TRY : 'try';
UNDELETE : 'undelete'; UPDATE : 'update'; UPSERT : 'upsert'; VIRTUAL : 'virtual'; WEBSERVICE : 'webservice';
WHILE : 'while';

// Contextual words: the parser also takes them as identifiers (rule ident).
AFTER : 'after'; BEFORE : 'before'; BULK : 'bulk'; CASE : 'case'; DEFAULT : 'default'; GET : 'get';
JAVA : 'java'; ON : 'on'; SET : 'set'; SHARING : 'sharing'; WITH : 'with'; WITHOUT : 'without';
ABOVE : 'above'; ABOVE_OR_BELOW : 'above_or_below'; ALL : 'all'; AND : 'and'; ASC : 'asc'; AT : 'at';
BELOW : 'below'; BIND : 'bind'; BY : 'by'; CATEGORY : 'category'; COUNT : 'count'; CUBE : 'cube';
DATA : 'data'; DESC : 'desc'; DISTANCE : 'distance'; END : 'end'; EXCLUDES : 'excludes'; FIRST : 'first';
FROM : 'from'; GEOLOCATION : 'geolocation'; GROUP : 'group'; HAVING : 'having'; IN : 'in';
INCLUDES : 'includes'; LAST : 'last'; LIKE : 'like'; LIMIT : 'limit'; LOOKUP : 'lookup'; NOT : 'not';
NULLS : 'nulls'; OFFSET : 'offset'; OR : 'or'; ORDER : 'order'; REFERENCE : 'reference'; ROLLUP : 'rollup';
ROWS : 'rows'; SCOPE : 'scope'; SELECT : 'select'; THEN : 'then'; TRACKING : 'tracking'; TYPEOF : 'typeof';
USING : 'using'; VIEW : 'view'; VIEWSTAT : 'viewstat'; WHEN : 'when'; WHERE : 'where';
ADVANCED : 'advanced'; DIVISION : 'division'; FIELDS : 'fields'; FIND : 'find'; NETWORK : 'network';
PHRASE : 'phrase'; RETURNING : 'returning'; SEARCH : 'search'; SNIPPET : 'snippet';
TARGET_LENGTH : 'target_length';

// '>' is always a token of its own, so nested type arguments close; the parser joins '>' '>', '>' '=' and the like.
LPAREN : '('; RPAREN : ')'; LBRACK : '['; RBRACK : ']'; LBRACE : '{'; RBRACE : '}'; SEMI : ';'; COMMA : ',';
DOT : '.'; ATSIGN : '@'; QUESTION : '?'; COLON : ':'; ASSIGN : '='; ARROW : '=>'; EQ : '=='; EQ3 : '===';
NE : '!='; NE3 : '!=='; NE2 : '<>'; LT : '<'; LE : '<='; GT : '>'; SHL : '<<'; PLUS : '+'; MINUS : '-';
STAR : '*'; SLASH : '/'; AMP : '&'; PIPE : '|'; CARET : '^'; TILDE : '~'; BANG : '!'; ANDAND : '&&';
OROR : '||'; INC : '++'; DEC : '--'; PLUS_ASSIGN : '+='; MINUS_ASSIGN : '-='; STAR_ASSIGN : '*=';
SLASH_ASSIGN : '/='; AMP_ASSIGN : '&='; PIPE_ASSIGN : '|='; CARET_ASSIGN : '^='; SHL_ASSIGN : '<<=';

IDENT : ('a'..'z') ('a'..'z' | '0'..'9' | '_')* ;

STRING : '\'' { string(); } ;

// Numbers, and the date and time literals of SOQL (checked against DateTimeFormats by the parser).
NUMBER
    : (DIGIT DIGIT DIGIT DIGIT '-' DIGIT DIGIT '-' DIGIT DIGIT)=> DIGIT DIGIT DIGIT DIGIT '-' DIGIT DIGIT '-' DIGIT DIGIT
      ( 't' TIME_PART { $type = DATETIME; } | { $type = DATE; } )
    | (DIGIT DIGIT ':' DIGIT DIGIT ':' DIGIT DIGIT)=> TIME_PART { $type = TIME; }
    | DIGIT+ { $type = INTEGER; } (('.' DIGIT)=> '.' DIGIT+ { $type = DECIMAL; })?
      ( 'l' { $type = LONG; } | 'd' { $type = DOUBLE; } )?
    ;

fragment TIME_PART : DIGIT DIGIT ':' DIGIT DIGIT ':' DIGIT DIGIT ('.' DIGIT+)? ('z' | ('+' | '-') DIGIT DIGIT ':'? DIGIT DIGIT)? ;

fragment DIGIT : '0'..'9' ;

WS : (' ' | '\t' | '\r' | '\n' | '\f')+ { $channel = HIDDEN; } ;

COMMENT : '/*' { comment(); $channel = HIDDEN; } ;

LINE_COMMENT : '//' ~('\n' | '\r')* { $channel = HIDDEN; } ;
