/*
 * Captures, before an ACL update or ownership change is applied, the state that the post-change
 * synchronisation handler needs. For the UUIDs in the event, it stores each artifact's current ACL
 * and owner in the shared CMOperationContext. When the event has no UUIDs but names both the
 * current and the new owner, it queries every artifact owned by the current owner and records only
 * that owner for each. The after handler later uses these values to compute differences and to
 * decide whether to revoke the old owner's access.
 */
package com.hp.ixretia.contract.impl.handlers;

import com.hp.ixretia.dql.DqlRequest;
import com.hp.ixretia.dql.DqlResult;
import com.hp.ixretia.dql.RepositoryQueryService;
import com.hp.ixretia.repository.RepositoryAcl;
import com.hp.ixretia.repository.events.EventListenerDescriptor;
import com.hp.ixretia.repository.events.EventPlacement;
import com.hp.ixretia.repository.events.EventType;
import com.hp.ixretia.repository.events.RepositoryEvent;
import com.hp.ixretia.repository.exceptions.RepositoryException;
import com.hp.ixretia.repository.sdm.properties.Uuid;
import com.hp.ixretia.security.acl.PrincipalWithActions;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Records original ACLs and owners before ACL/ ownership changes.
 */
@EventListenerDescriptor( types = { EventType.UPDATE_ACL, EventType.CHANGE_OWNERSHIP }, placement = EventPlacement.PRE )
public class SyncContractAclBeforeHandler extends CmCommandSupport {
    @Autowired
    private RepositoryAcl aclService;

    @Autowired
    private RepositoryQueryService queryService;

    // Named-parameter query that lists the UUIDs of all artifacts whose owner is the given value.
    // PARAM_OWNER is the name of its parameter.
    public static final String OWNER_QUERY = "SELECT _uuid FROM artifactBase WHERE _owner = :owner";

    public static final String PARAM_OWNER = "owner";

    public RepositoryEvent onEvent( RepositoryEvent repositoryEvent ) throws RepositoryException {
        final CMOperationContext ctx = CMOperationContext.getInstance(repositoryEvent);
        final List<Uuid> uuids;

        // A single UUID takes precedence over the UUID list.
        if (repositoryEvent.getUuid() != null) {
            uuids = Collections.singletonList(repositoryEvent.getUuid());
        } else {
            uuids =  repositoryEvent.getUuids();
        }

        // The owner map is always stored, even when empty, so the after handler can use its keys
        // as a fallback source of artifacts.
        final Map<Uuid, String> owners = new HashMap<Uuid, String>();

        if (uuids != null) {
            // ACL snapshots are taken only on this path. On the query path no original ACLs are
            // set.
            final Map<Uuid, List<PrincipalWithActions>> originalAcls = new HashMap<Uuid, List<PrincipalWithActions>>();
            for (Uuid uuid : uuids) {
                originalAcls.put(uuid, aclService.getAcl(uuid));
                owners.put(uuid, aclService.getOwner(uuid));

            }
            ctx.setOriginalAcls(originalAcls);
        } else if(repositoryEvent.getNewOwner() != null && repositoryEvent.getCurrentOwner() != null) {
            final DqlRequest request = new DqlRequest(OWNER_QUERY);
            request.addNamedArg(PARAM_OWNER, repositoryEvent.getCurrentOwner());
            final DqlResult res = queryService.query(request);
            // The query's first column holds the UUIDs, which are cast to Uuid and mapped to the
            // current owner.
            for (Object o : res.getFirstColumn()) {
                final Uuid uuid = (Uuid) o;
                owners.put(uuid, repositoryEvent.getCurrentOwner());
            }
        }

        ctx.setOriginalOwners(owners);
        return repositoryEvent;
    }
}
