/*
 * Declares the fixed set of modifier constants and, for each one, the rule group that checks where
 * it may appear and which other modifiers and annotations it needs or excludes. Access-style
 * modifiers carry the matching ASM access flag as their opcode; the rest keep opcode 0, and some
 * of them are marked as kept in bytecode. Every rule group except the empty one is written as an
 * anonymous Supplier, which ModifierTypeInfo memoizes. The group is therefore built on first use,
 * after all constants of this interface exist, so a rule can refer to its own constant or to one
 * declared further down.
 */
package apex.jorje.semantic.symbol.type;

import static apex.jorje.semantic.ast.modifier.rule.AnnotationRules.allowedElements;
import static apex.jorje.semantic.ast.modifier.rule.AnnotationRules.definingType;
import static apex.jorje.semantic.ast.modifier.rule.AnnotationRules.definingTypeCondition;
import static apex.jorje.semantic.ast.modifier.rule.AnnotationRules.disallowedModifiers;
import static apex.jorje.semantic.ast.modifier.rule.AnnotationRules.elementSpecific;
import static apex.jorje.semantic.ast.modifier.rule.AnnotationRules.enclosingType;
import static apex.jorje.semantic.ast.modifier.rule.AnnotationRules.enclosingUnitTypeSpecific;
import static apex.jorje.semantic.ast.modifier.rule.AnnotationRules.equivalentModifier;
import static apex.jorje.semantic.ast.modifier.rule.AnnotationRules.minVersioned;
import static apex.jorje.semantic.ast.modifier.rule.AnnotationRules.noNewProtectedMethod;
import static apex.jorje.semantic.ast.modifier.rule.AnnotationRules.redundantModifier;
import static apex.jorje.semantic.ast.modifier.rule.AnnotationRules.requiredDefiningType;
import static apex.jorje.semantic.ast.modifier.rule.AnnotationRules.requiredModifiers;
import static apex.jorje.semantic.ast.modifier.rule.AnnotationRules.requiredTopLevel;
import static apex.jorje.semantic.ast.modifier.rule.AnnotationRules.unitTypeSpecific;
import static apex.jorje.semantic.symbol.type.AnnotationTypeInfos.DEPRECATED;
import static apex.jorje.semantic.symbol.type.AnnotationTypeInfos.IS_TEST;

import apex.jorje.semantic.ast.modifier.rule.AnnotationRuleGroup;
import apex.jorje.semantic.ast.modifier.rule.Element;
import apex.jorje.semantic.ast.modifier.rule.GlobalContextRule;
import apex.jorje.semantic.ast.modifier.rule.TestContextRule;
import apex.jorje.semantic.ast.modifier.rule.WebServiceContextRule;
import apex.jorje.services.Version;

import com.google.common.base.Supplier;

import org.objectweb.asm.Opcodes;

public interface ModifierTypeInfos {
    /**
     * Allowed only on classes, and its soft rule rejects WITH_SHARING on the same element. The
     * supplier refers to WITH_SHARING, which is declared below and would still be null if the
     * group were built at this point.
     */
    ModifierTypeInfo WITHOUT_SHARING = ModifierTypeInfo.builder()
            .setByteCodeName("withoutSharing")
            .setRuleGroup(new Supplier<AnnotationRuleGroup>() {
                @Override
                public AnnotationRuleGroup get() {
                    // Runs once, on the first getRuleGroup call, because the builder memoizes this
                    // supplier.
                    return AnnotationRuleGroup.builder()
                            .setModifier(WITHOUT_SHARING)
                            .addHardRules(allowedElements(Element.CLASS))
                            .addSoftRules(disallowedModifiers(WITH_SHARING))
                            .build();
                }
            })
            .build();

