/*
 * Builds the method table for a type backed by a Java class, reading the class's public methods
 * and declared constructors by reflection and recording each one as a built-in method. The
 * constructor looks up helper classes by name once. get then maps each member's modifiers, return
 * type and parameter types through the shared util, uses getParameters to strip a leading pair of
 * context parameters, and collects everything with duplicates allowed before resolving the table.
 * When lookupClass gives null for a helper class, the check that uses it is switched off, because
 * every use tests for null first.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.JavaMethodTable;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfoBuilder;
import apex.jorje.semantic.symbol.type.common.JavaTypeInfoUtil;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

public class JavaTypeMethodTableInitializer implements Initializer<MethodTable, TypeInfo> {

    /**
     * These names are resolved through the util at construction. Two ordered pairs of them mark
     * leading context parameters that getParameters drops, and the ignore name marks reflected
     * methods that get leaves out.
     */
    static final String CALLING_FRAME_PROVIDER_CLASS_NAME =
            "apex.bytecodeinterpreter.ExceptionProvider$CallingFrameProvider";
    static final String EXECUTION_CONTEXT_CLASS_NAME = "apex.bytecodeinterpreter.ExecutionContext";
    static final String POSITION_PROVIDER_CLASS_NAME = "apex.ast.PositionProvider";

    static final String APEX_EXECUTION_CONTEXT_CLASS_NAME = "common.apex.runtime.ApexExecutionContext";
    static final String IGNORE_ANNOTATION_CLASS_NAME = "common.apex.runtime.ApexJavaBindingIgnore";

    private final Class<?> clazz;
    private final JavaTypeInfoUtil util;
    private final Class<Annotation> ignoreAnnotation;
    private final Class<?> apexExecutionContext;
    private final Class<?> positionProvider;
    private final Class<?> executionContext;
    private final Class<?> callingFrameProvider;

    public JavaTypeMethodTableInitializer(Class<?> clazz, JavaTypeInfoUtil util) {
        this.clazz = clazz;
        this.util = util;
        this.ignoreAnnotation = util.lookupClass(IGNORE_ANNOTATION_CLASS_NAME);
        this.apexExecutionContext = util.lookupClass(APEX_EXECUTION_CONTEXT_CLASS_NAME);
        this.positionProvider = util.lookupClass(POSITION_PROVIDER_CLASS_NAME);
        this.executionContext = util.lookupClass(EXECUTION_CONTEXT_CLASS_NAME);
        this.callingFrameProvider = util.lookupClass(CALLING_FRAME_PROVIDER_CLASS_NAME);
    }

    /**
     * Returns the parameters a caller sees. The first two types are cut off, as a subList view,
     * when they are an ApexExecutionContext followed by a PositionProvider, or an ExecutionContext
     * followed by a CallingFrameProvider; subtypes count because the test uses isAssignableFrom.
     * For example, (ApexExecutionContext, PositionProvider, String) gives (String). A list of
     * fewer than two types, or one with only half of a pair in place, comes back unchanged.
     */
    private List<Class<?>> getParameters(List<Class<?>> parameters) {
        if (parameters.size() >= 2 && (apexExecutionContext != null && apexExecutionContext.isAssignableFrom(parameters
                .get(0)) && (positionProvider != null && positionProvider.isAssignableFrom(parameters.get(1))))) {
            return parameters.subList(2, parameters.size());
        }
        
        // This check is reached only when the first pair did not match, and the two pairs are
        // never mixed, so an ApexExecutionContext followed by a CallingFrameProvider is kept
        // whole.
        if (parameters.size() >= 2 && (executionContext != null && executionContext.isAssignableFrom(parameters
                .get(0)) && (callingFrameProvider != null && callingFrameProvider.isAssignableFrom(parameters.get(1))))) {
            return parameters.subList(2, parameters.size());
        }

        return parameters;
    }

    @Override
    public MethodTable get(TypeInfo type) {
        JavaMethodTable methods = new JavaMethodTable();

        // getMethods yields the public methods of the class, inherited ones included.
        for (Method javaMethod : clazz.getMethods()) {
            ModifierGroup modifiers = util.createModifiers(javaMethod.getModifiers());

            // Bridge methods are skipped, and a method is kept only when its mapped modifier group
            // contains PUBLIC.
            if (!javaMethod.isBridge() && !modifiers.none(ModifierTypeInfos.PUBLIC)) {
                if (ignoreAnnotation != null && (javaMethod.getAnnotation(ignoreAnnotation) != null)) {
                    continue;
                }

                StandardMethodInfoBuilder method = StandardMethodInfo.builder()
                        .setDefiningType(type)
                        .setName(javaMethod.getName())
                        .setReturnType(util.mapType(javaMethod.getReturnType(), JavaTypeInfoUtil.TypeUsage.AS_RETURN))
                        .setNamedParameterTypes(
                                util.mapTypes(getParameters(Arrays.asList(javaMethod.getParameterTypes()))))
                        .setModifiers(modifiers)
                        .setGenerated(Generated.BUILT_IN);

                // Duplicates are accepted here; the resolve call at the end builds the table from
                // all collected entries.
                methods.addDuplicatesAllowed(method.build());
            }
        }

        // Constructors come from getDeclaredConstructors, so non-public ones are included, and
        // neither the public filter nor the ignore-annotation filter applies to them. Each one is
        // named <init>, is marked as a constructor, and gets no return type.
        for (Constructor<?> javaMethod : clazz.getDeclaredConstructors()) {
            ModifierGroup modifiers = util.createModifiers(javaMethod.getModifiers());

            StandardMethodInfoBuilder method = StandardMethodInfo.builder()
                    .setDefiningType(type)
                    .setName("<init>")
                    .setNamedParameterTypes(
                            util.mapTypes(getParameters(Arrays.asList(javaMethod.getParameterTypes()))))
                    .setModifiers(modifiers)
                    .setGenerated(Generated.BUILT_IN)
                    .setConstructor();

            methods.addDuplicatesAllowed(method.build());
        }

        return methods.resolve();
    }
}
