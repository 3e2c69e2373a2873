/*
 * Defines one shared descriptor constant for each standard Apex annotation, each built once while
 * the interface initializes, through StandardAnnotationTypeInfo.builder(). Every descriptor pairs
 * the Apex-facing name with a byte-code name and may declare typed properties with defaults,
 * required flags or their own property rule groups. Each descriptor also attaches a Supplier whose
 * get() builds the AnnotationRuleGroup that says where the annotation may appear: hard and soft
 * rule lists, built from AnnotationRules factories, and sometimes a context rule. These groups
 * name their own constant and other constants here, such as IS_TEST, FUTURE and REST_RESOURCE,
 * besides modifiers from ModifierTypeInfos. Putting them inside get() lets a group refer to its
 * own constant, which a plain field initializer could not read before that field is assigned.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.ast.modifier.property.rule.AnnotationPropertyRuleGroup;
import apex.jorje.semantic.ast.modifier.property.rule.AnnotationPropertyRules;
import apex.jorje.semantic.ast.modifier.rule.AnnotationRuleGroup;
import apex.jorje.semantic.ast.modifier.rule.AnnotationRules;
import apex.jorje.semantic.ast.modifier.rule.AuraEnabledContextRule;
import apex.jorje.semantic.ast.modifier.rule.Element;
import apex.jorje.semantic.ast.modifier.rule.FutureContextRule;
import apex.jorje.semantic.ast.modifier.rule.HttpRequestContextRule;
import apex.jorje.semantic.ast.modifier.rule.InvocableContextRule;
import apex.jorje.semantic.ast.modifier.rule.ReadOnlyContextRule;
import apex.jorje.semantic.ast.modifier.rule.RemoteActionContextRule;
import apex.jorje.semantic.ast.modifier.rule.SfdcOnlyContextRule;
import apex.jorje.semantic.ast.modifier.rule.TestContextRule;
import apex.jorje.semantic.ast.modifier.rule.TestSetupContextRule;
import apex.jorje.semantic.compiler.sfdc.PlaceholderOrgPerm;
import apex.jorje.semantic.symbol.type.AnnotationProperty.Type;
import apex.jorje.services.Version;

import com.google.common.base.Supplier;
import com.google.common.collect.ImmutableSet;

import java.util.Set;
import java.util.concurrent.TimeUnit;

import static apex.jorje.semantic.ast.modifier.rule.AnnotationRules.allowedElements;
import static apex.jorje.semantic.ast.modifier.rule.AnnotationRules.definingType;
import static apex.jorje.semantic.ast.modifier.rule.AnnotationRules.disallowedModifiers;
import static apex.jorje.semantic.ast.modifier.rule.AnnotationRules.elementSpecific;
import static apex.jorje.semantic.ast.modifier.rule.AnnotationRules.internalVisible;
import static apex.jorje.semantic.ast.modifier.rule.AnnotationRules.minVersion;
import static apex.jorje.semantic.ast.modifier.rule.AnnotationRules.minVersioned;
import static apex.jorje.semantic.ast.modifier.rule.AnnotationRules.requiredAnyModifier;
import static apex.jorje.semantic.ast.modifier.rule.AnnotationRules.requiredModifiers;
import static apex.jorje.semantic.ast.modifier.rule.AnnotationRules.requiredTopLevel;
import static apex.jorje.semantic.symbol.type.ModifierTypeInfos.ABSTRACT;
import static apex.jorje.semantic.symbol.type.ModifierTypeInfos.FINAL;
import static apex.jorje.semantic.symbol.type.ModifierTypeInfos.GLOBAL;
import static apex.jorje.semantic.symbol.type.ModifierTypeInfos.PRIVATE;
import static apex.jorje.semantic.symbol.type.ModifierTypeInfos.PUBLIC;
import static apex.jorje.semantic.symbol.type.ModifierTypeInfos.STATIC;
import static apex.jorje.semantic.symbol.type.ModifierTypeInfos.TEST_METHOD;
import static apex.jorje.semantic.symbol.type.ModifierTypeInfos.VIRTUAL;
import static apex.jorje.semantic.symbol.type.StandardAnnotationTypeInfo.builder;

/**
 * Predefined TypeInfos for the standard Apex annotations.
 */
public interface AnnotationTypeInfos {

