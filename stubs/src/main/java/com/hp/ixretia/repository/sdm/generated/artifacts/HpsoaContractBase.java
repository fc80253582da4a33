/* Host stand-in: the abstract contract type (hpsoaContractBase) shared by requests and contracts;
   typed getters and setters over the artifact's property map. */
package com.hp.ixretia.repository.sdm.generated.artifacts;

import com.hp.ixretia.repository.sdm.ArtifactBase;
import com.hp.ixretia.repository.sdm.propertytypes.Category;
import com.hp.ixretia.repository.sdm.propertytypes.DocumentRelationship;

import java.util.Date;
import java.util.List;

public abstract class HpsoaContractBase extends ArtifactBase {

    public Category getContractState() {
        return (Category) getProperty("contractState");
    }

    public void setContractState(Category contractState) {
        setProperty("contractState", contractState);
    }

    public DocumentRelationship getR_consumer() {
        return (DocumentRelationship) getProperty("r_consumer");
    }

    public void setR_consumer(DocumentRelationship r) {
        setProperty("r_consumer", r);
    }

    public DocumentRelationship getR_provider() {
        return (DocumentRelationship) getProperty("r_provider");
    }

    public void setR_provider(DocumentRelationship r) {
        setProperty("r_provider", r);
    }

    public DocumentRelationship getR_consumerOwner() {
        return (DocumentRelationship) getProperty("r_consumerOwner");
    }

    public void setR_consumerOwner(DocumentRelationship r) {
        setProperty("r_consumerOwner", r);
    }

    public DocumentRelationship getR_providerOwner() {
        return (DocumentRelationship) getProperty("r_providerOwner");
    }

    public void setR_providerOwner(DocumentRelationship r) {
        setProperty("r_providerOwner", r);
    }

    /**
     * slo: the live list.
     */
    public List<DocumentRelationship> getSloGroup() {
        return getRelationGroup("slo");
    }

    public Date getCreated() {
        return (Date) getProperty("created");
    }

    public void setCreated(Date created) {
        setProperty("created", created);
    }

    public Date getR_changed() {
        return (Date) getProperty("r_changed");
    }

    public void setR_changed(Date changed) {
        setProperty("r_changed", changed);
    }
}
