/*
 * Checks how code refers to managed and unmanaged packages, as an additional pass. Two checks run
 * on every compilation: package version expressions are rejected, and calls to
 * `Schema.describeDataCategoryGroups` or `Schema.describeDataCategoryGroupStructures` are flagged.
 * The other handlers do nothing unless `doUnmanagedPackageChecks` is set. When set, they send each
 * type reference or identifier list they find to the overloaded `checkName` methods. These methods
 * descend through type arguments and array element types, and mark any identifier that names the
 * namespace explicitly.
 */
package apex.jorje.semantic.ast.visitor;

import apex.jorje.data.Optional;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.compilation.UserClass;
import apex.jorje.semantic.ast.compilation.UserTrigger;
import apex.jorje.semantic.ast.expression.MethodCallExpression;
import apex.jorje.semantic.ast.expression.NewObjectExpression;
import apex.jorje.semantic.ast.expression.PackageVersionExpression;
import apex.jorje.semantic.ast.expression.ReferenceExpression;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.Parameter;
import apex.jorje.semantic.ast.statement.FieldDeclaration;
import apex.jorje.semantic.ast.statement.VariableDeclaration;
import apex.jorje.semantic.common.SfdcCalled;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.Namespaces;
import apex.jorje.semantic.symbol.type.reference.TypeReferences;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.PrinterUtil;

import java.util.List;

/**
 * This is a pass responsible for validating the usage of managed and unmanaged packages in code.
 */
@SfdcCalled
public class PackageValidatorAdditionalCompilationVerificationVisitor extends AstVisitor<AdditionalPassScope> {
    /**
     * Kept lowercase so that prefix tests against lowercased identifiers need no further case
     * folding.
     */
    private final String namespaceNameLower;
    private final boolean doUnmanagedPackageChecks;

    public PackageValidatorAdditionalCompilationVerificationVisitor(Namespace namespace, boolean isManaged) {
        this.namespaceNameLower = namespace.getNameLower();
        // True only for an unmanaged package that has a namespace; without a namespace there is no
        // prefix to look for.
        this.doUnmanagedPackageChecks = !isManaged && !Namespace.isEmptyOrNull(namespace);
    }

    @Override
    protected boolean defaultVisit() {
        return true;
    }

    @Override
    public void visitEnd(UserClass node, AdditionalPassScope scope) {
        if (doUnmanagedPackageChecks) {
            TypeRef parentTypeRef = node.getParentTypeRef();
            // Classes that extend nothing have no parent reference to check.
            if (parentTypeRef != null) {
                checkName(scope, node.getParentTypeRef());
            }
        }
    }

    @Override
    public void visitEnd(UserTrigger node, AdditionalPassScope scope) {
        if (doUnmanagedPackageChecks) {
            checkName(scope, node.getTargetName());
        }
    }

    @Override
    public void visitEnd(MethodCallExpression node, AdditionalPassScope scope) {
        // Runs whether or not the package is managed.
        checkDescribeDataCategoryReferences(scope, node.getReferenceExpression(), node.getNameUsed());

        if (doUnmanagedPackageChecks) {
            checkName(scope, node.getReferenceExpression());
            checkName(scope, node.getNameUsed());
        }
    }

    @Override
    public void visitEnd(NewObjectExpression node, AdditionalPassScope scope) {
        if (doUnmanagedPackageChecks) {
            checkName(scope, node.getTypeRef());
        }
    }

    @Override
    // You can't have a package version expression
    public void visitEnd(PackageVersionExpression node, AdditionalPassScope scope) {
        scope.getErrors().markInvalid(node, I18nSupport.getLabel("package.version.forbidden"));
    }

    @Override
    public void visitEnd(FieldDeclaration node, AdditionalPassScope scope) {
        if (doUnmanagedPackageChecks) {
            checkName(scope, node.getTypeNameUsed());
        }
    }

    @Override
    public void visitEnd(VariableDeclaration node, AdditionalPassScope scope) {
        if (doUnmanagedPackageChecks) {
            checkName(scope, node.getTypeNameUsed());
        }
    }

