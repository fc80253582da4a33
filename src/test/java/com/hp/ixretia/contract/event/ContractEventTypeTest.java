/*
 * Checks ContractEventType lookups: valueOfCode maps a numeric code to its type, and fromStateVal
 * maps a contract state value to a type or throws IllegalArgumentException when no type declares
 * that value.
 */
package com.hp.ixretia.contract.event;

import com.hp.ixretia.contract.ContractManagementService;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class ContractEventTypeTest {

    @Test
    public void looksUpByCodeAndStateValue() {
        assertEquals(ContractEventType.REVOKE_CONTRACT, ContractEventType.valueOfCode(3));
        // Code 8 belongs to no type, so the code lookup returns null instead of throwing, unlike
        // the state lookup below.
        assertNull(ContractEventType.valueOfCode(8));
        // a state shared by several types gives the first declared
        assertEquals(ContractEventType.ACCEPT_CONTRACT, ContractEventType.fromStateVal(ContractManagementService.ACCEPTED_VAL));
    }

    @Test(expected = IllegalArgumentException.class)
    public void unknownStateValueIsRefused() {
        ContractEventType.fromStateVal("uddi:ixretia.com:soa:model:taxonomies:contractAgreementStates:changed");
    }
}
