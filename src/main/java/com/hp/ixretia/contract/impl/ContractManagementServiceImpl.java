/*
 * Creates, names, saves and revokes service contracts and contract requests between a consumer and
 * a provider artifact in the repository. Spring injects the collaborators and then calls
 * afterPropertiesSet, which loads the agreement-state categories from the taxonomy and builds the
 * traversal rule set, so every other method depends on that call having run. When a request or
 * contract is built, findContractOwner walks a traversal graph upward from each party to find the
 * artifact that owns it. createName then builds a localized name from the resolved party names.
 * Requests move to contracts through createContract or processRequest, and only accepted contracts
 * can be revoked.
 */
package com.hp.ixretia.contract.impl;

import com.hp.ixretia.annotation.NotNull;
import com.hp.ixretia.annotation.Nullable;
import com.hp.ixretia.contract.CMConfiguration;
import com.hp.ixretia.contract.ContractException;
import com.hp.ixretia.contract.ContractManagementService;
import com.hp.ixretia.contract.OwnerFilter;
import com.hp.ixretia.contract.impl.util.ContractL10n;
import com.hp.ixretia.platform.cleaner.HtmlCleaner;
import com.hp.ixretia.repository.RelationResolver;
import com.hp.ixretia.repository.RepositoryService;
import com.hp.ixretia.repository.TaxonomyService;
import com.hp.ixretia.repository.sdm.ArtifactBase;
import com.hp.ixretia.repository.sdm.ArtifactFactory;
import com.hp.ixretia.repository.sdm.ArtifactRegistry;
import com.hp.ixretia.repository.sdm.ValuesFactory;
import com.hp.ixretia.repository.sdm.desc.Cardinality;
import com.hp.ixretia.repository.sdm.desc.PropertyDescriptor;
import com.hp.ixretia.repository.sdm.generated.artifacts.ContactArtifact;
import com.hp.ixretia.repository.sdm.generated.artifacts.ContractArtifact;
import com.hp.ixretia.repository.sdm.generated.artifacts.ContractRequestArtifact;
import com.hp.ixretia.repository.sdm.generated.artifacts.HpsoaContractBase;
import com.hp.ixretia.repository.sdm.generated.artifacts.SloArtifact;
import com.hp.ixretia.repository.sdm.generated.propertygroups.ConsumerPropertiesGroup;
import com.hp.ixretia.repository.sdm.generated.propertygroups.ProviderPropertiesGroup;
import com.hp.ixretia.repository.sdm.properties.Relation;
import com.hp.ixretia.repository.sdm.propertytypes.Category;
import com.hp.ixretia.repository.sdm.propertytypes.DocumentRelationship;
import com.hp.ixretia.repository.structures.ArtifactPartSelector;
import com.hp.ixretia.repository.traversal.graph.DirectedGraph;
import com.hp.ixretia.repository.traversal.graph.DirectedGraphEdge;
import com.hp.ixretia.repository.traversal.graph.DirectedGraphNode;
import com.hp.ixretia.repository.traversal.rule.AtomicTraversalRule;
import com.hp.ixretia.repository.traversal.rule.NamedTraversalRuleSet;
import com.hp.ixretia.repository.traversal.rule.TraversalRuleSetStorage;
import com.hp.ixretia.repository.traversal.rule.crud.NamedTraversalRuleSetCrud;
import com.hp.ixretia.repository.traversal.rule.factory.AtomicTraversalRuleFactory;
import com.hp.ixretia.repository.traversal.rule.factory.NamedTraversalRuleSetFactory;
import com.hp.ixretia.repository.traversal.service.ArtifactTraversalService;
import com.hp.ixretia.repository.traversal.service.TraversalCommand;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.hp.ixretia.localization.L10n;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Keeps the resolved state categories, the owner-search rule set and the name templates in fields
 * that afterPropertiesSet fills once. After that the fields are only read.
 */
public class ContractManagementServiceImpl implements ContractManagementService, InitializingBean {

    /**
     * Each state category value is this URI plus a suffix such as ":accepted" or ":pending", which
     * afterPropertiesSet matches exactly.
     */
    private static final String STATES_TAXONOMY_URI = "uddi:ixretia.com:soa:model:taxonomies:contractAgreementStates";

    private static final String L10N_PREFIX = "com.hp.ixretia.contract.";

    @Autowired
    private ArtifactRegistry artifactRegistry;

    @Autowired
    private CMConfiguration cmConfiguration;

