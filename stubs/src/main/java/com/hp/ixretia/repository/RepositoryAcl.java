/* Host stand-in: owners and ACL entries of the artifacts in the in-memory store. */
package com.hp.ixretia.repository;

import com.hp.ixretia.repository.sdm.properties.Uuid;
import com.hp.ixretia.security.acl.Action;
import com.hp.ixretia.security.acl.PrincipalWithActions;

import java.util.List;

public interface RepositoryAcl {

    /**
     * A modifiable copy of the artifact's ACL entries.
     */
    List<PrincipalWithActions> getAcl(Uuid uuid);

    /**
     * The encoded principal id of the artifact's owner.
     */
    String getOwner(Uuid uuid);

    void addAcl(Uuid uuid, List<PrincipalWithActions> acl);

    void addAcl(List<Uuid> uuids, List<PrincipalWithActions> acl);

    void removeAcl(List<Uuid> uuids, List<PrincipalWithActions> acl);

    /**
     * True when the current security context may do all the actions on the artifact.
     */
    boolean testAccess(Uuid uuid, Action... actions);
}
