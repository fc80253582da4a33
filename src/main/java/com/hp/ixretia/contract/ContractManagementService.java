package com.hp.ixretia.contract;

import com.hp.ixretia.annotation.NotNull;
import com.hp.ixretia.annotation.Nullable;
import com.hp.ixretia.repository.sdm.ArtifactBase;
import com.hp.ixretia.repository.sdm.generated.artifacts.ContactArtifact;
import com.hp.ixretia.repository.sdm.generated.artifacts.ContractArtifact;
import com.hp.ixretia.repository.sdm.generated.artifacts.ContractRequestArtifact;
import com.hp.ixretia.repository.sdm.generated.artifacts.SloArtifact;
import com.hp.ixretia.repository.sdm.generated.propertygroups.ConsumerPropertiesGroup;
import com.hp.ixretia.repository.sdm.generated.propertygroups.ProviderPropertiesGroup;
import com.hp.ixretia.repository.sdm.properties.Relation;
import com.hp.ixretia.repository.sdm.propertytypes.Category;

import java.util.List;

import org.hp.ixretia.localization.L10n;

/**
 * Creates and manages contract management entities.
 *
 */
public interface ContractManagementService {
    /**
     * Full taxonomy keys for the agreement states. ContractEventType maps each event type to one
     * of these, and fromStateVal searches by them, so changing a value changes which event a state
     * resolves to.
     */
    String PENDING_VAL = "uddi:ixretia.com:soa:model:taxonomies:contractAgreementStates:pending";
    /**
     * ACCEPT_CONTRACT and IMPORT_CONTRACT share this value. ContractEventType.fromStateVal returns
     * ACCEPT_CONTRACT for it because that constant is declared first, so an import cannot be told
     * apart from the state alone.
     */
    String ACCEPTED_VAL = "uddi:ixretia.com:soa:model:taxonomies:contractAgreementStates:accepted";
    String REJECTED_VAL = "uddi:ixretia.com:soa:model:taxonomies:contractAgreementStates:rejected";
    String REVOKED_VAL = "uddi:ixretia.com:soa:model:taxonomies:contractAgreementStates:revoked";

    /**
     * INVALIDATE_CONTRACT and CANCEL_REQUEST share this value, and fromStateVal resolves it to
     * INVALIDATE_CONTRACT. A cancelled request therefore looks like an invalidated contract when
     * read back from its state.
     */
    String INVALID_VAL = "uddi:ixretia.com:soa:model:taxonomies:contractAgreementStates:invalid";

    /**
     * This is a separate value from INVALID_VAL, so fromStateVal resolves it to
     * INVALIDATE_REQUEST.
     */
    String INVALID_REQUEST_VAL = "uddi:ixretia.com:soa:model:taxonomies:contractAgreementStates:invalidRequest";


    @NotNull Category getPendingState();
    @NotNull Category getAcceptedState();
    @NotNull Category getRejectedState();
    @NotNull Category getRevokedState();

    /**
     * Returns the category for INVALID_VAL, which covers both invalidated contracts and cancelled
     * requests.
     */
    @NotNull Category getInvalidState();

    @NotNull Category getInvalidRequestState();

    
    /**
     * @return all possible values for Contract/Request state
     */
    @NotNull List<Category> getAllStates();

    /**
     * Creates a contract request.
     *
     * @param slo        Service level objective artifact.
     */
    @NotNull ContractRequestArtifact createRequest(
        @NotNull ConsumerPropertiesGroup consumer,
        @NotNull ProviderPropertiesGroup provider, String comment, SloArtifact slo);

    /**
     * Processes a request - either accepts it or rejects it.
     *
     * @param stateValue state of the request after processing.Typically accepted or rejected.
     * @param comment Comment from the Request processor.
     * @return An updated request artifact.
     */
    @NotNull ContractRequestArtifact processRequest(@NotNull ContractRequestArtifact request,
        @NotNull Category stateValue, String comment);

    /**
     * Creates a contract from request.
     *
     * @param request  Source contract request
     * @param stateCode state value code of the contract after processing. Typically accepted or rejected.
     * @param comment Comment from the Request processor.
     */
    ContractArtifact createContract(@NotNull ContractRequestArtifact request,
        @NotNull Category stateCode, String comment);

    /**
     * Creates a contract directly from consumer and provider properties, without a request.
     *
     * @param state initial state of the contract, typically state 'accepted'
     */
    ContractArtifact createContract(
        @NotNull ConsumerPropertiesGroup consumerProps, @NotNull ProviderPropertiesGroup providerProps,
        SloArtifact slo, Category state, String comment);

    /**
     * Saves the contract request.
     */
    @NotNull ContractRequestArtifact saveRequest(@NotNull ContractRequestArtifact request);

    /**
     * Saves the contract.
     * @return saved contract artifact
     */
    @NotNull ContractArtifact saveContract(@NotNull ContractArtifact contract);

    /**
     * Revokes the contract.
     *
     * @param contract contract to revoke
     * @param invalidationReason reason of the revocation
     * @return updated artifact
     */
    @NotNull ContractArtifact revokeContract(@NotNull final ContractArtifact contract,
        final String invalidationReason);

    /**
     * Find owner of given requests or contract.
     * The results will be either a request or contract that contains sourceArtifact.
     *
     * @param sourceArtifact an artifact that we want to find the parent contract or request for.
     * @param provider Set this to true to find a provider owner, to false to find a consumer owner.
     * @param filter Set this to non-null value if you want to specify some custom
     *               filter.
     */
    @NotNull ArtifactBase findContractOwner(@NotNull ArtifactBase sourceArtifact,
        boolean provider, @Nullable OwnerFilter filter);

    /**
     * Creates a language dependant request name.
     */
    @NotNull L10n createRequestName(@NotNull ContractRequestArtifact request);

    /**
     * Creates a language dependant contract name.
     */
    @NotNull L10n createContractName(@NotNull ContractArtifact contract);

    /**
     * Returns the contact identifying provider of the given artifact, or null if there is none.
     *  @param artifact Artifact that belongs to the contract
     *
     */
    @Nullable ContactArtifact findProviderOf(final ArtifactBase artifact);

    /**
     * Returns the relation identifying provider, or null if there is none.
     *
     * @param artifact Artifact that belongs to the contract
     */
    @Nullable Relation findProviderRelation(final ArtifactBase artifact);

    /**
     * Returns true if the relation is a provider relation, false otherwise.
     */
    boolean isProviderRelationship(final Relation relation);
}
