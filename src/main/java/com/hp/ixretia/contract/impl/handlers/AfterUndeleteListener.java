/*
 * After an artifact is undeleted, moves contracts that depend on it out of the invalid state and
 * back to the state they had before. onEvent passes the event's UUID to processUuid, which uses
 * the inherited canAffectContract and findAffectedArtifacts to load the artifact and find
 * dependent contracts, then calls beforeValidation and reactivate on each one. reactivate leaves
 * any contract that is not currently invalid unchanged. Otherwise it picks the restored state with
 * findPreviousState from the contract's state history and saves it as admin inside the event's
 * CMOperationContext.
 */
package com.hp.ixretia.contract.impl.handlers;

import com.hp.ixretia.contract.ContractException;
import com.hp.ixretia.contract.ContractManagementService;
import com.hp.ixretia.contract.impl.handlers.caa.AbstractBeforeAddUndeleteListener;
import com.hp.ixretia.repository.events.EventListenerDescriptor;
import com.hp.ixretia.repository.events.EventPlacement;
import com.hp.ixretia.repository.events.EventType;
import com.hp.ixretia.repository.events.RepositoryEvent;
import com.hp.ixretia.repository.exceptions.AccessControlException;
import com.hp.ixretia.repository.exceptions.RepositoryException;
import com.hp.ixretia.repository.sdm.ArtifactBase;
import com.hp.ixretia.repository.sdm.generated.artifacts.HpsoaContractBase;
import com.hp.ixretia.repository.sdm.properties.Uuid;
import com.hp.ixretia.repository.sdm.propertytypes.Category;
import com.hp.ixretia.repository.structures.ArtifactPartSelector;

import java.util.List;
import java.util.concurrent.Callable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Listener should be triggered after undelete operation is executed. It reactivates invalid contracts that depend on the undeleted artifact.
 * 
 * Service internal operation.
 *
 */
@EventListenerDescriptor(types = EventType.UNDELETE, placement = EventPlacement.POST)
public class AfterUndeleteListener extends AbstractBeforeAddUndeleteListener {

    /**
     * Limits the history read in findPreviousState to the contractState part.
     */
    private static final ArtifactPartSelector STATE_PART_SELECTOR = new ArtifactPartSelector("contractState");
	private static final Log LOG = LogFactory.getLog(AfterUndeleteListener.class);
	
	@Autowired
	private ContractManagementService cmService;

	@Override
	public RepositoryEvent onEvent(RepositoryEvent repositoryEvent) {
		processUuid(repositoryEvent, repositoryEvent.getUuid());
		return repositoryEvent;
	}
  
    protected void processUuid(final RepositoryEvent repositoryEvent, Uuid uuid) {
    	LOG.debug("Processing: " + uuid);
    	
        // Undeleted artifacts of a type rejected by the inherited check end processing before any
        // repository read.
        if (!canAffectContract(repositoryEvent.getSdmName())) {
        	LOG.debug("Cannot affect contract");
        	return;
        }
        
        // The artifact is reloaded with all properties rather than taken from the event.
        final ArtifactBase base = getRepositoryService().getArtifact(uuid, ArtifactPartSelector.ALL_PROPERTIES);
    	List<ArtifactBase> affected = findAffectedArtifacts(base);

    	
    	for (ArtifactBase artifact : affected) {
    		// A RepositoryException or ContractException on one contract is swallowed so the
    		// remaining contracts are still processed. The cast is not guarded.
    		try {
				HpsoaContractBase contract = (HpsoaContractBase) artifact;
	    		// beforeValidation runs first, with null as its second argument; if it throws one
	    		// of the caught exceptions, this contract is skipped and reactivate is not called.
	    		beforeValidation(contract, null);
				reactivate(contract, repositoryEvent);
			} catch (RepositoryException | ContractException e) {
				//catching intentionally, does not repair
			}
    	}

    }
    
    /**
     * Picks the first history entry, in the order the repository returns them, whose contractState
     * is not the invalid category; for example, entries with states invalid, pending, accepted
     * yield pending. Accepted is returned when the revision is 1 or less, when the history is
     * empty or every entry is invalid, or when reading the history raises AccessControlException.
     */
    private Category findPreviousState(HpsoaContractBase base) {
    	int rev = base.get_revision();
    	Category prevState = cmService.getAcceptedState();
    	if (rev > 1) {
    		try {
    			LOG.debug("Revision: " + rev + ", fetching history");
    			List<ArtifactBase> history = getRepositoryService().getArtifactHistory(base.get_uuid(), STATE_PART_SELECTOR);
    			for (ArtifactBase a: history) {
    				HpsoaContractBase caa = (HpsoaContractBase) a;
    				if (caa.getContractState().getVal().equals("uddi:ixretia.com:soa:model:taxonomies:contractAgreementStates:invalid")) {
    					continue;
    				}
    				prevState = caa.getContractState();
    				break;
    			}
    		} catch (AccessControlException ex) {
    			LOG.warn(String.format("Previous version (%d) of artifact '%s' does not exist, activating as ACCEPTED contract", rev - 1, base.get_uuid()));
    		}
    	} else {
    		LOG.debug(String.format("No prior version for contract %s, activating in ACCEPTED state.", base.get_uuid()));
    	}
    	return prevState;
    }
    
    /**
     * Change state of contracts  to previous one, because were changed to INVALID due to removal of an artifact they depend on.
     * Hands off Admin operation. Executed after undelete EventType.UNDELETE operation.
     *
     * @param base represents contract Artifact.
     */
    private void reactivate(final HpsoaContractBase base, RepositoryEvent event) throws RepositoryException {
    	// Only contracts currently in the invalid state are reactivated; an accepted contract, for
    	// example, returns here untouched and is never saved.
    	if (!cmService.getInvalidState().equals(base.getContractState())) return;
        // The state is set on the passed object before saving, so it stays changed in memory even
        // if the update below fails.
        base.setContractState(findPreviousState(base));
        final Callable<ArtifactBase> adminCallable =  new Callable<ArtifactBase>() {
            public ArtifactBase call() throws RepositoryException {
                return getRepositoryService().updateArtifact(base);
            }
        };

    	CMOperationContext ctx = CMOperationContext.getInstance(event);
    	// The UUID is registered as unchecked before the update, as AfterRemoveListener does for
    	// the UUIDs it invalidates.
    	ctx.addUnchecked(base.get_uuid());
    	try {
    		// The admin update is wrapped first by ctx.runWith and then by doAsAdmin, so it runs
    		// within this event's context and as admin.
    		ctx.runWith(new Callable(){
    		    public Object call() throws Exception {
    		        LOG.debug(String.format("Revalidating artifact '%s'.", base.get_uuid()));
    		        getListenerSupport().doAsAdmin(adminCallable);
    	    		return null;
    		    }
    		});
    	} catch (RuntimeException ex) {
    		// Runtime exceptions pass through unchanged and escape processUuid's loop; only
    		// checked exceptions are logged and wrapped in RepositoryException, which processUuid
    		// catches for this one contract.
    		throw ex;
    	} catch (Exception e) {
    		LOG.warn(String.format("Unexpected exception during reactivating UUID %s", base.get_uuid()), e);
    		throw new RepositoryException(e);
    	} 
    }
}
