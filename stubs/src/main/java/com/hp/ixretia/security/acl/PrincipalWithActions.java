/* Host stand-in: one ACL entry - a principal (and for a role its domain) with the actions granted. */
package com.hp.ixretia.security.acl;

import com.hp.ixretia.security.role.Principal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

public class PrincipalWithActions {

    private final Principal principal;

    private final String roleDomainId;

    private List<Action> actions;

    public PrincipalWithActions(PrincipalWithActions other) {
        this(other.principal, other.roleDomainId, other.actions);
    }

    public PrincipalWithActions(Principal principal, String roleDomainId, Action action) {
        this(principal, roleDomainId, Collections.singletonList(action));
    }

    public PrincipalWithActions(Principal principal, String roleDomainId, List<Action> actions) {
        this.principal = principal;
        this.roleDomainId = roleDomainId;
        this.actions = new ArrayList<Action>(actions);
    }

    /**
     * The principal's name.
     */
    public String getPrincipal() {
        return principal.getPrincipalName();
    }

    public PrincipalCategory getPrincipalCategory() {
        return principal.getPrincipalCategory();
    }

    public String getRoleDomainId() {
        return roleDomainId;
    }

    public List<Action> getActions() {
        return actions;
    }

    public void setActions(List<Action> actions) {
        this.actions = new ArrayList<Action>(actions);
    }

    /**
     * Equal when principal and set of actions are equal, and for a role also its domain.
     */
    public boolean equals(Object o) {
        if (!(o instanceof PrincipalWithActions)) {
            return false;
        }
        PrincipalWithActions other = (PrincipalWithActions) o;
        return principal.equals(other.principal)
                && new HashSet<Action>(actions).equals(new HashSet<Action>(other.actions))
                && (principal.getPrincipalCategory() != PrincipalCategory.ROLE || Objects.equals(roleDomainId, other.roleDomainId));
    }

    public int hashCode() {
        return principal.hashCode() * 31 + new HashSet<Action>(actions).hashCode();
    }

    public String toString() {
        return principal + "(" + roleDomainId + ")" + actions;
    }
}
