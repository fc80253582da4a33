/*
 * Exposes a data object's contracts to Freemarker mail templates as two lazy maps. getCmContracts
 * gathers provider and consumer contract relations for the message's data object. It wraps them in
 * a map keyed by relation source id that resolves an artifact only when a template asks for it.
 * getCmContractsMap returns a map keyed by artifact uuid and revision; it loads that revision and
 * lists the accepted contracts in which the current recipient participates. Both maps also act as
 * template methods, and both throw from entrySet, so templates can look up keys but cannot
 * iterate.
 */
package com.hp.ixretia.contract.impl.pushnotifications;

import com.hp.ixretia.contract.pushnotifications.ArtifactInfo;
import com.hp.ixretia.contract.pushnotifications.CmResolver;
import com.hp.ixretia.platform.notification.NotificationHelper;
import com.hp.ixretia.pushnotification.api.MessageContext;
import com.hp.ixretia.pushnotification.api.resolver.property.AbstractPropertyResolver;
import com.hp.ixretia.repository.RelationResolver;
import com.hp.ixretia.repository.RepositoryService;
import com.hp.ixretia.repository.command.GetCommand;
import com.hp.ixretia.repository.exceptions.RepositoryException;
import com.hp.ixretia.repository.sdm.ArtifactBase;
import com.hp.ixretia.repository.sdm.generated.artifacts.ContractArtifact;
import com.hp.ixretia.repository.sdm.properties.Relation;
import com.hp.ixretia.repository.sdm.properties.Uuid;
import com.hp.ixretia.repository.sdm.propertytypes.DocumentRelationship;
import com.hp.ixretia.repository.structures.ArtifactPartSelector;

