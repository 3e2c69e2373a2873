/*
 * Builds a property symbol together with its generated accessors. A getter and a setter method are
 * created for the defining type and attached to a StandardPropertyInfo through an anonymous
 * PropertyDescriptor. The class holds only this static factory and cannot be instantiated.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.ast.member.PropertyDescriptor;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

public class PropertyFactory {
    private PropertyFactory() {
    }

    public static StandardPropertyInfo create(
            TypeInfo definingType,
            TypeInfo propertyType,
            String name,
            ModifierGroup propertyModifiers,
            ModifierGroup getModifiers,
            ModifierGroup setModifiers) {

        // Both accessors share this hidden name; for example, 'Total' becomes '__sfdc_Total'. They
        // differ only by signature: the getter takes no parameters and returns propertyType, and
        // the setter takes one propertyType parameter and returns void.
        String hiddenName = "__sfdc_" + name;

        MethodInfo getMethod = StandardMethodInfo.builder()
                .setDefiningType(definingType)
                .setName(hiddenName)
                .setReturnType(propertyType)
                .setModifiers(getModifiers)
                .setGenerated(Generated.BUILT_IN)
                .setPropertyAccessor()
                .build();

        // Like the getter, the setter is marked BUILT_IN and as a property accessor. Each accessor
        // has its own modifier group, so getter and setter modifiers can differ.
        MethodInfo setMethod = StandardMethodInfo.builder()
                .setDefiningType(definingType)
                .setName(hiddenName)
                .setNamedParameterTypes(propertyType)
                .setReturnType(TypeInfos.VOID)
                .setModifiers(setModifiers)
                .setGenerated(Generated.BUILT_IN)
                .setPropertyAccessor()
                .build();

        return StandardPropertyInfo.builder()
                .setName(name)
                .setDefiningType(definingType)
                .setModifiers(propertyModifiers)
                .setType(propertyType)
                .setProperty(new PropertyDescriptor() {
                    // The descriptor captures the two instances built above, so every call returns
                    // the same getter and setter objects.
                    @Override
                    public MethodInfo getGetter() {
                        return getMethod;
                    }

                    @Override
                    public MethodInfo getSetter() {
                        return setMethod;
                    }
                })
                .build();
    }
}
