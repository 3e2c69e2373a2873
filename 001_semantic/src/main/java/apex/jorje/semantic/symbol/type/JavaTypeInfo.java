/*
 * Wraps a java.lang.Class as a TypeInfo whose properties are all derived by reflection in
 * Builder.build. The builder maps the class name to a byte code name and classifies the class into
 * a unit type. It asks a JavaTypeInfoUtil for the modifiers, superclass, interfaces and enclosing
 * class, and builds methods from a JavaTypeMethodTableInitializer wrapped by Initializers.memoize.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.common.initializer.Initializers;
import apex.jorje.semantic.compiler.Namespaces;
import apex.jorje.semantic.symbol.member.variable.FieldTable;
import apex.jorje.semantic.symbol.type.common.JavaTypeInfoUtil;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

import com.google.common.collect.ImmutableSet;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Set;

public class JavaTypeInfo extends AbstractTypeInfo {
  /**
   * Dotted class names that keep their own byte code path; byte code names taken from TypeInfos
   * are converted from slashes to dots so they match Class.getName.
   */
  private static final Set<String> MAPPED_TYPES = ImmutableSet.of(
      Boolean.class.getName(),
      TypeInfos.TIME.getByteCodeName().replace("/", "."),
      TypeInfos.DATE.getByteCodeName().replace("/", "."),
      Calendar.class.getName(),
      BigDecimal.class.getName(),
      Double.class.getName(),
      Long.class.getName(),
      Integer.class.getName(),
      String.class.getName(),
      TypeInfos.ID.getByteCodeName().replace("/", "."),
      TypeInfos.CURRENCY.getByteCodeName().replace("/", ".")
  );

  private final Class<?> clazz;

  private JavaTypeInfo(Builder builder) {
    super(builder);

    clazz = builder.clazz;
  }

  public static JavaTypeInfo create(Class<?> clazz) {
    return builder()
        .setClass(clazz)
        .build();
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public <T> T accept(TypeInfoVisitor<T> visitor) {
    return visitor.visit(this);
  }

  public Class<?> getJavaType() {
    return clazz;
  }

  @Override
  public String toString() {
    return "java:" + getApexName();
  }

  public static class Builder extends AbstractTypeInfo.Builder<Builder, JavaTypeInfo> {
    private Class<?> clazz;
    /**
     * Defaults to JavaTypeInfoUtil.get(); setUtil swaps in another, which build then uses for
     * modifiers, parents, enclosing type and methods.
     */
    private JavaTypeInfoUtil util = JavaTypeInfoUtil.get();

    private Builder() {}

    public Builder setClass(Class<?> clazz) {
      this.clazz = clazz;
      return this;
    }

    public Builder setUtil(JavaTypeInfoUtil util) {
      this.util = util;
      return this;
    }

    @Override
    public JavaTypeInfo build() {
      // Checked only when assertions are enabled; without them, a null class fails with a
      // NullPointerException at the first getName call.
      assert clazz != null && !void.class.equals(clazz);

      // For example, java.lang.String is listed and so becomes java/lang/String, while
      // java.util.List is not listed and gets the interop prefix followed by java/util/List.
      String byteCodeName = MAPPED_TYPES.contains(clazz.getName())
          ? clazz.getName().replace(".", "/")
          : "com/salesforce/api/interop/" + clazz.getName().replace(".", "/");

      setApexName(clazz.getName());
      setByteCodeName(byteCodeName);
      setNamespace(Namespaces.EMPTY);
      setUnitType(createUnitType());
      setModifiers(util.createModifiers(clazz.getModifiers()));
      setFields(FieldTable.EMPTY);
      setParents(
          util.createJava(clazz.getSuperclass()),
          util.createJava(clazz.getInterfaces())
      );
      setEnclosingType(
          util.createJava(clazz.getEnclosingClass())
      );
      setBasicType(BasicType.JAVA);

      setMethods(
          Initializers.memoize(
              new JavaTypeMethodTableInitializer(clazz, util)));

      return new JavaTypeInfo(this);
    }

    private UnitType createUnitType() {
      // Annotation types also report isInterface as true, so this test must come first or
      // annotations would be classed as interfaces.
      if (clazz.isAnnotation()) {
        return UnitType.ANNOTATION;
      }
      else if (clazz.isInterface()) {
        return UnitType.INTERFACE;
      }
      else if (clazz.isEnum()) {
        return UnitType.ENUM;
      }
      else {
        return UnitType.CLASS;
      }
    }
  }
}
