/*
 * Prints a type reference, either a class type built from an optional Java reference, a dotted
 * name and optional type arguments, or an array type. The type-argument printer is built in the
 * constructor around this same instance, so nested type arguments recurse through print. The array
 * case recurses through its own match block for the held type.
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.Optional;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.JavaRef;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.services.printers.ListPrinter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

public class TypeRefPrinter implements Printer<TypeRef> {
  private final Printer<Iterable<Identifier>> dottedIdentifierPrinter;
  private final Printer<Optional<JavaRef>> javaRefPrinter;
  private final Printer<Optional<Iterable<TypeRef>>> optionalTypeListPrinter;

  public TypeRefPrinter(Printer<Iterable<Identifier>> dottedIdentifierPrinter,
    Printer<Optional<JavaRef>> javaRefPrinter) {
    this.dottedIdentifierPrinter = dottedIdentifierPrinter;
    this.javaRefPrinter = javaRefPrinter;
    // Passing this lets a nested argument such as the inner type in Map<String, List<Integer>>
    // print recursively; arguments are joined by ", " and wrapped in "<" and ">".
    Printer<Iterable<TypeRef>> typeListPrinter = ListPrinter.create(this, ", ", "<", ">");
    this.optionalTypeListPrinter = OptionalPrinter.create(typeListPrinter, "", "", "");
  }

  @Override
  public String print(final TypeRef typeRef, final PrintContext ctx) {
    return typeRef.match(new TypeRef.MatchBlock<String>() {
      @Override
      public String _case(TypeRef.ClassTypeRef x) {
        String javaRef = javaRefPrinter.print(x.javaRef, ctx);
        // A raw cast presents the type arguments as Optional<Iterable<TypeRef>>, the type the
        // optional list printer accepts.
        Optional<Iterable<TypeRef>> typeArguments = (Optional) x.typeArguments;
        return javaRef + dottedIdentifierPrinter.print(x.className, ctx)
          + optionalTypeListPrinter.print(typeArguments, ctx);
      }

      @Override
      public String _case(TypeRef.ArrayTypeRef x) {
        // Each array level appends one "[]", so an array of arrays of Integer ends in "[][]".
        return x.heldType.match(this) + "[]";
      }
    });

  }
}
