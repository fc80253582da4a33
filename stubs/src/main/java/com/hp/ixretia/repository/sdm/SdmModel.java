/* Host stand-in: the host's SDM model in plain Java - builds the artifact type descriptors (types,
   super types, properties, property groups, inverse relations) once, for the registry and artifacts. */
package com.hp.ixretia.repository.sdm;

import com.hp.ixretia.repository.sdm.desc.ArtifactDescriptor;
import com.hp.ixretia.repository.sdm.desc.Cardinality;
import com.hp.ixretia.repository.sdm.desc.PropertyDescriptor;
import com.hp.ixretia.repository.sdm.desc.PropertyGroupDescriptor;
import com.hp.ixretia.repository.sdm.generated.artifacts.BusinessServiceArtifact;
import com.hp.ixretia.repository.sdm.generated.artifacts.ComponentArtifact;
import com.hp.ixretia.repository.sdm.generated.artifacts.ContactArtifact;
import com.hp.ixretia.repository.sdm.generated.artifacts.ContractArtifact;
import com.hp.ixretia.repository.sdm.generated.artifacts.ContractRequestArtifact;
import com.hp.ixretia.repository.sdm.generated.artifacts.EndpointArtifact;
import com.hp.ixretia.repository.sdm.generated.artifacts.HpsoaApplicationArtifact;
import com.hp.ixretia.repository.sdm.generated.artifacts.HpsoaContractBase;
import com.hp.ixretia.repository.sdm.generated.artifacts.HpsoaOperationArtifact;
import com.hp.ixretia.repository.sdm.generated.artifacts.ImplementationArtifact;
import com.hp.ixretia.repository.sdm.generated.artifacts.PersonArtifact;
import com.hp.ixretia.repository.sdm.generated.artifacts.SloArtifact;
import com.hp.ixretia.repository.sdm.generated.propertygroups.ConsumerPropertiesGroup;
import com.hp.ixretia.repository.sdm.generated.propertygroups.ProviderPropertiesGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The types (* = multiple, inverse relations name the forward relation they invert):
 * <pre>
 * artifactBase (abstract): _uuid _revision _owner _domainId _deleted _revisionCreator
 *     _revisionTimestamp _changeTimestamp _artifactSdmName name description
 * hpsoaContractBase (abstract): contractState r_consumer r_provider r_consumerOwner
 *     r_providerOwner slo* created r_changed
 *   contractRequestArtifact: consumer provider contractToObsolete* r_requestOf (inverts r_request)
 *   contractArtifact: consumerContractor providerContractor r_request obsoletedContract*
 * sloArtifact: sloOf* (inverts slo)
 * contactArtifact (abstract, consumerProperties)
 *   personArtifact: loginName email
 * hpsoaApplicationArtifact, businessServiceArtifact, implementationArtifact: consumerProperties,
 *     providerProperties
 * endpointArtifact, hpsoaOperationArtifact: providerProperties
 * componentArtifact: partOf (to any artifact; the relation the aggregation traversal follows)
 *
 * consumerProperties: consumptionContract* (inverts consumerContractor),
 *     r_contractOfConsumer* (inverts r_consumer)
 * providerProperties: readyForConsumption, provisionContract* (inverts providerContractor),
 *     r_contractOfProvider* (inverts r_provider), r_providerOwner2contract* (inverts
 *     r_providerOwner), providedBy* (to contacts, with a use type), stakeholderEmail* (strings)
 * </pre>
 */
public final class SdmModel {

    private static final Map<String, ArtifactDescriptor> DESCRIPTORS = new LinkedHashMap<String, ArtifactDescriptor>();

