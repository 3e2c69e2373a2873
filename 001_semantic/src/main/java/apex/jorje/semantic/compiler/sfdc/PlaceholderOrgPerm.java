/*
 * Lists organization permissions checkable through AccessEvaluator.hasPermission. Each constant
 * carries the permission name that toString returns.
 */
package apex.jorje.semantic.compiler.sfdc;

public enum PlaceholderOrgPerm {
    // add new organization permissions here
    ENHANCED_FUTURES("OrgPermissions.EnhancedFutures"),
    HEAP_LIMIT_501MB("OrgPermissions.HeapLimit501MB"),
    VISUAL_FORCE_APEX_TESTING("OrgPermissions.VisualForceApexTesting"),
    ;

    private final String permission;

    PlaceholderOrgPerm(String permission) {
        this.permission = permission;
    }

    @Override
    public String toString() {
        return permission;
    }
}