    /**
     * Mirror of WITHOUT_SHARING: allowed on classes only, and never together with WITHOUT_SHARING.
     */
    ModifierTypeInfo WITH_SHARING = ModifierTypeInfo.builder()
            .setByteCodeName("withSharing")
            .setRuleGroup(new Supplier<AnnotationRuleGroup>() {
                @Override
                public AnnotationRuleGroup get() {
                    return AnnotationRuleGroup.builder()
                            .setModifier(WITH_SHARING)
                            .addHardRules(allowedElements(Element.CLASS))
                            .addSoftRules(disallowedModifiers(ModifierTypeInfos.WITHOUT_SHARING))
                            .build();
                }
            })
            .build();

    /**
     * Kept in bytecode with opcode 0, since it has no JVM access flag. Allowed only on methods.
     */
    ModifierTypeInfo OVERRIDE = ModifierTypeInfo.builder()
            .setByteCodeName("override")
            .setByteCodeVisible(true)
            .setRuleGroup(new Supplier<AnnotationRuleGroup>() {
                @Override
                public AnnotationRuleGroup get() {
                    // setModifier ties the group back to its own constant, which works only
                    // because this runs after OVERRIDE is assigned.
                    return AnnotationRuleGroup.builder()
                            .setModifier(OVERRIDE)
                            .addHardRules(allowedElements(Element.METHOD))
                            .build();
                }
            })
            .build();

    /**
     * Allowed on methods, classes, fields, properties, constructors, enums and interfaces. Its
     * soft rules require GLOBAL on the defining type and on the enclosing type as well, and
     * GlobalContextRule is attached as the context rule.
     */
    ModifierTypeInfo GLOBAL = ModifierTypeInfo.builder()
            .setByteCodeName("global")
            .setByteCodeVisible(true)
            .setRuleGroup(new Supplier<AnnotationRuleGroup>() {
                @Override
                public AnnotationRuleGroup get() {
                    return AnnotationRuleGroup.builder()
                            .setModifier(GLOBAL)
                            .addHardRules(allowedElements(Element.METHOD,
                                    Element.CLASS,
                                    Element.FIELD,
                                    Element.PROPERTY,
                                    Element.CONSTRUCTOR,
                                    Element.ENUM,
                                    Element.INTERFACE))

                            .addSoftRules(
                                    definingType(requiredModifiers(GLOBAL)),
                                    enclosingType(requiredModifiers(GLOBAL)))
                            .setContextRule(GlobalContextRule.get())
                            .build();
                }
            })
            .build();

    /**
     * Kept in bytecode, with no rules at all. The empty group refers to no constant, so it is
     * passed in directly and the builder wraps it in a constant supplier.
     */
    ModifierTypeInfo EXPLICIT_STATEMENT_EXECUTED = ModifierTypeInfo.builder()
            .setByteCodeName("explicitStatementExecuted")
            .setByteCodeVisible(true)
            .setRuleGroup(AnnotationRuleGroup.EMPTY)
            .build();

    /**
     * Carries ASM's ACC_PUBLIC flag. The Java method table initializer keeps only reflected
     * methods whose mapped modifiers include this constant. It is allowed on the same seven
     * element kinds as GLOBAL, but has no soft or context rules.
     */
    ModifierTypeInfo PUBLIC = ModifierTypeInfo.builder()
            .setByteCodeName("public")
            .setOpcode(Opcodes.ACC_PUBLIC)
            .setRuleGroup(new Supplier<AnnotationRuleGroup>() {
                @Override
                public AnnotationRuleGroup get() {
                    return AnnotationRuleGroup.builder()
                            .setModifier(PUBLIC)
                            .addHardRules(allowedElements(Element.METHOD,
                                    Element.CLASS,
                                    Element.FIELD,
                                    Element.PROPERTY,
                                    Element.CONSTRUCTOR,
                                    Element.ENUM,
                                    Element.INTERFACE))
                            .build();
                }
            })
            .build();

