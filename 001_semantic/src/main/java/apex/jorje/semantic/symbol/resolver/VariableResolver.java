/*
 * Resolves a dotted chain of identifiers, relative to a referencing type, to local variables,
 * fields or SObject-list peel variables. Each name is looked up in the type of the variable bound
 * before it. The first name uses a lookup mode chosen from the identifier context, and every later
 * name is looked up instance-first. lookupStatic treats successively longer leading parts of a
 * name as a type and resolves the remaining parts as a static chain on that type. Every lookup
 * reads the symbol resolver and referencing type given at construction.
 */
package apex.jorje.semantic.symbol.resolver;

import apex.jorje.data.ast.Identifier;
import apex.jorje.semantic.ast.expression.IdentifierContext;
import apex.jorje.semantic.common.iterable.ExtendedTypeIterable;
import apex.jorje.semantic.compiler.Namespaces;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.member.variable.LocalInfo;
import apex.jorje.semantic.symbol.member.variable.SObjectListPeelInfo;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.resolver.rules.TypeNameResolutionOrders;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.SObjectTypeInfoUtil;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

public class VariableResolver {

    private final SymbolResolver symbols;
    private final TypeInfo referencingType;
    private final TypeInfo label;

    public VariableResolver(SymbolResolver symbols, TypeInfo referencingType) {
        this.symbols = symbols;
        this.referencingType = referencingType;
        // Fetched once with the empty namespace so that lookupStatic can reject a leading type
        // name that is equivalent to the label type.
        this.label = symbols.getLabelTypeInfo(Namespaces.EMPTY);
    }

    /**
     * STATIC and OBJECT contexts fix the order and allow no locals. Any other context allows
     * locals, and chooses statics-first only when the static-context flag is set and the type is
     * the referencing type itself; this is an identity comparison, not type equivalence.
     */
    private VariableLookupMode getMode(IdentifierContext context, TypeInfo type) {
        switch (context) {
            case STATIC:
                return VariableLookupMode.STATICS_FIRST;
            case OBJECT:
                return VariableLookupMode.INSTANCE_FIRST;
            default:
                return symbols.staticContext().get() && type == referencingType ?
                        VariableLookupMode.STATICS_FIRST_LOCALS :
                        VariableLookupMode.INSTANCE_FIRST_LOCALS;
        }
    }

    public Variable lookup(IdentifierContext context, TypeInfo type, Identifier name) {
        List<Variable> variables = lookup(context, type, Lists.newArrayList(name));
        // The one-element name list yields at most one variable, so getOnlyElement cannot see two.
        return variables.isEmpty() ? null : Iterables.getOnlyElement(variables);
    }

    /**
     * For names [a, b], a is resolved in the context's mode against type, and b is resolved
     * instance-first against a's type. The loop stops at the first name that does not resolve, so
     * the result is the longest resolved prefix; it is empty if names is empty or the first name
     * fails.
     */
    public List<Variable> lookup(IdentifierContext context,
            TypeInfo type, List<Identifier> names) {
        TypeInfo currentType = type;
        List<Variable> variables = Lists.newArrayList();

        VariableLookupMode currentMode = getMode(context, type);
        for (Identifier name : names) {
            Variable variable = lookup(currentMode, currentType, name);
            variable = variable != null ? variable
                    : attemptSpecialCaseVariableBinds(currentType, variables, name);
            // After the first name, locals no longer apply, because each later name is a member of
            // the value bound before it.
            currentMode = VariableLookupMode.INSTANCE_FIRST;
            if (variable == null) {
                break;
            } else {
                currentType = variable.getType();
                variables.add(variable);
            }
        }

        return ImmutableList.copyOf(variables);
    }

    /**
     * When the current type is a list of SObjects, a name that matches a field of the element type
     * binds to a peel variable built from the list type and that field; otherwise null. The assert
     * requires the current type to be the type of the last bound variable.
     */
    private Variable attemptSpecialCaseVariableBinds(TypeInfo currentType, List<Variable> variables,
            Identifier name) {
        assert variables.isEmpty() || Iterables.getLast(variables).getType().equals(currentType);

        if (SObjectTypeInfoUtil.isSObjectList(currentType)) {
            FieldInfo fieldInfo = CollectionTypeInfoUtil.getElementType(currentType).fields()
                    .get(symbols, referencingType, name.value, false);
            if (fieldInfo != null) {
                return new SObjectListPeelInfo(currentType, fieldInfo);
            }
        }

        return null;
    }

    /**
     * Locals are checked first, but only when the mode allows them and type is the referencing
     * type itself. Next come fields of the enclosing type that are static, or any of its fields
     * when it is a trigger. Last come fields of type and the types it extends.
     */
    private Variable lookup(VariableLookupMode mode, TypeInfo type, Identifier name) {
        // Local and field lookup in same scope
        if (mode.areLocalsAllowed() && type == referencingType) {
            LocalInfo localInfo = symbols.variables().lookup(name.value, name.loc);
            if (localInfo != null) {
                return localInfo;
            }

            // Static fields of the enclosing type, or any field of an enclosing trigger
            if (type.getEnclosingType() != null) {
                // This lookup always passes true for statics-first, whatever the mode.
                FieldInfo enclosingField = type.getEnclosingType().fields()
                        .get(symbols, referencingType, name.value, true);
                if (enclosingField != null && (enclosingField.getModifiers().has(ModifierTypeInfos.STATIC)
                        || type.getEnclosingType().getUnitType() == UnitType.TRIGGER)) {
                    return enclosingField;
                }
            }
        }

        // The first type in ExtendedTypeIterable's order that has a matching field wins.
        for (TypeInfo current : new ExtendedTypeIterable(type)) {
            FieldInfo fieldInfo = current.fields().get(symbols, referencingType, name.value, mode.areStaticsFirst());
            if (fieldInfo != null) {
                return fieldInfo;
            }
        }
        return null;
    }

    /**
     * The prefix length i runs from 1 up to the number of groups in DEFAULT, and always leaves at
     * least one name for the variable chain. For [A, B, c], it first tries type A with [B, c],
     * then type A.B with [c]. The first resolved type that yields variables and is not the label
     * type wins.
     */
    public StaticResult lookupStatic(List<Identifier> names) {
        for (int i = 1; i <= TypeNameResolutionOrders.DEFAULT.size() && i < names.size(); i++) {
            TypeInfo staticType = symbols.lookupTypeInfoIdentifiers(referencingType, names.subList(0, i));
            if (staticType.isResolved()) {
                List<Variable> variables = lookup(IdentifierContext.STATIC, staticType, names.subList(i, names.size()));
                if (!variables.isEmpty() && !TypeInfoEquivalence.isEquivalent(staticType, label)) {
                    return new StaticResult(i, variables);
                }
            }
        }
        return new StaticResult(-1, Collections.emptyList());
    }

    /**
     * position is the number of leading names read as a type, or -1 with an empty list when no
     * split works.
     */
    public static class StaticResult {
        public final int position;
        public final List<Variable> variables;

        public StaticResult(int position, List<Variable> variables) {
            super();
            this.position = position;
            this.variables = variables;
        }
    }

}
