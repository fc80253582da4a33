/* Host stand-in: thrown by the repository when the current security context lacks access. */
package com.hp.ixretia.repository.exceptions;

import org.hp.ixretia.localization.L10n;

public class AccessControlException extends RepositoryException {

    public AccessControlException(L10n message) {
        super(message);
    }
}