    /**
     * SfdcOnly has a single boolean property named value whose declared default is true. Its rule
     * group pairs internal visibility with seven element kinds and adds SfdcOnlyContextRule.
     */
    StandardAnnotationTypeInfo SFDC_ONLY =
            builder()
                    .setApexName("SfdcOnly")
                    .setByteCodeName("sfdcOnly")
                    .setProperties(
                            AnnotationProperty.builder().setName("value").setType(Type.BOOLEAN).defaultValue(true).build()
                    )
                    .setRuleGroup(
                            new Supplier<AnnotationRuleGroup>() {
                                // Each call to get() builds a new AnnotationRuleGroup. setModifier
                                // ties the group back to SFDC_ONLY, and the body can name that
                                // constant because it runs inside get() rather than inside the
                                // field's own initializer.
                                @Override
                                public AnnotationRuleGroup get() {
                                    // Element.TRIGGER is absent from allowedElements, so a trigger
                                    // carrying this annotation fails that hard rule even when
                                    // internalVisible passes.
                                    return AnnotationRuleGroup.builder()
                                            .setModifier(SFDC_ONLY)
                                            .addHardRules(
                                                    AnnotationRules.internalVisible(),
                                                    allowedElements(
                                                            Element.CLASS,
                                                            Element.METHOD,
                                                            Element.FIELD,
                                                            Element.PROPERTY,
                                                            Element.CONSTRUCTOR,
                                                            Element.INTERFACE,
                                                            Element.ENUM
                                                    )
                                            )
                                            .setContextRule(SfdcOnlyContextRule.get())
                                            .build();
                                }
                            }
                    )
                    .build();

    /**
     * Deprecated declares no properties and sets no context rule. Where it may appear is decided
     * only by allowedElements.
     */
    StandardAnnotationTypeInfo DEPRECATED =
            builder()
                    .setApexName("Deprecated")
                    .setByteCodeName("deprecated")
                    .setRuleGroup(
                            new Supplier<AnnotationRuleGroup>() {
                                // The group is built lazily for the same reason as the others,
                                // since setModifier names DEPRECATED itself.
                                @Override
                                public AnnotationRuleGroup get() {
                                    return AnnotationRuleGroup.builder()
                                            .setModifier(DEPRECATED)

                                            // Triggers are not among the allowed elements.
                                            .addHardRules(allowedElements(Element.METHOD, Element.CONSTRUCTOR, Element.CLASS, Element.FIELD, Element.PROPERTY, Element.ENUM, Element.INTERFACE))

                                            .build();
                                }
                            }
                    )
                    .build();

    /**
     * AuraEnabled declares no properties. Hard rules limit it to methods, fields and properties,
     * soft rules constrain their modifiers, and AuraEnabledContextRule supplies the context check.
     */
    StandardAnnotationTypeInfo AURA_ENABLED =
            builder()
                    .setApexName("AuraEnabled")
                    .setByteCodeName("auraEnabled")
                    .setRuleGroup(
                            new Supplier<AnnotationRuleGroup>() {
                                @Override
                                public AnnotationRuleGroup get() {
                                    // requiredAnyModifier passes when either GLOBAL or PUBLIC is
                                    // present. elementSpecific narrows the STATIC ban to fields,
                                    // so a public static method passes both soft rules, while a
                                    // public static field fails the second.
                                    return AnnotationRuleGroup.builder()
                                            .setModifier(AURA_ENABLED)
                                            .addHardRules(allowedElements(
                                                    Element.METHOD,
                                                    Element.FIELD,
                                                    Element.PROPERTY
                                            ))
                                            .addSoftRules(
                                                    requiredAnyModifier(GLOBAL, PUBLIC),
                                                    elementSpecific(disallowedModifiers(STATIC), Element.FIELD)
                                            )
                                            .setContextRule(AuraEnabledContextRule.get())
                                            .build();
                                }
                            }
                    )
                    .build();

    /**
     * ReadOnly is allowed on methods only. It has no properties, and everything beyond the element
     * check is left to ReadOnlyContextRule.
     */
    StandardAnnotationTypeInfo READ_ONLY =
            builder()
                    .setApexName("ReadOnly")
                    .setByteCodeName("readOnly")
                    .setRuleGroup(
                            new Supplier<AnnotationRuleGroup>() {
                                @Override
                                public AnnotationRuleGroup get() {
                                    return AnnotationRuleGroup.builder()
                                            .setModifier(READ_ONLY)
                                            .addHardRules(allowedElements(Element.METHOD))
                                            .setContextRule(ReadOnlyContextRule.get())
                                            .build();
                                }
                            }
                    )
                    .build();

    /**
     * HiddenFromDoc uses the same internalVisible rule and the same seven element kinds as
     * SFDC_ONLY, but it has no property and no context rule.
     */
    StandardAnnotationTypeInfo HIDDEN_FROM_DOC =
            builder()
                    .setApexName("HiddenFromDoc")
                    .setByteCodeName("hiddenFromDoc")
                    .setRuleGroup(
                            new Supplier<AnnotationRuleGroup>() {
                                @Override
                                public AnnotationRuleGroup get() {
                                    return AnnotationRuleGroup.builder()
                                            .setModifier(HIDDEN_FROM_DOC)

                                            .addHardRules(
                                                    internalVisible(),
                                                    allowedElements(
                                                            Element.CLASS,
                                                            Element.METHOD,
                                                            Element.FIELD,
                                                            Element.PROPERTY,
                                                            Element.CONSTRUCTOR,
                                                            Element.INTERFACE,
                                                            Element.ENUM
                                                    )
                                            )
                                            .build();
                                }
                            }
                    )
                    .build();

