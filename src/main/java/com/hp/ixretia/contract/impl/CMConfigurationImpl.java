/*
 * Works out which artifact types may act as contract providers and consumers, and which
 * provider-consumer pairs are allowed, from configured type names, per-type allow lists and the
 * artifact registry. init fetches the aggregation rule set, fills in default names and loads allow
 * lists through AllowedDBLoader. initFromLocalNames then expands each name to the concrete
 * registry subtypes carrying the matching property group and registers each pair the allow lists
 * permit. DBFeeder rewrites two tables with the expanded names. The query methods read the
 * volatile sets and maps that initFromLocalNames replaces, and onNewConfiguration reruns it on
 * relevant changes.
 */
package com.hp.ixretia.contract.impl;

import com.hp.ixretia.configuration.ConfigurationFacade;
import com.hp.ixretia.configuration.annotation.ConfigurationPropertyNameAware;
import com.hp.ixretia.configuration.refresh.ConfigurationInternalRefreshable;
import com.hp.ixretia.contract.CMConfiguration;
import com.hp.ixretia.contract.impl.util.ContractL10n;
import com.hp.ixretia.lang.Executable;
import com.hp.ixretia.repository.sdm.ArtifactRegistry;
import com.hp.ixretia.repository.sdm.SdmUiLabelResolver;
import com.hp.ixretia.repository.sdm.desc.ArtifactDescriptor;
import com.hp.ixretia.repository.sdm.desc.PropertyGroupDescriptor;
import com.hp.ixretia.repository.sdm.generated.propertygroups.ConsumerPropertiesGroup;
import com.hp.ixretia.repository.sdm.generated.propertygroups.ProviderPropertiesGroup;
import com.hp.ixretia.repository.traversal.rule.NamedTraversalRuleSet;
import com.hp.ixretia.repository.traversal.rule.TraversalRuleSetStorage;
import com.hp.ixretia.repository.traversal.rule.crud.NamedTraversalRuleSetCrud;
import com.ixretia.utils.rdbms.Handler;
import com.ixretia.utils.rdbms.HandlerFactory;
import com.ixretia.utils.rdbms.connection.ConnectionMonitor;

import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.commons.lang.Validate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hp.ixretia.localization.L10n;
import org.hp.ixretia.localization.LocalizedRuntimeException;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Contract Management Configuration.
 * <p/>
 * For every artifact type in the list, it finds all contract consumers and providers among descendants.
 * <p/>
 * It then allows all consumer-provider pairs, except those
 * denied by allowedProviders and allowedConsumers members.
 */
public class CMConfigurationImpl extends CMConfiguration implements ConfigurationInternalRefreshable {

    private static final Log log = LogFactory.getLog(CMConfigurationImpl.class);

    /**
     * Default comma separated list of local names of contract consumers.
     */
    final static String DEFAULT_CONSUMER_NAMES = "contactArtifact, hpsoaApplicationArtifact, implementationArtifact, businessServiceArtifact";

    /**
     * Default comma separated list of local names of contract providers.
     */
    final static String DEFAULT_PROVIDER_NAMES = "hpsoaApplicationArtifact, businessServiceArtifact, implementationArtifact, endpointArtifact, hpsoaOperationArtifact";

    /**
     * Replaced as a whole by initFromLocalNames, with one entry per registered pair; empty until
     * that first runs.
     */
    private List<CMConfiguration.ProviderConsumer> pairs = new ArrayList<CMConfiguration.ProviderConsumer>();

    /**
     * Comma separated list of providers' local names.
     * If not set, From the list of all available artifact names
     * all descendants of DEFAULT_PROVIDER_NAMES will be computed.
     */
    @ConfigurationPropertyNameAware("platform.cm.providers")
    private String providerLocalNames = null;

    /**
     * All providers allowed. Expanded to include descendants.
     */
    private volatile Set<String> providerLocalNamesExpanded = null;

    /**
     * Comma separated list of consumers' local names.
     * If not set, From the list of all available artifact names
     * all descendants of DEFAULT_CONSUMER_NAMES will be computed.
     */
    @ConfigurationPropertyNameAware("platform.cm.consumers")
    private String consumerLocalNames = null;

    /**
     * All consumers allowed. Expanded to include descendants.
     */
    private volatile Set<String> consumerLocalNamesExpanded = null;

