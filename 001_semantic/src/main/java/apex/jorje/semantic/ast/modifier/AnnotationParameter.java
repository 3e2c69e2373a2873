/*
 * Holds one name/value pair of an annotation and turns it into a typed value for emission. The
 * static match blocks classify and read the three value forms (true literal, false literal and
 * string) for boolean, integer and string properties. resolve looks up the matching property on
 * the owning annotation's type. validate then checks the value against that property's type,
 * stores the converted result in rawValue and runs the property's own rules. emit writes rawValue
 * under the name typeName@propertyName. The calls must run in the order resolve, validate, emit,
 * because each step reads state that the one before it sets.
 */
package apex.jorje.semantic.ast.modifier;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.AnnotationValue;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.common.SfdcCalled;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.AnnotationProperty;
import apex.jorje.semantic.symbol.type.ModifierOrAnnotationTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.services.I18nSupport;

import java.util.Comparator;

public class AnnotationParameter implements AstNode {

    /**
     * The false literal counts as false, and so does any string that Boolean.parseBoolean does not
     * accept. So 'no', 'abc' and even a null string all count as false.
     */
    public static final AnnotationValue.MatchBlock<Boolean> IS_FALSE = new AnnotationValue.MatchBlock<Boolean>() {

        @Override
        public Boolean _case(AnnotationValue.TrueAnnotationValue x) {
            return false;
        }

        @Override
        public Boolean _case(AnnotationValue.FalseAnnotationValue x) {
            return true;
        }

        @Override
        public Boolean _case(AnnotationValue.StringAnnotationValue x) {
            return !Boolean.parseBoolean(x.value);
        }
    };

    /**
     * A string counts as true only when it equals true ignoring case, so 'TRUE' gives true and
     * 'yes' gives false.
     */
    public static final AnnotationValue.MatchBlock<Boolean> IS_TRUE = new AnnotationValue.MatchBlock<Boolean>() {

        @Override
        public Boolean _case(AnnotationValue.TrueAnnotationValue x) {
            return true;
        }

        @Override
        public Boolean _case(AnnotationValue.FalseAnnotationValue x) {
            return false;
        }

        @Override
        public Boolean _case(AnnotationValue.StringAnnotationValue x) {
            return Boolean.parseBoolean(x.value);
        }
    };

    /**
     * Renders any value as text, with the two literals spelled true and false.
     */
    public static final AnnotationValue.MatchBlock<String> GET_VALUE = new AnnotationValue.MatchBlock<String>() {

        @Override
        public String _case(AnnotationValue.TrueAnnotationValue x) {
            return "true";
        }

        @Override
        public String _case(AnnotationValue.FalseAnnotationValue x) {
            return "false";
        }

        @Override
        public String _case(AnnotationValue.StringAnnotationValue x) {
            return x.value;
        }
    };

    /**
     * Every form passes, so a boolean property never rejects its value; a string such as 'abc' is
     * accepted and later read by IS_TRUE as false.
     */
    private static final AnnotationValue.MatchBlock<Boolean> IS_BOOLEAN = new AnnotationValue.MatchBlock<Boolean>() {

        @Override
        public Boolean _case(AnnotationValue.TrueAnnotationValue x) {
            return true;
        }

        @Override
        public Boolean _case(AnnotationValue.FalseAnnotationValue x) {
            return true;
        }

        @Override
        public Boolean _case(AnnotationValue.StringAnnotationValue x) {
            return true;
        }
    };

    private static final AnnotationValue.MatchBlock<Boolean> IS_INTEGER = new AnnotationValue.MatchBlock<Boolean>() {

        @Override
        public Boolean _case(AnnotationValue.TrueAnnotationValue x) {
            return false;
        }

        @Override
        public Boolean _case(AnnotationValue.FalseAnnotationValue x) {
            return false;
        }

        // Accepts a string only if Integer.parseInt succeeds: '42' and '-7' pass, while '4.2', ''
        // and values outside the int range fail. A null string also fails, because parseInt throws
        // NumberFormatException for it.
        @Override
        public Boolean _case(AnnotationValue.StringAnnotationValue x) {
            try {
                Integer.parseInt(x.value);
                return true;
            } catch (NumberFormatException ex) {
                return false;
            }
        }
    };

    /**
     * Only non-null strings pass; the true and false literals are rejected for string properties.
     */
    private static final AnnotationValue.MatchBlock<Boolean> IS_VALID_STRING = new AnnotationValue.MatchBlock<Boolean>() {

        @Override
        public Boolean _case(AnnotationValue.TrueAnnotationValue x) {
            return false;
        }

        @Override
        public Boolean _case(AnnotationValue.FalseAnnotationValue x) {
            return false;
        }

        @Override
        public Boolean _case(AnnotationValue.StringAnnotationValue x) {
            return x.value != null;
        }
    };

    /**
     * Reads only the string form and throws for the two literals, so callers must check the value
     * first, as validate does with IS_INTEGER.
     */
    private static final AnnotationValue.MatchBlock<Integer> GET_INTEGER = new AnnotationValue.MatchBlockWithDefault<Integer>() {
        @Override
        public Integer _case(AnnotationValue.StringAnnotationValue x) {
            return Integer.parseInt(x.value);
        }

        @Override
        protected Integer _default(AnnotationValue x) {
            throw new UnexpectedCodePathException();
        }
    };

