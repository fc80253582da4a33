/*
 * Task information widened with the parties to a contract request: the requester, the consuming
 * and contracted artifacts with their owners, the request artifact, and a list of SLO artifact
 * UUIDs.
 */
package com.hp.ixretia.contract.usertask;

import com.hp.ixretia.repository.sdm.properties.Uuid;
import com.hp.ixretia.usertask.TaskInfo;

import java.util.List;

/**
 * Class wraps contract request data
 */
public interface ContractRequestInfo extends TaskInfo {

    String getRequestedBy();

    Uuid getConsumingArtifactUuid();

    Uuid getConsumingArtifactOwnerUuid();

    Uuid getContractRequestArtifactUuid();

    Uuid getContractedArtifactOwnerUuid();

    Uuid getContractedArtifactUuid();

    List<Uuid> getSloArtifactUuids();

}