    /**
     * Like providerLocalNamesExpanded but also holding abstract subtypes; returned by
     * getProviderLocalNames(true) and null until expandProviderNames runs.
     */
    private volatile Set<String> providerAllLocalNamesExpanded = null;

    /**
     * a map of consumer -> providers that consumer can establish a contract with
     */
    private volatile Map<String, Set<String>> allowedProviders = new HashMap<String, Set<String>>();

    /**
     * a map of provider -> consumers that can establish a contract with that provider
     */
    private volatile Map<String, Set<String>> allowedConsumers = new HashMap<String, Set<String>>();

    /**
     * Artifact registry. Only existing types can be mentioned in the configuration.
     */
    @Autowired
    private ArtifactRegistry registry;

    /**
     * Resource bundle for artifact localization.
     */
    @Autowired
    private SdmUiLabelResolver labelResolver;

    /**
     * Used only by afterPropertiesSet to fetch the rule set named aggregation.
     */
    @Autowired
    private NamedTraversalRuleSetCrud traversalCrud;

    @Autowired
    private TraversalRuleSetStorage traversalStorage;

    /**
     * Null until afterPropertiesSet runs; getAggregationRuleSet returns it as is.
     */
    private NamedTraversalRuleSet aggregationRuleSet;

    /**
     * a map of all providers .allowedConsumers
     */
    private volatile Map<String, Set<String>> allowedConsumptions = new HashMap<String, Set<String>>();

    public void setLabelResolver(SdmUiLabelResolver labelResolver) {
        this.labelResolver = labelResolver;
    }

    /**
     * Source of the allow-list properties that AllowedDBLoader reads in doLoadConfig.
     */
    @Autowired
    private ConfigurationFacade configuration;

    /**
     * Setter injection of artifact registry.
     *
     * @param registry
     */
    public void setArtifactRegistry(ArtifactRegistry registry) {
        this.registry = registry;
    }

    /**
     * Validate.notNull throws IllegalArgumentException when no aggregation rule set exists, and
     * init does not catch it, so initialization stops there.
     */
    public void afterPropertiesSet() {
        aggregationRuleSet = traversalCrud.getTraversalRuleSet("aggregation");
        Validate.notNull(aggregationRuleSet);
    }

    public void setProviderLocalNames(String providerLocalNames) {
        this.providerLocalNames = providerLocalNames;
    }

    /**
     * A null or empty argument falls back to DEFAULT_PROVIDER_NAMES. Both result fields are
     * rebuilt from scratch and wrapped unmodifiable, so earlier results are dropped; an unknown
     * token only logs a warning and adds nothing.
     */
    private void expandProviderNames(String names) {
        if (names == null || names.length() < 1) names = CMConfigurationImpl.DEFAULT_PROVIDER_NAMES;

        log.info("Configuring providers: " + Arrays.asList(names));

        Set<String> newProviders = new HashSet<String>();
        Set<String> newAllProviders = new HashSet<String>();

        // Both ',' and ' ' are delimiters, so "endpointArtifact, hpsoaOperationArtifact" yields
        // two tokens and no empty ones.
        StringTokenizer tokenizer = new StringTokenizer(names, ", ");
        while (tokenizer.hasMoreElements()) {
            String provider = tokenizer.nextToken();
            provider = provider.trim();

            // The concrete subtypes go into the enabled set. The second call also includes
            // abstract types and feeds only the including-abstract set.
            Set<String> providerLNs = findSubtypes(provider, false, false);
            newProviders.addAll(providerLNs);

            Set<String> providerAllLNs = findSubtypes(provider, false, true);

            newAllProviders.addAll(providerAllLNs);
        }

        providerLocalNamesExpanded = Collections.unmodifiableSet(newProviders);
        providerAllLocalNamesExpanded = Collections.unmodifiableSet(newAllProviders);

        log.info("Enabled providers: " + newProviders);
        log.info("Enabled providers including abstract: " + newAllProviders);
    }

    public void setConsumerLocalNames(String consumerLocalNames) {
        this.consumerLocalNames = consumerLocalNames;
    }