    /**
     * UseConnectSerializer may only appear on classes and is gated by internalVisible. Its rule
     * group matches USE_CONNECT_DESERIALIZER's shape, and a change to one is not picked up by the
     * other.
     */
    StandardAnnotationTypeInfo USE_CONNECT_SERIALIZER =
            builder()
                    .setApexName("UseConnectSerializer")
                    .setByteCodeName("useConnectSerializer")
                    .setRuleGroup(
                            new Supplier<AnnotationRuleGroup>() {
                                @Override
                                public AnnotationRuleGroup get() {
                                    // Both hard rules go in the same addHardRules call, so a class
                                    // must satisfy internal visibility and be a CLASS element.
                                    return AnnotationRuleGroup.builder()
                                            .setModifier(USE_CONNECT_SERIALIZER)

                                            .addHardRules(
                                                    internalVisible(),
                                                    allowedElements(Element.CLASS)
                                            )

                                            .build();
                                }
                            }
                    )
                    .build();

    /**
     * UseConnectDeserializer is the deserializing counterpart of USE_CONNECT_SERIALIZER, with
     * identical hard rules and only its names and modifier differing.
     */
    StandardAnnotationTypeInfo USE_CONNECT_DESERIALIZER =
            builder()
                    .setApexName("UseConnectDeserializer")
                    .setByteCodeName("useConnectDeserializer")
                    .setRuleGroup(
                            new Supplier<AnnotationRuleGroup>() {
                                @Override
                                public AnnotationRuleGroup get() {
                                    return AnnotationRuleGroup.builder()
                                            .setModifier(USE_CONNECT_DESERIALIZER)

                                            .addHardRules(
                                                    internalVisible(),
                                                    allowedElements(Element.CLASS)
                                            )

                                            .build();
                                }
                            }
                    )
                    .build();

    /**
     * Interface fields are implicitly public, static and final, so this property name and the next
     * can be read by any code that looks up VISIBLE_API_VERSION's properties by name.
     */
    static final String MIN_API_VERSION_NAME = "minApiVersion";
    static final String MAX_API_VERSION_NAME = "maxApiVersion";

    /**
     * VisibleApiVersion declares two integer properties, minApiVersion and maxApiVersion. Neither
     * is marked with setRequired nor given a default, unlike the boolean properties elsewhere in
     * this interface.
     */
    StandardAnnotationTypeInfo VISIBLE_API_VERSION =
            builder()
                    .setApexName("VisibleApiVersion")
                    .setByteCodeName("visibleApiVersion")
                    .setProperties(
                            AnnotationProperty.builder().setName(MIN_API_VERSION_NAME).setType(Type.INTEGER).build(),
                            AnnotationProperty.builder().setName(MAX_API_VERSION_NAME).setType(Type.INTEGER).build()
                    )
                    .setRuleGroup(
                            new Supplier<AnnotationRuleGroup>() {
                                @Override
                                public AnnotationRuleGroup get() {
                                    // Only member-level elements are listed here, so classes,
                                    // interfaces, enums and triggers fail allowedElements for this
                                    // annotation.
                                    return AnnotationRuleGroup.builder()
                                            .setModifier(VISIBLE_API_VERSION)

                                            .addHardRules(
                                                    internalVisible(),
                                                    allowedElements(
                                                            Element.FIELD,
                                                            Element.PROPERTY,
                                                            Element.METHOD,
                                                            Element.CONSTRUCTOR,
                                                            Element.PROPERTY
                                                    )
                                            )

                                            .build();
                                }
                            }
                    ).build();

    /**
     * ApiVersion takes one integer value with no default. Its hard rules combine internal
     * visibility, class, enum or trigger targets, and requiredTopLevel.
     */
    StandardAnnotationTypeInfo API_VERSION =
            builder()
                    .setApexName("ApiVersion")
                    .setByteCodeName("apiVersion")
                    .setProperties(
                            AnnotationProperty.builder().setName("value").setType(Type.INTEGER).build()
                    )
                    .setRuleGroup(
                            new Supplier<AnnotationRuleGroup>() {
                                @Override
                                public AnnotationRuleGroup get() {
                                    // requiredTopLevel is checked alongside allowedElements. A
                                    // nested class passes the CLASS check but still fails
                                    // requiredTopLevel, so only outermost classes, enums and
                                    // triggers are accepted.
                                    return AnnotationRuleGroup.builder()
                                            .setModifier(API_VERSION)

                                            .addHardRules(
                                                    internalVisible(),
                                                    allowedElements(
                                                            Element.CLASS,
                                                            Element.ENUM,
                                                            Element.TRIGGER
                                                    ),
                                                    requiredTopLevel()
                                            )

                                            .build();
                                }
                            }
                    )
                    .build();