    /**
     * Carries ACC_PRIVATE and allows the same seven element kinds as PUBLIC, with no further
     * rules.
     */
    ModifierTypeInfo PRIVATE = ModifierTypeInfo.builder()
            .setByteCodeName("private")
            .setOpcode(Opcodes.ACC_PRIVATE)
            .setRuleGroup(new Supplier<AnnotationRuleGroup>() {
                @Override
                public AnnotationRuleGroup get() {
                    return AnnotationRuleGroup.builder()
                            .setModifier(PRIVATE)
                            .addHardRules(allowedElements(Element.METHOD,
                                    Element.CLASS,
                                    Element.FIELD,
                                    Element.PROPERTY,
                                    Element.CONSTRUCTOR,
                                    Element.ENUM,
                                    Element.INTERFACE))
                            .build();
                }
            })
            .build();

    /**
     * Explicitly not kept in bytecode, which matches the builder default, and has opcode 0.
     * Allowed on methods, classes, fields and interfaces, and only where the defining type is a
     * class, trigger or anonymous unit.
     */
    ModifierTypeInfo HIDDEN = ModifierTypeInfo.builder()
            .setByteCodeVisible(false)
            .setByteCodeName("hidden")
            .setRuleGroup(new Supplier<AnnotationRuleGroup>() {
                @Override
                public AnnotationRuleGroup get() {
                    return AnnotationRuleGroup.builder()
                            .setModifier(HIDDEN)
                            .addHardRules(allowedElements(Element.METHOD,
                                    Element.CLASS,
                                    Element.FIELD,
                                    Element.INTERFACE),
                                    requiredDefiningType(UnitType.CLASS, UnitType.TRIGGER, UnitType.ANONYMOUS))
                            .build();
                }
            })
            .build();

    /**
     * Carries ACC_PROTECTED and is allowed on methods, fields, properties and constructors, only
     * inside class units. Its soft rules reject STATIC alongside it and apply noNewProtectedMethod
     * to methods and constructors only. STATIC is declared further down, which the deferred
     * supplier makes safe to reference.
     */
    ModifierTypeInfo PROTECTED = ModifierTypeInfo.builder()
            .setByteCodeName("protected")
            .setOpcode(Opcodes.ACC_PROTECTED)
            .setRuleGroup(new Supplier<AnnotationRuleGroup>() {
                @Override
                public AnnotationRuleGroup get() {
                    return AnnotationRuleGroup.builder()
                            .setModifier(PROTECTED)
                            .addHardRules(allowedElements(Element.METHOD,
                                    Element.FIELD,
                                    Element.PROPERTY,
                                    Element.CONSTRUCTOR), requiredDefiningType(UnitType.CLASS))
                            .addSoftRules(disallowedModifiers(STATIC),
                                    elementSpecific(noNewProtectedMethod(),
                                            Element.METHOD, Element.CONSTRUCTOR))
                            .build();
                }
            })
            .build();

    /**
     * Kept in bytecode with opcode 0, and allowed on methods, classes and interfaces whose
     * defining type is a class or interface. It may not be combined with STATIC. On a class whose
     * enclosing unit type is anonymous, it is checked by redundantModifier.
     */
    ModifierTypeInfo VIRTUAL = ModifierTypeInfo.builder()
            .setByteCodeName("virtual")
            .setByteCodeVisible(true)
            .setRuleGroup(new Supplier<AnnotationRuleGroup>() {
                @Override
                public AnnotationRuleGroup get() {
                    return AnnotationRuleGroup.builder()
                            .setModifier(VIRTUAL)
                            .addHardRules(allowedElements(Element.METHOD,
                                    Element.CLASS,
                                    Element.INTERFACE),
                                    requiredDefiningType(UnitType.CLASS, UnitType.INTERFACE))
                            .addSoftRules(
                                    disallowedModifiers(STATIC),
                                    elementSpecific(
                                            enclosingUnitTypeSpecific(redundantModifier(VIRTUAL), UnitType.ANONYMOUS),
                                            Element.CLASS))
                            .build();
                }
            })
            .build();