    @Autowired
    private ArtifactFactory artifactFactory;

    private ValuesFactory valueFactory;

    @Autowired
    private TaxonomyService taxonomyService;

    @Autowired
    private RepositoryService repository;

    @Autowired
    private NamedTraversalRuleSetCrud traversalCrud;

    @Autowired
    private TraversalRuleSetStorage traversalStorage;

    @Autowired
    private HtmlCleaner descriptionCleaner;

    @Autowired
    private ArtifactTraversalService traversalService;

    @Autowired
    private RelationResolver resolver;

    /**
     * Optional bean, so it may be null. findContractOwner uses it whenever the caller passes no
     * filter.
     */
    @Autowired(required = false)
    private OwnerFilter ownerSearchFilter;

    @Autowired
    private AtomicTraversalRuleFactory atomicRuleFactory;

    @Autowired
    private NamedTraversalRuleSetFactory namedFactory;

    /**
     * Depth limit for the owner-search traversal, read on every findContractOwner call.
     */
    private int maxOwnerDepth = 5;

    private Category pendingState;

    private Category rejectedState;

    private Category revokedState;

    private Category acceptedState;

    private Category invalidState;

    private Category invalidRequestState;

    /**
     * Holds a set named "contractPassUp" that references the configured aggregation set by name.
     * It is not the configured set itself.
     */
    private NamedTraversalRuleSet aggregationRuleSet;

    /**
     * The states a request may be processed into: accepted and rejected, in that order.
     */
    private List<Category> processCategories = new LinkedList<Category>();

    private L10n requestNameTemplate;

    private L10n contractNameTemplate;

    private L10n defaultProviderName;

    private L10n defaultConsumerName;

    /**
     * The full flat category list from the states taxonomy, returned as-is by getAllStates.
     */
    private List<Category> allStates;

    /**
     * Runs after injection and must finish before any other method is used, because the state
     * getters, findContractOwner and the name builders read the fields set here.
     */
    public void afterPropertiesSet() {
        List<Category> categories = taxonomyService.getFlatCategoryList(STATES_TAXONOMY_URI);
        allStates = categories;

        // Categories whose value matches no known suffix are kept only in allStates. If a suffix
        // appears twice, the last match wins.
        for (Category c : categories) {
            if ((STATES_TAXONOMY_URI + ":accepted").equals(c.getVal())) {
                acceptedState = c;
            } else if ((STATES_TAXONOMY_URI + ":rejected").equals(c.getVal())) {
                rejectedState = c;
            } else if ((STATES_TAXONOMY_URI + ":revoked").equals(c.getVal())) {
                revokedState = c;
            } else if ((STATES_TAXONOMY_URI + ":invalid").equals(c.getVal())) {
                invalidState = c;
            } else if ((STATES_TAXONOMY_URI + ":pending").equals(c.getVal())) {
                pendingState = c;
            } else if ((STATES_TAXONOMY_URI + ":invalidRequest").equals(c.getVal())) {
                invalidRequestState = c;
            }
        }
        // Five states are required and startup fails without them. invalidRequestState is not
        // checked, so it may stay null.
        Validate.notNull(acceptedState);
        Validate.notNull(rejectedState);
        Validate.notNull(revokedState);
        Validate.notNull(pendingState);
        Validate.notNull(invalidState);

        aggregationRuleSet = cmConfiguration.getAggregationRuleSet();

        // Wraps the configured rule set in a single referenced rule, so the traversal command
        // receives a named set whose rule points at the configured one.
        aggregationRuleSet = namedFactory.create("contractPassUp", new AtomicTraversalRule[]{atomicRuleFactory.createReferencedRule(aggregationRuleSet.getName(), true)});

        processCategories.add(acceptedState);
        processCategories.add(rejectedState);

        // Each ContractL10n is keyed by a message name. createName later fills the two templates
        // with the consumer and provider names, and uses the two defaults when a name is missing.
        defaultConsumerName = new ContractL10n("defaultConsumerName");
        defaultProviderName = new ContractL10n("defaultProviderName");
        requestNameTemplate = new ContractL10n("requestNameTemplate");
        contractNameTemplate = new ContractL10n("contractNameTemplate");
    }

    public List<Category> getAllStates() {
        return allStates;
    }