    /**
     * RemoteAction declares a boolean callout property with no default. FUTURE's callout property,
     * by contrast, defaults to false.
     */
    StandardAnnotationTypeInfo REMOTE_ACTION =
            builder()
                    .setApexName("RemoteAction")
                    .setByteCodeName("remoteAction")
                    .setProperties(
                            AnnotationProperty.builder().setName("callout").setType(Type.BOOLEAN).build()
                    )
                    .setRuleGroup(
                            new Supplier<AnnotationRuleGroup>() {
                                @Override
                                public AnnotationRuleGroup get() {
                                    // The three soft rules are independent. A public static method
                                    // passes all of them when the version is at least V170, while
                                    // a global instance method passes requiredAnyModifier but
                                    // fails requiredModifiers(STATIC). RemoteActionContextRule
                                    // adds the context check.
                                    return AnnotationRuleGroup.builder()
                                            .setModifier(REMOTE_ACTION)
                                            .addHardRules(allowedElements(
                                                    Element.METHOD
                                            ))
                                            .addSoftRules(
                                                    requiredModifiers(STATIC),
                                                    requiredAnyModifier(GLOBAL, PUBLIC),
                                                    minVersion(Version.V170)
                                            )
                                            .setContextRule(RemoteActionContextRule.get())
                                            .build();
                                }
                            }
                    )
                    .build();

    /**
     * The property names for IS_TEST are kept as constants so other code can refer to them.
     * IS_TEST_ON_INSTALL is also reused by TEST_SETUP, so both annotations expose a property with
     * the same name.
     */
    static final String IS_TEST_SEE_ALL_DATA = "seeAllData";
    static final String IS_TEST_ON_INSTALL = "onInstall";
    /**
     * IsTest maps to the byte-code name testMethod instead of a lowercased form of its Apex name,
     * as most constants here use. Both of its boolean properties, seeAllData and onInstall,
     * default to false.
     */
    StandardAnnotationTypeInfo IS_TEST =
            builder()
                    .setApexName("IsTest")
                    .setByteCodeName("testMethod")
                    .setProperties(
                            AnnotationProperty.builder().setName(IS_TEST_SEE_ALL_DATA)
                                    .setType(Type.BOOLEAN)
                                    .defaultValue(false)
                                    .build(),

                            AnnotationProperty.builder().setName(IS_TEST_ON_INSTALL)
                                    .setType(Type.BOOLEAN)
                                    .defaultValue(false)
                                    .build()
                    )
                    .setRuleGroup(
                            new Supplier<AnnotationRuleGroup>() {
                                // IS_TEST appears in its own rule group twice, as the modifier and
                                // as a required modifier on the defining type. Both references
                                // resolve only because this body runs inside get().
                                @Override
                                public AnnotationRuleGroup get() {
                                    // The hard rules accept top-level classes and methods. Each
                                    // soft rule is scoped by elementSpecific: methods must be
                                    // static, classes must not be virtual or abstract, and for
                                    // methods the check that the defining type carries IS_TEST is
                                    // wrapped in minVersioned with Version.V184. For example,
                                    // @IsTest on an abstract class fails only the class rule.
                                    return AnnotationRuleGroup.builder()
                                            .setModifier(IS_TEST)
                                            .addHardRules(
                                                    allowedElements(Element.CLASS, Element.METHOD),
                                                    requiredTopLevel()
                                            ).addSoftRules(
                                            elementSpecific(requiredModifiers(ModifierTypeInfos.STATIC), Element.METHOD),
                                            elementSpecific(disallowedModifiers(VIRTUAL, ABSTRACT), Element.CLASS),
                                            AnnotationRules.elementSpecific(
                                                    minVersioned(
                                                            definingType(requiredModifiers(IS_TEST))
                                                            , Version.V184)
                                                    , Element.METHOD)
                                            )
                                            .setContextRule(TestContextRule.get())
                                            .build();
                                }
                            }
                    )
                    .build();

    /**
     * FUTURE_CALLOUT holds the same string as REMOTE_ACTION's inline callout property name, but
     * the two properties are declared separately and have different defaults.
     */
    static final String FUTURE_CALLOUT = "callout";
    /**
     * The delay property uses this name and carries an integer range check.
     */
    static final String FUTURE_DELAY = "delay";
    /**
     * The limits property uses this name, and its accepted values come from FUTURE_LIMIT_OPTIONS.
     */
    static final String FUTURE_LIMITS = "limits";
    /**
     * The twelve accepted spellings for the limits property are matched by validStrings.
     * ImmutableSet.of keeps the set fixed after initialization, so adding an option means editing
     * this list.
     */
    static final Set<String> FUTURE_LIMIT_OPTIONS = ImmutableSet.of(
            "HEAP501MB",
            "STATEMENTS2M",
            "2xHeap",
            "3xHeap",
            "2xCpu",
            "3xCpu",
            "2xSoql",
            "3xSoql",
            "2xDml",
            "3xDml",
            "2xDmlRows",
            "3xDmlRows"
    );