    /**
     * Carries ACC_ABSTRACT and is allowed on classes and methods. Its soft rules, in order:
     * ABSTRACT counts as equivalent to VIRTUAL; DEPRECATED is disallowed on methods;
     * definingTypeCondition ties a GLOBAL requirement, gated by minVersioned at V156, to GLOBAL on
     * the defining type; and in class units the defining type must itself carry ABSTRACT.
     */
    ModifierTypeInfo ABSTRACT = ModifierTypeInfo.builder()
            .setByteCodeName("abstract")
            .setOpcode(Opcodes.ACC_ABSTRACT)
            .setRuleGroup(new Supplier<AnnotationRuleGroup>() {
                @Override
                public AnnotationRuleGroup get() {
                    return AnnotationRuleGroup.builder()
                            .setModifier(ABSTRACT)
                            .addHardRules(allowedElements(Element.CLASS, Element.METHOD))
                            .addSoftRules(
                                    equivalentModifier(VIRTUAL),
                                    /*
                                     * Abstract methods can't be deprecated.
                                     */
                                    elementSpecific(
                                            disallowedModifiers(DEPRECATED),
                                            Element.METHOD),

                                    definingTypeCondition(
                                            minVersioned(requiredModifiers(GLOBAL), Version.V156),
                                            GLOBAL),
                                    unitTypeSpecific(
                                            definingType(
                                                    requiredModifiers(ABSTRACT)),
                                            UnitType.CLASS))
                            .build();
                }
            })
            .build();

    /**
     * Carries ACC_STATIC and is allowed on fields, properties and methods, with requiredTopLevel
     * applied in class units. It may not appear with ABSTRACT, VIRTUAL or OVERRIDE, which matches
     * the STATIC exclusions that PROTECTED and VIRTUAL declare from their side.
     */
    ModifierTypeInfo STATIC = ModifierTypeInfo.builder()
            .setByteCodeName("static")
            .setOpcode(Opcodes.ACC_STATIC)
            .setRuleGroup(new Supplier<AnnotationRuleGroup>() {
                @Override
                public AnnotationRuleGroup get() {
                    return AnnotationRuleGroup.builder().setModifier(STATIC)
                            .addHardRules(allowedElements(Element.FIELD, Element.PROPERTY, Element.METHOD),
                                    unitTypeSpecific(requiredTopLevel(), UnitType.CLASS))
                            .addSoftRules(disallowedModifiers(ABSTRACT, VIRTUAL, OVERRIDE))
                            .build();
                }
            })
            .build();

    /**
     * Kept in bytecode and allowed on methods, with requiredTopLevel as a hard rule. Its soft
     * rules require STATIC and treat the IS_TEST annotation as equivalent. Through minVersioned,
     * from V184 onward they also require IS_TEST on the defining type. TestContextRule is the
     * context rule.
     */
    ModifierTypeInfo TEST_METHOD = ModifierTypeInfo.builder()
            .setByteCodeName("testMethod")
            .setByteCodeVisible(true)
            .setRuleGroup(new Supplier<AnnotationRuleGroup>() {
                @Override
                public AnnotationRuleGroup get() {
                    return AnnotationRuleGroup.builder()
                            .setModifier(TEST_METHOD)
                            .addHardRules(allowedElements(Element.METHOD),
                                    requiredTopLevel())
                            .addSoftRules(requiredModifiers(STATIC),
                                    equivalentModifier(IS_TEST),
                                    minVersioned(
                                            definingType(
                                                    requiredModifiers(IS_TEST)),
                                            Version.V184))
                            .setContextRule(TestContextRule.get())
                            .build();
                }
            })
            .build();

