/*
 * Serves pending contract requests as user tasks. The per-artifact methods need WRITE access on
 * the artifact. They collect the contracts that point at it through two inverse relations, load
 * the accessible ones and keep only those whose state is pending. getAllTasks gets pending request
 * uuids, newest first, from a DQL query instead. transformList then fetches revision 1 of each
 * request to take its creator as the requester. It resolves consumer names and wraps each request
 * in a ContractRequestInfoImpl.
 */
package com.hp.ixretia.contract.impl.usertask;

import com.hp.ixretia.annotation.NotNull;
import com.hp.ixretia.contract.impl.util.ContractL10n;
import com.hp.ixretia.dql.DqlRequest;
import com.hp.ixretia.dql.DqlResult;
import com.hp.ixretia.dql.Pagination;
import com.hp.ixretia.dql.RepositoryQueryService;
import com.hp.ixretia.platform.RepositoryProxy;
import com.hp.ixretia.repository.RelationResolver;
import com.hp.ixretia.repository.RepositoryAcl;
import com.hp.ixretia.repository.RepositoryService;
import com.hp.ixretia.repository.command.FindCommand;
import com.hp.ixretia.repository.criteria.filtering.ArtifactFilter;
import com.hp.ixretia.repository.criteria.filtering.PropertyFilter;
import com.hp.ixretia.repository.sdm.ArtifactBase;
import com.hp.ixretia.repository.sdm.generated.artifacts.HpsoaContractBase;
import com.hp.ixretia.repository.sdm.properties.Relation;
import com.hp.ixretia.repository.sdm.properties.Uuid;
import com.hp.ixretia.repository.structures.ArtifactPartSelector;
import com.hp.ixretia.security.acl.Action;
import com.hp.ixretia.usertask.TaskInfo;
import com.hp.ixretia.usertask.TaskSelector;
import com.hp.ixretia.usertask.UserTasksApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hp.ixretia.localization.L10n;
import org.springframework.beans.factory.annotation.Autowired;

final class ContractUserTasksImpl implements UserTasksApi
{
    public static final String CONTRACT_STATE = "contractState";
    public static final String PROP_CONTRACT_STATE = "contractState";
    public static final String PROP_CONTRACT_STATE_VAL = "val";

    /**
     * These relations are read by ContractRequestInfoImpl, so they must be loaded before a task is
     * built.
     */
    public static final ArtifactPartSelector SELECTOR_CONTRACT_RELS = new ArtifactPartSelector(
            new String[]{"r_provider",
                    "r_consumer",
                    "r_providerOwner",
                    "r_consumerOwner",
                    "slo"});


    /**
     * Relations on a provider-side artifact whose source ends are contract requests; addAllUuids
     * collects those source ids.
     */
    private static final String[] INVERSE_CONTRACT_PROPERTIES = {
            "r_providerOwner2contract",
            "r_contractOfProvider"};

    public static final ArtifactPartSelector SELECTOR_INVERSE_CONTRACT_RELS = new ArtifactPartSelector(Arrays.asList(INVERSE_CONTRACT_PROPERTIES));

    private static final ArtifactPartSelector SELECTOR_CONTRACT_STATE = new ArtifactPartSelector(new String[]{
            "_revisionCreator",
            "contractState",
            "created",
            "r_changed",
    });

    private static final ArtifactPartSelector SELECTOR_ARTIFACT_NAME = new ArtifactPartSelector("name");

    /**
     * Union of the relations and state fields that a task needs, used whenever full task objects
     * are built.
     */
    private static final ArtifactPartSelector SELECTOR_TASKINFO = ArtifactPartSelector.NO_RELATIONS.
        merge(SELECTOR_CONTRACT_RELS).
        merge(SELECTOR_CONTRACT_STATE);

    private static final ArtifactFilter FILTER_REQUEST = new PropertyFilter(
            PROP_CONTRACT_STATE,
            PROP_CONTRACT_STATE_VAL,
            "uddi:ixretia.com:soa:model:taxonomies:contractAgreementStates:pending"
    );

    /**
     * Revision 1 is loaded with only these parts, to read who created the request.
     */
    public static final ArtifactPartSelector SELECTOR_FIRST_REVISION = ArtifactPartSelector.NO_PROPERTIES.
        merge(new ArtifactPartSelector(new String[] {
                "_revisionCreator",
                "r_consumer"
                }));