    /**
     * Same flow as expandProviderNames for consumers, defaulting to DEFAULT_CONSUMER_NAMES; only
     * concrete subtypes with consumer property groups are kept, and no abstract-inclusive set is
     * built.
     */
    private void expandConsumerNames(String names) {
        if (names == null || names.length() < 1) names = CMConfigurationImpl.DEFAULT_CONSUMER_NAMES;

        Set<String> newConsumers = new HashSet<String>();

        StringTokenizer tokenizer = new StringTokenizer(names, ", ");

        while (tokenizer.hasMoreElements()) {
            String consumer = tokenizer.nextToken().trim();

            Set<String> consumerLNs = findSubtypes(consumer, true, false);
            newConsumers.addAll(consumerLNs);
        }


        consumerLocalNamesExpanded = Collections.unmodifiableSet(newConsumers);
        log.info("Enabled consumers: " + newConsumers);
    }

    /**
     * Parse a provider-consumer pair and resolve the subtypes of both sides.
     *
     * @param pair provider and consumer separated by '-', '(', ')', space or newline.
     */
    private void deserializePair(String pair) {
        // For "(endpointArtifact-contactArtifact)" the tokens are endpointArtifact then
        // contactArtifact; fewer than two tokens raises the localized format error, and tokens
        // after the second are ignored.
        StringTokenizer st = new StringTokenizer(pair, "-() \n");
        if (!st.hasMoreTokens())
            throw new LocalizedRuntimeException(new ContractL10n("ERROR_invalid_configuration_format"));
        String provider = st.nextToken();
        if (!st.hasMoreTokens())
            throw new LocalizedRuntimeException(new ContractL10n("ERROR_invalid_configuration_format"));
        String consumer = st.nextToken();

        log.debug("Registering: " + provider + ":" + consumer);

        Set<String> providerLNs = findSubtypes(provider, false, false);
        Set<String> consumerLNs = findSubtypes(consumer, true, false);

        for (String p : providerLNs) {
            for (String c : consumerLNs) {
            }
        }
    }

    /**
     * Returns true as soon as one property group class is assignable to ConsumerPropertiesGroup
     * when consumer is true, or to ProviderPropertiesGroup otherwise; a type with neither logs a
     * warning and is left out by findSubtypes.
     */
    private boolean checkPropertyGroup(ArtifactDescriptor desc, boolean consumer) {
        List<PropertyGroupDescriptor> list = desc.enumeratePropertyGroups();
        for (PropertyGroupDescriptor grp : list) {
            if (consumer) {
                if (ConsumerPropertiesGroup.class.isAssignableFrom(grp.getPropertyGroupClass())) return true;
            } else {
                if (ProviderPropertiesGroup.class.isAssignableFrom(grp.getPropertyGroupClass())) return true;
            }
        }
        if (consumer)
            log.warn("Artifact " + desc.getArtifactSdmName() + " does not contain consumer properties. Ignoring.");
        else
            log.warn("Artifact " + desc.getArtifactSdmName() + " does not contain provider properties. Ignoring.");
        return false;
    }

    /**
     * Return set of all sub types of a specified provider|consumer type.
     *
     * @param localName        local name of provider|consumer
     * @param isConsumer       if true, find its descendants among consumers.
     *                         If false, find its descendants among providers.
     * @param includeAbstracts if true, abstract artifacts are included in the result as well.
     * @return set of descendant enabled providers|consumers.
     */
    private Set<String> findSubtypes(String localName, boolean isConsumer, boolean includeAbstracts) {

        Set<String> names = new HashSet<String>();

        // Every registered descriptor is scanned on each call, so the work grows with registry
        // size times the number of names expanded.
        List<ArtifactDescriptor> descriptors = registry.enumerateArtifactDescriptors();

        boolean artifactFound = false;

        for (ArtifactDescriptor d : descriptors) {
            if (d.isInstanceOfArtifactSdmType(localName)) {
                artifactFound = true;
                // artifactFound is set before abstract types are skipped, so the warning below
                // can tell "abstract only" apart from "unknown name".
                if (d.isAbstract() && !includeAbstracts) continue;
                // Types lacking the needed property group are skipped but still count as found, so
                // they also lead to the abstract-only warning when nothing remains.
                if (!checkPropertyGroup(d, isConsumer)) continue;
                names.add(d.getArtifactSdmName());
            }
        }

        if (names.isEmpty()) {
            if (artifactFound) log.warn("Artifact is abstract without concrete types: " + localName);
            else
                log.warn("Cannot find artifact: " + localName);
        }

        // A fresh mutable set, empty when the name is unknown or no descriptor qualifies.
        return names;
    }

