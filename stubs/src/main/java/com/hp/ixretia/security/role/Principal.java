/* Host stand-in: a user, group or role by name; its encoded id is "user:", "group:" or "role:"
   before the name, and a bare name is a user. */
package com.hp.ixretia.security.role;

import com.hp.ixretia.security.acl.PrincipalCategory;

import java.util.Locale;

public class Principal {

    private final PrincipalCategory principalCategory;

    private final String principalName;

    public Principal(PrincipalCategory principalCategory, String principalName) {
        this.principalCategory = principalCategory;
        this.principalName = principalName;
    }

    public static Principal getUserPrincipal(String name) {
        return new Principal(PrincipalCategory.USER, name);
    }

    public static Principal getPrincipalFromEncodedId(String encodedId) {
        int colon = encodedId.indexOf(':');
        if (colon > 0) {
            String prefix = encodedId.substring(0, colon).toUpperCase(Locale.ROOT);
            for (PrincipalCategory c : PrincipalCategory.values()) {
                if (c.name().equals(prefix)) {
                    return new Principal(c, encodedId.substring(colon + 1));
                }
            }
        }
        return getUserPrincipal(encodedId);
    }

    public PrincipalCategory getPrincipalCategory() {
        return principalCategory;
    }

    public String getPrincipalName() {
        return principalName;
    }

    public boolean equals(Object o) {
        if (!(o instanceof Principal)) {
            return false;
        }
        Principal other = (Principal) o;
        return principalCategory == other.principalCategory && principalName.equals(other.principalName);
    }

    public int hashCode() {
        return principalCategory.hashCode() * 31 + principalName.hashCode();
    }

    public String toString() {
        return principalCategory.name().toLowerCase(Locale.ROOT) + ":" + principalName;
    }
}
