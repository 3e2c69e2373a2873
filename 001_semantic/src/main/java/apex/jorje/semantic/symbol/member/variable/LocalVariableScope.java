package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.data.Loc;
import apex.jorje.semantic.common.iterable.LinkedCaseInsensitiveMap;
import apex.jorje.services.Location;

import java.util.Collection;
import java.util.Map;

/**
 * One block level of locals, at most one per name ignoring case. Adding a name already present
 * replaces the earlier entry.
 */
public class LocalVariableScope {
    /*
      The locals declared at this scope, case-insensitive and kept in insertion order
     */
    private final Map<String, LocalInfo> locals = new LinkedCaseInsensitiveMap<>();
    private LocalInfo declaration = null;

    public LocalVariableScope() {
    }

    public Collection<LocalInfo> all() {
        return locals.values();
    }

    void add(LocalInfo local) {
        if (null == local.getName()) {
            // A nameless local gets a key built from the current size, so several can coexist.
            // They are reachable only through all().
            locals.put("++null++" + locals.size(), local);
            return;
        }
        locals.put(local.getName(), local);
    }

    LocalInfo get(String name) {
        return name == null ? null : locals.get(name);
    }

    LocalInfo lookup(String name, Loc loc, boolean allowLazyDeclaration) {
        LocalInfo local = locals.get(name);

        if (local == null) {
            return null;
        }
        // A local used before its declaration is returned and flagged only when lazy declaration
        // is allowed. Otherwise null is returned as if it were absent.
        if (isCalledBeforeDeclared(local, loc)) {
            if (allowLazyDeclaration) {
                local.setUsedBeforeDefined();
                return local;
            } else {
                return null;
            }
        }
        return local;
    }

    /*
    A local counts as used before it is declared if the use comes before its declaration location,
    or if it is the variable currently being declared.
     */
    private boolean isCalledBeforeDeclared(LocalInfo local, Loc loc) {
        // Example: in "Integer x = x + 1;" with x set as the declaration, the use of x comes after
        // x's location but still counts as used before declared.
        return !Location.lessThanOrEqual(local.getLoc(), loc) || isDeclaration(local);
    }

    private boolean isDeclaration(LocalInfo local) {
        return declaration != null && declaration.getName().equalsIgnoreCase(local.getName());
    }

    int size() {
        return locals.size();
    }

    /**
     * Marks the local whose declaration is being analysed; clearDeclaration should follow once it
     * is done.
     */
    public void setDeclaration(LocalInfo declaration) {
        this.declaration = declaration;
    }

    public void clearDeclaration() {
        this.declaration = null;
    }
}