    static {
        PropertyGroupDescriptor consumer = new PropertyGroupDescriptor("consumerProperties", ConsumerPropertiesGroup.class,
                Arrays.asList(
                        inverse("consumptionContract", true, "consumerContractor"),
                        inverse("r_contractOfConsumer", true, "r_consumer")));
        PropertyGroupDescriptor provider = new PropertyGroupDescriptor("providerProperties", ProviderPropertiesGroup.class,
                Arrays.asList(
                        value("readyForConsumption", false),
                        inverse("provisionContract", true, "providerContractor"),
                        inverse("r_contractOfProvider", true, "r_provider"),
                        inverse("r_providerOwner2contract", true, "r_providerOwner"),
                        relation("providedBy", true),
                        value("stakeholderEmail", true)));

        ArtifactDescriptor base = add("artifactBase", null, ArtifactBase.class, true,
                props(value("_uuid", false), value("_revision", false), value("_owner", false),
                        value("_domainId", false), value("_deleted", false), value("_revisionCreator", false),
                        value("_revisionTimestamp", false), value("_changeTimestamp", false),
                        value("_artifactSdmName", false), value("name", false), value("description", false)));
        ArtifactDescriptor contractBase = add("hpsoaContractBase", base, HpsoaContractBase.class, true,
                props(value("contractState", false), relation("r_consumer", false), relation("r_provider", false),
                        relation("r_consumerOwner", false), relation("r_providerOwner", false),
                        relation("slo", true), value("created", false), value("r_changed", false)));
        add("contractRequestArtifact", contractBase, ContractRequestArtifact.class, false,
                props(relation("consumer", false), relation("provider", false), relation("contractToObsolete", true),
                        inverse("r_requestOf", false, "r_request")));
        add("contractArtifact", contractBase, ContractArtifact.class, false,
                props(relation("consumerContractor", false), relation("providerContractor", false),
                        relation("r_request", false), relation("obsoletedContract", true)));
        add("sloArtifact", base, SloArtifact.class, false,
                props(inverse("sloOf", true, "slo")));
        ArtifactDescriptor contact = add("contactArtifact", base, ContactArtifact.class, true,
                props(), consumer);
        add("personArtifact", contact, PersonArtifact.class, false,
                props(value("loginName", false), value("email", false)));
        add("hpsoaApplicationArtifact", base, HpsoaApplicationArtifact.class, false, props(), consumer, provider);
        add("businessServiceArtifact", base, BusinessServiceArtifact.class, false, props(), consumer, provider);
        add("implementationArtifact", base, ImplementationArtifact.class, false, props(), consumer, provider);
        add("endpointArtifact", base, EndpointArtifact.class, false, props(), provider);
        add("hpsoaOperationArtifact", base, HpsoaOperationArtifact.class, false, props(), provider);
        add("componentArtifact", base, ComponentArtifact.class, false,
                props(relation("partOf", false)));
    }

    private SdmModel() {
    }

    public static ArtifactDescriptor getArtifactDescriptor(String sdmName) {
        return DESCRIPTORS.get(sdmName);
    }

    public static List<ArtifactDescriptor> enumerateArtifactDescriptors() {
        return new ArrayList<ArtifactDescriptor>(DESCRIPTORS.values());
    }

    static String sdmNameOf(Class<?> artifactClass) {
        for (ArtifactDescriptor d : DESCRIPTORS.values()) {
            if (d.getArtifactClass() == artifactClass) {
                return d.getSdmName();
            }
        }
        return null;
    }

    private static ArtifactDescriptor add(String sdmName, ArtifactDescriptor superDescriptor,
                                          Class<? extends ArtifactBase> artifactClass, boolean abstractType,
                                          List<PropertyDescriptor> properties, PropertyGroupDescriptor... groups) {
        ArtifactDescriptor d = new ArtifactDescriptor(sdmName, superDescriptor, abstractType, artifactClass,
                properties, Arrays.asList(groups));
        DESCRIPTORS.put(sdmName, d);
        return d;
    }

    private static List<PropertyDescriptor> props(PropertyDescriptor... properties) {
        return Collections.unmodifiableList(Arrays.asList(properties));
    }

    private static PropertyDescriptor value(String name, boolean multiple) {
        return new PropertyDescriptor(name, multiple ? Cardinality.MULTIPLE : Cardinality.SINGLE, false, null);
    }

    private static PropertyDescriptor relation(String name, boolean multiple) {
        return new PropertyDescriptor(name, multiple ? Cardinality.MULTIPLE : Cardinality.SINGLE, true, null);
    }

    private static PropertyDescriptor inverse(String name, boolean multiple, String forward) {
        return new PropertyDescriptor(name, multiple ? Cardinality.MULTIPLE : Cardinality.SINGLE, true, forward);
    }
}
