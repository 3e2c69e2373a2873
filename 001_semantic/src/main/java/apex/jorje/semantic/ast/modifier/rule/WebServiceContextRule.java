/*
 * Checks that webservice methods and fields use types that can be exposed. getVisitor builds a
 * fresh visitor for each check. It accepts SObjects and a fixed list of scalar basic types, and it
 * accepts lists whose element type passes. A resolved non-map generic, or a standard type, passes
 * only when it is global, lies outside com/salesforce/api/, is not a Connect API type other than
 * BatchResult, and has webservice fields that all pass in turn. Results for such types go into a
 * static cache used by all checks, while each visitor's visited set stops cycles. Field checks
 * also require a field to be deprecated when its type is.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.compiler.Namespaces;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.InternalTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.ScalarTypeInfo;
import apex.jorje.semantic.symbol.type.StandardTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Map;
import java.util.Set;

public class WebServiceContextRule implements AnnotationContextRule {
    private static final WebServiceContextRule INSTANCE = new WebServiceContextRule();
    /**
     * Shared by every check and never cleared in this code. A type is written only after all its
     * webservice fields are checked, so a type still being visited has no entry.
     */
    private static final Map<TypeInfo, Boolean> IS_WEB_SERVICE = Maps.newHashMap();

    private WebServiceContextRule() {
    }

    public static WebServiceContextRule get() {
        return INSTANCE;
    }

    /**
     * TRUE only for a StandardTypeInfo in the Connect API namespace whose Apex name is not
     * BatchResult. Every other kind of type reaches _default and yields FALSE.
     */
    private boolean useConnectSerializationStrategy(TypeInfo type) {
        return type.accept(new TypeInfoVisitor.Default<Boolean>() {
            @Override
            protected Boolean _default(TypeInfo type) {
                return Boolean.FALSE;
            }

            private Boolean visitUserTypeInfo() {
                return Boolean.valueOf(Namespaces.CONNECT_API.equals(type.getNamespace())
                    && !type.getApexName().equals("BatchResult"));
            }

            @Override
            public Boolean visit(StandardTypeInfo type) {
                return visitUserTypeInfo();
            }
        });
    }

    private TypeInfoVisitor<Boolean> getVisitor() {

        return new TypeInfoVisitor.Default<Boolean>() {
            // Types whose fields are being or have been checked by this visitor. Meeting one again
            // returns TRUE, so a class with a webservice field of its own type does not recurse
            // forever.
            private final Set<TypeInfo> visited = Sets.newHashSet();

            private Boolean visitStandardType(TypeInfo type) {
                // The visited check comes before the cache because a type in progress has no
                // cached answer yet.
                if (this.visited.contains(type)) {
                    return Boolean.TRUE;
                }

                if (IS_WEB_SERVICE.containsKey(type)) {
                    return IS_WEB_SERVICE.get(type);
                }

                // A type failing these checks returns FALSE without being cached or marked
                // visited, so it is checked again on each visit.
                if (type.getByteCodeName().startsWith("com/salesforce/api/") || !type.getModifiers().has(ModifierTypeInfos.GLOBAL) || useConnectSerializationStrategy(type)) {
                    return Boolean.FALSE;
                }

                // The type is marked before its fields are scanned, so a cycle back to it stops at
                // the visited check.
                visited.add(type);

                for (FieldInfo ft : type.fields().all()) {
                    if (ft.getModifiers().has(ModifierTypeInfos.WEB_SERVICE)) {
                        // Only fields marked webservice are examined. The first failing field
                        // caches FALSE for the type and ends the scan.
                        if (!ft.getType().accept(this)) {
                            IS_WEB_SERVICE.put(type, Boolean.FALSE);
                            return Boolean.FALSE;
                        }
                    }
                }

                IS_WEB_SERVICE.put(type, Boolean.TRUE);
                return Boolean.TRUE;
            }

            @Override
            protected Boolean _default(TypeInfo type) {
                return Boolean.FALSE;
            }

            @Override
            public Boolean visit(SObjectTypeInfo type) {
                return Boolean.TRUE;
            }

            @Override
            public Boolean visit(StandardTypeInfo type) {
                return visitStandardType(type);
            }

            @Override
            public Boolean visit(ScalarTypeInfo type) {
                // VOID is in the accepted list, so void methods pass. Any basic type not listed,
                // for example CURRENCY, fails.
                switch (type.getBasicType()) {
                    case INTEGER:
                    case LONG:
                    case DOUBLE:
                    case DECIMAL:
                    case BOOLEAN:
                    case STRING:
                    case ID:
                    case BLOB:
                    case VOID:
                    case TIME:
                    case DATE:
                    case DATE_TIME:
                    case SOBJECT:
                        return Boolean.TRUE;
                    default:
                        return Boolean.FALSE;
                }
            }

            @Override
            public Boolean visit(GenericTypeInfo type) {
                // A list is judged by its element type, so a list of an SObject type passes. A map
                // fails. Any other generic passes only if it is resolved and passes the
                // standard-type checks.
                return CollectionTypeInfoUtil.isList(type) ? CollectionTypeInfoUtil.getElementType(type).accept(this) : (!CollectionTypeInfoUtil.isMap(type) && type.isResolved() ? visitStandardType(type) : Boolean.FALSE);
            }

            @Override
            public Boolean visit(InternalTypeInfo type) {
                throw new UnsupportedOperationException();
            }
        };
    }

    @Override
    public void validate(MethodContext context) {
        // Two separate fresh visitors are passed, so each keeps its own visited set while both
        // share the static cache.
        AnnotationRuleUtil.validate(context, ModifierTypeInfos.WEB_SERVICE, getVisitor(), getVisitor());
    }

    @Override
    public void validate(FieldContext context) {
        FieldInfo field = context.getFieldInfo();
        // The type check runs first, and the deprecation check below runs whatever its outcome.
        AnnotationRuleUtil.validate(context, ModifierTypeInfos.WEB_SERVICE, getVisitor());

        // Also reported when the field's type is deprecated but the field itself is not, in
        // addition to the type check above.
        if (field.getType().getModifiers().has(AnnotationTypeInfos.DEPRECATED)
                && !field.getModifiers().has(AnnotationTypeInfos.DEPRECATED)) {
            context.addNodeError(I18nSupport.getLabel("webservice.deprecate.if.type.deprecated", field.getType()));
        }
    }

    @Override
    public void validate(TypeContext context) {
        // A type context reaching this rule is treated as an impossible path.
        throw new UnexpectedCodePathException();
    }
}
