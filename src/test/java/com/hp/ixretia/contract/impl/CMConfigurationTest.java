/*
 * Starts a Host with the contract module and checks what CMConfiguration does at startup and after
 * a change. The first test checks that an abstract artifact type is expanded into its concrete
 * subtypes, that the provider and consumer names are written to their tables, and that the states
 * and notification resolvers are wired. The second test passes override properties to Host.start
 * and then changes a setting at runtime. It checks that the provider/consumer pair queries follow
 * both. Each host is closed by try-with-resources.
 */
package com.hp.ixretia.contract.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hp.ixretia.configuration.ConfigurationFacade;
import com.hp.ixretia.contract.CMConfiguration;
import com.hp.ixretia.contract.ContractManagementService;
import com.hp.ixretia.contract.pushnotifications.ContractNotificationSettings;
import com.hp.ixretia.host.Host;
import com.hp.ixretia.host.HostDatabase;
import com.ixretia.contractmgr.CGAgreement;
import com.ixretia.contractmgr.CGHelper;
import com.ixretia.contractmgr.CGRequest;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.junit.Test;

public class CMConfigurationTest {

    @Test
    public void startExpandsTypesWritesTablesReadsStatesAndMapsNotifySettings() throws Exception {
        try (Host host = Host.start()) {
            CMConfiguration cm = (CMConfiguration) host.getBean(CMConfiguration.BEAN_NAME);
            // the abstract contactArtifact is expanded to its concrete subtype
            assertTrue(cm.getConsumerLocalNames().contains("personArtifact"));
            assertFalse(cm.getConsumerLocalNames().contains("contactArtifact"));
            // Compared as sets against every row read back, so a missing or an extra row in the
            // table fails the test.
            assertEquals(cm.getProviderLocalNames(), readNames(CMConfiguration.TAB_PROVIDER_LOCAL_NAMES));
            assertEquals(cm.getConsumerLocalNames(), readNames(CMConfiguration.TAB_CONSUMER_LOCAL_NAMES));

            ContractManagementService service = host.getBean(ContractManagementService.class);
            // The service's revoked state value equals column 1 of the REVOKED row in
            // CGAgreement.STATE_VALS.
            assertEquals(CGAgreement.STATE_VALS[CGAgreement.REVOKED][1], service.getRevokedState().getVal());
            // Class.forName initializes these classes, so the test fails if their static setup
            // throws once the module has started.
            Class.forName(CGRequest.class.getName());
            Class.forName(CGHelper.class.getName());

            ContractNotificationSettings settings = host.getBean(ContractNotificationSettings.class);
            // Even with no contract given, the revoked state and the provider role resolve to the
            // single provider resolver bean.
            assertEquals(Collections.singletonList(host.getBean("sc-contract-management.recipientResolver.provider")),
                    settings.findResolvers("revoked", null, ContractNotificationSettings.Role.PROVIDER));
        }
    }

    @Test
    public void allowedListsAndChangedSettingChangeThePairs() {
        // providers.of.<consumer> limits the providers a consumer type may use, and
        // consumers.of.<provider> limits the consumers a provider type may serve, as the checks
        // below show.
        Properties overrides = new Properties();
        overrides.setProperty("platform.cm.providers.of.personArtifact", "endpointArtifact");
        overrides.setProperty("platform.cm.consumers.of.hpsoaOperationArtifact", "hpsoaApplicationArtifact");
        try (Host host = Host.start(overrides)) {
            CMConfiguration cm = (CMConfiguration) host.getBean(CMConfiguration.BEAN_NAME);
            // Listing endpointArtifact as an allowed provider makes it a provider type, but not a
            // consumer type.
            assertTrue(cm.isProvider("endpointArtifact") && !cm.isConsumer("endpointArtifact"));
            assertTrue(cm.isConsumptionAllowed("endpointArtifact", "personArtifact"));
            // Once personArtifact has a provider list, a provider outside it, such as the business
            // service, is refused.
            assertFalse(cm.isConsumptionAllowed("businessServiceArtifact", "personArtifact"));
            assertTrue(cm.isConsumptionAllowed("hpsoaOperationArtifact", "hpsoaApplicationArtifact"));
            // implementationArtifact is not in hpsoaOperationArtifact's consumer list, so this
            // pair is refused.
            assertFalse(cm.isConsumptionAllowed("hpsoaOperationArtifact", "implementationArtifact"));
            // A pair with no list on either side stays allowed.
            assertTrue(cm.isConsumptionAllowed("businessServiceArtifact", "implementationArtifact"));

            // Setting platform.cm.providers at runtime replaces the provider set, and the checks
            // below see the change without a restart.
            host.getBean(ConfigurationFacade.class).setProperty("platform.cm.providers", "endpointArtifact");
            assertEquals(Collections.singleton("endpointArtifact"), cm.getProviderLocalNames());
            assertFalse(cm.isConsumptionAllowed("businessServiceArtifact", "implementationArtifact"));
            // No consumers.of.endpointArtifact list is set, so every consumer type applies to it.
            assertEquals(cm.getConsumerLocalNames(), cm.getApplicableConsumers("endpointArtifact"));
            // one pair per consumer: none left from before the change, none twice
            assertEquals(cm.getConsumerLocalNames().size(), cm.getProviderConsumerPairs().size());
        }
    }

    /**
     * Collects every local_name of the given table into a set; the table name comes from a
     * CMConfiguration constant and is concatenated into the query.
     */
    private static Set<String> readNames(String table) throws Exception {
        Set<String> names = new HashSet<String>();
        try (Connection c = HostDatabase.current().openConnection();
             ResultSet rs = c.createStatement().executeQuery("select local_name from " + table)) {
            while (rs.next()) {
                names.add(rs.getString(1));
            }
        }
        return names;
    }
}
