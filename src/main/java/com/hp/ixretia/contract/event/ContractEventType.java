/*
 * Lists the kinds of contract event, each pairing a numeric code, a localized label, a contract
 * agreement state value from ContractManagementService and a suffix for event text. A map built
 * once at class load gives lookup by code, while fromStateVal maps a state value back by scanning
 * in declaration order.
 */
package com.hp.ixretia.contract.event;

import com.hp.ixretia.annotation.NotNull;
import com.hp.ixretia.annotation.Nullable;
import com.hp.ixretia.contract.ContractManagementService;
import com.hp.ixretia.contract.impl.util.ContractL10n;

import java.util.HashMap;
import java.util.Map;

import org.hp.ixretia.localization.L10n;

/**
 * Type of contract event.
 *
 */
public enum ContractEventType {
    CREATE_REQUEST(0, new ContractL10n("eventType.createRequest"),
            ContractManagementService.PENDING_VAL, "pending"),
    ACCEPT_CONTRACT(1, new ContractL10n("eventType.acceptContract"),
            ContractManagementService.ACCEPTED_VAL, "accepted"),
    REJECT_CONTRACT(2, new ContractL10n("eventType.rejectContract"),
            ContractManagementService.REJECTED_VAL, "rejected"),
    REVOKE_CONTRACT(3, new ContractL10n("eventType.revokeContract"),
            ContractManagementService.REVOKED_VAL, "revoked"),
    INVALIDATE_CONTRACT(4, new ContractL10n("eventType.invalidateContract"),
            ContractManagementService.INVALID_VAL, "invalid"),
    /**
     * Shares ACCEPTED_VAL with ACCEPT_CONTRACT, so fromStateVal of the accepted value returns
     * ACCEPT_CONTRACT, the earlier constant, and never this one.
     */
    IMPORT_CONTRACT(5, new ContractL10n("eventType.importContract"),
            ContractManagementService.ACCEPTED_VAL, "imported"),
    /**
     * Shares INVALID_VAL with INVALIDATE_CONTRACT, so fromStateVal of that value returns
     * INVALIDATE_CONTRACT.
     */
    CANCEL_REQUEST(6, new ContractL10n("eventType.cancelRequest"),
            ContractManagementService.INVALID_VAL, "cancelled"),
    INVALIDATE_REQUEST(7, new ContractL10n("eventType.invalidateRequest"),
            ContractManagementService.INVALID_REQUEST_VAL, "invalidRequest");

    private final int code;
    private final L10n label;
    private final String contractStateValue;
    private String bundleSuffix;

    private static final Map<Integer, ContractEventType> codeToEnum;

    static {
        // Enum constants are built before this static block runs, so values() is complete here.
        // Codes 0 to 7 are distinct, so no entry is overwritten.
        codeToEnum = new HashMap<Integer, ContractEventType>();
        for (ContractEventType enumValue : values()) {
            codeToEnum.put(enumValue.code, enumValue);
        }
    }

    ContractEventType(int code, L10n label, String contractStateValue, String bundleSuffix) {
        this.code = code;
        this.label = label;
        this.contractStateValue = contractStateValue;
        this.bundleSuffix = bundleSuffix;
    }

    public int getCode() {
        return code;
    }

    /**
     * @return Label in the current locale
     */
    public String getLabel() {
        // The label is resolved on each call, so the text follows the locale current at that
        // moment.
        return label.getString();
    }

    public String getContractStateValue() {
        return contractStateValue;
    }

    @Nullable public static ContractEventType valueOfCode(int code) {
        // Returns null for any code outside 0 to 7, for example valueOfCode(8).
        return codeToEnum.get(code);
    }

    /**
     * Returns proper event type for proper agreement state
     *
     * @param val value of contract agreement state
     * @return the first event type with the given state value
     * @throws IllegalArgumentException if no event type has the given state value
     */
    @NotNull public static ContractEventType fromStateVal(String val) {
        for (ContractEventType et : ContractEventType.values()) {
            // equals is called on the constant's value, so a null val matches nothing and ends in
            // the IllegalArgumentException.
            if (et.getContractStateValue().equals(val)) {
                return et;
            }
        }
        throw new IllegalArgumentException("Invalid value: " + val);
    }

    /**
     * Get suffix for used for event text
     *
     * @return bundle suffix
     */
    public String getBundleSuffix() {
        return bundleSuffix;
    }
}