    /**
     * Returns startFrom when it already has the wanted role (provider or consumer) and passes the
     * filter. Otherwise it does a breadth-first search over an acyclic traversal graph rooted at
     * startFrom. If nothing qualifies, it falls back to startFrom.
     */
    public ArtifactBase findContractOwner(ArtifactBase startFrom, boolean provider, OwnerFilter filter) {
        boolean accepted;
        if (provider) {
            accepted = cmConfiguration.isProvider(startFrom.get_artifactSdmName());
        } else {
            accepted = cmConfiguration.isConsumer(startFrom.get_artifactSdmName());
        }
        // A null argument means "use the configured filter", which may itself be null.
        if (filter == null) {
            filter = ownerSearchFilter;
        }

        if (filter != null) {
            accepted &= filter.accept(startFrom);
        }


        if (accepted) {
            return startFrom;
        }

        // The graph is acyclic, stays in one domain and is limited to maxOwnerDepth levels, so the
        // search always ends.
        TraversalCommand cmd = new TraversalCommand(aggregationRuleSet, startFrom);
        cmd.setTraversalRuleSetStorage(traversalStorage);
        cmd.setGraphType(TraversalCommand.GraphType.ACYCLIC);
        cmd.setCrossDomainAllowed(false);
        cmd.setMaximalDepth(maxOwnerDepth);

        DirectedGraph<ArtifactBase> graph = traversalService.traverseRepository(cmd);
        LinkedList<DirectedGraphNode<ArtifactBase>> toProcess = new LinkedList<DirectedGraphNode<ArtifactBase>>();
        toProcess.add(graph.getRootNode());

        while (!toProcess.isEmpty()) {
            // Nodes are taken from the head and appended at the tail, so closer ancestors are
            // checked before farther ones.
            DirectedGraphNode<ArtifactBase> node = toProcess.removeFirst();

            if (provider) {
                accepted = cmConfiguration.isProvider(node.getNodeContent().get_artifactSdmName());
            } else {
                accepted = cmConfiguration.isConsumer(node.getNodeContent().get_artifactSdmName());
            }
            // With a filter, a node must match both the role and the filter. Without one, a node
            // that has no edges from getEdges(false) is also returned, so the search stops at the
            // first dead end. For example, a root with no edges is returned even if its type is
            // not a consumer.
            if (filter != null) {
                accepted &= filter.accept(node.getNodeContent());
                if (accepted) return node.getNodeContent();
            } else {
                if (accepted || node.getEdges(false).isEmpty()) {
                    return node.getNodeContent();
                }
            }
            for (DirectedGraphEdge<ArtifactBase> edge : node.getEdges(false)) {
                // Contract and request artifacts are never followed, so the search does not wander
                // from a party into its contracts.
                if (!(edge.getTargetNode().getNodeContent() instanceof HpsoaContractBase)) {
                    toProcess.add(edge.getTargetNode());
                }
            }
        }
        return startFrom;
    }

    /**
     * Builds an unsaved request in the pending state. The consumer and provider appear both as
     * r_consumer/r_provider and as consumer/provider relations.
     */
    public ContractRequestArtifact createRequest(@NotNull ConsumerPropertiesGroup consumer, @NotNull ProviderPropertiesGroup provider, String requestDescription, SloArtifact requestedSlo) {
        Validate.notNull(consumer);
        Validate.notNull(provider);

        ContractRequestArtifact request = (ContractRequestArtifact) artifactFactory.newArtifact("contractRequestArtifact");
        request.setContractState(getPendingState());
        request.setR_consumer(new DocumentRelationship((ArtifactBase) consumer));
        request.setR_provider(new DocumentRelationship((ArtifactBase) provider));
        if (requestDescription != null) {
            request.setDescription(descriptionCleaner.cleanHtml(requestDescription));
        }
        if (requestedSlo != null) {
            request.getSloGroup().add(new DocumentRelationship(requestedSlo));
        }

        // The consumer's owner is searched with the consumer role and the provider's owner with
        // the provider role, both using the configured filter.
        request.setR_consumerOwner(new DocumentRelationship(findContractOwner((ArtifactBase) consumer, false, ownerSearchFilter)));
        request.setR_providerOwner(new DocumentRelationship(findContractOwner((ArtifactBase) provider, true, ownerSearchFilter)));
        request.setConsumer(new DocumentRelationship((ArtifactBase) consumer));
        request.setProvider(new DocumentRelationship((ArtifactBase) provider));

        // Done last because createName reads the r_consumer and r_provider relations set above.
        request.setName(createRequestName(request).getString());

        return request;
    }

