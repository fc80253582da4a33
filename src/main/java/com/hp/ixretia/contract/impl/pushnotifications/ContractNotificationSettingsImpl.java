/*
 * At startup afterPropertiesSet walks every listed state and every Role and reads the property
 * platform.cm.notify.<state>.<role>. It splits that property into bean ids, looks each one up in
 * the bean factory and stores the found resolvers under <state>.<role>. findResolvers later
 * rebuilds the same key, taking the state from the contract when none is given, and returns the
 * stored list or an empty one. Spring sets the bean factory before afterPropertiesSet runs, which
 * the lookup depends on.
 */
package com.hp.ixretia.contract.impl.pushnotifications;

import com.hp.ixretia.configuration.ConfigurationFacade;
import com.hp.ixretia.contract.pushnotifications.ContractNotificationSettings;
import com.hp.ixretia.pushnotification.api.PushNotificationApi;
import com.hp.ixretia.pushnotification.api.resolver.recipient.RecipientResolver;
import com.hp.ixretia.repository.sdm.generated.artifacts.ContractArtifact;
import com.hp.ixretia.repository.sdm.generated.artifacts.ContractRequestArtifact;
import com.hp.ixretia.repository.sdm.generated.artifacts.HpsoaContractBase;
import com.hp.ixretia.repository.structures.ArtifactPartSelector;
import com.hp.ixretia.sc.LazyArtifactResolver;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Configuration bean for mapping contract states to parties that have to be notified for given contract status change.
 *
 */
public class ContractNotificationSettingsImpl implements ContractNotificationSettings, InitializingBean, BeanFactoryAware {

    private final static Log LOG = LogFactory.getLog(ContractNotificationSettingsImpl.class);

    // Resolvers according to stateName.role
    private Map<String, List<RecipientResolver>> resolverAssignment = new HashMap<String, List<RecipientResolver>>();

    // Bean loader
    private BeanFactory beanFactory;
    @Autowired
    private List<RecipientResolver> allResolvers;
    @Autowired
    private PushNotificationApi pushApi;
    @Autowired
    private ConfigurationFacade configuration;
    @Autowired
    private LazyArtifactResolver lazyResolver;

    private static final String PROPERTY_SETTINGS_BASE = "platform.cm.notify.";

    /**
     * Limits the lazy fetch in getStateName to the two properties that method reads.
     */
    private static final ArtifactPartSelector CONTRACT_SELECTOR = new ArtifactPartSelector(new String[] {
        "contractState", "r_request"
    });

    /**
     * Only these states get resolvers at startup. getPropertyName cuts the full agreement-state
     * names to their last segment, while imported and cancelled contain no colon and are used as
     * they are.
     */
    private static final String [] STATE_NAMES = {
        "uddi:ixretia.com:soa:model:taxonomies:contractAgreementStates:accepted",
        "uddi:ixretia.com:soa:model:taxonomies:contractAgreementStates:revoked",
        "uddi:ixretia.com:soa:model:taxonomies:contractAgreementStates:rejected",
        "uddi:ixretia.com:soa:model:taxonomies:contractAgreementStates:invalid",
        "uddi:ixretia.com:soa:model:taxonomies:contractAgreementStates:invalidRequest",
        "uddi:ixretia.com:soa:model:taxonomies:contractAgreementStates:pending",
        "imported", "cancelled"
    };

    private static final String [] ROLES = new String [Role.values().length];
    static {
        int index = 0;
        for (Role r : Role.values()) {
            ROLES[index++] = r.getRoleId();
        }
    }

    /**
     * Build recipient resolver property name. There is a convention in the core platform:
     *
     *   platform.cm.notify.<stateName>.<role>={comma-separated list of recipients}
     *
     * @param stateName state name (last part. after the last ':')
     * @param role the role to build name for
     * @return <stateName>.<role>
     */
    private String getPropertyName(String stateName, Role role) {
        // Example: the accepted state name with a role whose id is x gives the key accepted.x; the
        // plain name cancelled gives cancelled.x.
        if (stateName.contains(":")) {
            stateName = stateName.substring(stateName.lastIndexOf(':') + 1);
        }
        return stateName + "." + role.getRoleId();
    }


    public void setBeanFactory(BeanFactory beanFactory) {
        this.beanFactory = beanFactory;
    }

    public String getStateName(HpsoaContractBase contract) {
        if (contract instanceof ContractRequestArtifact) {

            ContractRequestArtifact request = (ContractRequestArtifact) contract;
            // A deleted request reports cancelled whatever its stored state. Otherwise the full
            // state value, colons included, is returned, and the key builder later shortens it.
            return request.is_deleted()
                ? "cancelled"
                : request.getContractState().getVal();
        } else {
            // Any contract that is not a request is cast to ContractArtifact.
            ContractArtifact caa = (ContractArtifact) contract;
            // Loads contractState and r_request before either is read.
            lazyResolver.fetchArtifactProperties(caa, CONTRACT_SELECTOR);
            // A contract without a request is "imported".
            if (caa.getR_request() == null) {
                return "imported";
            }
            return caa.getContractState().getVal();
        }
    }

    public List<RecipientResolver> findResolvers(String stateName, HpsoaContractBase contract, Role role) {
        // A caller-supplied state name takes precedence; the contract is only read when the name
        // is null.
        stateName = stateName != null ? stateName : getStateName(contract);
        final String key = getPropertyName(stateName, role);
        List<RecipientResolver> r = resolverAssignment.get(key);
        // Keys with nothing assigned, such as states outside STATE_NAMES or without a configured
        // property, yield an immutable empty list rather than null.
        return r == null ? Collections.<RecipientResolver>emptyList() : r;
    }

    /**
     * Finds a given resolver. If not found, just logs a WARN message
     *
     * @param id resolver id
     * @return resolver or NULL
     */
    private RecipientResolver findResolver(String id) {
        if (!beanFactory.containsBean(id)) {
            LOG.warn("Could not find resolver: " + id);
            return null;
        } else {
            return beanFactory.getBean(id, RecipientResolver.class);
        }
    }

    private void assignResolvers(String state, Role r) {
        String keyName = getPropertyName(state, r);
        // get the property
        final String resolverIds = (String) configuration.getProperty(PROPERTY_SETTINGS_BASE + keyName);
        LOG.debug("Recipients for state=" + state + ", role=" + r.getRoleId() + ": " + resolverIds);
        // No map entry is stored when the property is absent, which findResolvers turns into an
        // empty list.
        if (resolverIds == null) {
            return;
        }
        // tokenize resolver ids
        final StringTokenizer tokenizer = new StringTokenizer(resolverIds, ", ");
        final List<RecipientResolver> list = new LinkedList<RecipientResolver>();
        while (tokenizer.hasMoreTokens()) {
            // find a resolver
            final String id = tokenizer.nextToken();
            RecipientResolver resolver = findResolver(id);
            // Ids without a matching bean are logged and left out, so a property naming only
            // unknown beans stores an empty list.
            if (resolver != null) {
                list.add(resolver);
            }
        }
        resolverAssignment.put(keyName, list);
    }


    public void afterPropertiesSet() {
        LOG.debug("Initializing");
        for (String state : STATE_NAMES) {
            for (Role r : Role.values()) {
                assignResolvers(state, r);
            }
        }
        LOG.debug("Initialization end");
    }
}
