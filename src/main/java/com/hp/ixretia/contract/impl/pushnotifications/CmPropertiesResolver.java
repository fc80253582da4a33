package com.hp.ixretia.contract.impl.pushnotifications;

import com.hp.ixretia.contract.pushnotifications.CmResolver;
import com.hp.ixretia.platform.notification.NotificationHelper;
import com.hp.ixretia.pushnotification.api.MessageContext;
import com.hp.ixretia.pushnotification.api.resolver.property.AbstractPropertyResolver;
import com.hp.ixretia.repository.RelationResolver;
import com.hp.ixretia.repository.sdm.ArtifactBase;
import com.hp.ixretia.repository.sdm.generated.artifacts.ContractArtifact;
import com.hp.ixretia.repository.sdm.properties.Relation;
import com.hp.ixretia.repository.structures.ArtifactPartSelector;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Supplies contract lists to message templates. Which contracts and which party side they use
 * depends on the CmResolver wired in.
 */
public class CmPropertiesResolver extends AbstractPropertyResolver<ArtifactBase> {

    private RelationResolver relationResolver;
    private CmResolver resolver;
    private NotificationHelper notificationHelper;

    /**
     * "See Providers".
     * @param messageContext     MessageContext to resolve properties
     * @return accepted contracts whose contract party is maintained by the current recipient
     */
    public Collection<ContractArtifact> getCmProvidedContracts(MessageContext messageContext) {
        // Same result as getCmConsumedContracts; the two names differ only for templates.
        return getContracts(messageContext);
    }

    /**
     * "View your Applications with contract id, version".
     * @param messageContext     MessageContext to resolve properties
     * @return accepted contracts whose contract party is maintained by the current recipient
     */
    public Collection<ContractArtifact> getCmConsumedContracts(MessageContext messageContext) {
        return getContracts(messageContext);
    }

    private Collection<ContractArtifact> getContracts(MessageContext messageContext) {
        // Stays empty when the message has no current recipient.
        Collection<ContractArtifact> result = new ArrayList();
        if (messageContext.getCurrentRecipient() != null) {
            // resolve all accepted contracts for current object and later select only those for which a current recipient is a maintainer
            Collection<ContractArtifact> contracts = resolver.getAcceptedContracts((ArtifactBase) messageContext.getDataObject());
            // resolve contract relations for all accepted contracts
            List<Relation> relationsToResolve = new ArrayList();
            for (ContractArtifact contract : contracts) {
                relationsToResolve.add(resolver.getContractRelation(contract));
            }
            // Resolves all contract relations in one call before the loop below reads their target
            // artifacts.
            relationResolver.resolveRelations(relationsToResolve, ArtifactPartSelector.ALL_PROPERTIES);
            // iterate through resolved relations and get the target artifacts
            for (ContractArtifact contract : contracts) {
                ArtifactBase artifact = resolver.getContractRelation(contract).getTargetArtifact();
                // A null target is skipped. Only contracts whose party the recipient maintains are
                // kept.
                if (artifact != null && notificationHelper.isMaintainer(messageContext.getCurrentRecipient(), artifact)) {
                    result.add(contract);
                }
            }
        }
        return result;
    }


    public boolean accept(ArtifactBase data) {
        // Acceptance is decided entirely by the configured CmResolver.
        return resolver.accept(data);
    }

    public void setRelationResolver(RelationResolver relationResolver) {
        this.relationResolver = relationResolver;
    }

    public void setResolver(CmResolver resolver) {
        this.resolver = resolver;
    }

    public void setNotificationHelper(NotificationHelper notificationHelper) {
        this.notificationHelper = notificationHelper;
    }
}
