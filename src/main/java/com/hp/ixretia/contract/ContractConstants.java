package com.hp.ixretia.contract;

/**
 * Constants used in the contract management service.
 *
 */
public final class ContractConstants {

    /**
     * The class holds only constants, and the private constructor blocks instantiation. Each value
     * is the variable name itself, so editing a value renames that message variable for every user
     * of the constant.
     */
    private ContractConstants() {
    }

    /**
     * Specifies that the creation of the user notification should
     * avoid inclusion of a link to the request.
     */
    public static final String MSGVAR_SUPPRESS_REQUEST_LINK = "suppressRequestLink";

    /**
     * Specifies that the creation of the user notification should
     * avoid inclusion of a link to the contract.
     */
    public static final String MSGVAR_SUPPRESS_CONTRACT_LINK = "suppressContractLink";

    /**
     * Specifies that the creation of the user notification should
     * avoid inclusion of a link to the consumer.
     */
    public static final String MSGVAR_SUPPRESS_CONSUMER_LINK = "suppressConsumerLink";

    /**
     * Specifies that the creation of the user notification should
     * avoid inclusion of a link to the provider.
     */
    public static final String MSGVAR_SUPPRESS_PROVIDER_LINK = "suppressProviderLink";

    /**
     * Specifies that the creation of the user notification should
     * avoid inclusion of a link to the slo.
     */
    public static final String MSGVAR_SUPPRESS_SLO_LINK = "suppressSloLink";

    /**
     * Specifies name of the deleted artifact to be used in the
     * notification message.
     */
    public static final String MSGVAR_DELETD_ARTIFACT_NAME = "deletedArtifactName";

    /**
     * Specifies that it was a request cancelation that caused the request
     * to be deleted
     */
    public static final String MSGVAR_REQUEST_CANCELLED = "requestCancelled";
    
}
