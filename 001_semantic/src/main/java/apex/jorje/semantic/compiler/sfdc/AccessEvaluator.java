/*
 * Declares the permission and context queries that semantic checks put to the hosting environment.
 * These cover org permissions, namespace access, test-run state, package version validity and
 * setup-entity visibility.
 */
package apex.jorje.semantic.compiler.sfdc;

import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.StructuredVersion;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;

public interface AccessEvaluator {
    /**
     * Takes a PlaceholderOrgPerm constant, whose toString gives the organization permission name.
     */
    boolean hasPermission(PlaceholderOrgPerm perm);

    boolean hasPermissionForPermGuard(Namespace namespace, String permission);

    boolean hasPrivateApi();

    boolean hasLocalizedTranslation();

    boolean hasInternalSfdc();

    boolean isTrustedApplication();

    boolean isAccessibleSystemNamespace(Namespace namespace);

    boolean isRunningTests();

    boolean isReallyRunningTests();

    boolean isSfdc();

    boolean hasApexParameterizedTypes();

    boolean isValidPackageVersion(Namespace name, StructuredVersion version);

    boolean isSetupEntityVisibleToNamespace(SObjectTypeInfo typeInfo, Namespace typeNamespace);
}
