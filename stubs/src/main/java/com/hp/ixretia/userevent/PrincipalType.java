/* Host stand-in: kind of principal a user event is addressed to. */
package com.hp.ixretia.userevent;

import com.hp.ixretia.security.acl.PrincipalCategory;

public enum PrincipalType {
    USER, GROUP, ROLE;

    public static PrincipalType valueOf(PrincipalCategory category) {
        if (category == PrincipalCategory.USER) {
            return USER;
        }
        if (category == PrincipalCategory.GROUP) {
            return GROUP;
        }
        if (category == PrincipalCategory.ROLE) {
            return ROLE;
        }
        throw new IllegalArgumentException("Unknown principal category: " + category);
    }
}
