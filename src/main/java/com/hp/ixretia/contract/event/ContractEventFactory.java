package com.hp.ixretia.contract.event;

import com.hp.ixretia.annotation.NotNull;
import com.hp.ixretia.annotation.Nullable;
import com.hp.ixretia.repository.sdm.generated.artifacts.HpsoaContractBase;

/**
 * Factory used to create contract events.
 *
 */
public interface ContractEventFactory {
    /**
     * Bean id used to look up the factory by name. Renaming it breaks every lookup that uses this
     * constant's value.
     */
    String BEAN_ID = "sc-contract-management.contractEventFactory";

    /**
     * @param type Event type, see {@link ContractEventType}
     * @param artifact Artifact involved in the event
     */
    @NotNull ContractEvent newEvent(@Nullable ContractEventType type, @NotNull HpsoaContractBase artifact);
}