    /**
     * Future declares three properties. delay is an integer defaulting to 0, gated by the
     * ENHANCED_FUTURES perm as a hard rule, with soft bounds 0 to (int)
     * TimeUnit.MINUTES.toSeconds(15) = 900, so 900 passes and 901 or -1 fails. limits has no
     * declared type, uses the same perm gate, and must be one of FUTURE_LIMIT_OPTIONS, with
     * HEAP501MB needing HEAP_LIMIT_501MB as well. callout is a boolean defaulting to false.
     */
    StandardAnnotationTypeInfo FUTURE =
            builder()
                    .setApexName("Future")
                    .setByteCodeName("future")
                    .setProperties(
                            AnnotationProperty.builder().setName(FUTURE_DELAY)
                                    .setType(Type.INTEGER)
                                    .defaultValue(0)
                                    .setRules(
                                            AnnotationPropertyRuleGroup.builder()
                                                    .addHardRules(AnnotationPropertyRules.permGuarded(PlaceholderOrgPerm.ENHANCED_FUTURES))
                                                    .addSoftRules(AnnotationPropertyRules.greaterThanOrEqual(0),
                                                            AnnotationPropertyRules.lessThanOrEqual((int) TimeUnit.MINUTES.toSeconds(15)))
                                                    .build())
                                    .build(),
                            AnnotationProperty.builder().setName(FUTURE_LIMITS)
                                    .setRules(
                                            AnnotationPropertyRuleGroup.builder()
                                                    .addHardRules(AnnotationPropertyRules.permGuarded(PlaceholderOrgPerm.ENHANCED_FUTURES))
                                                    .addSoftRules(AnnotationPropertyRules.validStrings(FUTURE_LIMIT_OPTIONS),
                                                            AnnotationPropertyRules.permGuardedString("HEAP501MB",
                                                                    PlaceholderOrgPerm.HEAP_LIMIT_501MB))
                                                    .build())
                                    .build(),
                            AnnotationProperty.builder().setName(FUTURE_CALLOUT).setType(Type.BOOLEAN).defaultValue(false).build()

                    )
                    .setRuleGroup(
                            new Supplier<AnnotationRuleGroup>() {
                                // FUTURE and IS_TEST are both named inside this deferred group,
                                // one as the modifier and one as a banned modifier.
                                @Override
                                public AnnotationRuleGroup get() {
                                    // A future method must be static and must not also carry
                                    // TEST_METHOD or IS_TEST, so a static method marked both
                                    // @Future and @IsTest fails disallowedModifiers.
                                    // FutureContextRule supplies the context check.
                                    return AnnotationRuleGroup.builder()
                                            .setModifier(FUTURE)
                                            .addHardRules(allowedElements(Element.METHOD))

                                            .addSoftRules(
                                                    requiredModifiers(STATIC),
                                                    disallowedModifiers(TEST_METHOD, IS_TEST)

                                            )
                                            .setContextRule(FutureContextRule.get())
                                            .build();
                                }
                            }
                    )
                    .build();

    /**
     * TestSetup exposes only the onInstall property, declared with the same shared name and false
     * default that IS_TEST uses.
     */
    StandardAnnotationTypeInfo TEST_SETUP =
            builder()
                    .setApexName("TestSetup")
                    .setByteCodeName("testSetup")
                    .setProperties(
                            AnnotationProperty.builder().setName(IS_TEST_ON_INSTALL)
                                    .setType(Type.BOOLEAN)
                                    .defaultValue(false)
                                    .build()
                    )
                    .setRuleGroup(
                            new Supplier<AnnotationRuleGroup>() {
                                // The group refers both to TEST_SETUP and to IS_TEST, which is why
                                // it is built inside get().
                                @Override
                                public AnnotationRuleGroup get() {
                                    // A setup method must be a top-level method, declared in a
                                    // type carrying IS_TEST, static, not itself marked testMethod
                                    // or IsTest, and at least V174. For example, a static method
                                    // in an @IsTest class passes, but the same method also marked
                                    // @IsTest fails disallowedModifiers.
                                    return AnnotationRuleGroup.builder()
                                            .setModifier(TEST_SETUP)

                                            .addHardRules(
                                                    allowedElements(Element.METHOD),
                                                    requiredTopLevel()
                                            )

                                            .addSoftRules(
                                                    definingType(requiredModifiers(IS_TEST)),
                                                    requiredModifiers(STATIC),
                                                    disallowedModifiers(TEST_METHOD, IS_TEST),
                                                    minVersion(Version.V174)
                                            )
                                            .setContextRule(TestSetupContextRule.get())
                                            .build();
}
                            }
                    )
                    .build();