    /**
     * Builds an unsaved contract directly from two parties. A null state defaults to accepted, and
     * the changed date equals the creation date.
     */
    public ContractArtifact createContract(@NotNull ConsumerPropertiesGroup consumer, @NotNull ProviderPropertiesGroup provider, SloArtifact slo, Category state, String message) {
        ContractArtifact a = (ContractArtifact) artifactFactory.newArtifact(ContractArtifact.class);
        a.setR_consumer(new DocumentRelationship((ArtifactBase) consumer));
        a.setR_provider(new DocumentRelationship((ArtifactBase) provider));
        a.setConsumerContractor(new DocumentRelationship((ArtifactBase) consumer));
        a.setProviderContractor(new DocumentRelationship((ArtifactBase) provider));

        a.setR_consumerOwner(new DocumentRelationship(findContractOwner((ArtifactBase) consumer, false, ownerSearchFilter)));
        a.setR_providerOwner(new DocumentRelationship(findContractOwner((ArtifactBase) provider, true, ownerSearchFilter)));
        a.setCreated(new Date());
        a.setR_changed(a.getCreated());

        if (state == null) state = getAcceptedState();

        a.setContractState(state);
        if (slo != null) {
            a.getSloGroup().add(new DocumentRelationship(slo));
        }
        if (message != null) {
            a.setDescription(descriptionCleaner.cleanHtml(message));
        }
        return a;
    }

    /**
     * Turns a request into an unsaved contract. The state must be one of processCategories
     * (accepted or rejected); any other state throws IllegalArgumentException.
     */
    public ContractArtifact createContract(@NotNull ContractRequestArtifact request, @NotNull Category state, String message) {
        Validate.notNull(request);
        Validate.notNull(state);
        if (!processCategories.contains(state)) {
            throw new IllegalArgumentException("Illegal state: " + state);
        }
        // Loads all of the request's properties and resolves its relations before copyRequest
        // reads them.
        repository.fetchArtifactProperties(request, ArtifactPartSelector.ALL_PROPERTIES, false);
        resolver.resolveRelations(request.getRelations(), ArtifactPartSelector.ALL_PROPERTIES);

        ContractArtifact contract = (ContractArtifact) artifactFactory.newArtifact(ContractArtifact.class);
        copyRequest(request, contract);
        contract.setCreated(new Date());
        contract.setR_request(new DocumentRelationship(request));
        contract.setContractState(state);
        // TODO: should it be created or updated?
        contract.setCreated(request.getCreated());
        contract.setR_changed(new Date());
        String msg = descriptionCleaner.cleanHtml(message);
        // An empty or whitespace-only cleaned message, or one that is only a break tag, is stored
        // as no description (null).
        if (StringUtils.isBlank(msg) || msg.equalsIgnoreCase("<BR/>") || msg.equalsIgnoreCase("<BR />")) {
            msg = null;
        }
        contract.setDescription(msg);
        // Built after copyRequest so that the relations copied from the request are there when
        // createName reads them.
        contract.setName(createContractName(contract).getString());

        return contract;
    }

    /**
     * Creates and stores the contract, then follows the stored contract's request relation. It
     * returns that request with all of its relations resolved.
     */
    public ContractRequestArtifact processRequest(@NotNull ContractRequestArtifact request, @NotNull Category state, String message) {
        ContractArtifact contract = createContract(request, state, message);
        contract = (ContractArtifact) repository.createArtifact(contract, null);
        resolver.resolveRelation(contract.getR_request(), ArtifactPartSelector.ALL_PROPERTIES);
        request = (ContractRequestArtifact) contract.getR_request().getTargetArtifact();
        resolver.resolveRelations(request.getRelations(), ArtifactPartSelector.ALL_PROPERTIES);
        return request;
    }


