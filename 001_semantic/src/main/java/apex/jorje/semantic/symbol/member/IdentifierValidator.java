/*
 * Checks whether a name may be used as an identifier of a given kind, and turns a failed check
 * into a localized error result. validate passes the identifier's text to check, which runs its
 * tests in a fixed order (characters, keywords, reserved names, reserved type names, then length)
 * and returns the first one that fails. The singleton returned by get holds no mutable state, and
 * its word lists are static case-insensitive sets. The reserved-built-in-type test and the
 * class-name length limit both read the defining type's code unit details, so the same name can
 * pass in one code unit and fail in another.
 */
package apex.jorje.semantic.symbol.member;

import apex.jorje.data.ast.Identifier;
import apex.jorje.semantic.common.Result;
import apex.jorje.semantic.common.VoidResult;
import apex.jorje.semantic.common.iterable.CaseInsensitiveSet;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoTables;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.services.I18nSupport;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;

import java.util.Set;

public class IdentifierValidator {
    /**
     * Limit for every kind except top-level type names in untrusted code units, which use
     * MAX_CLASS_LENGTH instead.
     */
    static final int MAX_LENGTH = 255;
    /**
     * Matching ignores case, so "Begin" and "BEGIN" are rejected as well; check applies this list
     * to every identifier kind except METHOD.
     */
    static final Set<String> RESERVED = CaseInsensitiveSet.<String>builder()
        .add("array")
        .add("activate")
        .add("any")
        .add("autonomous")
        .add("begin")
        .add("bigDecimal")
        .add("bulk")
        .add("byte")
        .add("case")
        .add("cast")
        .add("char")
        .add("collect")
        .add("commit")
        .add("const")
        .add("default")
        .add("desc")
        .add("end")
        .add("export")
        .add("exception")
        .add("exit")
        .add("float")
        .add("goto")
        .add("group")
        .add("having")
        .add("hint")
        .add("int")
        .add("into")
        .add("inner")
        .add("import")
        .add("join")
        .add("loop")
        .add("number")
        .add("object")
        .add("outer")
        .add("of")
        .add("package")
        .add("parallel")
        .add("pragma")
        .add("retrieve")
        .add("rollback")
        .add("sort")
        .add("short")
        .add("super")
        .add("switch")
        .add("system")
        .add("synchronized")
        .add("transaction")
        .add("this")
        .add("then")
        .add("when")
        .build();

    /**
     * check applies these only to class, interface and exception names, so "page" stays usable as
     * a variable name.
     */
    static final Set<String> RESERVED_TYPE = CaseInsensitiveSet.<String>builder()
        .add("apexPages")
        .add("page")
        .build();

    // you're allowed to use ID/id as identifiers but not other types
    static final Set<TypeInfo> VALID_SCALAR_AS_IDENTIFIERS = ImmutableSet.<TypeInfo>builder()
        .add(TypeInfos.ID)
        .build();
    
    private static final IdentifierValidator INSTANCE = new IdentifierValidator();
    /**
     * Rejected for every identifier kind, methods included, and tested before the reserved lists,
     * so "insert" always reports KEYWORD rather than RESERVED_NAME.
     */
    private static final Set<String> KEY_WORD = CaseInsensitiveSet.<String>builder()
        .add("trigger")
        .add("insert")
        .add("update")
        .add("upsert")
        .add("delete")
        .add("undelete")
        .add("merge")
        .add("new")
        .add("for")
        .build();
    private static final int MAX_CLASS_LENGTH = 40;

    private IdentifierValidator() {}
    public static IdentifierValidator get() {
        return INSTANCE;
    }

