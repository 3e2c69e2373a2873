package apex.jorje.stubs;

import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.common.initializer.Initializers;
import apex.jorje.semantic.compiler.Namespaces;
import apex.jorje.semantic.symbol.member.variable.FieldTable;
import apex.jorje.semantic.symbol.member.variable.FieldTableImpl;
import apex.jorje.semantic.symbol.member.variable.SObjectFieldInfo;
import apex.jorje.semantic.symbol.type.SObjectMetadata;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoTables;
import apex.jorje.semantic.symbol.type.TypeInfos;

import com.google.common.base.Predicate;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Stands in for the host: the org's schema (SObject types with their fields, and custom labels),
 * read from a small properties file and built with the compiler's own SObject type classes. Names
 * are matched ignoring case.
 */
public final class Schema {
    private static final String SOBJECT = "sobject.";
    private static final String LABEL = "label.";
    private static final Splitter FIELDS = Splitter.on(',').trimResults().omitEmptyStrings();
    private static final Splitter NAME_AND_TYPE = Splitter.on(':').trimResults();
    /**
     * The fields an upsert may match records on. No field here is an external ID, so only Id.
     */
    private static final Predicate<String> UPSERT_KEY = new Predicate<String>() {
        @Override
        public boolean apply(String field) {
            return "Id".equalsIgnoreCase(field);
        }
    };

    private final Map<String, SObjectTypeInfo> sobjects;
    private final Set<String> labels;

    private Schema(Map<String, SObjectTypeInfo> sobjects, Set<String> labels) {
        this.sobjects = sobjects;
        this.labels = labels;
    }

    /**
     * The schema shipped beside this class (schema.properties).
     */
    public static Schema loadDefault() {
        try (InputStream in = Schema.class.getResourceAsStream("schema.properties")) {
            return load(in);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read schema.properties", e);
        }
    }

    public static Schema load(InputStream in) throws IOException {
        Properties properties = new Properties();
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            properties.load(reader);
        }
        Map<String, SObjectTypeInfo> sobjects = Maps.newHashMap();
        ImmutableSet.Builder<String> labels = ImmutableSet.builder();
        for (String key : properties.stringPropertyNames()) {
            if (key.startsWith(SOBJECT)) {
                String name = key.substring(SOBJECT.length());
                sobjects.put(name.toLowerCase(), createSObject(name, properties.getProperty(key)));
            } else if (key.startsWith(LABEL)) {
                labels.add(key.substring(LABEL.length()).toLowerCase());
            }
        }
        return new Schema(ImmutableMap.copyOf(sobjects), labels.build());
    }

    private static SObjectTypeInfo createSObject(String name, String fieldList) {
        final Map<String, TypeInfo> fieldTypes = Maps.newLinkedHashMap();
        fieldTypes.put("Id", TypeInfos.ID);
        for (String field : FIELDS.split(fieldList)) {
            List<String> parts = NAME_AND_TYPE.splitToList(field);
            TypeInfo type = parts.size() == 2 ? TypeInfoTables.TYPES_BY_APEX_NAME.get(parts.get(1)) : null;
            if (type == null) {
                throw new IllegalArgumentException("bad field in schema for " + name + ": " + field);
            }
            fieldTypes.put(parts.get(0), type);
        }
        return SObjectTypeInfo.builder()
                .setApexName(name)
                .setNamespace(Namespaces.EMPTY)
                .setMetadata(SObjectMetadata.builder().setLookupFieldPredicate(UPSERT_KEY).build())
                .setFields(Initializers.memoize(new Initializer<FieldTable, TypeInfo>() {
                    @Override
                    public FieldTable get(TypeInfo sobject) {
                        FieldTable table = new FieldTableImpl();
                        for (Map.Entry<String, TypeInfo> field : fieldTypes.entrySet()) {
                            table.add(SObjectFieldInfo.builder()
                                    .setCategory(SObjectFieldInfo.Category.REGULAR)
                                    .setName(field.getKey())
                                    .setType(field.getValue())
                                    .setModifiers(ModifierGroups.GLOBAL)
                                    .setDefiningType(sobject)
                                    .build());
                        }
                        return table.resolve();
                    }
                }))
                .build();
    }

    /**
     * The SObject type of that name, or null.
     */
    public SObjectTypeInfo getSObjectType(String name) {
        return sobjects.get(name.toLowerCase());
    }

    public boolean hasLabel(String name) {
        return labels.contains(name.toLowerCase());
    }
}
