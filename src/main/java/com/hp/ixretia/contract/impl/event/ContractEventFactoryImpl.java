/*
 * Builds a ContractEvent from a contract or contract request artifact. newEvent first loads the
 * needed properties and relation targets through the resolver. It then fills in the source, event
 * type, domains, artifact descriptors, affected artifact ids, actor, SLO and date. Recipients come
 * from the owners and WRITE-permitted ACL principals of the provider and consumer artifacts, plus
 * optional provider contacts, each group gated by a boolean flag. Finally it renders a localized
 * message capped at 255 characters.
 */
package com.hp.ixretia.contract.impl.event;

import com.hp.ixretia.annotation.NotNull;
import com.hp.ixretia.contract.ContractManagementService;
import com.hp.ixretia.contract.event.ArtifactInfo;
import com.hp.ixretia.contract.event.ContractEvent;
import com.hp.ixretia.contract.event.ContractEventFactory;
import com.hp.ixretia.contract.event.ContractEventType;
import com.hp.ixretia.contract.impl.util.ContractL10n;
import com.hp.ixretia.platform.userevent.EventSource;
import com.hp.ixretia.repository.RepositoryAcl;
import com.hp.ixretia.repository.RepositoryRead;
import com.hp.ixretia.repository.command.FindCommand;
import com.hp.ixretia.repository.criteria.filtering.PropertyFilter;
import com.hp.ixretia.repository.sdm.ArtifactBase;
import com.hp.ixretia.repository.sdm.SdmUiLabelResolver;
import com.hp.ixretia.repository.sdm.generated.artifacts.ContractArtifact;
import com.hp.ixretia.repository.sdm.generated.artifacts.ContractRequestArtifact;
import com.hp.ixretia.repository.sdm.generated.artifacts.HpsoaContractBase;
import com.hp.ixretia.repository.sdm.generated.artifacts.PersonArtifact;
import com.hp.ixretia.repository.sdm.properties.Relation;
import com.hp.ixretia.repository.sdm.properties.Uuid;
import com.hp.ixretia.repository.structures.ArtifactPartSelector;
import com.hp.ixretia.sc.LazyArtifactResolver;
import com.hp.ixretia.sc.userevent.factory.EventFactoryBaseImpl;
import com.hp.ixretia.security.acl.Action;
import com.hp.ixretia.security.acl.PrincipalCategory;
import com.hp.ixretia.security.acl.PrincipalWithActions;
import com.hp.ixretia.security.auth.SecurityContext;
import com.hp.ixretia.security.role.Principal;
import com.hp.ixretia.userevent.Actor;
import com.hp.ixretia.userevent.PrincipalType;
import com.hp.ixretia.userevent.Recipient;
import com.ixretia.uddi.account.config.AccountConfiguration;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;

public class ContractEventFactoryImpl extends EventFactoryBaseImpl implements ContractEventFactory {
    /**
     * Supplies the source id and label written into every event built by newEvent.
     */
    EventSource eventSource = EventSource.CONTRACT;

    /**
     * Each notify flag gates one recipient group in the add*Recipients methods; the consumer and
     * contractor owner and writer groups are on by default.
     */
    private boolean notifyConsumerOwner = true;

    private boolean notifyConsumerWriter = true;

    private boolean notifyContractorOwner = true;

    private boolean notifyContractorWriter = true;

    /**
     * Off by default, so addProviderRecipients returns before reading any providedBy contacts.
     */
    private boolean notifyAllContractorContacts = false;

    @Autowired
    private ContractManagementService cmService;

    @Autowired
    private SdmUiLabelResolver labelResolver;

    @Autowired
    private LazyArtifactResolver resolver;

    @Autowired
    private RepositoryRead repository;

    @Autowired
    private RepositoryAcl aclService;

    /**
     * Properties loaded onto the contract before an event is built; the relation names here are
     * the ones later read by fillAffectedArtifacts and the descriptor builders.
     */
    static private final ArtifactPartSelector EVENT_PROPS = new ArtifactPartSelector(
            new String[] { "contractState", "name", "r_provider", "r_consumer", "r_request", "r_requestOf",
                    "r_providerOwner", "r_consumerOwner", "slo" });

    static private final ArtifactPartSelector CONTRACTED_PROPS = new ArtifactPartSelector(new String[] {
            "contractState", "name", "providedBy" });