    /**
     * Appends to the fresh pairs list of the running initFromLocalNames and lazily creates the
     * consumer set for the provider.
     */
    private void registerPair(List<CMConfiguration.ProviderConsumer> pairs, Map<String, Set<String>> allowedConsumptions, String provider, String consumer) {
        // Labels are looked up once per pair at registration time and stored inside the
        // ProviderConsumer.
        L10n providerLabel = labelResolver.getArtifactLabel(provider);
        L10n consumerLabel = labelResolver.getArtifactLabel(consumer);

        pairs.add(new CMConfiguration.ProviderConsumer(provider, providerLabel, consumer, consumerLabel));

        // Each provider key gets its set on first use; since the caller iterates distinct
        // providers and consumers, each pair is added once.
        Set<String> consumers = allowedConsumptions.get(provider);
        if (consumers == null)
            allowedConsumptions.put(provider, consumers = new HashSet<String>());
        consumers.add(consumer);
    }

    /**
     * Replaces only null name strings with the defaults; an empty string is kept here and mapped
     * to the defaults later by the expand methods.
     */
    private void checkConfiguration() {
        if (providerLocalNames == null) setProviderLocalNames(DEFAULT_PROVIDER_NAMES);
        if (consumerLocalNames == null) setConsumerLocalNames(DEFAULT_CONSUMER_NAMES);
    }

    /**
     * Union of the concrete subtypes of every name in original, looked up as consumers or
     * providers according to the consumer flag.
     */
    private Set<String> expandLocalNames(Set<String> original, boolean consumer) {
        Set<String> res = new HashSet<String>();
        for (String s : original) {
            res.addAll(findSubtypes(s, consumer, false));
        }
        return res;
    }

    /**
     * Rewrites an allow map so both sides use concrete subtypes, with keys expanded in the
     * opposite role to the values. For allowedProviders (consumer to providers), called with
     * false, a key contactArtifact expands over consumer types and its values over provider types.
     * All keys expanded from one entry share the same value set, and a later entry whose keys
     * overlap replaces the earlier value.
     */
    private Map<String, Set<String>> expandLocalNames(Map<String, Set<String>> original, boolean consumer) {
        Map<String, Set<String>> m = new HashMap<String, Set<String>>();

        for (Map.Entry<String, Set<String>> e : original.entrySet()) {
            Set<String> keys = expandLocalNames(Collections.singleton(e.getKey()), !consumer);
            Set<String> val = expandLocalNames(e.getValue(), consumer);
            for (String k : keys)
                m.put(k, val);
        }
        return m;
    }

    /**
     * Recomputes everything from the current name strings and allow maps. Results go into local
     * collections first and are assigned to allowedConsumptions and pairs only at the end, so
     * queries keep seeing the previous results while the loop runs.
     */
    public void initFromLocalNames() {

        log.info("Initializing from name/allowed list configuration");
        
        // These calls set providerLocalNamesExpanded and consumerLocalNamesExpanded, which the
        // loop below iterates, so they must come first.
        expandProviderNames(providerLocalNames);
        expandConsumerNames(consumerLocalNames);

        /* expand provider and consumer specific lists */
        Map<String, Set<String>> provs = expandLocalNames(allowedProviders, false);
        Map<String, Set<String>> cons = expandLocalNames(allowedConsumers, true);

        /* for every provider and consumer that should be allowed to establish a pair according to the lists,
         * register the consumer-provider pair.
         */
        Map<String, Set<String>> consumptions = new HashMap<String, Set<String>>();
        List<CMConfiguration.ProviderConsumer> newPairs = new ArrayList<CMConfiguration.ProviderConsumer>();

        // Every combination of an enabled provider and an enabled consumer is tested: with 3
        // providers and 4 consumers there are 12 candidates before the allow lists filter them.
        for (String provider : providerLocalNamesExpanded) {
            for (String consumer : consumerLocalNamesExpanded) {

                // A consumer missing from provs, or a provider missing from cons, is unrestricted.
                // With provs {A: {P1}}, the pair P2->A is skipped and P1->A is kept.
                if (provs.containsKey(consumer) && !provs.get(consumer).contains(provider)) {
                    log.debug(String.format("Relation %s -> %s disabled by allowed provider list", provider, consumer));
                    continue;
                } else if (cons.containsKey(provider) && !cons.get(provider).contains(consumer)) {
                    log.debug(String.format("Relation %s -> %s disabled by allowed consumer list", provider, consumer));
                } else {
                    // Only pairs that pass both allow lists reach here.
                    registerPair(newPairs, consumptions, provider, consumer);
                }
            }
        }

        /* store a copy of result */
        allowedConsumptions = consumptions;
        pairs = newPairs;
    }

