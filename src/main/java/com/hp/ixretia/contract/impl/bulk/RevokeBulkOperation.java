/*
 * Revokes accepted contracts for one chunk of selected UUIDs as a bulk operation. operate ORs one
 * _uuid filter per id and loads every matching contract base in a single find. Each contract
 * request is swapped for the contract it points to, and only contracts in the accepted state are
 * revoked through the contract management service. Each outcome is recorded in the result info as
 * successful, failed or skipped. Ids the find did not return are reported skipped at the end.
 */
package com.hp.ixretia.contract.impl.bulk;

import com.hp.ixretia.contract.ContractException;
import com.hp.ixretia.contract.ContractManagementService;
import com.hp.ixretia.contract.bulk.RevokeContractSettings;
import com.hp.ixretia.contract.impl.util.ContractL10n;
import com.hp.ixretia.platform.bulk.AbstractBulkOperation;
import com.hp.ixretia.platform.bulk.BulkOperationResultInfo;
import com.hp.ixretia.platform.bulk.BulkOperationSettings;
import com.hp.ixretia.platform.bulk.annotations.Chunked;
import com.hp.ixretia.repository.RepositoryService;
import com.hp.ixretia.repository.command.FindCommand;
import com.hp.ixretia.repository.criteria.filtering.ArtifactFilter;
import com.hp.ixretia.repository.criteria.filtering.PropertyFilter;
import com.hp.ixretia.repository.sdm.ArtifactBase;
import com.hp.ixretia.repository.sdm.generated.artifacts.ContractArtifact;
import com.hp.ixretia.repository.sdm.generated.artifacts.ContractRequestArtifact;
import com.hp.ixretia.repository.sdm.generated.artifacts.HpsoaContractBase;
import com.hp.ixretia.repository.sdm.properties.Uuid;
import com.hp.ixretia.repository.structures.ArtifactPartSelector;
import com.hp.ixretia.sc.LazyArtifactResolver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;

@Chunked
public class RevokeBulkOperation extends AbstractBulkOperation {

    private final static Log LOG = LogFactory.getLog(RevokeBulkOperation.class);

    @Autowired private ContractManagementService cmService;

    @Autowired private RepositoryService repository;

    @Autowired private LazyArtifactResolver resolver;

    /**
     * Loads only the contract state and the request-to-contract link, plus name and description;
     * it is used both for the find and for resolving a request's contract, so getContractState is
     * loaded on either path.
     */
    public static final ArtifactPartSelector SELECTOR_CONTRACT = new ArtifactPartSelector(new String[] {"contractState",
            "r_requestOf"}).merge(ArtifactPartSelector.NAME_DESCRIPTION);

    @Override
    protected void operate(List<Uuid> uuids, BulkOperationSettings options, BulkOperationResultInfo info) {

        RevokeContractSettings settings = (RevokeContractSettings) options;

        // find eligible contracts
        ArtifactFilter af = null;
        // The first id seeds the filter and each later id is ORed on, so ids a, b, c give
        // ((_uuid=a) OR _uuid=b) OR _uuid=c.
        for (Uuid u : uuids) {
            if (af == null) {
                af = new PropertyFilter("_uuid", u);
            } else {
                af = af.combineOr(new PropertyFilter("_uuid", u));
            }
        }

        List<ArtifactBase> eligible = repository.findArtifacts(new FindCommand("hpsoaContractBase", af,
                SELECTOR_CONTRACT));

        // revoke all or skip
        for (ArtifactBase a : eligible) {

            HpsoaContractBase base = (HpsoaContractBase) a;
            // A request is revoked through its contract, so it is skipped when it has no contract
            // link or the linked contract cannot be resolved.
            if (base instanceof ContractRequestArtifact) {
                ContractRequestArtifact request = (ContractRequestArtifact) base;
                if (request.getR_requestOf() == null) {
                    // request does not have contract, skip
                    info.addSkipped(a.get_uuid(), new ContractL10n("RevokeBulkoperation_CannotRevokeRequest")
                        .toString());
                    continue;
                } else {
                    base = (HpsoaContractBase) resolver.resolveRelation(request.getR_requestOf(), SELECTOR_CONTRACT);
                    if (base == null) {
                        // can not get contract of this request
                        info.addSkipped(a.get_uuid(), new ContractL10n("RevokeBulkoperation_CannotAccessContract")
                            .toString());
                        continue;
                    }
                }
            }

            // From here base is either the artifact itself or the contract resolved from a
            // request, and it is cast to ContractArtifact to read its state.
            ContractArtifact ca = (ContractArtifact) base;

            // skip not accepted contracts
            if (!"uddi:ixretia.com:soa:model:taxonomies:contractAgreementStates:accepted"
                    .equals(ca.getContractState().getVal())) {
                // Outcomes are keyed by the selected artifact's uuid, so a request's own id is
                // reported even when its contract was the one revoked.
                info.addSkipped(a.get_uuid(), new ContractL10n("RevokeBulkoperation_CannotRevokeNotAccepted")
                    .toString());
                continue;
            }

            // call revoke on rest
            try {
                LOG.debug("Revoking: " + a.get_uuid());
                // A ContractException marks only this item as failed, with its localized message,
                // and the loop goes on to the next artifact.
                cmService.revokeContract(ca, settings.getRevocationMessage());
                info.addSuccessful(a.get_uuid());
            } catch (ContractException ex) {
                LOG.debug("Failed: " + ca.get_uuid());
                info.addFailed(a.get_uuid(), ex.getLocalizedMessage());
            }
        }

        // skip the rest
        Set<Uuid> originalIds = new HashSet<Uuid>(uuids);
        Collection<Uuid> found = new ArrayList<Uuid>(eligible.size());
        for (ArtifactBase ab : eligible) {
            found.add(ab.get_uuid());
        }
        // Ids the find did not return are reported skipped with no message; for requested [a, b,
        // c] and found [a, c], b is skipped. The HashSet also collapses duplicate ids.
        originalIds.removeAll(found);

        info.addSkipped(originalIds);
    }

}
