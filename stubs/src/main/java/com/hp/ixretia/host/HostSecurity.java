/* Host stand-in: the host's groups and roles in memory, contexts for its users, and who a principal
   (user, group or role) covers; the admin context is the administrator. */
package com.hp.ixretia.host;

import com.hp.ixretia.security.acl.PrincipalCategory;
import com.hp.ixretia.security.auth.SecurityContext;
import com.hp.ixretia.security.role.Principal;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class HostSecurity {

    private final Map<String, Set<String>> groups = new HashMap<String, Set<String>>();

    private final Map<String, Set<String>> roles = new HashMap<String, Set<String>>();

    private SecurityContext adminContext;

    public void setAdminContext(SecurityContext adminContext) {
        this.adminContext = adminContext;
    }

    public SecurityContext getAdminContext() {
        return adminContext;
    }

    /**
     * A context to run as the user (SecurityContext.doAs).
     */
    public SecurityContext addUser(String name) {
        return new SecurityContext(name);
    }

    public void addGroup(String name, String... members) {
        groups.put(name, new LinkedHashSet<String>(Arrays.asList(members)));
    }

    public void addRole(String name, String... members) {
        roles.put(name, new LinkedHashSet<String>(Arrays.asList(members)));
    }

    public Set<String> getGroupMembers(String group) {
        Set<String> m = groups.get(group);
        return m == null ? Collections.<String>emptySet() : Collections.unmodifiableSet(m);
    }

    public Set<String> getRoleMembers(String role) {
        Set<String> m = roles.get(role);
        return m == null ? Collections.<String>emptySet() : Collections.unmodifiableSet(m);
    }

    /**
     * True when the principal is the user, or a group or role the user is a member of.
     */
    public boolean covers(Principal principal, String user) {
        if (principal.getPrincipalCategory() == PrincipalCategory.USER) {
            return principal.getPrincipalName().equals(user);
        }
        if (principal.getPrincipalCategory() == PrincipalCategory.GROUP) {
            return getGroupMembers(principal.getPrincipalName()).contains(user);
        }
        return getRoleMembers(principal.getPrincipalName()).contains(user);
    }

    public boolean isAdmin(SecurityContext ctx) {
        return ctx == adminContext;
    }
}