    /**
     * Works like GET_INTEGER but returns the string unchanged; validate guards it with
     * IS_VALID_STRING.
     */
    private static final AnnotationValue.MatchBlock<String> GET_STRING = new AnnotationValue.MatchBlockWithDefault<String>() {
        @Override
        public String _case(AnnotationValue.StringAnnotationValue x) {
            return x.value;
        }

        @Override
        protected String _default(AnnotationValue x) {
            throw new UnexpectedCodePathException();
        }
    };

    private final Annotation annotation;
    private final Loc loc;
    private final String name;
    private final AnnotationValue value;

    /**
     * Typed value (Boolean, Integer or String) set by validate and emitted as it is. It stays null
     * until validate succeeds, and also when the property type falls to the default branch.
     */
    private Object rawValue;
    /**
     * Set by resolve; it is null until then, or when the annotation's type has no property of this
     * name.
     */
    private AnnotationProperty property;

    public static final Comparator<AnnotationParameter> NAME_COMPARATOR = new Comparator<AnnotationParameter>() {

        @Override
        public int compare(AnnotationParameter left, AnnotationParameter right) {
            // Compares the resolved property names, not the names as written, so both parameters
            // must be resolved.
            return left.property.getName().compareTo(right.property.getName());
        }
    };

    public AnnotationParameter(Annotation annotation, Loc loc, String name, AnnotationValue value) {
        this.annotation = annotation;
        this.loc = loc;
        this.name = name;
        this.value = value;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        visitor.visit(this, scope);
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // A name the annotation type does not define, or a parameter that was never resolved, is
        // reported as unsupported.
        if (property == null) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("annotation.property.not.supported", new Object[]{name, annotation.getType()}));
            return;
        } else if (value == null) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("annotation.property.invalid.value", new Object[]{name, property.getType()}));
            return;
        }
        switch (property.getType()) {
            case BOOLEAN:
                if (!value.match(IS_BOOLEAN)) {
                    scope.getErrors().markInvalid(this, I18nSupport.getLabel("annotation.property.invalid.value", new Object[]{name, TypeInfos.BOOLEAN}));
                    return;
                }
                // Any string passed IS_BOOLEAN, so the mapping happens here: 'true' becomes true
                // and anything else becomes false.
                rawValue = value.match(IS_TRUE);
                break;
            case INTEGER:
                if (!value.match(IS_INTEGER)) {
                    scope.getErrors().markInvalid(this, I18nSupport.getLabel("annotation.property.invalid.value", new Object[]{name, TypeInfos.INTEGER}));
                    return;
                }
                rawValue = value.match(GET_INTEGER);
                break;
            case STRING:
                if (!value.match(IS_VALID_STRING)) {
                    scope.getErrors().markInvalid(this, I18nSupport.getLabel("annotation.property.invalid.value", new Object[]{name, TypeInfos.STRING}));
                    return;
                }
                rawValue = value.match(GET_STRING);
                break;
            // Other property types get no conversion and leave rawValue null, but they still go
            // through the property rules.
            default:
                break;
        }
        // Property-specific rules run only after the type check has passed, since each failure
        // above returns early.
        property.getRules().validate(symbols, scope, this);
    }

    @Override
    public void emit(Emitter emitter) {
        // The emitted name joins the annotation's bytecode name and the property name with @, so a
        // property x on type T becomes T@x.
        String name = annotation.getType().getByteCodeName() + "@" + property.getName();
        emitter.getAnnotationVisitor().get().getAnnotationVisitor().visit(name, rawValue);
    }

    @Override
    public Loc getLoc() {
        return loc;
    }

    public AnnotationValue getValue() {
        return value;
    }

    public Boolean getBooleanValue() {
        // Reads the value again instead of using rawValue, so it works before validate; the assert
        // fires only when assertions are enabled.
        assert property.getType() == AnnotationProperty.Type.BOOLEAN;
        return value.match(IS_TRUE);
    }

    public Integer getIntegerValue() {
        assert property.getType() == AnnotationProperty.Type.INTEGER;
        // Throws NumberFormatException if the string is not an integer, and
        // UnexpectedCodePathException for a true or false literal.
        return value.match(GET_INTEGER);
    }

    @SfdcCalled
    public String getStringValue() {
        assert property.getType() == AnnotationProperty.Type.STRING;
        // Throws UnexpectedCodePathException when the value is a true or false literal.
        return value.match(GET_STRING);
    }

    public void resolve() {
        // The property is looked up by the name as written; the annotation must already be
        // resolved so that getType is set.
        property = annotation.getType().getProperties().get(name);
    }

    public AnnotationProperty getProperty() {
        return property;
    }

    public ModifierOrAnnotationTypeInfo getAnnotationType() {
        return annotation.getType();
    }

    @Override
    public TypeInfo getDefiningType() {
        throw new UnsupportedOperationException();
    }

}