    private static final FindCommand FIND_PENDING = new FindCommand(
            "contractRequestArtifact",
            FILTER_REQUEST,
            SELECTOR_FIRST_REVISION);

    private static final FindCommand FIND_PENDING_RELS = new FindCommand(
            "contractRequestArtifact",
            FILTER_REQUEST,
            SELECTOR_TASKINFO);

    @Autowired
    private RepositoryProxy repositoryProxy;

    @Autowired
    private RepositoryService repository;

    @Autowired
    private RelationResolver relationResolver;

    @Autowired
    private RepositoryQueryService queryService;

    @Autowired
    private RepositoryAcl aclService;

    public List<? extends TaskInfo> getArtifactTasks(@NotNull Uuid artifactUuid, @NotNull TaskSelector taskSelector)
    {
        // Without WRITE access the caller sees no tasks rather than an error.
        if (!aclService.testAccess(artifactUuid, new Action[]{Action.WRITE}))
            return Collections.emptyList();
        ArtifactBase ab = repository.getArtifact(artifactUuid, SELECTOR_INVERSE_CONTRACT_RELS);
        Set<Uuid> uuidsToFetch = new HashSet<Uuid>();
        // A HashSet, so a contract reachable through both relations is loaded and listed once.
        addAllUuids(uuidsToFetch, ab, INVERSE_CONTRACT_PROPERTIES);
        return transformList(loadRequests(uuidsToFetch, SELECTOR_TASKINFO));
    }

    /**
     * Removes non-pending entries in place from the list returned by getAccessibleArtifacts. Any
     * selector passed here must include contractState, and both callers' selectors do.
     */
    private List<ArtifactBase> loadRequests(Set<Uuid> uuidsToFetch, ArtifactPartSelector sel) {
        List<ArtifactBase> requests = repositoryProxy.getAccessibleArtifacts(new ArrayList<Uuid>(uuidsToFetch), sel);
        // keep only contract requests that are still pending
        for (Iterator it = requests.iterator(); it.hasNext();) {
            // The cast assumes every loaded artifact is a contract. getContractState() must not be
            // null.
            HpsoaContractBase contract = (HpsoaContractBase) it.next();
            // The literal is on the left, so a null state value counts as not pending and is
            // removed.
            if (!"uddi:ixretia.com:soa:model:taxonomies:contractAgreementStates:pending".equals(contract.getContractState().getVal()))
                it.remove();
        }
        return requests;
    }

    public List<? extends TaskInfo> getAllTasks(@NotNull TaskSelector taskSelector, int max)
    {
        // The pending filter and the newest-first order by revision timestamp are applied in the
        // query, so loadRequests is not needed on this path.
        DqlRequest dqlRequest = new DqlRequest(
                "SELECT req._uuid AS uuid, " +
                "req._revisionTimestamp AS ts " +
                "FROM contractRequestArtifact req " +
                "JOIN providerProperties p(writable) ON BIND(req.r_provider) " +
                "JOIN consumerProperties c ON BIND(req.r_consumer) " +
                "WHERE req.contractState.val = 'uddi:ixretia.com:soa:model:taxonomies:contractAgreementStates:pending' " +
                "ORDER BY ts DESC");

        // A max of zero or less means no pagination and every match is returned. For example, max
        // 20 gives Pagination(0, 20), the first 20 rows.
        if (max >= 1) {
            dqlRequest.setPagination(new Pagination(0, max));
        }
        DqlResult result = queryService.query(dqlRequest);
        List<Uuid> uuids = result.getFirstColumn(Uuid.class);
        // Only the first column, the uuid, is used. The timestamp column exists only for ordering.
        return transformList(repositoryProxy.getAccessibleArtifacts(uuids, SELECTOR_TASKINFO));
    }

    public long getTasksCount(@NotNull TaskSelector taskSelector, @NotNull Uuid artifactUuid)
    {
        if (!aclService.testAccess(artifactUuid, new Action[]{Action.WRITE}))
            return 0;
        ArtifactBase artifact = repository.getArtifact(artifactUuid, SELECTOR_INVERSE_CONTRACT_RELS);
        Set<Uuid> uuids = new HashSet<Uuid>();
        addAllUuids(uuids, artifact, INVERSE_CONTRACT_PROPERTIES);
        // A count needs only the state, so the lighter SELECTOR_CONTRACT_STATE is loaded instead
        // of full task data.
        return loadRequests(uuids, SELECTOR_CONTRACT_STATE).size();
    }

