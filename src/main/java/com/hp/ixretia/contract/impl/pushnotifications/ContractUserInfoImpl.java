/*
 * Combines a user's role and full name, taken from the wrapped UserInfo, with the uuid and name of
 * a contract, so that one object serves as both user info and contract info.
 */
package com.hp.ixretia.contract.impl.pushnotifications;

import com.hp.ixretia.contract.pushnotifications.ContractInfo;
import com.hp.ixretia.pushnotification.api.resolver.UserInfo;
import com.hp.ixretia.repository.sdm.properties.Uuid;

import org.apache.commons.lang.Validate;

public final class ContractUserInfoImpl extends ContractInfoImpl implements UserInfo, ContractInfo {
	
	private Uuid contractUuid;
	
	private String contractName;
	
	private UserInfo userInfo;
	
	public ContractUserInfoImpl (UserInfo userInfo, Uuid contractUuid, String contractName) {
		super(contractUuid, contractName);
		// Only the contract uuid is checked, and the check runs after the superclass constructor
		// has already received it; the user info and contract name are not checked.
		Validate.notNull(contractUuid);
		this.userInfo  = userInfo;
		this.contractUuid = contractUuid;
		this.contractName  = contractName;
	}
	
	@Override
	public Uuid getContractUuid() {
		return contractUuid;
	}

	@Override
	public String getContractName() {
		return contractName;
	}

	public String getRole() {
		return userInfo.getRole();
	}

	public String getFullName() {
		return userInfo.getFullName();
	}

}
