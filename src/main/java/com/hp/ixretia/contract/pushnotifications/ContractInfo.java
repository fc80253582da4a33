/*
 * Read-only view of a contract's UUID and name.
 */
package com.hp.ixretia.contract.pushnotifications;

import com.hp.ixretia.repository.sdm.properties.Uuid;

public interface ContractInfo {

    Uuid getContractUuid();

    String getContractName();

}
