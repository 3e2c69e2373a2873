/*
 * Every answer is is() parsing one setting with Boolean.parseBoolean, so a missing key or any text
 * but true, in any case, gives false; the namespace, version and type arguments are ignored, so
 * one setting answers for all of them.
 */
package apex.jorje.stubs;

import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.StructuredVersion;
import apex.jorje.semantic.compiler.sfdc.AccessEvaluator;
import apex.jorje.semantic.compiler.sfdc.PlaceholderOrgPerm;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;

import java.util.Properties;

/**
 * Stands in for the host's access rules: each answer is a setting named after the question
 * ("hasPrivateApi=true", "permission.&lt;PlaceholderOrgPerm&gt;=true", "permGuard.&lt;name&gt;=true"),
 * false when not set. The host would judge these from the org, its licences and its packages.
 */
public class SettingsAccessEvaluator implements AccessEvaluator {
    private final Properties settings;

    public SettingsAccessEvaluator() {
        this(new Properties());
    }

    public SettingsAccessEvaluator(Properties settings) {
        this.settings = settings;
    }

    private boolean is(String name) {
        return Boolean.parseBoolean(settings.getProperty(name));
    }

    @Override
    public boolean hasPermission(PlaceholderOrgPerm perm) {
        return is("permission." + perm.name());
    }

    @Override
    public boolean hasPermissionForPermGuard(Namespace namespace, String permission) {
        return is("permGuard." + permission);
    }

    @Override
    public boolean hasPrivateApi() {
        return is("hasPrivateApi");
    }

    @Override
    public boolean hasLocalizedTranslation() {
        return is("hasLocalizedTranslation");
    }

    @Override
    public boolean hasInternalSfdc() {
        return is("hasInternalSfdc");
    }

    @Override
    public boolean isTrustedApplication() {
        return is("isTrustedApplication");
    }

    @Override
    public boolean isAccessibleSystemNamespace(Namespace namespace) {
        return is("isAccessibleSystemNamespace");
    }

    @Override
    public boolean isRunningTests() {
        return is("isRunningTests");
    }

    @Override
    public boolean isReallyRunningTests() {
        return is("isReallyRunningTests");
    }

    @Override
    public boolean isSfdc() {
        return is("isSfdc");
    }

    @Override
    public boolean hasApexParameterizedTypes() {
        return is("hasApexParameterizedTypes");
    }

    @Override
    public boolean isValidPackageVersion(Namespace name, StructuredVersion version) {
        return is("isValidPackageVersion");
    }

    @Override
    public boolean isSetupEntityVisibleToNamespace(SObjectTypeInfo typeInfo, Namespace typeNamespace) {
        return is("isSetupEntityVisibleToNamespace");
    }
}
