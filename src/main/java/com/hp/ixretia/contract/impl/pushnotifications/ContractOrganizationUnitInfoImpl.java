/*
 * Joins contract info with an organization unit's info, so one object reports the contract's id
 * and name as well as the unit's uuid, name and role. The unit calls are forwarded to the wrapped
 * info.
 */
package com.hp.ixretia.contract.impl.pushnotifications;

import com.hp.ixretia.contract.pushnotifications.ContractInfo;
import com.hp.ixretia.pushnotification.api.resolver.OrganizationUnitInfo;
import com.hp.ixretia.repository.sdm.properties.Uuid;

import org.apache.commons.lang.Validate;

public class ContractOrganizationUnitInfoImpl extends ContractInfoImpl implements OrganizationUnitInfo, ContractInfo {

    private OrganizationUnitInfo organizationUnitInfo;

    public ContractOrganizationUnitInfoImpl(OrganizationUnitInfo ouInfo, Uuid contractUuid, String contractName) {
        super(contractUuid, contractName);
        // The super constructor runs first, so a null contract name fails before this null check
        // on the unit info.
        Validate.notNull(ouInfo);
        organizationUnitInfo = ouInfo;
    }

    public Uuid getUuid() {
        return organizationUnitInfo.getUuid();
    }

    public String getName() {
        return organizationUnitInfo.getName();
    }

    public String getRole() {
        return organizationUnitInfo.getRole();
    }
}
