/*
 * Carries a contract's uuid and name as resolver info, with the uuid's string form as the id.
 * Neither value changes after construction.
 */
package com.hp.ixretia.contract.impl.pushnotifications;

import com.hp.ixretia.contract.pushnotifications.ContractInfo;
import com.hp.ixretia.pushnotification.api.resolver.ResolverInfo;
import com.hp.ixretia.repository.sdm.properties.Uuid;

import org.apache.commons.lang.Validate;

public class ContractInfoImpl extends ResolverInfo implements ContractInfo {
    private String contractName;
    private Uuid contractUuid;

    public ContractInfoImpl(Uuid contractUuid, String contractName) {
        // A null name fails here with IllegalArgumentException; the uuid is not checked.
        Validate.notNull(contractName);
        this.contractName = contractName;
        this.contractUuid = contractUuid;

    }

    public String getId() {
        return contractUuid.toString();
    }

    public String getContractName() {
        return contractName;
    }

    public Uuid getContractUuid() {
        return contractUuid;
    }
}
