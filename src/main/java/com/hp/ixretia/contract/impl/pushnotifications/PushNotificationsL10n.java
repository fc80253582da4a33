/*
 * Localizes a text key against the push-notification resource bundle, which getBundle loads for
 * the requested locale using standard ResourceBundle locale fallback.
 */
package com.hp.ixretia.contract.impl.pushnotifications;

import java.util.Locale;
import java.util.ResourceBundle;

import org.hp.ixretia.localization.L10n;

public class PushNotificationsL10n extends L10n {
	
	private static final long serialVersionUID = 1464405229125034617L;
	
	private static final String bundle = "com.hp.ixretia.contract.impl.pushnotifications.pushNotifications";
	
	public PushNotificationsL10n(String text) {
		super(text);
	}

	protected ResourceBundle getBundle(Locale locale) {
		return ResourceBundle.getBundle(bundle, locale);
	}

}
