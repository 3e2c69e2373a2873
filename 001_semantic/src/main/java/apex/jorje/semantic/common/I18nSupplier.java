/*
 * Defers message lookup: it stores a message key and its arguments, and resolves the localized
 * label through I18nSupport anew on each get call rather than at creation.
 */
package apex.jorje.semantic.common;

import apex.jorje.services.I18nSupport;

import com.google.common.base.Supplier;

public class I18nSupplier implements Supplier<String> {

    private final String messageKey;
    private final Object[] params;

    private I18nSupplier(String messageKey, Object[] params) {
        this.messageKey = messageKey;
        this.params = params;
    }

    public static I18nSupplier create(String messageKey, Object... params) {
        return new I18nSupplier(messageKey, params);
    }

    @Override
    public String get() {
        return I18nSupport.getLabel(messageKey, params);
    }
}
