/* Host stand-in: the unchecked exception of repository operations, with a localizable message. */
package com.hp.ixretia.repository.exceptions;

import org.hp.ixretia.localization.L10n;

public class RepositoryException extends RuntimeException {

    private final L10n l10n;

    public RepositoryException(L10n message) {
        this.l10n = message;
    }

    public RepositoryException(Throwable cause) {
        super(cause);
        this.l10n = null;
    }

    public String getMessage() {
        return l10n == null ? super.getMessage() : l10n.getString();
    }
}