    @Override
    public void visitEnd(Parameter node, AdditionalPassScope scope) {
        if (doUnmanagedPackageChecks) {
            checkName(scope, node.getTypeRef());
        }
    }

    @Override
    public void visitEnd(Method node, AdditionalPassScope scope) {
        if (doUnmanagedPackageChecks) {
            checkName(scope, node.getReturnTypeRef());
        }
    }

    private void checkName(final AdditionalPassScope scope, TypeRef typeRef) {
        // Checked by identity: the generated placeholder reference carries no names written by the
        // user, so it is skipped.
        if (typeRef == TypeReferences.GENERATED_TYPE_REF) {
            return;
        }

        // Recursion by shape: a class reference checks its dotted name and then each type
        // argument, and an array reference checks its element type. With namespace `ns`,
        // `List<ns__Obj__c>` checks `List`, then `ns__Obj__c`, which is marked.
        typeRef._switch(new TypeRef.SwitchBlock() {
            @Override
            public void _case(TypeRef.ClassTypeRef typeRef) {
                checkName(scope, typeRef.className);
                typeRef.typeArguments._switch(new Optional.SwitchBlock<List<TypeRef>>() {
                    @Override
                    public void _case(Optional.Some<List<TypeRef>> value) {
                        for (TypeRef typeRef : value.value) {
                            checkName(scope, typeRef);
                        }
                    }

                    @Override
                    public void _case(Optional.None<List<TypeRef>> value) {
                    }
                });
            }

            @Override
            public void _case(TypeRef.ArrayTypeRef typeRef) {
                checkName(scope, typeRef.heldType);
            }
        });
    }

    private void checkName(AdditionalPassScope scope, ReferenceExpression expression) {
        checkName(scope, expression.getJadtIdentifiers());
    }

    /**
     * Each identifier gets two tests: an exact case-insensitive match with the namespace, as with
     * `ns` in `ns.Foo`, and then the prefix test in the overload below.
     */
    private void checkName(AdditionalPassScope scope, List<Identifier> identifiers) {
        for (Identifier identifier : identifiers) {
            // Explicit references to the package namespace are not allowed in unmanaged
            // packages.
            if (identifier.value.equalsIgnoreCase(namespaceNameLower)) {
                scope.getErrors().markInvalid(identifier.loc, I18nSupport.getLabel("explicit.unmanaged"));
            }

            checkName(scope, identifier);
        }
    }

    private void checkName(AdditionalPassScope scope, Identifier identifier) {
        // Lowercased so that the prefix tests below ignore case.
        String name = identifier.value.toLowerCase();

        // The custom metadata prefix is stripped before checking, so a custom metadata
        // reference carrying the namespace is still checked like a plain name.
        if (name.startsWith(Namespaces.CUSTOM_METADATA.getGlobal().toLowerCase())) {
            name = name.substring(Namespaces.CUSTOM_METADATA.getGlobal().length());
        }

        // With namespace `acme`, `acme__widget__c` is marked because it starts with `acme__`,
        // while `acmewidget` passes because it lacks the double underscore.
        if (name.startsWith(namespaceNameLower + "__")) {
            scope.getErrors().markInvalid(identifier.loc, I18nSupport.getLabel("explicit.unmanaged"));
        }
    }

    private void checkDescribeDataCategoryReferences(AdditionalPassScope scope, ReferenceExpression expression,
            Identifier nameUsed) {
        // The reference is printed as a dotted name and compared case-insensitively against the two
        // names below.
        String fullName = PrinterUtil.get()
                .getFactory()
                .dottedIdentifier()
                .print(expression.getJadtIdentifiers(), new PrintContext()) + "." + nameUsed.value;
        if (fullName.equalsIgnoreCase("Schema.describeDataCategoryGroups") || fullName.equalsIgnoreCase("Schema.describeDataCategoryGroupStructures")) {
            // The whole reference expression is marked, not just the method name.
            scope.getErrors().markInvalid(expression, I18nSupport.getLabel("export.data.category"));
        }
    }
}
