package com.hp.ixretia.contract;

import com.hp.ixretia.annotation.NotNull;
import com.hp.ixretia.repository.traversal.rule.NamedTraversalRuleSet;

import java.util.List;
import java.util.Set;

import org.hp.ixretia.localization.L10n;

/**
 * Contract Management configuration access and manipulation.
 */
public abstract class CMConfiguration {
    /**
     * Tab local_names where providers are actually stored.
     */
    public static final String TAB_PROVIDER_LOCAL_NAMES = "ry_cm_providers";
    /**
     * Tab local_names where consumers are actually stored.
     */
    public static final String TAB_CONSUMER_LOCAL_NAMES = "ry_cm_consumers";

    /**
     * Name of the configuration bean.
     */
    public static final String BEAN_NAME = "cmConfiguration";

    /**
     * Define different relationship types on consumer/provider sides.
     */
    public static class ProviderConsumer {
        /**
         * Describes one provider tab and one consumer tab, each with a local name and a caption.
         * The fields are set only by the constructor and have no setters, so a pair does not
         * change after it is built.
         */
        private String providerLocalName;
        private L10n providerCaption;
        private String consumerLocalName;
        private L10n consumerCaption;

        /**
         * Arguments are stored as given, without null checks.
         */
        public ProviderConsumer(String providerLocalName, L10n providerCaption,
            String consumerLocalName, L10n consumerCaption) {
            this.providerLocalName = providerLocalName;
            this.providerCaption = providerCaption;
            this.consumerLocalName = consumerLocalName;
            this.consumerCaption = consumerCaption;
        }

        public String getProviderLocalName() {
            return providerLocalName;
        }

        public String getConsumerLocalName() {
            return consumerLocalName;
        }

        public L10n getProviderCaption() {
            return providerCaption;
        }

        public L10n getConsumerCaption() {
            return consumerCaption;
        }
    }

    /**
     * @return different relationships on provider/consumer sides.
     */
    public abstract List<ProviderConsumer> getProviderConsumerPairs();

    /**
     * @return true if the given local name is one of the provider local names, false otherwise
     */
    public final boolean isProvider(String localName) {
        // Goes through the abstract getProviderLocalNames(), so the answer always matches the set
        // a subclass returns. Being final, this cannot be overridden to disagree with that set.
        return getProviderLocalNames().contains(localName);
    }

    /**
     * See isProvider.
     * @return true if the tab is a consumer tab, false otherwise
     */
    public final boolean isConsumer(String localName) {
        // Like isProvider, this always agrees with getConsumerLocalNames().
        return getConsumerLocalNames().contains(localName);
    }

    /**
     * Whether one tab can consume another.
     */
    public abstract boolean isConsumptionAllowed(String providerLocalName, String consumerLocalName);

    /**
     * Returns a set of local names of all consumer tabs applicable to the given provider.
     */
    public abstract Set<String> getApplicableConsumers(String providerLocalName);

    /**
     * Local names of provider tabs.
     */
    public abstract Set<String> getProviderLocalNames();

    /**
     * See getProviderLocalNames.
     */
    public abstract Set<String> getConsumerLocalNames();

    /**
     * Provider local names that can be active or inactive.
     * @param includeAbstract If true, abstract local names are included. Only concrete ones otherwise
     * @return A set of local names
     */
    public abstract Set<String> getProviderLocalNames(boolean includeAbstract);

    /**
     * Returns a ruleset defining the way contract aggregation behaves.
     */
    @NotNull
    public abstract NamedTraversalRuleSet getAggregationRuleSet();
}
