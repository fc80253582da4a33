/*
 * Presents one contract request artifact as a user task, reading most task data straight from the
 * wrapped contract on each call. The display name is built once in the constructor. The SLO target
 * ids are collected on first request and then cached. The requester is not read from the contract
 * but passed in by the caller. The task reports itself as never complete and has no assignees.
 */
package com.hp.ixretia.contract.impl.usertask;

import com.hp.ixretia.contract.impl.util.ContractL10n;
import com.hp.ixretia.contract.usertask.ContractRequestInfo;
import com.hp.ixretia.repository.sdm.ArtifactBase;
import com.hp.ixretia.repository.sdm.generated.artifacts.HpsoaContractBase;
import com.hp.ixretia.repository.sdm.properties.Uuid;
import com.hp.ixretia.repository.sdm.propertytypes.DocumentRelationship;
import com.hp.ixretia.security.role.Principal;
import com.hp.ixretia.usertask.TaskInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.hp.ixretia.localization.L10n;

public class ContractRequestInfoImpl implements ContractRequestInfo {

	private HpsoaContractBase contractBase;

	private List<Uuid> sloUuids;

	private String requestedBy;

	private L10n name;

	public ContractRequestInfoImpl(HpsoaContractBase contractBase, String requestedBy) {
		this.contractBase = contractBase;

		this.requestedBy = requestedBy;

		// getR_consumer() must not be null. Its target artifact may be null when the relation was
		// not resolved, and then the contract's own name is used in the label. For example, a
		// resolved consumer named Billing makes Billing the label argument.
		ArtifactBase artifact = contractBase.getR_consumer().getTargetArtifact();
		name = new ContractL10n("Task_AcceptRequestLabel").arg(((artifact != null) ? artifact.getName() : contractBase
				.getName()));
	}

	public Uuid getUuid() {
		return contractBase.get_uuid();
	}

	public String getName() {
		return name.toString();
	}

	public String getDescription() {
		return contractBase.getDescription();
	}

	public Date getCreationDate() {
		return contractBase.getCreated();
	}

	public String getRequestedBy() {
		return requestedBy;
	}

	public boolean isComplete() {
		return false;
	}

	public List<Principal> getAssigneeList() {
		return Collections.emptyList();
	}

	public Uuid getConsumingArtifactUuid() {
		return contractBase.getR_consumer().getTargetId();
	}

	public Uuid getContractRequestArtifactUuid() {
		return contractBase.get_uuid();
	}

	public Uuid getContractedArtifactUuid() {
		return contractBase.getR_provider().getTargetId();
	}

	/**
	 * The list is built once and cached, so later changes to the contract's SLO group do not show
	 * up. An empty group yields the shared immutable empty list. Otherwise the result holds one
	 * target id per relation, in group order.
	 */
	public List<Uuid> getSloArtifactUuids() {
		if (sloUuids == null) {
			if (contractBase.getSloGroup().isEmpty())
				sloUuids = Collections.emptyList();
			else {
				List<Uuid> slos = new ArrayList<Uuid>(contractBase.getSloGroup().size());
				for (DocumentRelationship r : contractBase.getSloGroup()) {
					slos.add(r.getTargetId());
				}
				sloUuids = slos;
			}
		}
		return sloUuids;
	}

	public Uuid getObjectUuid() {
		return contractBase.get_uuid();
	}

	public int compareTo(TaskInfo o) {
		return 0;
	}

	public Uuid getConsumingArtifactOwnerUuid() {
		return contractBase.getR_consumerOwner().getTargetId();
	}

	public Uuid getContractedArtifactOwnerUuid() {
		return contractBase.getR_providerOwner().getTargetId();
	}
}