    /**
     * Copies the request's consumer, provider and obsoleted contracts into the contract's contractor
     * relations, copies all other relations not listed in COPY_EXCLUDE_RELATIONS by target id,
     * and then resolves names and descriptions of the contract's valid relations.
     */
    private void copyRequest(ContractRequestArtifact r, ContractArtifact c) {
        // These three relations are set directly and are listed in COPY_EXCLUDE_RELATIONS, so the
        // generic loop below does not copy them again.
        c.setConsumerContractor(r.getConsumer());
        c.setProviderContractor(r.getProvider());
        c.setObsoletedContractGroup(r.getContractToObsoleteGroup());

        for (PropertyDescriptor pd : r.getArtifactDescriptor().enumerateRelations(false)) {
            if (COPY_EXCLUDE_RELATIONS.contains(pd.getSdmName())) {
                continue;
            }

            Cardinality card = pd.getPropertyCardinality();
            // A multi-valued relation gets one added entry for each source target id. A
            // single-valued one is set only when the request has it, so an absent source leaves
            // the contract's value as it was.
            if (card.isMultiple()) {
                List<Relation> sourceList = r.getMultiRelationProperty(pd.getSdmName());
                for (Relation sourceRel : sourceList) {
                    c.addRelationProperty(pd.getSdmName(), sourceRel.getTargetId());
                }
            } else {
                Relation source = r.getRelationProperty(pd.getSdmName());
                if (source != null) {
                    c.setRelationProperty(pd.getSdmName(), source.getTargetId());
                }
            }
        }

        // The copied relations hold only target ids, so this fills in the names and descriptions
        // of the valid ones.
        resolver.resolveValidRelations(c, ArtifactPartSelector.NAME_DESCRIPTION);
    }

    // relations that copyRequest does not copy generically
    private static final Collection<String> COPY_EXCLUDE_RELATIONS = new HashSet<String>(
            Arrays.asList(new String[]{"consumer", "provider", "providerContractor", "consumerContractor", "contractToObsolete"}));

    /**
     * The use type that isProviderRelationship accepts besides a blank one.
     */
    private static final String JOB_ROLES_TAXONOMY_PROVIDER_CATEGORY = "provider";

    /**
     * Creates a new relationship to the same target as the original one, using the resolved
     * artifact if available and the target id otherwise. Returns null for a null original.
     */
    DocumentRelationship createRelationship(DocumentRelationship orig) {
        if (orig == null) return null;

        if (orig.getTargetArtifact() != null) {
            return new DocumentRelationship(orig.getTargetArtifact());
        } else {
            return new DocumentRelationship(orig.getTargetId());
        }
    }

    /**
     * Fills missing consumer/provider relations from r_consumer/r_provider. A null revision marks
     * an unsaved artifact: it gets a creation date and is created. Otherwise it is updated.
     */
    public ContractRequestArtifact saveRequest(@NotNull ContractRequestArtifact a) {
        if (a.getConsumer() == null) {
            a.setConsumer(createRelationship(a.getR_consumer()));
        }
        if (a.getProvider() == null) {
            a.setProvider(createRelationship(a.getR_provider()));
        }
        if (a.get_revision() == null) {
            a.setCreated(new Date());
            return (ContractRequestArtifact) repository.createArtifact(a, null);
        } else {
            return (ContractRequestArtifact) repository.updateArtifact(a);
        }
    }

    /**
     * Works like saveRequest, but uses the contractor relations of the contract.
     */
    public ContractArtifact saveContract(@NotNull ContractArtifact a) {
        if (a.getConsumerContractor() == null) {
            a.setConsumerContractor(createRelationship(a.getR_consumer()));
        }
        if (a.getProviderContractor() == null) {
            a.setProviderContractor(createRelationship(a.getR_provider()));
        }
        if (a.get_revision() == null) {
            a.setCreated(new Date());
            return (ContractArtifact) repository.createArtifact(a, null);
        } else {
            return (ContractArtifact) repository.updateArtifact(a);
        }
    }

    /**
     * Loads only the state, the contractors and _revision. Because _revision is loaded,
     * saveContract can see an existing revision and update the contract.
     */
    public ContractArtifact revokeContract(@NotNull ContractArtifact a, String message) {
        repository.fetchArtifactProperties(a, new ArtifactPartSelector(new String[]{"contractState", "consumerContractor", "providerContractor", "_revision"}), false);
        final Category state = a.getContractState();
        // Only accepted contracts can be revoked. Any other state, including null, raises
        // ContractException with ERR_INVALID_STATE.
        if (!getAcceptedState().equals(state)) {
            throw new ContractException(new ContractL10n(""), ContractException.ERR_INVALID_STATE, a, state);
        }

        String msg = descriptionCleaner.cleanHtml(message);
        // Uses the same rule as createContract: a blank or break-only message becomes a null
        // description.
        if (StringUtils.isBlank(msg) || msg.equalsIgnoreCase("<BR/>") || msg.equalsIgnoreCase("<BR />")) {
            msg = null;
        }

        a.setDescription(msg);
        a.setContractState(getRevokedState());
        return saveContract(a);
    }

    /**
     * Works on a clone so the shared template in the field is not the object that receives the
     * arguments.
     */
    public L10n createRequestName(ContractRequestArtifact request) {
        return createName(request, (L10n) requestNameTemplate.clone());
    }