    /**
     * Returns null whenever the relation is null, even if an artifact is given. With a relation
     * but no resolved artifact, it uses the localized purged label and takes the id and SDM name
     * from the relation. A null SDM name falls back to "artifactBase", which is also the key used
     * to look up the UI label.
     */
    ArtifactInfo createDescriptor(Relation r, ArtifactBase a) {
        final String name;
        final Uuid id;
        final String sdmName;

        if (a == null && r != null) {
            name = new ContractL10n("ArtifactPurged").toString();
            sdmName = r.getTargetSdmName();
            id = r.getTargetId();
        } else if (r != null) {
            name = a.getName();
            sdmName = a.get_artifactSdmName();
            id = a.get_uuid();
        } else {
            return null;
        }

        String actualSdmName = sdmName != null ? sdmName : "artifactBase";
        return new ArtifactInfo(
                name,
                actualSdmName,
                labelResolver.getArtifactLabel(actualSdmName).toString(),
                id.toString());
    }

    /**
     * For each side, looks up the provider relation of the relation's target through cmService and
     * describes that relation's target. If the side's target is unresolved or no provider relation
     * is found, r stays null and the descriptor set on the event is null. The consumer side also
     * uses findProviderRelation.
     */
    void fillProviderAndConsumer(ContractEvent e, HpsoaContractBase contract) {
        ArtifactBase target = contract.getR_provider().getTargetArtifact();
        Relation r = null;

        if (target != null) {
            r = cmService.findProviderRelation(target);
            if (r != null) {
                target = r.getTargetArtifact();
            }
        }
        e.setProvider(createDescriptor(r, target));

        target = contract.getR_consumer().getTargetArtifact();
        r = null;

        if (target != null) {
            r = cmService.findProviderRelation(target);
            if (r != null) {
                target = r.getTargetArtifact();
            }
        }
        e.setConsumer(createDescriptor(r, target));
    }

    /**
     * Only the first SLO group entry is described; newEvent calls this only when the group is
     * non-empty, otherwise get(0) would throw.
     */
    void fillSlo(ContractEvent e, HpsoaContractBase contract) {
        ArtifactBase a = contract.getSloGroup().get(0).getTargetArtifact();

        e.setSlo(createDescriptor(contract.getSloGroup().get(0), a));
    }

    /**
     * Derives the type from the contract state. A contract (not a request) with no request
     * relation, in ACCEPT state and at revision 1 is reported as IMPORT_CONTRACT. The same
     * contract at revision 2 reports ACCEPT_CONTRACT. Any artifact that is not a request is cast
     * to ContractArtifact.
     */
    public ContractEventType getEventType(HpsoaContractBase artifact) {
        ContractEventType et = ContractEventType.fromStateVal(artifact.getContractState().getVal());
        if (artifact instanceof ContractRequestArtifact)
            return et;

        ContractArtifact caa = (ContractArtifact) artifact;
        if (caa.getR_request() == null && et == ContractEventType.ACCEPT_CONTRACT
                && Integer.valueOf(1).equals(caa.get_revision())) {
            return ContractEventType.IMPORT_CONTRACT;
        }

        return et;
    }

    public void fillActor(ContractEvent e) {
        SecurityContext ctx = SecurityContext.current();
        PropertyFilter.Operator operator;
        // Case-insensitive login names need ILIKE so a person whose stored login differs only in
        // case is still found.
        if (AccountConfiguration.isCaseInsensitiveLoginName()) {
            operator = PropertyFilter.Operator.ILIKE;
        } else {
            operator = PropertyFilter.Operator.EQ;
        }
        FindCommand fc = new FindCommand(
                "personArtifact", new PropertyFilter(
                        "loginName", ctx.getName(), operator), ArtifactPartSelector.NAME);

        // The first matching person's name becomes the display name; with no match, the login name
        // is used for both the id and the display name.
        List<ArtifactBase> arts = repository.findArtifacts(fc);

        e.setActor(new Actor(ctx.getName(),
                arts.isEmpty() ? ctx.getName() : arts.get(0).getName()));
    }

    /**
     * Role recipients keep the given domain id; every other principal type is scoped to
     * "topLevelDomain".
     */
    private Recipient createRecipient(Principal principal, String domainId) {
        PrincipalType principalType = PrincipalType.valueOf(principal.getPrincipalCategory());
        return new Recipient(
                principal.getPrincipalName(),
                principalType,
                principalType == PrincipalType.ROLE ? domainId : "topLevelDomain");
    }

    /**
     * True only for GROUP principals named system#registered or system#everyone, which are
     * excluded from the writer recipients.
     */
    boolean isEveryone(final PrincipalWithActions pwa) {
        if (pwa.getPrincipalCategory() != PrincipalCategory.GROUP) {
            return false;
        }

        return pwa.getPrincipal().equals("system#registered")
                || pwa.getPrincipal().equals("system#everyone");
    }

