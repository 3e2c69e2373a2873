package apex.jorje.stubs.system;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stands in for the host: the host's Database class, with the DML calls callers' code uses. It keeps
 * the records it is handed in memory instead of storing them in an org. Exposed to Apex through
 * JavaTypeInfoUtil by apex.jorje.stubs.BuiltInTypes.
 */
public final class Database {
    private static final List<Object> RECORDS = new ArrayList<>();

    private Database() {
    }

    public static void insert(Object records) {
        RECORDS.addAll(asList(records));
    }

    public static void update(Object records) {
        for (Object record : asList(records)) {
            if (!RECORDS.contains(record)) {
                // Apex throws DmlException for an update without an Id; here
                // IllegalStateException.
                throw new IllegalStateException("Record not inserted: " + record);
            }
        }
    }

    public static void delete(Object records) {
        RECORDS.removeAll(asList(records));
    }

    private static List<?> asList(Object records) {
        return records instanceof List ? (List<?>) records : Collections.singletonList(records);
    }
}