import freemarker.ext.beans.StringModel;
import freemarker.template.TemplateMethodModelEx;
import freemarker.template.TemplateModelException;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ContractsPropertyResolver extends AbstractPropertyResolver<ArtifactBase> {

	private RelationResolver relationResolver;
	
	private CmResolver consumersResolver;
	
	private CmResolver providersResolver;

	private RepositoryService repositoryService;
	
	private NotificationHelper notificationHelper;
	
    /**
     * Relations from each resolver are added only when that resolver accepts the data object; if
     * neither accepts it, the map is empty.
     */
    public ContractsMap getCmContracts(MessageContext messageContext) {
    	Collection<DocumentRelationship> relations = new ArrayList<DocumentRelationship>();
    	if (providersResolver.accept((ArtifactBase)messageContext.getDataObject())) {
    		relations.addAll(providersResolver.getRelationships((ArtifactBase)messageContext.getDataObject()));
    	}
    	if (consumersResolver.accept((ArtifactBase)messageContext.getDataObject())) {
    		relations.addAll(consumersResolver.getAllContractsRelations((ArtifactBase)messageContext.getDataObject()));
    	}
    	return new ContractsMap(relations);
    }
    
	public OldContractsMap getCmContractsMap(MessageContext messageContext) {
		return new OldContractsMap(messageContext);
	}
	
	/**
	 * Accepts an artifact when either side's resolver accepts it.
	 */
	public boolean accept(ArtifactBase data) {
		return consumersResolver.accept(data) || providersResolver.accept(data);
	}

	/**
	 * Backed only by the relation list; nothing is fetched until get is called.
	 */
	public class ContractsMap extends AbstractMap<Uuid, ArtifactBase> implements TemplateMethodModelEx {
		
		private Collection<DocumentRelationship> contractsRelations;
		
		public ContractsMap(Collection<DocumentRelationship> contractsRelations) {
			this.contractsRelations = contractsRelations;
		}
		
		@Override
		public Set<Map.Entry<Uuid, ArtifactBase>> entrySet() {
			// Because this throws, the AbstractMap versions of size, iteration, values, equals and
			// hashCode fail. get, containsKey, isEmpty and toString are overridden so that they
			// avoid entrySet.
			throw new UnsupportedOperationException();
		}
		
		@Override
		public ArtifactBase get(Object key) {
			// Scans the relations in order and resolves the first whose source id equals the key,
			// with all properties; an unmatched key gives null. A key that is not a Uuid throws
			// ClassCastException.
			Uuid uuid = (Uuid)key;
			for (DocumentRelationship rel:contractsRelations) {
				if (rel.getSourceId().equals(uuid)) {
					return relationResolver.resolveRelation(rel, ArtifactPartSelector.ALL_PROPERTIES);
				}
				
			}
			return null;
		}
		
		@Override
		public boolean containsKey(Object key) {
			Uuid uuid = (Uuid)key;
			for (DocumentRelationship rel:contractsRelations) {
				if (rel.getSourceId().equals(uuid)) {
					return true;
				}
				
			}
			return false;
		}

		@Override
		public boolean isEmpty() {
			return contractsRelations.isEmpty();
		}
		
		public Object exec(List arguments) throws TemplateModelException {
			// The template passes one argument, which must be a StringModel wrapping a Uuid; it is
			// unwrapped and looked up as in get.
			return get(((StringModel)arguments.get(0)).getWrappedObject());
		}
		
		@Override
		public String toString() {
			// Overridden because AbstractMap.toString would walk entrySet and throw.
			return getClass().getName() + '@' + contractsRelations.hashCode();
		}
		
	}

	/**
	 * Each lookup queries the repository again; nothing is cached between calls.
	 */
	public class OldContractsMap extends AbstractMap<ArtifactInfo, Collection<ArtifactBase>> implements TemplateMethodModelEx {
		
		private MessageContext messageContext;
		
		public OldContractsMap(MessageContext messageContext) {
			this.messageContext = messageContext;
		}
		
		@Override
		public Set<Entry<ArtifactInfo, Collection<ArtifactBase>>> entrySet() {
			throw new UnsupportedOperationException();
		}
		
		@Override
		public boolean containsKey(Object key) {
			ArtifactInfo ai = (ArtifactInfo)key;
			GetCommand gc = new GetCommand(ai.getUuid(), ai.getRevision());
			try {
			// A revision counts as absent whether the repository returns null or throws.
			ArtifactBase prevVersion = repositoryService.getArtifact(gc);
			return prevVersion != null;
			} catch(RepositoryException e) {
				return false;
			}
		}

		@Override
		public Collection<ArtifactBase> get(Object key) {
			ArtifactInfo ai = (ArtifactInfo)key;
			GetCommand gc = new GetCommand(ai.getUuid(), ai.getRevision());
			gc.setArtifactPartSelector(ArtifactPartSelector.ALL_PROPERTIES);
			// Unlike in containsKey, a repository failure here is not caught and propagates to the
			// template.
			ArtifactBase prevVersion = repositoryService.getArtifact(gc);
			Collection<ArtifactBase> result =  new ArrayList<ArtifactBase>();
			Collection<ContractArtifact> contracts = consumersResolver.getAcceptedContracts(prevVersion);
			List<Relation> relationsToResolve = new ArrayList<Relation>();
			// A contract is kept only when the current recipient participates in the artifact its
			// consumers-resolver relation points to, so different recipients see different lists
			// from the same map.
			for (ContractArtifact contract: contracts) {
				ArtifactBase resA = relationResolver.resolveRelation(consumersResolver.getContractRelation(contract), ArtifactPartSelector.ALL_PROPERTIES);
				if (notificationHelper.isParticipant(messageContext.getCurrentRecipient(), resA)) {
					result.add(contract);
				}
				relationsToResolve.add(contract.getConsumerContractor());
			}
			// Resolves the consumer-contractor relation of every accepted contract, kept or not,
			// in one call after the loop.
			relationResolver.resolveRelations(relationsToResolve, ArtifactPartSelector.ALL_PROPERTIES);
			return result;
		}
		
		@Override
		public boolean isEmpty() {
			// Always reports non-empty, so templates can test the map without a repository call.
			return false;
		}
		
		public Object exec(List arguments) throws TemplateModelException {
			// Follows the same argument rules as ContractsMap.exec, except that the wrapped object
			// must be an ArtifactInfo.
			return get(((StringModel)arguments.get(0)).getWrappedObject());
		}
	
		@Override
		public String toString() {
			// Uses the message context's hash because the inherited AbstractMap.toString would
			// call entrySet.
			return getClass().getName() + '@' + messageContext.hashCode();
		}
		
	}

	public void setRelationResolver(RelationResolver relationResolver) {
		this.relationResolver = relationResolver;
	}

	public void setConsumersResolver(CmResolver consumersResolver) {
		this.consumersResolver = consumersResolver;
	}

	public void setProvidersResolver(CmResolver providersResolver) {
		this.providersResolver = providersResolver;
	}

	public void setRepositoryService(RepositoryService repositoryService) {
		this.repositoryService = repositoryService;
	}

	public void setNotificationHelper(NotificationHelper notificationHelper) {
		this.notificationHelper = notificationHelper;
	}
	
}