    /**
     * The description and label names are shared by INVOCABLE_METHOD and INVOCABLE_VARIABLE, so
     * both annotations declare properties with these same names.
     */
    static final String INVOCABLE_DESCRIPTION = "description";
    static final String INVOCABLE_LABEL = "label";

    /**
     * InvocableMethod declares description and label with no type, default or required flag set on
     * either.
     */
    StandardAnnotationTypeInfo INVOCABLE_METHOD =
            builder()
                    .setApexName("InvocableMethod")
                    .setByteCodeName("invocableMethod")
                    .setProperties(
                            AnnotationProperty.builder().setName(INVOCABLE_DESCRIPTION).build(),
                            AnnotationProperty.builder().setName(INVOCABLE_LABEL).build()
                    )
                    .setRuleGroup(
                            new Supplier<AnnotationRuleGroup>() {
                                @Override
                                public AnnotationRuleGroup get() {
                                    // The method must be static, global or public, and at least
                                    // V194, with InvocableContextRule adding the context check. A
                                    // global static method passes all three soft rules, while a
                                    // private static method fails requiredAnyModifier.
                                    return AnnotationRuleGroup.builder()
                                            .setModifier(INVOCABLE_METHOD)
                                            .addHardRules(
                                                    allowedElements(Element.METHOD)
                                            )
                                            .addSoftRules(
                                                    requiredModifiers(ModifierTypeInfos.STATIC),
                                                    requiredAnyModifier(ModifierTypeInfos.GLOBAL, PUBLIC),
                                                    minVersion(Version.V194)
                                            )
                                            .setContextRule(InvocableContextRule.get())
                                            .build();
                                }
                            }
                    )
                    .build();

    /**
     * The required property name is declared only by INVOCABLE_VARIABLE.
     */
    static final String INVOCABLE_VARIABLE_REQUIRED = "required";

    /**
     * InvocableVariable reuses the description and label property names and adds a boolean
     * required property that defaults to false.
     */
    StandardAnnotationTypeInfo INVOCABLE_VARIABLE =
            builder()
                    .setApexName("InvocableVariable")
                    .setByteCodeName("invocableVariable")
                    .setProperties(
                            AnnotationProperty.builder().setName(INVOCABLE_DESCRIPTION).build(),
                            AnnotationProperty.builder().setName(INVOCABLE_LABEL).build(),
                            AnnotationProperty.builder().setName(INVOCABLE_VARIABLE_REQUIRED)
                                    .setType(Type.BOOLEAN)
                                    .defaultValue(false)
                                    .build()
                    )
                    .setRuleGroup(
                            new Supplier<AnnotationRuleGroup>() {
                                // INVOCABLE_VARIABLE shares InvocableContextRule with
                                // INVOCABLE_METHOD, although the two groups hold different element
                                // and modifier rules.
                                @Override
                                public AnnotationRuleGroup get() {
                                    // Only fields are accepted. The field must be neither static
                                    // nor final, must be global or public, and needs at least
                                    // V194, while definingType applies
                                    // disallowedModifiers(PRIVATE) to the enclosing type. So a
                                    // public field inside a private inner class passes the field's
                                    // own modifier checks but fails the defining-type rule.
                                    return AnnotationRuleGroup.builder()
                                            .setModifier(INVOCABLE_VARIABLE)
                                            .addHardRules(
                                                    allowedElements(Element.FIELD)
                                            )
                                            .addSoftRules(
                                                    disallowedModifiers(STATIC, FINAL),
                                                    minVersion(Version.V194),
                                                    requiredAnyModifier(GLOBAL, PUBLIC),
                                                    definingType(disallowedModifiers(PRIVATE))
                                            )
                                            .setContextRule(InvocableContextRule.get())
                                            .build();
                                }
                            }
                    )
                    .build();

    /**
     * TestVisible declares no properties. It is checked only for element kind, with no visibility
     * rule, soft rules or context rule.
     */
    StandardAnnotationTypeInfo TEST_VISIBLE =
            builder()
                    .setApexName("TestVisible")
                    .setByteCodeName("testVisible")
                    .setRuleGroup(
                            new Supplier<AnnotationRuleGroup>() {
                                @Override
                                public AnnotationRuleGroup get() {
                                    // PROPERTY and TRIGGER are not in this list, so @TestVisible
                                    // on either fails allowedElements even though fields, methods
                                    // and constructors pass.
                                    return AnnotationRuleGroup.builder()
                                            .setModifier(TEST_VISIBLE)
                                            .addHardRules(
                                                    allowedElements(
                                                            Element.CLASS,
                                                            Element.METHOD,
                                                            Element.FIELD,
                                                            Element.CONSTRUCTOR,
                                                            Element.INTERFACE,
                                                            Element.ENUM
                                                    )
                                            )
                                            .build();
                                }
                            }
                    )
                    .build();

