/*
 * Localized message for contract code that passes a key and optional format arguments to the L10n
 * base. Lookups use the contract message bundle for the requested locale.
 */
package com.hp.ixretia.contract.impl.util;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.hp.ixretia.localization.L10n;

public final class ContractL10n extends L10n {

    private static final String BUNDLE = "com.hp.ixretia.contract.impl.ContractMessages";

    public ContractL10n(String key) {
        super(key);
    }

    public ContractL10n(String key, Object... arguments) {
        super(key, arguments);
    }

    /**
     * ResourceBundle.getBundle throws MissingResourceException when no bundle with this base name
     * is found for the locale or its fallbacks.
     */
    protected ResourceBundle getBundle(Locale locale) throws MissingResourceException {
        return ResourceBundle.getBundle(BUNDLE, locale);
    }
}
