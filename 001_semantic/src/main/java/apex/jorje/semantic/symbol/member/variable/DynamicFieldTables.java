/*
 * Builds DynamicFieldTable instances whose suppliers create fields on first lookup for component
 * facets, component expressions, labels and pages. Each supplier checks one condition: a facet on
 * the component type, a dynamic field on it, a label known to the symbol provider, or a non-empty
 * page reference. When the check fails it returns null, which the table caches. Matching names get
 * a DynamicFieldInfo whose emitters capture the component type, name or page reference and call
 * runtime helpers.
 */
package apex.jorje.semantic.symbol.member.variable;

import static org.objectweb.asm.Opcodes.DUP;
import static org.objectweb.asm.Opcodes.NEW;
import static org.objectweb.asm.Opcodes.SWAP;

import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.bcl.ObjectMethods;
import apex.jorje.semantic.bcl.SystemMethods;
import apex.jorje.semantic.bcl.VfComponentMethods;
import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.common.initializer.Initializers;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.VfComponentTypeInfo;

import com.google.common.base.Strings;

public class DynamicFieldTables {

    private DynamicFieldTables() { }

    /**
     * Fields are global and typed APEX_PAGES_COMPONENT. Load pushes the name and calls getFacet;
     * store swaps the top two entries, pushes the name and calls setFacet. Both calls are
     * specialised to this component type.
     */
    public static DynamicFieldTable createFacetsTable(final VfComponentTypeInfo type) {
        return new DynamicFieldTable(new FieldSupplier() {
            @Override
            public FieldInfo get(SymbolResolver symbols, TypeInfo referencingType, String name) {
                if (type.hasFacet(name)) {
                    return DynamicFieldInfo.builder()
                            .setDefiningType(type)
                            .setType(InternalTypeInfos.APEX_PAGES_COMPONENT)
                            .setModifiers(ModifierGroups.GLOBAL)
                            .setName(name)
                            .setLoadEmitter(new DynamicFieldInfo.VariableEmitter() {
                                @Override
                                public void emit(Emitter emitter, DynamicFieldInfo info, VariableVisitor.Context context) {
                                    emitter.push(context.loc, name);
                                    emitter.emit(context.loc, VfComponentMethods.getFacet(type));
                                }
                            })
                            .setStoreEmitter(new DynamicFieldInfo.VariableEmitter() {
                                @Override
                                public void emit(Emitter emitter, DynamicFieldInfo info, VariableVisitor.Context context) {
                                    emitter.emit(context.loc, SWAP);
                                    emitter.push(context.loc, name);
                                    emitter.emit(context.loc, VfComponentMethods.setFacet(type));
                                }
                            })
                            .build();
                }

                return null;
            }
        });
    }

    /**
     * Mirrors each dynamic field of the component with a global-or-whatever-it-had, String-typed
     * field of the same name and modifiers, read and written through getExpression and
     * setExpression. Names that resolve to another kind of field, or to nothing, give null.
     */
    public static DynamicFieldTable createExpressionsTable(final VfComponentTypeInfo type) {
        return new DynamicFieldTable(new FieldSupplier() {
            @Override
            public FieldInfo get(SymbolResolver symbols, TypeInfo referencingType, String name) {
                // Looks the name up in the component's own field table, with the component as the
                // referencing type and without checking statics first.
                FieldInfo field = type.fields().get(symbols, type, name, false);
                if (field instanceof DynamicFieldInfo) {
                    return DynamicFieldInfo.builder()
                            .setDefiningType(type)
                            .setType(TypeInfos.STRING)
                            .setModifiers(field.getModifiers())
                            .setName(field.getName())
                            .setLoadEmitter(new DynamicFieldInfo.VariableEmitter() {
                                @Override
                                public void emit(Emitter emitter, DynamicFieldInfo info, VariableVisitor.Context context) {
                                    // Pushes the component field's own name rather than the
                                    // requested one.
                                    emitter.push(context.loc, field.getName());
                                    emitter.emit(context.loc, VfComponentMethods.getExpression(type));
                                }
                            })
                            .setStoreEmitter(new DynamicFieldInfo.VariableEmitter() {
                                @Override
                                public void emit(Emitter emitter, DynamicFieldInfo info, VariableVisitor.Context context) {
                                    emitter.emit(context.loc, SWAP);
                                    emitter.push(context.loc, field.getName());
                                    emitter.emit(context.loc, VfComponentMethods.setExpression(type));
                                }
                            })
                            .build();
                }

                return null;
            }
        });
    }

