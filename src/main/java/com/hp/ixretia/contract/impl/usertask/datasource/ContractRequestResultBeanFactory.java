/*
 * Builds a ContractRequestResultBean from a ContractRequestInfo. Task fields are copied directly,
 * and then the consuming, contracted and SLO artifacts are read through RepositoryRead to add
 * their names, uuids and type labels. A lookup that throws AccessControlException is logged at
 * debug level, and a lookup that finds nothing is skipped. Either way it leaves its fields null
 * and the bean is still returned. Both collaborators must be set before use.
 */
package com.hp.ixretia.contract.impl.usertask.datasource;

import com.hp.ixretia.annotation.Nullable;
import com.hp.ixretia.contract.usertask.ContractRequestInfo;
import com.hp.ixretia.repository.RepositoryRead;
import com.hp.ixretia.repository.exceptions.AccessControlException;
import com.hp.ixretia.repository.sdm.ArtifactBase;
import com.hp.ixretia.repository.sdm.SdmUiLabelResolver;
import com.hp.ixretia.repository.structures.ArtifactPartSelector;
import com.hp.ixretia.sc.util.HTMLDescription;
import com.hp.ixretia.security.role.Principal;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Required;

/**
 * Creates the contract request result bean.
 */
class ContractRequestResultBeanFactory {

    private static final Log log = LogFactory.getLog(ContractRequestResultBeanFactory.class);

    private RepositoryRead repositoryRead;

    private SdmUiLabelResolver sdmUiLabelResolver;

    /**
     * Set the repository read.
     * 
     * @param repositoryRead
     *            the RepositoryRead
     */
    @Required
    public void setRepositoryRead(RepositoryRead repositoryRead) {
        this.repositoryRead = repositoryRead;
    }

    /**
     * Sets the SDM UI label resolver.
     * 
     * @param sdmUiLabelResolver
     *            the SdmUiLabelResolver
     */
    @Required
    public void setSdmUiLabelResolver(SdmUiLabelResolver sdmUiLabelResolver) {
        this.sdmUiLabelResolver = sdmUiLabelResolver;
    }

    /**
     * Creates contract request result bean for a contract request task.
     * 
     * @param taskInfo
     *            task info
     * @return result bean
     */
    public @Nullable ContractRequestResultBean createContractRequestResultBean(ContractRequestInfo taskInfo) {
        // Returns this new bean unless an exception escapes; the artifact lookups below only add
        // to it.
        ContractRequestResultBean resultBean = new ContractRequestResultBean();
        resultBean.setName(taskInfo.getName());
        resultBean.setDescription(HTMLDescription.stripDescription(taskInfo.getDescription()));
        resultBean.setCreationDate(taskInfo.getCreationDate());
        // The requester from the task is wrapped as a user principal.
        resultBean.setRequestedBy(Principal.getUserPrincipal(taskInfo.getRequestedBy()));
        // fetch consuming artifact properties
        fetchConsumingArtifactProperties(taskInfo, resultBean);
        fetchContractedArtifactProperties(taskInfo, resultBean);
        // Set from the task, unlike the two artifact uuids, so it is present even if those
        // artifacts are unreadable.
        resultBean.setContractRequestArtifactUuid(taskInfo.getContractRequestArtifactUuid());
        fetchSloProperties(taskInfo, resultBean);
        return resultBean;
    }

    private void fetchContractedArtifactProperties(ContractRequestInfo taskInfo, ContractRequestResultBean resultBean) {
        ArtifactBase contractedArtifact;
        // An access failure is not an error for the row: it is logged at debug level and the
        // contracted fields stay null.
        try {
            contractedArtifact = repositoryRead.getArtifact(taskInfo.getContractedArtifactUuid());
        } catch (AccessControlException e) {
            log.debug("Contracted artifact is not accessible", e);
            return;
        }
        // A missing artifact is handled like an inaccessible one, leaving every contracted field
        // unset.
        if (contractedArtifact == null) {
            return;
        }

        resultBean.setContractedArtifactName(contractedArtifact.getName());
        // The uuid is taken from the fetched artifact, not from the task.
        resultBean.setContractedArtifactUuid(contractedArtifact.get_uuid());
        // get artifact type
        String sdmName = contractedArtifact.get_artifactSdmName();
        resultBean.setContractedArtifactTypeId(sdmName);
        // The type id is the artifact's SDM name, and the label is resolved from that same name.
        resultBean.setContractedArtifactTypeLabel(sdmUiLabelResolver.getArtifactLabel(sdmName).getString());
    }

    /**
     * Mirrors fetchContractedArtifactProperties for the consuming side, with the same handling of
     * access failure and absence.
     */
    private void fetchConsumingArtifactProperties(ContractRequestInfo taskInfo, ContractRequestResultBean resultBean) {
        final ArtifactBase consumingArtifact;
        try {
            consumingArtifact = repositoryRead.getArtifact(taskInfo.getConsumingArtifactUuid());
        } catch (AccessControlException e) {
            log.debug("Consuming artifact is not accessible", e);
            return;
        }
        if (consumingArtifact == null) {
            return;
        }

        resultBean.setConsumingArtifactName(consumingArtifact.getName());
        resultBean.setConsumingArtifactUuid(consumingArtifact.get_uuid());
        // get artifact type
        String sdmName = consumingArtifact.get_artifactSdmName();
        resultBean.setConsumingArtifactTypeId(sdmName);
        resultBean.setConsumingArtifactTypeLabel(sdmUiLabelResolver.getArtifactLabel(sdmName).getString());
    }

    private void fetchSloProperties(ContractRequestInfo taskInfo, ContractRequestResultBean resultBean) {
        List<ArtifactBase> sloArtifacts;
        try {
            // Requests the NAME_DESCRIPTION part selector, which covers the name used below.
            sloArtifacts = repositoryRead.getArtifacts(taskInfo.getSloArtifactUuids(),
                    ArtifactPartSelector.NAME_DESCRIPTION);
        } catch (AccessControlException e) {
            log.debug("Slo artifacts are not accessible", e);
            return;
        }
        // Only one SLO is shown: for a result list of null, A, B the bean gets A's uuid and name,
        // while an empty or all-null list leaves both fields null.
        ArtifactBase artifactBase = getFirstArtifact(sloArtifacts);
        if (artifactBase != null) {
            resultBean.setSloArtifactUuid(artifactBase.get_uuid());
            resultBean.setSloArtifactName(artifactBase.getName());
        }
    }

    /**
     * Returns the first non-null element, or null when there is none.
     */
    private static ArtifactBase getFirstArtifact(Iterable<ArtifactBase> artifactBases) {
        for (ArtifactBase artifactBase : artifactBases) {
            // skip null entries
            if (artifactBase != null) {
                return artifactBase;
            }
        }
        return null;
    }
}
