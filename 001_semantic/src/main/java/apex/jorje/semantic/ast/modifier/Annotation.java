/*
 * Models one annotation on a declaration, taking it from its parsed form through resolve, validate
 * and emit. The constructor collects the parameters into a map keyed by name. resolve then fixes
 * the annotation type and adds any defaulted properties, and after that each parameter must be
 * resolved against that type, as Annotations.Util does. validate checks the parameters and the
 * required properties and marks the annotation invalid if any parameter is invalid. emit writes
 * the annotation and its parameters through the emitter's annotation visitor.
 */
package apex.jorje.semantic.ast.modifier;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.AnnotationValue;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.common.iterable.CaseInsensitiveMap;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.AnnotationProperty;
import apex.jorje.semantic.symbol.type.ModifierOrAnnotationTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoTables;
import apex.jorje.semantic.symbol.type.UnresolvedTypeInfoFactory;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.Collections2;
import com.google.common.collect.Ordering;

import java.util.Collection;
import java.util.Map;

public class Annotation extends ModifierOrAnnotation {

    public static final String VALUE = "value";

    private final apex.jorje.data.ast.Modifier.Annotation astAnnotation;
    private final Map<String, AnnotationParameter> parameters;
    /**
     * True when the annotation was written with a bare string argument instead of key/value pairs;
     * such an annotation skips validation and is never emitted.
     */
    private final boolean canIgnoreIfInvalid;

    public Annotation(apex.jorje.data.ast.Modifier.Annotation astAnnotation) {
        this.astAnnotation = astAnnotation;

        final Map<String, AnnotationParameter> parameters = new CaseInsensitiveMap<>();
        boolean canIgnoreIfInvalid = false;
        // Null entries in the parsed list are dropped, and a repeated key replaces the earlier
        // entry, so the last one written wins. The flag is ORed across parameters, so one
        // string-valued parameter is enough to set it.
        for (apex.jorje.data.ast.AnnotationParameter parameter : AstNodeFactory.filterNotNull(astAnnotation.parameters)) {
            canIgnoreIfInvalid |= parameter.match(new apex.jorje.data.ast.AnnotationParameter.MatchBlock<Boolean>() {

                @Override
                public Boolean _case(apex.jorje.data.ast.AnnotationParameter.AnnotationString x) {
                    // There can only be one string-valued parameter in an annotation
                    assert(astAnnotation.parameters.size() == 1);
                    // A bare string is stored under the key value, the same key that an explicit
                    // value= pair would use.
                    parameters.put(VALUE, new AnnotationParameter(Annotation.this, x.loc, VALUE, AnnotationValue._StringAnnotationValue(x.loc, x.value)));
                    return true;
                }

                @Override
                public Boolean _case(apex.jorje.data.ast.AnnotationParameter.AnnotationKeyValue x) {
                    parameters.put(x.key.value, new AnnotationParameter(Annotation.this, x.loc, x.key.value, x.value));
                    return false;
                }

            });
        }
        this.canIgnoreIfInvalid = canIgnoreIfInvalid;
        this.parameters = parameters;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // Children are visited only when the visitor asks for them, but visitEnd runs either way.
        if (visitor.visit(this, scope)) {
            for (AnnotationParameter parameter : parameters.values()) {
                parameter.traverse(visitor, scope);
            }
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        if (canIgnoreIfInvalid) {
            return;
        } else if (!getType().isResolved()) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.unresolved.annotation", new Object[]{astAnnotation.name.value}));
            return;
        }
        // Parameters are validated first so that the invalid check at the end sees their results.
        for (AnnotationParameter parameter : parameters.values()) {
            parameter.validate(symbols, scope);
        }

        // All required properties are actually there
        for (AnnotationProperty property : Collections2.filter(getType().getProperties().values(), AnnotationProperty.IS_REQUIRED)) {
            // Defaults added in resolve count as present here, so only required properties with
            // neither an explicit value nor a default are reported.
            if (!parameters.containsKey(property.getName())) {
                scope.getErrors().markInvalid(this, I18nSupport.getLabel("annotation.property.missing", new Object[]{property.getName()}));
            }
        }
        // An invalid parameter also invalidates the annotation itself, on top of the parameter's
        // own error.
        if (scope.getErrors().isInvalid(parameters.values())) {
            scope.getErrors().markInvalid(this);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // String-form annotations and types that are not visible in bytecode produce no output at
        // all.
        if (getType().isByteCodeVisible() && !canIgnoreIfInvalid) {
            emitter.getAnnotationVisitor().get().getAnnotationVisitor().visit(getType().getByteCodeName(), true);
            // Sorting gives a fixed emit order whatever the map order is. The comparator reads
            // each parameter's resolved property, so every parameter must be resolved first.
            for (AnnotationParameter parameter : Ordering.from(AnnotationParameter.NAME_COMPARATOR).sortedCopy(parameters.values())) {
                parameter.emit(emitter);
            }
        }
    }

    @Override
    public Loc getLoc() {
        return astAnnotation.loc;
    }

    public void resolve() {
        // Calling resolve again does nothing once a type has been set.
        if (getType() != null) {
            return;
        }

        // Names missing from the standard annotation table get an unresolved type, which validate
        // later reports.
        ModifierOrAnnotationTypeInfo standardTypeInfo = TypeInfoTables.ANNOTATION_TYPES.get(astAnnotation.name.value);
        if (standardTypeInfo != null) {
            setType(standardTypeInfo);
        } else {
            setType(UnresolvedTypeInfoFactory.getAnnotation());
        }

        // Add in defaulted properties that were not given explicitly
        for (AnnotationProperty property : Collections2.filter(getType().getProperties().values(), AnnotationProperty.HAS_DEFAULT)) {
            if (!parameters.containsKey(property.getName())) {
                // Defaults are stored as text with a synthetic location, so a boolean default
                // false becomes the string false, which the parameter's boolean checks parse back.
                // Parameters added here still need their own resolve call.
                AnnotationParameter parameter = new AnnotationParameter(this, Loc._SyntheticLoc(), property.getName(), AnnotationValue._StringAnnotationValue(Loc._SyntheticLoc(), property.getDefaultValue().toString()));
                parameters.put(property.getName(), parameter);
            }
        }
    }

    @Override
    public String toString() {
        return astAnnotation.toString();
    }

    @Override
    public AnnotationParameter getParameter(String name) {
        return parameters.get(name);
    }

    public Collection<AnnotationParameter> getParameters() {
        return parameters.values();
    }

    @Override
    public TypeInfo getDefiningType() {
        throw new UnsupportedOperationException();
    }
}
