/*
 * Extends the user event with the contract's uuid and ArtifactInfo descriptions of five related
 * artifacts: consuming, contracted, provider, consumer and SLO. Each field is a plain property
 * with no checks, and any field left unset stays null.
 */
package com.hp.ixretia.contract.event;

import com.hp.ixretia.userevent.UserEvent;

/**
 * Contract event represenation.
 *
 */
public class ContractEvent extends UserEvent {
    /**
     * The contract is identified only by its uuid string; no contract artifact is held here.
     */
    private String contractUuid;
    private ArtifactInfo consuming;
    private ArtifactInfo contracted;
    private ArtifactInfo provider;
    private ArtifactInfo consumer;
    /**
     * Like the other ArtifactInfo fields, this is null until its setter is called, so readers must
     * allow a missing SLO description.
     */
    private ArtifactInfo slo;

    public ArtifactInfo getConsuming() {
        return consuming;
    }

    public void setConsuming(ArtifactInfo consuming) {
        this.consuming = consuming;
    }

    public ArtifactInfo getContracted() {
        return contracted;
    }

    public void setContracted(ArtifactInfo contracted) {
        this.contracted = contracted;
    }

    public ArtifactInfo getProvider() {
        return provider;
    }

    public void setProvider(ArtifactInfo provider) {
        this.provider = provider;
    }

    public ArtifactInfo getSlo() {
        return slo;
    }

    public void setSlo(ArtifactInfo slo) {
        this.slo = slo;
    }

    public ArtifactInfo getConsumer() {
        return consumer;
    }

    public void setConsumer(ArtifactInfo consumer) {
        this.consumer = consumer;
    }

    public String getContractUuid() {
        return contractUuid;
    }

    public void setContractUuid(String contractUuid) {
        this.contractUuid = contractUuid;
    }
}
