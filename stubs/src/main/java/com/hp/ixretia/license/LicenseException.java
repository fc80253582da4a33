/* Host stand-in: thrown when a licensed feature is used without a licence. */
package com.hp.ixretia.license;

import org.hp.ixretia.localization.L10n;
import org.hp.ixretia.localization.LocalizedRuntimeException;

public class LicenseException extends LocalizedRuntimeException {

    public LicenseException(L10n message) {
        super(message);
    }
}
