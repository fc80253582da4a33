/*
 * Holds one row of the contract requests data source as plain properties with getters and setters,
 * and each property name equals a column name in ContractRequestsConstants.
 * ContractRequestResultBeanFactory fills it, and fields belonging to an artifact that could not be
 * read stay null.
 */
package com.hp.ixretia.contract.impl.usertask.datasource;

import com.hp.ixretia.lang.StringUtil;
import com.hp.ixretia.repository.sdm.properties.Uuid;
import com.hp.ixretia.security.role.Principal;

import java.util.Date;

/**
 * The JavaBean containing all available information about a contract request.
 */
public class ContractRequestResultBean {

    private String name;

    /**
     * Task description as returned by HTMLDescription.stripDescription.
     */
    private String description;

    /**
     * Copied unchanged from the task info.
     */
    private Date creationDate;

    /**
     * User principal built from the task's requester by Principal.getUserPrincipal.
     */
    private Principal requestedBy;

    /**
     * Taken from the fetched consuming artifact itself rather than from the task, so it stays null
     * when that artifact is inaccessible or absent.
     */
    private Uuid consumingArtifactUuid;

    private String consumingArtifactName;

    /**
     * The consuming artifact's SDM name; ContractReqPossibleColumnValuesProvider offers the values
     * for this column.
     */
    private String consumingArtifactTypeId;

    /**
     * Label resolved from the SDM name by SdmUiLabelResolver.
     */
    private String consumingArtifactTypeLabel;

    /**
     * Set straight from the task even when no artifact could be fetched;
     * ContractRequestsResultBeansProvider names this property as the bean id.
     */
    private Uuid contractRequestArtifactUuid;

    /**
     * Like the consuming uuid, it is filled only when the contracted artifact was fetched.
     */
    private Uuid contractedArtifactUuid;

    private String contractedArtifactName;

    /**
     * The contracted artifact's SDM name, the second column served by
     * ContractReqPossibleColumnValuesProvider.
     */
    private String contractedArtifactTypeId;

    private String contractedArtifactTypeLabel;

    /**
     * Records only the first non-null SLO artifact among those found for the task's SLO uuids.
     */
    private Uuid sloArtifactUuid;

    private String sloArtifactName;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public Principal getRequestedBy() {
        return requestedBy;
    }

    public void setRequestedBy(Principal requestedBy) {
        this.requestedBy = requestedBy;
    }

    public Uuid getConsumingArtifactUuid() {
        return consumingArtifactUuid;
    }

    public void setConsumingArtifactUuid(Uuid consumingArtifactUuid) {
        this.consumingArtifactUuid = consumingArtifactUuid;
    }

    public String getConsumingArtifactName() {
        return consumingArtifactName;
    }

    public void setConsumingArtifactName(String consumingArtifactName) {
        this.consumingArtifactName = consumingArtifactName;
    }

    public String getConsumingArtifactTypeId() {
        return consumingArtifactTypeId;
    }

    public void setConsumingArtifactTypeId(String consumingArtifactTypeId) {
        this.consumingArtifactTypeId = consumingArtifactTypeId;
    }

    public String getConsumingArtifactTypeLabel() {
        return consumingArtifactTypeLabel;
    }

    public void setConsumingArtifactTypeLabel(String consumingArtifactTypeLabel) {
        this.consumingArtifactTypeLabel = consumingArtifactTypeLabel;
    }

    public Uuid getContractRequestArtifactUuid() {
        return contractRequestArtifactUuid;
    }

    public void setContractRequestArtifactUuid(Uuid contractRequestArtifactUuid) {
        this.contractRequestArtifactUuid = contractRequestArtifactUuid;
    }

    public Uuid getContractedArtifactUuid() {
        return contractedArtifactUuid;
    }

    public void setContractedArtifactUuid(Uuid contractedArtifactUuid) {
        this.contractedArtifactUuid = contractedArtifactUuid;
    }

    public String getContractedArtifactName() {
        return contractedArtifactName;
    }

    public void setContractedArtifactName(String contractedArtifactName) {
        this.contractedArtifactName = contractedArtifactName;
    }

    public String getContractedArtifactTypeId() {
        return contractedArtifactTypeId;
    }

    public void setContractedArtifactTypeId(String contractedArtifactTypeId) {
        this.contractedArtifactTypeId = contractedArtifactTypeId;
    }

    public String getContractedArtifactTypeLabel() {
        return contractedArtifactTypeLabel;
    }

    public void setContractedArtifactTypeLabel(String contractedArtifactTypeLabel) {
        this.contractedArtifactTypeLabel = contractedArtifactTypeLabel;
    }

    public Uuid getSloArtifactUuid() {
        return sloArtifactUuid;
    }

    public void setSloArtifactUuid(Uuid sloArtifactUuid) {
        this.sloArtifactUuid = sloArtifactUuid;
    }

    public String getSloArtifactName() {
        return sloArtifactName;
    }

    public void setSloArtifactName(String sloArtifactName) {
        this.sloArtifactName = sloArtifactName;
    }

    @Override
    public String toString() {
        // The text is built by StringUtil.createToString from this bean.
        return StringUtil.createToString(this);
    }

}
