package com.hp.ixretia.contract;

import com.hp.ixretia.repository.sdm.ArtifactBase;
import com.hp.ixretia.repository.sdm.generated.artifacts.ContractArtifact;
import com.hp.ixretia.repository.sdm.generated.artifacts.ContractRequestArtifact;
import com.hp.ixretia.repository.sdm.generated.artifacts.HpsoaContractBase;
import com.hp.ixretia.repository.sdm.propertytypes.Category;

import org.hp.ixretia.localization.L10n;
import org.hp.ixretia.localization.LocalizedRuntimeException;

/**
 * Thrown if contract is in conflict with some other artifact.
 *
 */
public final class ContractException extends LocalizedRuntimeException {
    // invalid associations
    /** The provider is invalid */
    public final static int ERR_PROVIDER_INVALID = 1;
    /** The consumer is invalid */
    public final static int ERR_CONSUMER_INVALID = 2;
    /** The provider and consumer combination is invalid */
    public final static int ERR_PROVIDER_CONSUMER_INVALID = 3;
    /** The provider is not consumable */
    public final static int ERR_NOT_CONSUMABLE = 4;
    /** Thrown when contract has invalid state */
    public final static int ERR_INVALID_STATE = 5;

    // missing
    /**  Thrown if contract does not have provider */
    public final static int ERR_MISSING_PROVIDER = 6;
    /** Thrown if contract does not have consumer */
    public final static int ERR_MISSING_CONSUMER = 7;
    /** Thrown if operation requires a non existing request */
    public final static int ERR_MISSING_REQUEST = 8;
    /** Thrown if operation requires a non existing slo agreement */
    public final static int ERR_MISSING_SLO = 9;
    /** Thrown if operations detects some inconsistence in the data */
    public final static int ERR_INCONSISTENT_DATA = 10;
    /** Thrown if operations detects some inconsistence in the slo state */
    public final static int ERR_SLO_CHANGED = 11;

    // deleted
    /** Base deleted error code */
    public final static int ERR_DELETED = 16;
    /** The provider was deleted */
    public final static int ERR_DELETED_PROVIDER = ERR_DELETED;
    /** The consumer was deleted */
    public final static int ERR_DELETED_CONSUMER = ERR_DELETED + 1;
    /** The request was deleted */
    public final static int ERR_DELETED_REQUEST = ERR_DELETED + 2;
    /** The SLO was deleted */
    public final static int ERR_DELETED_SLO = ERR_DELETED + 3;
    /** The contract was deleted */
    public final static int ERR_DELETED_CONTRACT = ERR_DELETED + 4;

    /**
     * Holds one of the ERR_* codes. The deleted codes run from ERR_DELETED (16) to 16 + 4 = 20,
     * and no constant uses 12 to 15.
     */
    private int errorCode;
    private ArtifactBase offendingArtifact;
    /**
     * At most one of request and contract is set, chosen by the runtime type of the artifact
     * passed in. Both stay null if the argument is null or of another subtype.
     */
    private ContractRequestArtifact request;
    private ContractArtifact contract;

    /**
     * Only the state constructor sets this. It is null when the other constructor was used.
     */
    private Category state;

    public Category getState() {
        return state;
    }

    public ContractRequestArtifact getRequest() {
        return request;
    }

    public ContractArtifact getContract() {
        return contract;
    }

    public ArtifactBase getOffendingArtifact() {
        return offendingArtifact;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * The offending artifact is passed separately here, and state stays null. The last argument is
     * sorted into request or contract by its runtime type.
     */
    public ContractException(L10n message, int errorCode, ArtifactBase offendingArtifact, HpsoaContractBase request) {
        super(message);
        this.errorCode = errorCode;
        this.offendingArtifact = offendingArtifact;
        if(request instanceof ContractRequestArtifact) {
            this.request = (ContractRequestArtifact) request;
        } else if (request instanceof ContractArtifact) {
            this.contract = (ContractArtifact) request;
        }
    }

    /**
     * The contract or request itself is recorded as the offending artifact, together with the
     * state it was found in.
     */
    public ContractException(L10n message, int errorCode, HpsoaContractBase contract, Category state) {
        super(message);
        this.errorCode = errorCode;
        if(contract instanceof ContractRequestArtifact) {
            this.request = (ContractRequestArtifact) contract;
        } else if (contract instanceof ContractArtifact) {
            this.contract = (ContractArtifact) contract;
        }
        this.offendingArtifact = contract;
        this.state = state;
    }
}
