/*
 * Validation helpers for contract event handling. They check a contract's provider, consumer,
 * request and SLO relations against the repository. They check whether a provider and consumer
 * type pair is allowed by the contract-management configuration, and they check contract state,
 * write access and the license. They can also run an action under an administrative security
 * context. Collaborators arrive through setters or Spring autowiring and must be set before any
 * check runs. checkValidRelations collects every relation target into a single batch fetch and
 * maps the results back by the positions it recorded while building the request.
 */
package com.hp.ixretia.contract.impl.handlers;

import com.hp.ixretia.contract.CMConfiguration;
import com.hp.ixretia.contract.ContractException;
import com.hp.ixretia.contract.impl.util.ContractL10n;
import com.hp.ixretia.license.LicenseException;
import com.hp.ixretia.license.limits.ApplicationLimitsHolder;
import com.hp.ixretia.notification.email.MailRecipientType;
import com.hp.ixretia.platform.RepositoryProxy;
import com.hp.ixretia.repository.RelationResolver;
import com.hp.ixretia.repository.RepositoryAcl;
import com.hp.ixretia.repository.RepositoryService;
import com.hp.ixretia.repository.exceptions.RepositoryException;
import com.hp.ixretia.repository.sdm.ArtifactBase;
import com.hp.ixretia.repository.sdm.SdmUiLabelResolver;
import com.hp.ixretia.repository.sdm.generated.artifacts.ContractArtifact;
import com.hp.ixretia.repository.sdm.generated.artifacts.ContractRequestArtifact;
import com.hp.ixretia.repository.sdm.generated.artifacts.HpsoaContractBase;
import com.hp.ixretia.repository.sdm.properties.Relation;
import com.hp.ixretia.repository.sdm.properties.Uuid;
import com.hp.ixretia.repository.sdm.propertytypes.DocumentRelationship;
import com.hp.ixretia.repository.structures.ArtifactPartSelector;
import com.hp.ixretia.security.acl.Action;
import com.hp.ixretia.security.acl.Authorizer;
import com.hp.ixretia.security.acl.PrincipalCategory;
import com.hp.ixretia.security.auth.SecurityContext;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class CmEventListenerSupport {
    private static final Log LOG = LogFactory.getLog(CmEventListenerSupport.class);

    private CMConfiguration configuration;
    private SdmUiLabelResolver uiLabelResolver;
    private RepositoryService repositoryService;
    private RelationResolver relationResolver;
    private ApplicationLimitsHolder applicationLimits;
    private SecurityContext adminContext;
    @Autowired
    private RepositoryProxy repositoryProxy;
    private boolean notifyOwners;
    private boolean notifyContacts;
    private boolean notifyWrites;
    /**
     * Maps an ACL principal category to the kind of mail recipient it becomes; the constructor
     * fills it with the user, group and role entries.
     */
    private Map<PrincipalCategory, MailRecipientType> recipientTypes = new HashMap<PrincipalCategory, MailRecipientType>();
    @Autowired private RepositoryAcl aclService;

    public CmEventListenerSupport() {
        recipientTypes.put(PrincipalCategory.USER, MailRecipientType.USER);
        recipientTypes.put(PrincipalCategory.GROUP, MailRecipientType.GROUP_MEMBERS);
        recipientTypes.put(PrincipalCategory.ROLE, MailRecipientType.ROLE_MEMBERS);
    }

    public void setConfiguration(CMConfiguration configuration) {
        this.configuration = configuration;
    }

    public void setSdmUiLabelResolver(SdmUiLabelResolver uiLabelResolver) {
        this.uiLabelResolver = uiLabelResolver;
    }

    public void setAuthorizer(Authorizer authorizer) {
    }

    public void setRepositoryService(RepositoryService repositoryService) {
        this.repositoryService = repositoryService;
    }

    public void setRelationResolver(RelationResolver relationResolver) {
        this.relationResolver = relationResolver;
    }

    public void setApplicationLimits(ApplicationLimitsHolder applicationLimits) {
        this.applicationLimits = applicationLimits;
    }

    public ApplicationLimitsHolder getApplicationLimits() {
        return applicationLimits;
    }

    public boolean isNotifyOwners() {
        return notifyOwners;
    }

    public void setNotifyOwners(boolean notifyOwners) {
        this.notifyOwners = notifyOwners;
    }

    public boolean isNotifyContacts() {
        return notifyContacts;
    }

    public void setNotifyContacts(boolean notifyContacts) {
        this.notifyContacts = notifyContacts;
    }

    public boolean isNotifyWrites() {
        return notifyWrites;
    }

    public void setNotifyWrites(boolean notifyWrites) {
        this.notifyWrites = notifyWrites;
    }

    /**
     * Collects the target UUIDs of the initialized relations into one list and remembers where
     * each kind starts. For example, with consumer and provider set, no request and two SLOs, the
     * list is [consumer, provider, slo1, slo2], giving consumerIndex 0, providerIndex 1 and
     * sloIndex 2. It then loads them all in one call and throws a ContractException for the first
     * target found missing or deleted.
     */
    public void checkValidRelations(HpsoaContractBase contract) {
        LOG.debug("Checking valid relations for: " + contract.get_uuid());

        List<Uuid> uuidsToFetch = new LinkedList<Uuid>();
        // An index of -1 means that relation was not requested and its check is skipped after the
        // fetch.
        int providerIndex = -1, consumerIndex = -1, requestIndex = -1, sloIndex = -1;

        // Only initialized properties are checked. An initialized but null consumer fails at once,
        // before any repository access.
        if (contract.isPropertyInitialized("r_consumer")) {
            if (contract.getR_consumer() == null)
                throw new ContractException(new ContractL10n("EXC_consumerMissing"), ContractException.ERR_MISSING_CONSUMER, null, contract);
            consumerIndex = uuidsToFetch.size();
            uuidsToFetch.add(contract.getR_consumer().getTargetId());
        }
        if (contract.isPropertyInitialized("r_provider")) {
            if (contract.getR_provider() == null)
                throw new ContractException(new ContractL10n("EXC_providerMissing"), ContractException.ERR_MISSING_PROVIDER, null, contract);
            providerIndex = uuidsToFetch.size();
            uuidsToFetch.add(contract.getR_provider().getTargetId());
        }
        // Unlike consumer and provider, a null request is not an error; it is simply left out of
        // the fetch.
        if (contract instanceof ContractArtifact) {
            ContractArtifact contractArtifact = (ContractArtifact) contract;
            if (contract.isPropertyInitialized("r_request") && contractArtifact.getR_request() != null) {
                requestIndex = uuidsToFetch.size();
                uuidsToFetch.add(contractArtifact.getR_request().getTargetId());
            }
        }
        // SLO targets are added last, so they occupy the tail of the list from sloIndex onward.
        // Their later check depends on this ordering.
        if (contract.isPropertyInitialized("slo") && contract.getSloGroup() != null) {
            sloIndex = uuidsToFetch.size();
            for (Relation r : contract.getSloGroup()) {
                uuidsToFetch.add(r.getTargetId());
            }
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug(String.format("Relations: consumer: %b, provider: %b, request: %b, slo: %b", consumerIndex >= 0, providerIndex >= 0, requestIndex >= 0, sloIndex >= 0));
        }

        // No properties are loaded because only existence and the deleted flag are inspected. The
        // code relies on the result being positionally aligned with uuidsToFetch, with null for
        // targets not found.
        List<ArtifactBase> loaded = repositoryProxy.getArtifactsOrNull(uuidsToFetch, ArtifactPartSelector.NO_PROPERTIES);

        // Provider is checked before consumer, so when both are bad the provider error is the one
        // reported.
        if (providerIndex >= 0) {
            if (loaded.get(providerIndex) == null) {
                throw new ContractException(new ContractL10n("EXC_providerMissing"), ContractException.ERR_MISSING_PROVIDER, null, contract);
            }
            if (loaded.get(providerIndex).is_deleted()) {
                throw new ContractException(new ContractL10n("EXC_providerDeleted"), ContractException.ERR_DELETED_PROVIDER, contract.getR_provider().getTargetArtifact(), contract);
            }
        }

        if (consumerIndex >= 0) {
            if (loaded.get(consumerIndex) == null) {
                throw new ContractException(new ContractL10n("EXC_consumerMissing"), ContractException.ERR_MISSING_CONSUMER, null, contract);
            }
            if (loaded.get(consumerIndex).is_deleted()) {
                throw new ContractException(new ContractL10n("EXC_consumerDeleted"), ContractException.ERR_DELETED_CONSUMER, contract.getR_consumer().getTargetArtifact(), contract);
            }
        }
        if (contract instanceof ContractArtifact && requestIndex >= 0) {
            ContractArtifact contractArtifact = (ContractArtifact) contract;

            if (loaded.get(requestIndex) == null) {
                throw new ContractException(new ContractL10n("EXC_requestMissing"), ContractException.ERR_MISSING_REQUEST, null, contract);
            }
            if (loaded.get(requestIndex).is_deleted()) {
                throw new ContractException(new ContractL10n("EXC_requestDeleted"), ContractException.ERR_DELETED_REQUEST, contractArtifact.getR_request().getTargetArtifact(), contract);
            }
        }

        // With an empty SLO group, sloIndex equals the list size, so this guard skips the loop.
        if (sloIndex >= 0 && uuidsToFetch.size() > sloIndex) {
            for (int i = sloIndex; i < uuidsToFetch.size(); ++i) {
                if (loaded.get(i) == null) {
                    throw new ContractException(new ContractL10n("EXC_sloMissing"), ContractException.ERR_MISSING_SLO, null, contract);
                }
                if (loaded.get(i).is_deleted()) {
                    // i - sloIndex converts the list position back to the SLO group position; for
                    // example, i = 3 with sloIndex 2 names the second SLO.
                    throw new ContractException(new ContractL10n("EXC_sloDeleted"), ContractException.ERR_DELETED_SLO, contract.getSloGroup().get(i - sloIndex).getTargetArtifact(), contract);
                }
            }
        }
    }

    /**
     * Looks up each artifact's SDM name and compares it against the configured provider and
     * consumer name lists, then asks the configuration whether the pair may be combined. It
     * returns true or throws, so callers never see false. Messages use UI labels resolved from the
     * SDM names.
     */
    public boolean checkProviderConsumerValid(HpsoaContractBase contract, ArtifactBase provider, ArtifactBase consumer) throws ContractException {
        String providerLocalName = provider.get_artifactSdmName();
        String consumerLocalName = consumer.get_artifactSdmName();

        if (LOG.isDebugEnabled()) {
            LOG.debug(String.format("Checking combination: provider(%s: %s), consumer(%s: %s)", provider.get_uuid(), providerLocalName, consumer.get_uuid(), consumerLocalName));
        }
        // provider
        if (providerLocalName != null && (!configuration.getProviderLocalNames().contains(providerLocalName))) {
            throw new ContractException(new ContractL10n("EXC_providerNotEnabled").arg(uiLabelResolver.getArtifactLabel(providerLocalName)), ContractException.ERR_PROVIDER_INVALID, provider, contract);
        }

        // consumer
        if (consumerLocalName != null && (!configuration.getConsumerLocalNames().contains(consumerLocalName))) {
            throw new ContractException(new ContractL10n("EXC_consumerNotEnabled").arg(uiLabelResolver.getArtifactLabel(consumerLocalName)), 1, consumer, contract);
        }

        // combination
        if (!configuration.isConsumptionAllowed(providerLocalName, consumerLocalName)) {
            throw new ContractException(new ContractL10n("EXC_providerConsumerCombination").arg(uiLabelResolver.getArtifactLabel(providerLocalName)).arg(uiLabelResolver.getArtifactLabel(consumerLocalName)), ContractException.ERR_PROVIDER_CONSUMER_INVALID, null, contract);
        }
        return true;
    }

    /**
     * Runs the action with the admin SecurityContext set through setAdminContext; any exception
     * from the action propagates to the caller.
     */
    public void doAsAdmin(Callable<?> action) throws Exception {
        SecurityContext.doAs(adminContext, action);
    }

    /**
     * Rejects a contract whose state is pending and accepts one in the invalid state or with no
     * initialized request relation. Otherwise, when the request target is loaded, the request's
     * requestOf relation must have this contract as its source. For example, a request whose
     * requestOf source is another contract's UUID throws EXC_requestDifferentContract.
     */
    public void assertPendingCraState(ContractArtifact contractArtifact) {
        // getContractState() and its value must be non-null here; a null state fails with a
        // NullPointerException before any check.
        String contractState = contractArtifact.getContractState().getVal();
        LOG.debug("Checking contract state: " + contractArtifact.get_uuid() + ", state: " + contractState);

        if (contractState.equals("uddi:ixretia.com:soa:model:taxonomies:contractAgreementStates:pending")) {
            throw new RepositoryException(new ContractL10n("EXC_invalidContractState").arg(contractArtifact.getContractState().getName()));
        }
        else if (contractState.equals("uddi:ixretia.com:soa:model:taxonomies:contractAgreementStates:invalid")) {
            return;
        }
        else if (!contractArtifact.isPropertyInitialized("r_request")) {
            return;
        }

        DocumentRelationship requestRel = contractArtifact.getR_request();
        // A relation whose target artifact is not loaded skips the ownership check entirely.
        if(requestRel!= null && requestRel.getTargetArtifact()!=null){
            // The cast assumes the request target is a ContractRequestArtifact; any other artifact
            // type raises ClassCastException.
            ContractRequestArtifact cra = (ContractRequestArtifact) requestRel.getTargetArtifact();

            DocumentRelationship requestOf = cra.getR_requestOf();
            // A request with no requestOf relation passes, since it is not yet tied to any
            // contract.
            if (requestOf != null && !requestOf.getSourceId().equals(contractArtifact.get_uuid())) {
                throw new RepositoryException(new ContractL10n("EXC_requestDifferentContract"));

            }
        }
    }

    /**
     * Delegates the decision to the repository service's WRITE access test and reports the
     * artifact UUID in the failure message.
     */
    public void assertWritePermision(ArtifactBase artifact) {
        LOG.debug("Checking write permission for: " + artifact.get_uuid());

        if (!repositoryService.testAccess(artifact, Action.WRITE)) {
            throw new RepositoryException(new ContractL10n("EXC_cannotWrite").arg(artifact.get_uuid().toString()));
        }
    }

    /**
     * Returns the relation as a DocumentRelationship so callers can read source and target
     * details. A null relation throws a ContractException carrying the caller's error code and the
     * property's UI label, resolved from name.
     */
    public DocumentRelationship assertRelationExists(HpsoaContractBase base, Relation r, String name, int errCode) {
        if (r != null) {
            // The cast fails with ClassCastException for a Relation that is not a
            // DocumentRelationship.
            return (DocumentRelationship) r;
        }
        else {
            throw new ContractException(new ContractL10n("EXC_relationshipRequired").arg(uiLabelResolver.getPropertyLabel(name)), errCode, null, base);
        }
    }

    /**
     * Throws LicenseException unless the application limits report contract management as enabled;
     * applicationLimits must be set first.
     */
    public void assertLicensePresent() {
        if (applicationLimits.isContractManagementEnabled())
            return;
        else
            throw new LicenseException(new ContractL10n("EXC_ContractManagementNotLicensed"));
    }

    public SecurityContext getAdminContext() {
        return adminContext;
    }

    /**
     * Supplies the context used by doAsAdmin; until it is set, adminContext is null.
     */
    public void setAdminContext(SecurityContext adminContext) {
        this.adminContext = adminContext;
    }

}