    /**
     * Rest Resource. Indicates the URI mapping to which the class is mapped to when(if) it becomes
     * a Rest service.
     */
    static final String REST_RESOURCE_URL_MAPPING_NAME = "urlMapping";
    /**
     * REST_RESOURCE is the type that HTTP_DELETE, HTTP_GET, HTTP_PUT, HTTP_POST and HTTP_PATCH
     * require on their defining type through definingType(requiredModifiers(...)).
     */
    StandardAnnotationTypeInfo REST_RESOURCE =
            builder()
                    .setApexName("RestResource")
                    .setByteCodeName("restResource")
                    .setProperties(
                            // The urlMapping property is required.
                            AnnotationProperty.builder().setName(REST_RESOURCE_URL_MAPPING_NAME).setRequired().build()
                    )
                    .setRuleGroup(
                            new Supplier<AnnotationRuleGroup>() {
                                @Override
                                public AnnotationRuleGroup get() {
                                    // The hard rules accept classes, enums and interfaces, and the
                                    // soft rule requires GLOBAL. A public class carrying
                                    // @RestResource therefore passes the hard rules but fails
                                    // requiredModifiers.
                                    return AnnotationRuleGroup.builder()
                                            .setModifier(REST_RESOURCE)

                                            .addHardRules(
                                                    allowedElements(
                                                            Element.CLASS,
                                                            Element.ENUM,
                                                            Element.INTERFACE
                                                    )
                                            )

                                            .addSoftRules(
                                                    requiredModifiers(GLOBAL)
                                            )
                                            .build();
                                }
                            }
                    )
                    .build();


    /* Annotations for HTTP methods in Rest services */

    StandardAnnotationTypeInfo HTTP_DELETE =
            builder()
                    .setApexName("HttpDelete")
                    .setByteCodeName("httpDelete")
                    .setRuleGroup(
                            new Supplier<AnnotationRuleGroup>() {
                                // The five HTTP rule groups contain the same rules apart from the
                                // modifier. Unlike the context rules obtained through get(), each
                                // call here constructs a new HttpRequestContextRule and hands it
                                // that annotation's own constant.
                                @Override
                                public AnnotationRuleGroup get() {
                                    // requiredModifiers takes both GLOBAL and STATIC, so both must
                                    // be present. A global static method in a @RestResource class
                                    // passes, while a public static one fails. FUTURE, IS_TEST and
                                    // TEST_METHOD are all banned alongside an HTTP annotation.
                                    return AnnotationRuleGroup.builder()
                                            .setModifier(HTTP_DELETE)
                                            .addHardRules(
                                                    allowedElements(Element.METHOD)
                                            )
                                            .addSoftRules(
                                                    disallowedModifiers(TEST_METHOD, IS_TEST, FUTURE),
                                                    requiredModifiers(GLOBAL, STATIC),
                                                    definingType(requiredModifiers(AnnotationTypeInfos.REST_RESOURCE))
                                            )
                                            .setContextRule(new HttpRequestContextRule(HTTP_DELETE))
                                            .build();
                                }
                            }
                    )
                    .build();

    /**
     * HttpGet declares no properties and repeats HTTP_DELETE's rules. An edit to one HTTP group is
     * not picked up by the other four.
     */
    StandardAnnotationTypeInfo HTTP_GET =
            builder()
                    .setApexName("HttpGet")
                    .setByteCodeName("httpGet")
                    .setRuleGroup(
                            new Supplier<AnnotationRuleGroup>() {
                                // As with the other HTTP groups, the modifier passed to
                                // setModifier and to the HttpRequestContextRule constructor must
                                // be this same constant, HTTP_GET.
                                @Override
                                public AnnotationRuleGroup get() {
                                    return AnnotationRuleGroup.builder()
                                            .setModifier(HTTP_GET)
                                            .addHardRules(
                                                    allowedElements(Element.METHOD)
                                            )
                                            .addSoftRules(
                                                    disallowedModifiers(TEST_METHOD, IS_TEST, FUTURE),
                                                    requiredModifiers(GLOBAL, STATIC),
                                                    definingType(requiredModifiers(AnnotationTypeInfos.REST_RESOURCE))
                                            )
                                            .setContextRule(new HttpRequestContextRule(HTTP_GET))
                                            .build();
                                }
                            }
                    )
                    .build();