    /**
     * Returns the first failing Check or VALID. Example: "page" as a CLASS fails with
     * RESERVED_TYPE, but as a METHOD it skips both reserved tests and, at 4 characters, comes back
     * VALID.
     */
    Check check(TypeInfo definingType, String name, Type type, boolean isTopLevel) {
        if (!hasValidCharacters(name)) {
            return Check.INVALID_CHARACTER;
        }
        if (KEY_WORD.contains(name)) {
            return Check.KEYWORD;
        }
        // hasValidCharacters has already ruled out an empty name, so the set and table lookups
        // always get a non-empty string.
        if (type != Type.METHOD && (RESERVED.contains(name) || isReservedBasic(definingType, name))) {
            return Check.RESERVED_NAME;
        }
        if ((type == Type.CLASS || type == Type.INTERFACE || type == Type.EXCEPTION) && RESERVED_TYPE.contains(name)) {
            return Check.RESERVED_TYPE;
        }
        // Example: a 41-character top-level class name in an untrusted code unit exceeds 40 and
        // gives TOO_LONG, while the same name used as a variable passes under the 255 limit.
        if (name.length() > getMaxLength(definingType, type, isTopLevel)) {
            return Check.TOO_LONG;
        }
        return Check.VALID;
    }

    /**
     * A name is reserved when it names a built-in type that is not in VALID_SCALAR_AS_IDENTIFIERS
     * and that type's minimum version is at or below the defining code unit's version, so code on
     * an older version may still use the name of a type added later.
     */
    private boolean isReservedBasic(TypeInfo definingType, String name) {
        TypeInfo type = TypeInfoTables.TYPES_BY_APEX_NAME.get(name);
        return type != null && !VALID_SCALAR_AS_IDENTIFIERS.contains(type) && definingType.getCodeUnitDetails().getVersion().isGreaterThanOrEqual(type.getBasicType().getMinVersion());
    }

    /**
     * The first character must be a letter, '_' or '$', and later characters may also be digits.
     * Example: "_a1" passes, while "1a" and "a-b" fail. Character.isLetter accepts any Unicode
     * letter, not just ASCII.
     */
    boolean hasValidCharacters(String name) {
        if (name.isEmpty()) {
            return false;
        }

        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (i == 0 && !Character.isLetter(c) && c != '_' && c != '$') {
                return false;
            }
            if (!Character.isLetterOrDigit(c) && c != '_' && c != '$') {
                return false;
            }
        }

        return true;
    }

    public Result<Void> validate(TypeInfo definingType, Identifier name, Type type, boolean isTopLevel) {
        Check check = check(definingType, name.value, type, isTopLevel);
        if (check != Check.VALID) {
            // The Check's message label is filled in with the identifier text so the error names
            // the offending identifier.
            return VoidResult.error(I18nSupport.getLabel(check.getLabel(), name.value));
        }
        return VoidResult.of();
    }

    /**
     * Top-level type names get the shorter class limit only when the defining code unit is not
     * trusted; nested types and all other kinds get MAX_LENGTH.
     */
    private Integer getMaxLength(TypeInfo definingType, Type type, boolean isTopLevel) {
        switch (type) {
            case EXCEPTION:
            case ENUM:
            case CLASS:
            case INTERFACE:
                if (isTopLevel && !definingType.getCodeUnitDetails().isTrusted()) {
                    return MAX_CLASS_LENGTH;
                }
                return MAX_LENGTH;
            case VARIABLE:
            case CONSTRUCTOR:
            case METHOD:
            case TRIGGER:
            case URL_MAPPING:
                return MAX_LENGTH;
            // Every current Type constant is handled above, so a new constant added to Type must
            // also be added here, or length checks for it will throw.
            default:
                throw new UnexpectedCodePathException();
        }
    }

    /**
     * Outcome of check; every non-VALID value carries the message label that validate uses to
     * build its error.
     */
    public enum Check {
        INVALID_CHARACTER("invalid.character.identifier"),
        RESERVED_NAME("invalid.reserved.name.identifier"),
        RESERVED_TYPE("invalid.reserved.type.identifier"),
        TOO_LONG("identifier.too.long"),
        KEYWORD("invalid.keyword.identifier"),
        /**
         * VALID's label is empty, so calling getLabel on it trips the assertion when assertions
         * are enabled; validate only asks for the label on failure.
         */
        VALID("");

        private final String label;

        Check(String label) {
            this.label = label;
        }

        // make sure that non-valid checks have a corresponding message label
        public String getLabel() {
            assert !Strings.isNullOrEmpty(label);
            return label;
        }
    }

    public enum Type {
        METHOD,
        EXCEPTION,
        VARIABLE,
        CLASS,
        INTERFACE,
        CONSTRUCTOR,
        ENUM,
        TRIGGER,
        URL_MAPPING
    }
}