    public void addProviderRecipients(ContractEvent e, HpsoaContractBase contract, Set<Recipient> recipients) {
        ArtifactBase provider = contract.getR_provider().getTargetArtifact();
        // The provider's artifact type must define providedBy, otherwise there are no contacts to
        // read.
        if (provider == null || !provider.getArtifactDescriptor().isPropertyDefined("providedBy")) {
            return;
        }

        // provider contacts are notified only when enabled
        if (!notifyAllContractorContacts) {
            return;
        }

        List<Relation> rels = provider.getMultiRelationProperty("providedBy");
        // Targets are resolved without properties only so the instanceof check can tell person
        // contacts from others, which are skipped.
        resolver.resolveRelations(rels, ArtifactPartSelector.NO_PROPERTIES);
        for (Relation r : rels) {
            ArtifactBase a = r.getTargetArtifact();
            if (!(a instanceof PersonArtifact)) {
                continue;
            }

            PersonArtifact p = (PersonArtifact) a;
            // Each contact is notified as a user principal scoped to the provider's domain.
            recipients.add(createRecipient(Principal.getUserPrincipal(p.getLoginName()), provider.get_domainId()));
        }
    }

    public void addContractorRecipients(ContractEvent e, HpsoaContractBase contract, Set<Recipient> recipients) {
        ArtifactBase provider = contract.getR_provider().getTargetArtifact();
        if (provider == null) {
            return;
        }

        // The owner is stored as an encoded principal id and decoded here.
        if (notifyContractorOwner) {
            recipients.add(createRecipient(Principal.getPrincipalFromEncodedId(provider.get_owner()),
                    provider.get_domainId()));
        }

        // Writers are ACL entries granting WRITE on the provider artifact, minus the broad system
        // groups.
        if (notifyContractorWriter) {
            List<PrincipalWithActions> actions = aclService.getAcl(provider.get_uuid());

            for (PrincipalWithActions pwa : actions) {
                if (pwa.getActions().contains(Action.WRITE) && !isEveryone(pwa)) {
                    recipients.add(createRecipient(
                            new Principal(pwa.getPrincipalCategory(), pwa.getPrincipal()), pwa.getRoleDomainId()));
                }
            }
        }
    }

    public void addConsumerRecipients(ContractEvent e, HpsoaContractBase contract, Set<Recipient> recipients) {
        ArtifactBase consumer = contract.getR_consumer().getTargetArtifact();
        if (consumer == null) {
            return;
        }

        // Same owner and writer logic as for the contractor, applied to the consumer artifact and
        // its ACL.
        if (notifyConsumerOwner) {
            recipients.add(createRecipient(Principal.getPrincipalFromEncodedId(consumer.get_owner()),
                    consumer.get_domainId()));
        }

        if (notifyConsumerWriter) {
            List<PrincipalWithActions> actions = aclService.getAcl(consumer.get_uuid());

            for (PrincipalWithActions pwa : actions) {
                if (pwa.getActions().contains(Action.WRITE) && !isEveryone(pwa)) {
                    recipients.add(createRecipient(
                            new Principal(pwa.getPrincipalCategory(), pwa.getPrincipal()), pwa.getRoleDomainId()));
                }
            }
        }
    }

    /**
     * Properties and relation targets must be loaded first because every later step reads them. A
     * null eventType is derived from the contract state.
     */
    public ContractEvent newEvent(ContractEventType eventType, HpsoaContractBase contract) {
        resolver.fetchArtifactProperties(contract, EVENT_PROPS);
        resolver.resolveValidRelations(contract, ArtifactPartSelector.NAME);

        ContractEvent evt = new ContractEvent();

        if (eventType == null) {
            eventType = this.getEventType(contract);
        }

        evt.setSourceId(this.eventSource.getId());
        evt.setSourceName(this.eventSource.getLabel());
        evt.setEventTypeCode(eventType.getCode());
        evt.setEventTypeName(eventType.getLabel());
        Set<String> domainIds = new HashSet<String>();
        // Collects the domains of both resolved endpoints; the HashSet keeps a single entry when
        // both ids are equal, and unresolved endpoints add nothing.
        if (contract.getR_provider() != null && contract.getR_provider().getTargetArtifact() != null) {
            domainIds.add(contract.getR_provider().getTargetArtifact().get_domainId());
        }
        if (contract.getR_consumer() != null && contract.getR_consumer().getTargetArtifact() != null) {
            domainIds.add(contract.getR_consumer().getTargetArtifact().get_domainId());
        }

        evt.setDomainIds(domainIds);
        // Consuming and contracted describe the direct relation targets, while
        // fillProviderAndConsumer follows each target's provider relation one step further.
        evt.setConsuming(createDescriptor(contract.getR_consumer(), contract.getR_consumer().getTargetArtifact()));
        evt.setContracted(createDescriptor(contract.getR_provider(), contract.getR_provider().getTargetArtifact()));
        evt.setContractUuid(contract.get_uuid().toString());
        evt.setLinkParam1(evt.getContractUuid());

        fillAffectedArtifacts(contract, evt);

        fillProviderAndConsumer(evt, contract);
        // Must run before createMessage, which reads the actor's name.
        fillActor(evt);

        if (contract.getSloGroup() != null && !contract.getSloGroup().isEmpty()) {
            fillSlo(evt, contract);
        }

        // Invalidation events are stamped with the current time; all others use the contract's
        // change timestamp.
        if (eventType != ContractEventType.INVALIDATE_CONTRACT && eventType != ContractEventType.INVALIDATE_REQUEST) {
            evt.setEventDate(contract.get_changeTimestamp());
        } else {
            evt.setEventDate(new Date());
        }

        // All three groups add into the event's own recipient set, in the order consumer,
        // contractor, provider contacts.
        addConsumerRecipients(evt, contract, evt.getRecipients());
        addContractorRecipients(evt, contract, evt.getRecipients());
        addProviderRecipients(evt, contract, evt.getRecipients());
        evt.setMessage(createMessage(evt, contract));
        return evt;
    }