    /**
     * HttpPut has the same rule shape as the other HTTP annotations and differs only in its names,
     * modifier and the constant given to its context rule.
     */
    StandardAnnotationTypeInfo HTTP_PUT =
            builder()
                    .setApexName("HttpPut")
                    .setByteCodeName("httpPut")
                    .setRuleGroup(
                            new Supplier<AnnotationRuleGroup>() {
                                @Override
                                public AnnotationRuleGroup get() {
                                    // definingType(requiredModifiers(REST_RESOURCE)) checks the
                                    // enclosing type, not the method. A global static @HttpPut
                                    // method in a class without @RestResource still fails this
                                    // rule.
                                    return AnnotationRuleGroup.builder()
                                            .setModifier(HTTP_PUT)
                                            .addHardRules(
                                                    allowedElements(Element.METHOD)
                                            )
                                            .addSoftRules(
                                                    disallowedModifiers(TEST_METHOD, IS_TEST, FUTURE),
                                                    requiredModifiers(GLOBAL, STATIC),
                                                    definingType(requiredModifiers(AnnotationTypeInfos.REST_RESOURCE))
                                            )
                                            .setContextRule(new HttpRequestContextRule(HTTP_PUT))
                                            .build();
                                }
                            }
                    )
                    .build();

    /**
     * HttpPost declares no properties and uses the same soft rules as the other HTTP annotations.
     */
    StandardAnnotationTypeInfo HTTP_POST =
            builder()
                    .setApexName("HttpPost")
                    .setByteCodeName("httpPost")
                    .setRuleGroup(
                            new Supplier<AnnotationRuleGroup>() {
                                @Override
                                public AnnotationRuleGroup get() {
                                    // Because FUTURE is in disallowedModifiers, a global static
                                    // @HttpPost method that is also marked @Future fails that soft
                                    // rule while passing the other two.
                                    return AnnotationRuleGroup.builder()
                                            .setModifier(HTTP_POST)
                                            .addHardRules(
                                                    allowedElements(Element.METHOD)
                                            )
                                            .addSoftRules(
                                                    disallowedModifiers(TEST_METHOD, IS_TEST, FUTURE),
                                                    requiredModifiers(GLOBAL, STATIC),
                                                    definingType(requiredModifiers(AnnotationTypeInfos.REST_RESOURCE))
                                            )
                                            .setContextRule(new HttpRequestContextRule(HTTP_POST))
                                            .build();
                                }
                            }
                    )
                    .build();

    /**
     * HttpPatch completes the set of five HTTP annotations, each tied to its own
     * HttpRequestContextRule instance.
     */
    StandardAnnotationTypeInfo HTTP_PATCH =
            builder()
                    .setApexName("HttpPatch")
                    .setByteCodeName("httpPatch")
                    .setRuleGroup(
                            new Supplier<AnnotationRuleGroup>() {
                                @Override
                                public AnnotationRuleGroup get() {
                                    // These soft rules add no static-field or version checks.
                                    // Apart from the element kind, only the banned test or future
                                    // markers, GLOBAL plus STATIC, and the enclosing @RestResource
                                    // are checked.
                                    return AnnotationRuleGroup.builder()
                                            .setModifier(HTTP_PATCH)
                                            .addHardRules(
                                                    allowedElements(Element.METHOD)
                                            )
                                            .addSoftRules(
                                                    disallowedModifiers(TEST_METHOD, IS_TEST, FUTURE),
                                                    requiredModifiers(GLOBAL, STATIC),
                                                    definingType(requiredModifiers(AnnotationTypeInfos.REST_RESOURCE))
                                            )
                                            .setContextRule(new HttpRequestContextRule(HTTP_PATCH))
                                            .build();
                                }
                            }
                    )
                    .build();

    /**
     * PermGuard declares one required value property with no type set. Its rule group accepts the
     * same seven element kinds as SFDC_ONLY, behind internalVisible.
     */
    StandardAnnotationTypeInfo PERM_GUARD =
            builder()
                    .setApexName("PermGuard")
                    .setByteCodeName("permGuard")
                    .setProperties(
                            AnnotationProperty.builder().setName("value").setRequired().build()
                    )
                    .setRuleGroup(
                            new Supplier<AnnotationRuleGroup>() {
                                @Override
                                public AnnotationRuleGroup get() {
                                    // The element list covers type declarations and members but
                                    // leaves out triggers, so @PermGuard on a trigger fails
                                    // allowedElements. No soft rules or context rule are set.
                                    return AnnotationRuleGroup.builder()
                                            .setModifier(PERM_GUARD)

                                            .addHardRules(
                                                    internalVisible(),
                                                    allowedElements(
                                                            Element.CLASS,
                                                            Element.INTERFACE,
                                                            Element.ENUM,

                                                            Element.FIELD,
                                                            Element.METHOD,
                                                            Element.CONSTRUCTOR,
                                                            Element.PROPERTY
                                                    )
                                            )

                                            .build();
                                }
                            }
                    )
                    .build();

}
