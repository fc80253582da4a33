/*
 * Runs after a contract agreement is updated or its ACL changes. For an accepted contract whose
 * checks are enabled in the operation context, any change other than to the state and the change
 * marker is rejected. Outside import scope, a state change is synchronized to the request and
 * notified. States other than accepted, rejected and invalid also raise one follow-up event.
 */
package com.hp.ixretia.contract.impl.handlers.caa;

import com.hp.ixretia.contract.ContractException;
import com.hp.ixretia.contract.impl.handlers.CMOperationContext;
import com.hp.ixretia.contract.impl.util.ContractL10n;
import com.hp.ixretia.repository.events.ChangePropertyInfo;
import com.hp.ixretia.repository.events.EventListenerDescriptor;
import com.hp.ixretia.repository.events.EventPlacement;
import com.hp.ixretia.repository.events.EventType;
import com.hp.ixretia.repository.events.RepositoryEvent;
import com.hp.ixretia.repository.exceptions.RepositoryException;
import com.hp.ixretia.repository.sdm.ArtifactBase;
import com.hp.ixretia.repository.sdm.generated.artifacts.ContractArtifact;
import com.hp.ixretia.repository.sdm.generated.artifacts.HpsoaContractBase;
import com.hp.ixretia.repository.sdm.propertytypes.Category;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@EventListenerDescriptor(
    artifactSdmNames = {"contractArtifact"},
    types = {EventType.UPDATE, EventType.UPDATE_ACL},
    placement = EventPlacement.POST
)
public class AfterUpdateCaaNotifyListener extends AbstractCaaNotifyListener {
    private static final Log LOG = LogFactory.getLog(AfterUpdateCaaNotifyListener.class);

    /**
     * Only the state (and the change marker) may be changed,
     * a change of any other property causes a ContractException.
     */
    private void assertPropertyChanges(RepositoryEvent repositoryEvent, Category state) {
        if (repositoryEvent.getChangePropertyInfos() == null) {
            return;
        }
        // The change map is copied, so removing the allowed keys leaves the event's own map
        // untouched.
        Map<String, ChangePropertyInfo> infos = new HashMap<String, ChangePropertyInfo>(repositoryEvent.getChangePropertyInfos());
        Set<String> excludedProperties = new HashSet<String>(Arrays.asList(new String[]{PROP_CONTRACT_STATE, "r_changed"}));
        infos.keySet().removeAll(excludedProperties);
        for (Map.Entry<String, ChangePropertyInfo> en : infos.entrySet()) {
            ChangePropertyInfo i = en.getValue();
            // null-safe comparison of old and new value
            if (i.getNewValue() != i.getOldValue() && (i.getNewValue() == null || i.getOldValue() == null || !i.getNewValue().equals(i.getOldValue()))) {
                // Example: a property changed from a to b ends here with ERR_INVALID_STATE, while
                // old and new values that are both null or equal pass.
                throw new ContractException(new ContractL10n("EXC_invalidContractState"),
                        ContractException.ERR_INVALID_STATE, (HpsoaContractBase) repositoryEvent.getArtifact(), state);
            }
        }
    }

    public RepositoryEvent onEvent(RepositoryEvent repositoryEvent) throws RepositoryException {
        ArtifactBase artifact = getArtifact(repositoryEvent);
        // Falls back to the update command's artifact when the event carries none; with neither,
        // the event is returned unprocessed.
        if (artifact == null && repositoryEvent.getUpdateCommand() != null) {
            artifact = repositoryEvent.getUpdateCommand().getArtifact();
        }
        if (artifact == null) {
            LOG.warn("No artifact available in event: " + repositoryEvent);
            return repositoryEvent;
        }

        ContractArtifact caa = (ContractArtifact) artifact;
        LOG.debug("Processing: " + caa.get_uuid());
        // Both conditions must hold: checking is enabled for this contract id in the operation
        // context, and the state is the accepted value.
        if (CMOperationContext.getInstance(repositoryEvent).isCheckingEnabled(caa.get_uuid()) &&
                "uddi:ixretia.com:soa:model:taxonomies:contractAgreementStates:accepted".equals(caa.getContractState().getVal())) {
            // in an accepted contract, only state can change
            assertPropertyChanges(repositoryEvent, caa.getContractState());
        }
        // In import scope neither synchronization nor notification runs, though the accepted-state
        // check above still applies.
        boolean syncDisabled = Boolean.TRUE.equals(repositoryEvent.getRepositoryCallContextData().get("com.hp.ixretia.repository.federation.importScope"));

        if (!syncDisabled && synchronizeContractState(caa, repositoryEvent)) {
            sendNotifications(repositoryEvent, caa);

            String newVal = caa.getContractState().getVal();
            // Only states outside these three produce a follow-up event. For example, a revoked
            // contract is notified and also gets one event from eventFactory.newEvent, while an
            // accepted one gets notifications alone.
            if (!"uddi:ixretia.com:soa:model:taxonomies:contractAgreementStates:accepted".equals(newVal) &&
                !"uddi:ixretia.com:soa:model:taxonomies:contractAgreementStates:rejected".equals(newVal) &&
                !"uddi:ixretia.com:soa:model:taxonomies:contractAgreementStates:invalid".equals(newVal)) {
                createEvents(Collections.singletonList(eventFactory.newEvent(null, caa)));
            }
        } else {
            LOG.debug("No state change");
        }
        return repositoryEvent;
    }
}