    /**
     * Records the ids of the consumer, provider and both owners. A request also records the source
     * id of its requestOf relation, and a contract records the target id of its request relation.
     * Identical ids collapse in the HashSet.
     */
    private void fillAffectedArtifacts(HpsoaContractBase contract,
            ContractEvent evt) {
        Set<String> s = new HashSet<String>();
        s.add(contract.getR_consumer().getTargetId().toString());
        s.add(contract.getR_provider().getTargetId().toString());
        s.add(contract.getR_consumerOwner().getTargetId().toString());
        s.add(contract.getR_providerOwner().getTargetId().toString());
        if (contract instanceof ContractRequestArtifact) {
            ContractRequestArtifact request = (ContractRequestArtifact) contract;
            if (request.getR_requestOf() != null)
                s.add(request.getR_requestOf().getSourceId().toString());
        } else if (contract instanceof ContractArtifact) {
            ContractArtifact c = (ContractArtifact) contract;
            if (c.getR_request() != null)
                s.add(c.getR_request().getTargetId().toString());
        }
        evt.setArtifactUuids(s);
    }

    /**
     * The key is built from the event type's bundle suffix, and missing descriptors render as the
     * purged label. A message of 255 characters or fewer is returned as is. Otherwise the template
     * is rendered with empty names. If that plus two ellipses already exceeds 255, the full
     * message is returned untruncated. Otherwise each name gets half the remaining room: a
     * 95-character template with a 3-character ellipsis leaves (255-95-6)/2 = 77 characters per
     * name.
     */
    public static String createMessage(ContractEvent e, HpsoaContractBase contract) {
        String suffix = ContractEventType.valueOfCode(e.getEventTypeCode()).getBundleSuffix();
        String key = "Eventmsg_Contract_" + suffix;
        String unknown = new ContractL10n("ArtifactPurged").toString();
        String contractedName = e.getContracted() != null ? e.getContracted().getName() : unknown;
        String consumingName = e.getConsuming() != null ? e.getConsuming().getName() : unknown;
        String message = new ContractL10n(key, e.getActor().getName(), contractedName, consumingName).toString();
        if (message.length() <= 255) {
            return message;
        }

        String messageWithEmptyNames = new ContractL10n(key, e.getActor().getName(), "", "").toString();
        String ellipsis = new ContractL10n("eventMessage.ellipsis").getString();
        if ((messageWithEmptyNames.length() + 2 * ellipsis.length()) > 255) {
            return message;
        }

        int nameSizeLimit = (255 - messageWithEmptyNames.length() - 2 * ellipsis.length()) / 2;
        return new ContractL10n(key, e.getActor().getName(), truncate(contractedName, nameSizeLimit, ellipsis),
                truncate(consumingName, nameSizeLimit, ellipsis)).toString();
    }

    /**
     * truncates a string to the limit characters and return the string with ellipsis at the end
     */
    private static String truncate(@NotNull String input, int limit, @NotNull String ellipsis) {
        // Names within the limit are unchanged; longer ones keep their first limit characters plus
        // the ellipsis, so the result is limit plus the ellipsis length long.
        if (input.length() <= limit) {
            return input;
        }
        return input.substring(0, limit) + ellipsis;
    }
}
