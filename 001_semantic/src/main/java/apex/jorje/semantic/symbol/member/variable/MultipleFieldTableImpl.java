/*
 * Keeps a type's fields in two name-keyed maps, one for static fields and one for instance fields.
 * It follows the same add, then resolve, then get phases as the single-map table. Each call to get
 * chooses which map is searched first, and all() yields instance fields followed by static fields.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.common.Result;
import apex.jorje.semantic.common.VoidResult;
import apex.jorje.semantic.common.iterable.LinkedCaseInsensitiveMap;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.Iterables;

import java.util.Map;

public class MultipleFieldTableImpl implements FieldTable {
    private final Map<String, FieldInfo> fields = new LinkedCaseInsensitiveMap<>();
    private final Map<String, FieldInfo> staticFields = new LinkedCaseInsensitiveMap<>();
    private boolean resolved = false;

    @Override
    public Result<Void> add(FieldInfo field) {
        assert !resolved : "can't add fields after field table is resolved";
        // Only the STATIC modifier decides which map receives the field.
        boolean isStatic = field.getModifiers().has(ModifierTypeInfos.STATIC);

        Map<String, FieldInfo> table = isStatic ? staticFields : fields;
        // An instance field clashes with names in either map, but a static field clashes only with
        // other statics. So adding instance 'x' and then static 'x' succeeds for both, while
        // adding static 'x' and then instance 'x' returns duplicate.field.
        if ((!isStatic && staticFields.containsKey(field.getName())) || table.containsKey(field.getName())) {
            return VoidResult.error(I18nSupport.getLabel("duplicate.field", field.getName()));
        }

        table.put(field.getName(), field);
        return VoidResult.of();
    }

    @Override
    public FieldInfo get(SymbolResolver symbols, TypeInfo referencingType, String name, boolean checkStaticsFirst) {

        assert resolved : "can't get fields until field table is resolved";
        // checkStaticsFirst decides which map wins when a name exists in both. The other map is
        // tried only on a miss, and null comes back if neither has the name. The resolver and the
        // referencing type are unused.
        if (checkStaticsFirst) {
            FieldInfo field = staticFields.get(name);
            return field != null ? field : fields.get(name);
        } else {
            FieldInfo field = fields.get(name);
            return field != null ? field : staticFields.get(name);
        }
    }

    @Override
    public FieldTable resolve() {
        this.resolved = true;
        return this;
    }

    @Override
    public boolean isResolved() {
        return this.resolved;
    }

    @Override
    public Iterable<FieldInfo> all() {
        return Iterables.concat(fields.values(), staticFields.values());
    }
}