    public L10n createContractName(ContractArtifact contract) {
        return createName(contract, (L10n) contractNameTemplate.clone());
    }

    /**
     * Resolves, in one call, only the party relations that have no target artifact yet. It then
     * passes the consumer name and the provider name to template.arg in that order. For example, a
     * resolved consumer named "Orders" and a missing provider give the arguments "Orders" and the
     * default provider name.
     */
    public L10n createName(HpsoaContractBase request, L10n template) {
        List<DocumentRelationship> ll = new LinkedList<DocumentRelationship>();
        // Relations that are already resolved are skipped, so they are not fetched again.
        if (request.getR_consumer() != null && request.getR_consumer().getTargetArtifact() == null) {
            ll.add(request.getR_consumer());
        }
        if (request.getR_provider() != null && request.getR_provider().getTargetArtifact() == null) {
            ll.add(request.getR_provider());
        }
        resolver.resolveRelations(ll, ArtifactPartSelector.NAME_DESCRIPTION);
        String consumerName = request.getR_consumer() != null && request.getR_consumer().getTargetArtifact() != null ? request.getR_consumer().getTargetArtifact().getName() : defaultConsumerName.getString();
        String providerName = request.getR_provider() != null && request.getR_provider().getTargetArtifact() != null ? request.getR_provider().getTargetArtifact().getName() : defaultProviderName.getString();
        return template.arg(consumerName).arg(providerName);
    }

    public Category getPendingState() {
        return pendingState;
    }

    public Category getRejectedState() {
        return rejectedState;
    }

    public Category getRevokedState() {
        return revokedState;
    }


    public Category getAcceptedState() {
        return acceptedState;
    }

    public Category getInvalidState() {
        return invalidState;
    }

    /**
     * This may return null, because afterPropertiesSet does not require this category.
     */
    public Category getInvalidRequestState() {
        return invalidRequestState;
    }

    public int getMaxOwnerDepth() {
        return maxOwnerDepth;
    }

    /**
     * Takes effect on the next findContractOwner call, since the depth is read when each traversal
     * command is built.
     */
    public void setMaxOwnerDepth(int maxOwnerDepth) {
        this.maxOwnerDepth = maxOwnerDepth;
    }

    public NamedTraversalRuleSet getAggregationRuleSet() {
        return aggregationRuleSet;
    }

    /**
     * Matches only relations named "providedBy" whose use type is blank or "provider". For
     * example, use type "provider" matches and "support" does not.
     */
    public boolean isProviderRelationship(Relation rel) {
        return "providedBy".equals(rel.getName()) && (StringUtils.isBlank(rel.getUseType()) || JOB_ROLES_TAXONOMY_PROVIDER_CATEGORY.equals(rel.getUseType()));
    }

    /**
     * Returns the target of the first provider relation, cast to a contact, or null when there is
     * none.
     */
    @Nullable
    public ContactArtifact findProviderOf(ArtifactBase artifact) {
        final Relation r = findProviderRelation(artifact);
        if (r == null) return null;
        return (ContactArtifact) r.getTargetArtifact();
    }

    @Nullable
    public Relation findProviderRelation(ArtifactBase artifact) {
        // Returns null for a null artifact, or for a type whose descriptor does not define
        // providedBy, without touching the repository.
        if (artifact == null) return null;
        if (!artifactRegistry.getArtifactDescriptor(artifact.get_artifactSdmName()).isPropertyDefined("providedBy")) {
            return null;
        }
        // Loads only the providedBy relations and resolves their targets without their relations.
        repository.fetchArtifactProperties(artifact, PROVIDED_BY_SELECTOR, false);
        final List<Relation> rels = artifact.getMultiRelationProperty("providedBy");
        resolver.resolveRelations(rels, ArtifactPartSelector.NO_RELATIONS);
        for (Relation rel : rels) {
            // A relation reported as unresolved but still holding a target artifact raises
            // IllegalStateException.
            if (!rel.isResolved()) {
                if (rel.getTargetArtifact() != null) {
                    throw new IllegalStateException();
                }
            }
            // The first matching relation in list order is returned.
            if (isProviderRelationship(rel)) {
                return rel;
            }
        }
        return null;
    }

    /**
     * Selects only the providedBy property, for the fetch in findProviderRelation.
     */
    public static final ArtifactPartSelector PROVIDED_BY_SELECTOR = new ArtifactPartSelector("providedBy");

}
