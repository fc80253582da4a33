/* Host stand-in: a localizable text, a key formatted (MessageFormat) from the subclass's bundle
   with the arguments added so far; a missing bundle or key prints the key. */
package org.hp.ixretia.localization;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public abstract class L10n implements Serializable, Cloneable {

    private final String key;

    private ArrayList<Object> arguments = new ArrayList<Object>();

    public L10n(String key) {
        this.key = key;
    }

    public L10n(String key, Object... arguments) {
        this.key = key;
        if (arguments != null) {
            this.arguments.addAll(Arrays.asList(arguments));
        }
    }

    /**
     * The bundle the key is looked up in.
     */
    protected abstract ResourceBundle getBundle(Locale locale);

    /**
     * Adds one more argument to this text and returns this text.
     */
    public L10n arg(Object argument) {
        arguments.add(argument);
        return this;
    }

    /**
     * The text in the default locale.
     */
    public String getString() {
        Locale locale = Locale.getDefault();
        String pattern;
        try {
            pattern = getBundle(locale).getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
        return new MessageFormat(pattern, locale).format(arguments.toArray());
    }

    public String toString() {
        return getString();
    }

    @SuppressWarnings("unchecked")
    public Object clone() {
        try {
            L10n copy = (L10n) super.clone();
            copy.arguments = (ArrayList<Object>) arguments.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