    /**
     * Wraps the per-type factory in Initializers.memoize, with the namespace fixed for every type
     * it is applied to.
     */
    public static Initializer<FieldTable, TypeInfo> createLabelTable(Namespace namespace) {
        return Initializers.memoize(type -> createLabelTable(type, namespace));
    }

    private static DynamicFieldTable createLabelTable(TypeInfo definingType, final Namespace namespace) {
        return new DynamicFieldTable(new FieldSupplier() {
            @Override
            public FieldInfo get(SymbolResolver symbols, TypeInfo referencingType, String name) {
                // Only names the symbol provider reports as labels in this namespace become
                // fields: global static String fields that carry the namespace.
                if (symbols.getSymbolProvider().hasLabelField(namespace, name)) {
                    return DynamicFieldInfo.builder()
                            .setDefiningType(definingType)
                            .setType(TypeInfos.STRING)
                            .setModifiers(ModifierGroups.GLOBAL_STATIC)
                            .setNamespace(namespace)
                            .setName(name)
                            .setLoadEmitter(new DynamicFieldInfo.VariableEmitter() {
                                @Override
                                public void emit(Emitter emitter, DynamicFieldInfo info, VariableVisitor.Context context) {
                                    // Both keys are lower-cased before being pushed, so
                                    // getExternalLabel gets the same strings whatever casing the
                                    // source used. For example, a namespace printing as Ns and a
                                    // name My_Label push ns and my_label.
                                    emitter.push(context.loc, namespace.toString().toLowerCase());
                                    emitter.push(context.loc, info.getName().toLowerCase());
                                    emitter.emit(context.loc, SystemMethods.getExternalLabel());
                                }
                            })
                            .build();
                }

                return null;
            }
        });
    }

    public static DynamicFieldTable createPageTable() {
        return new DynamicFieldTable(new FieldSupplier() {
            @Override
            public FieldInfo get(SymbolResolver symbols, TypeInfo referencingType, String name) {
                // The reference depends on the referencing type as well as the name; null or empty
                // means the supplier returns null.
                String pageReference = symbols.getSymbolProvider().getPageReference(referencingType, name);

                if (!Strings.isNullOrEmpty(pageReference)) {
                    // The type named by SYSTEM_PAGE_REFERENCE is resolved on each lookup and
                    // captured by the emitter, which uses it for both NEW and the constructor. The
                    // built field's defining type is the resolver's page type, not the referencing
                    // type.
                    final TypeInfo pageReferenceType = symbols.lookupTypeInfo(TypeInfos.OBJECT, InternalTypeInfos.SYSTEM_PAGE_REFERENCE);

                    return DynamicFieldInfo.builder()
                            .setDefiningType(symbols.getPageTypeInfo())
                            .setType(pageReferenceType)
                            .setModifiers(ModifierGroups.GLOBAL_STATIC)
                            .setName(name)
                            .setLoadEmitter(new DynamicFieldInfo.VariableEmitter() {
                                @Override
                                public void emit(Emitter emitter, DynamicFieldInfo info, VariableVisitor.Context context) {
                                    // Standard JVM construction: NEW allocates the object, and DUP
                                    // keeps a second reference because the constructor call
                                    // consumes one. The page reference string is then pushed as
                                    // the single String argument, leaving the initialized object
                                    // on the stack as the field's value.
                                    emitter.emitType(context.loc, NEW, pageReferenceType);
                                    emitter.emit(context.loc, DUP);
                                    emitter.push(context.loc, pageReference);
                                    emitter.emit(context.loc, ObjectMethods.constructor(pageReferenceType, TypeInfos.STRING));
                                }
                            })
                            .build();
                }

                return null;
            }
        });
    }
}
