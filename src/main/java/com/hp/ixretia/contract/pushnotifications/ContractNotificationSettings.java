package com.hp.ixretia.contract.pushnotifications;

import com.hp.ixretia.pushnotification.api.resolver.recipient.RecipientResolver;
import com.hp.ixretia.repository.sdm.generated.artifacts.HpsoaContractBase;

import java.util.List;

/**
 * Maps contract states and the roles notified of them to recipient resolvers.
 */
public interface ContractNotificationSettings {

    /**
     * The parties notified of a contract state change; the role id is the last part of the
     * platform.cm.notify.&lt;state&gt;.&lt;roleId&gt; settings.
     */
    enum Role {
        ACTOR("actor"), PROVIDER("provider"), CONSUMER("consumer");

        private final String roleId;

        Role(String roleId) {
            this.roleId = roleId;
        }

        public String getRoleId() {
            return roleId;
        }
    }

    List<RecipientResolver> findResolvers(String stateName, HpsoaContractBase contract, Role role);
}