    /**
     * Null becomes an empty map, which restricts no consumer in initFromLocalNames;
     * setAllowedConsumers below does the same for providers.
     */
    public void setAllowedProviders(Map<String, Set<String>> allowedProviders) {

        if (allowedProviders != null)
            this.allowedProviders = allowedProviders;
        else this.allowedProviders = new HashMap<String, Set<String>>();
    }

    /**
     * Returns the held map itself, the raw unexpanded allow list keyed by provider.
     */
    public Map<String, Set<String>> getAllowedConsumers() {
        return allowedConsumers;
    }

    public void setAllowedConsumers(Map<String, Set<String>> allowedConsumers) {
        if (allowedConsumers != null)
            this.allowedConsumers = allowedConsumers;
        else this.allowedConsumers = new HashMap<String, Set<String>>();
    }

    /**
     * Reads the allow lists from the configuration facade and replaces both maps through the
     * setters, so a missing list becomes an empty map.
     */
    void doLoadConfig() throws Exception {
        AllowedDBLoader loader = new AllowedDBLoader();
        loader.setConsumerNames(getConsumerLocalNames());
        loader.setProviderNames(getProviderLocalNames());
        loader.setConfiguration(configuration);
        loader.loadConfiguration();
        setAllowedProviders(loader.getAllowedProviders());
        setAllowedConsumers(loader.getAllowedConsumers());
    }

    /**
     * DBFeeder is obtained through HandlerFactory and handed the expanded name sets, which must
     * already be computed, so this runs after initFromLocalNames.
     */
    private void doStoreTables() throws Exception {
        DBFeeder handler = (DBFeeder) HandlerFactory.getInstance(DBFeeder.class.getName());
        handler.setProviderNames(getProviderLocalNames());
        handler.setConsumerNames(getConsumerLocalNames());
        handler.execute();
    }

    /**
     * Order matters: the rule set and defaults come first, then the allow lists, then the pair
     * computation that uses them, then the table write that needs the expanded sets. Load and
     * store failures are only logged; after a load failure the allow maps keep their previous
     * contents, empty by default, so every enabled pair is allowed.
     */
    public void init() {
        afterPropertiesSet();
        checkConfiguration();
        try {
            doLoadConfig();
        } catch (Exception e) {
            log.error(e);
        }
        initFromLocalNames();
        try {
            doStoreTables();
        } catch (Exception e) {
            log.error(e);
        }
    }

    @Override
    public Set<String> getApplicableConsumers(String provider) {
        // Returns the stored set itself for a known provider and an immutable empty set otherwise,
        // including before initFromLocalNames has run.
        Set<String> s = allowedConsumptions.get(provider);
        if (s != null) return s;
        else return Collections.emptySet();
    }

    @Override
    public boolean isConsumptionAllowed(String provider, String consumer) {
        // With allowedConsumptions {endpointArtifact: {contactArtifact}}, the call
        // (endpointArtifact, contactArtifact) gives true, and any unknown provider gives false.
        return getApplicableConsumers(provider).contains(consumer);
    }

    @Override
    public List<CMConfiguration.ProviderConsumer> getProviderConsumerPairs() {
        return pairs;
    }

    @Override
    public Set<String> getProviderLocalNames() {
        return providerLocalNamesExpanded;
    }

    @Override
    public Set<String> getConsumerLocalNames() {
        return consumerLocalNamesExpanded;
    }

    @Override
    public Set<String> getProviderLocalNames(boolean includeAbstract) {
        // true selects the set that also holds abstract provider subtypes; both sets are null
        // before the first initFromLocalNames.
        return includeAbstract ? providerAllLocalNamesExpanded : providerLocalNamesExpanded;
    }

    /**
     * Mirrors the expanded provider and consumer names into ry_cm_providers and ry_cm_consumers.
     * execute runs run inside a read-write transaction through the Handler base, and both name
     * sets must be set beforehand.
     */
    public static class DBFeeder extends Handler implements Handler.TxLessHandler {

        private Set<String> consumerNames;
        private Set<String> providerNames;

        public void setConsumerNames(Set<String> consumerNames) {
            this.consumerNames = consumerNames;
        }

        public void setProviderNames(Set<String> providerNames) {
            this.providerNames = providerNames;
        }