    /**
     * Kept in bytecode and allowed on fields, properties and methods, and methods must also carry
     * STATIC. Neither the element nor its defining type may carry DEPRECATED, and the defining
     * type must be GLOBAL. WebServiceContextRule is the context rule.
     */
    ModifierTypeInfo WEB_SERVICE = ModifierTypeInfo.builder()
            .setByteCodeName("webService")
            .setByteCodeVisible(true)
            .setRuleGroup(new Supplier<AnnotationRuleGroup>() {
                @Override
                public AnnotationRuleGroup get() {
                    return AnnotationRuleGroup.builder()
                            .setModifier(WEB_SERVICE)
                            .addHardRules(allowedElements(Element.FIELD, Element.PROPERTY, Element.METHOD))
                            .addSoftRules(
                                    elementSpecific(
                                            requiredModifiers(STATIC), Element.METHOD),
                                    disallowedModifiers(DEPRECATED),
                                    definingType(requiredModifiers(GLOBAL)),
                                    definingType(disallowedModifiers(DEPRECATED))
                            )
                            .setContextRule(WebServiceContextRule.get())
                            .build();
                }
            })
            .build();
    /**
     * Carries ACC_FINAL and is the only constant here allowed on parameters and locals. On methods
     * and classes it is checked by redundantModifier; on the other four element kinds no soft rule
     * applies.
     */
    ModifierTypeInfo FINAL = ModifierTypeInfo.builder()
            .setByteCodeName("final")
            .setOpcode(Opcodes.ACC_FINAL)
            .setRuleGroup(new Supplier<AnnotationRuleGroup>() {
                @Override
                public AnnotationRuleGroup get() {
                    return AnnotationRuleGroup.builder()
                            .setModifier(FINAL)
                            .addHardRules(allowedElements(
                                    Element.METHOD,
                                    Element.PARAMETER,
                                    Element.FIELD,
                                    Element.PROPERTY,
                                    Element.LOCAL,
                                    Element.CLASS)
                            )
                            .addSoftRules(
                                    elementSpecific(
                                            redundantModifier(FINAL),
                                            Element.METHOD,
                                            Element.CLASS))
                            .build();
                }
            })
            .build();

    /**
     * Carries ACC_TRANSIENT and is allowed on fields and properties only.
     */
    ModifierTypeInfo TRANSIENT = ModifierTypeInfo.builder()
            .setByteCodeName("transient")
            .setOpcode(Opcodes.ACC_TRANSIENT)
            .setRuleGroup(new Supplier<AnnotationRuleGroup>() {
                @Override
                public AnnotationRuleGroup get() {
                    return AnnotationRuleGroup.builder()
                            .setModifier(TRANSIENT)
                            .addHardRules(allowedElements(Element.FIELD, Element.PROPERTY))
                            .build();
                }
            })
            .build();

    /**
     * Carries ACC_BRIDGE and is allowed only on methods.
     */
    ModifierTypeInfo BRIDGE = ModifierTypeInfo.builder()
            .setByteCodeName("bridge")
            .setOpcode(Opcodes.ACC_BRIDGE)
            .setRuleGroup(new Supplier<AnnotationRuleGroup>() {
                @Override
                public AnnotationRuleGroup get() {
                    return AnnotationRuleGroup.builder()
                            .setModifier(BRIDGE)
                            .addHardRules(allowedElements(Element.METHOD))
                            .build();
                }
            })
            .build();

    /**
     * Carries ACC_INTERFACE and is allowed only on interface elements.
     */
    ModifierTypeInfo ACC_INTERFACE = ModifierTypeInfo.builder()
            .setByteCodeName("interface")
            .setOpcode(Opcodes.ACC_INTERFACE)
            .setRuleGroup(new Supplier<AnnotationRuleGroup>() {
                @Override
                public AnnotationRuleGroup get() {
                    return AnnotationRuleGroup.builder()
                            .setModifier(ACC_INTERFACE)
                            .addHardRules(allowedElements(Element.INTERFACE))
                            .build();
                }
            })
            .build();
}