    /**
     * Loads all artifacts in one batch and pools their contract ids into one pending lookup. Each
     * artifact's own ids are then intersected with the pending set. For example, A links c1 and
     * c2, B links c2 and c3, and the pending set is {c2, c3}, giving A=1 and B=2. Uuids not
     * returned by getAccessibleArtifacts get no entry.
     */
    public Map<Uuid,Long> getTasksCounts(@NotNull TaskSelector taskSelector, @NotNull Set<Uuid> artifactUuids)
    {
        List<ArtifactBase> artifacts = repositoryProxy.getAccessibleArtifacts(new ArrayList<Uuid>(artifactUuids), SELECTOR_INVERSE_CONTRACT_RELS);
        Set<Uuid> uuids = new HashSet<Uuid>();
        for (ArtifactBase artifact : artifacts) {
            // Artifacts without WRITE access add no ids to the pooled lookup.
            if (!aclService.testAccess(artifact.get_uuid(), new Action[]{Action.WRITE}))
                continue;
            addAllUuids(uuids, artifact, INVERSE_CONTRACT_PROPERTIES);
        }
        List<ArtifactBase> arts = loadRequests(uuids, SELECTOR_CONTRACT_STATE);

        Set<Uuid> foundUuids = new HashSet<Uuid>();
        for (ArtifactBase artifact : arts) {
            foundUuids.add(artifact.get_uuid());
        }

        Map<Uuid, Long> result = new HashMap<Uuid, Long>();

        for (ArtifactBase artifact : artifacts) {
            // A fresh set per artifact, because retainAll below changes it.
            Set<Uuid> ids = new HashSet<Uuid>();
            addAllUuids(ids, artifact, INVERSE_CONTRACT_PROPERTIES);

            ids.retainAll(foundUuids);
            result.put(artifact.get_uuid(), Long.valueOf(ids.size()));
        }

        return result;
    }

    public List<Class<? extends TaskInfo>> getSupportedTaskTypes()
    {
        List<Class<? extends TaskInfo>> l = new LinkedList<Class<? extends TaskInfo>>();
        // Contract requests are the only task type here.
        l.add(ContractRequestInfoImpl.class);
        return l;
    }

    public L10n getTaskTypeLabel(Class<? extends TaskInfo> taskType)
    {
        // The same label is returned whatever taskType is passed.
        return new ContractL10n("Task_TypeLabel");
    }

    private List<TaskInfo> transformList(List<ArtifactBase> artifacts) {

        // Each request is paired with revision 1. The result of getArtifacts is read by position
        // below, so it must line up with artifacts index for index.
        List<Integer> revisions = new ArrayList<Integer>(artifacts.size());
        List<Uuid> uuids = new ArrayList<Uuid>(artifacts.size());
        for (ArtifactBase artifact : artifacts) {
            uuids.add(artifact.get_uuid());
            revisions.add(1);
        }
        // the first revision's creator is the one who requested the contract
        List<ArtifactBase> firstRevisions = repository.getArtifacts(uuids, revisions, SELECTOR_FIRST_REVISION);

        // Consumer names must be resolved before the constructor below reads the consumer's target
        // artifact name for the task label.
        relationResolver.resolveSpecificRelations(artifacts, Collections.singleton("r_consumer"), ArtifactPartSelector.NAME);
        List<TaskInfo> result = new ArrayList<TaskInfo>(artifacts.size());
        int i = 0;
        for (ArtifactBase artifact : artifacts) {
            HpsoaContractBase contractBase = (HpsoaContractBase) artifact;
            result.add(new ContractRequestInfoImpl(contractBase, firstRevisions.get(i).get_revisionCreator()));
            i++;
        }
        return result;
    }

    private void addAllUuids(Collection<Uuid> result, ArtifactBase ab, String... propertyNames) {
        for (String p : propertyNames)
            addAllUuids(result, ab, p);
    }

    private void addAllUuids(Collection<Uuid> result, ArtifactBase ab, String relationship) {
        // Artifact types that do not define a relation add nothing for it instead of being
        // queried.
        if (!ab.getArtifactDescriptor().isPropertyDefined(relationship))
            return;
        List<Relation> rels = ab.getMultiRelationProperty(relationship);
        for (Relation r : rels) {
            // The source end is taken because these are inverse relations whose sources are the
            // contract requests that are loaded next.
            result.add(r.getSourceId());
        }
    }

}