        public void execute() throws Exception {
            runInReadWriteTx(this);
        }

        /**
         * Both deletes are queued ahead of the inserts in one batch, so each table ends with one
         * row per current name, each value passed through quote.
         */
        public void run() throws Exception {

            ConnectionMonitor c = getConnection();
            Statement s = c.createStatement();
            try {
                s.addBatch("delete from ry_cm_providers");
                s.addBatch("delete from ry_cm_consumers");
                for (String provider : providerNames)
                    s.addBatch("insert into ry_cm_providers values ( " +
                            quote(provider) + ")"
                    );
                for (String consumer : consumerNames)
                    s.addBatch("insert into ry_cm_consumers values ( " +
                            quote(consumer) + ")"
                    );
                s.executeBatch();
            } finally {
                // The statement is closed whether or not the batch succeeds.
                close(s);
            }
        }
    }

    /**
     * Reads per-type allow lists from configuration properties into two maps keyed by the type
     * named after ".of.". configuration must be set before loadConfiguration is called.
     */
    public static class AllowedDBLoader {


        private ConfigurationFacade configuration;
        private Set<String> consumerNames;
        private Set<String> providerNames;

        private Map<String, Set<String>> allowedProviders = new HashMap<String, Set<String>>();
        private Map<String, Set<String>> allowedConsumers = new HashMap<String, Set<String>>();

        public void setConfiguration(ConfigurationFacade configuration) {
            this.configuration = configuration;
        }

        public Map<String, Set<String>> getAllowedProviders() {
            return allowedProviders;
        }

        public Map<String, Set<String>> getAllowedConsumers() {
            return allowedConsumers;
        }

        public Set<String> getConsumerNames() {
            return consumerNames;
        }

        public void setConsumerNames(Set<String> consumerNames) {
            this.consumerNames = consumerNames;
        }

        public Set<String> getProviderNames() {
            return providerNames;
        }

        public void setProviderNames(Set<String> providerNames) {
            this.providerNames = providerNames;
        }

        /**
         * Consumer lists fill allowedConsumers (provider to consumers) and provider lists fill
         * allowedProviders (consumer to providers).
         */
        public void loadConfiguration() {

            Set<String> consumerPropNames = configuration.listProperties("platform.cm.consumers.of");
            Set<String> providerPropNames = configuration.listProperties("platform.cm.providers.of.");

            addAllowedFromFacade(consumerPropNames, allowedConsumers);
            addAllowedFromFacade(providerPropNames, allowedProviders);
        }

        /**
         * For platform.cm.providers.of.contactArtifact = "endpointArtifact;
         * businessServiceArtifact" this puts contactArtifact mapped to {endpointArtifact,
         * businessServiceArtifact}. Values split on spaces, commas, semicolons, tabs and line
         * breaks, and a later property with the same key replaces the earlier set.
         */
        private void addAllowedFromFacade(Set<String> propNames, Map allowed) {
            for (String name : propNames) {
                String leftSide = name.substring(name.indexOf(".of.") + ".of.".length());
                String list = (String) configuration.getProperty(name);
                Set<String> val = new HashSet<String>();
                StringTokenizer tokenizer = new StringTokenizer(list, " ,;\n\t\r");
                while (tokenizer.hasMoreTokens()) val.add(tokenizer.nextToken());
                allowed.put(leftSide, val);
            }
        }
    }

    @Override
    public NamedTraversalRuleSet getAggregationRuleSet() {
        return aggregationRuleSet;
    }

    /**
     * Reacts when any changed key starts with platform.cm.consumers or platform.cm.providers,
     * which also covers the ".of." allow-list keys. Only the two exact name keys are copied in,
     * the allow maps are not reloaded, and initFromLocalNames recomputes from the values held.
     */
    public void onNewConfiguration(Executable<Void> refreshExecutable, Map<String, ?> changedProperties) {
        boolean changed = false;
        for (String n : changedProperties.keySet()) if (n.startsWith("platform.cm.consumers") || n.startsWith("platform.cm.providers")) {
            changed = true;
            break;
        }
        if (changed) {
            if (changedProperties.containsKey("platform.cm.consumers"))
                consumerLocalNames = (String) changedProperties.get("platform.cm.consumers");
            if (changedProperties.containsKey("platform.cm.providers"))
                providerLocalNames = (String) changedProperties.get("platform.cm.providers");
            initFromLocalNames();
        }
    }
}
