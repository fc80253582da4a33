/*
 * Works out who receives a mail notification about a contract. The resolver first loads the
 * contract's consumer and provider relations and picks one side's target as the associated
 * artifact. It then adds recipients from each enabled source into one shared set: that artifact's
 * owner, maintainers, participant contacts and stakeholder emails, plus the revision creators of
 * the request and of the contract. The actor is removed last when excludeActor is on. Every
 * include flag defaults to false, so a resolver with no flags set returns an empty set.
 */
package com.hp.ixretia.contract.impl.pushnotifications;

import com.hp.ixretia.notification.email.MailAddress;
import com.hp.ixretia.notification.email.MailAddressType;
import com.hp.ixretia.notification.email.MailRecipientType;
import com.hp.ixretia.platform.notification.NotificationHelper;
import com.hp.ixretia.pushnotification.api.NotificationDescriptor;
import com.hp.ixretia.pushnotification.api.resolver.recipient.AbstractRecipientResolver;
import com.hp.ixretia.pushnotification.api.resolver.recipient.MailRecipient;
import com.hp.ixretia.pushnotification.api.resolver.recipient.StatefulRecipientResolver;
import com.hp.ixretia.repository.RepositoryRead;
import com.hp.ixretia.repository.command.GetCommand;
import com.hp.ixretia.repository.sdm.ArtifactBase;
import com.hp.ixretia.repository.sdm.generated.artifacts.ContractArtifact;
import com.hp.ixretia.repository.sdm.generated.artifacts.HpsoaContractBase;
import com.hp.ixretia.repository.sdm.properties.Uuid;
import com.hp.ixretia.repository.structures.ArtifactPartSelector;
import com.hp.ixretia.sc.LazyArtifactResolver;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;

public class ContractRecipientResolver extends AbstractRecipientResolver<HpsoaContractBase>
		implements StatefulRecipientResolver<HpsoaContractBase> {

	/**
	 * Chooses which side of the contract is the associated artifact: true, the default, uses the
	 * consumer target and false uses the provider target.
	 */
	private boolean consumer = true;
	private boolean includeOwner;
	private boolean includeMaintainers;
	private boolean includeContacts;
	private boolean includeStakeholders;
	private boolean includeContractCreator;
	private boolean includeRequestCreator;
	private boolean excludeActor;

	/**
	 * Not autowired, unlike the two fields below, so it must be set through its setter before
	 * resolveRecipients runs; the owner, maintainer, contact and creator lookups all go through
	 * it.
	 */
	private NotificationHelper notificationHelper;

	@Autowired
	private RepositoryRead repository;

	@Autowired
	private LazyArtifactResolver lazyResolver;

	public void setNotificationHelper(NotificationHelper notificationHelper) {
		this.notificationHelper = notificationHelper;
	}

	public void setConsumer(boolean consumer) {
		this.consumer = consumer;
	}

	public void setIncludeOwner(boolean includeOwner) {
		this.includeOwner = includeOwner;
	}

	public void setIncludeMaintainers(boolean includeMaintainers) {
		this.includeMaintainers = includeMaintainers;
	}

	public void setIncludeContacts(boolean includeContacts) {
		this.includeContacts = includeContacts;
	}

	public void setIncludeStakeholders(boolean includeStakeholders) {
		this.includeStakeholders = includeStakeholders;
	}

	public void setIncludeContractCreator(boolean includeContractCreator) {
		this.includeContractCreator = includeContractCreator;
	}

	public void setIncludeRequestCreator(boolean includeRequestCreator) {
		this.includeRequestCreator = includeRequestCreator;
	}

	public void setExcludeActor(boolean excludeActor) {
		this.excludeActor = excludeActor;
	}

	/**
	 * Collects recipients from each enabled source into one set and then drops the actor. Returns
	 * an empty set when the contract has no associated artifact on the chosen side.
	 */
	public Set<MailRecipient<HpsoaContractBase>> resolveRecipients(HpsoaContractBase data, NotificationDescriptor descriptor) {
		Set<MailRecipient<HpsoaContractBase>> result = new HashSet<MailRecipient<HpsoaContractBase>>();

		ArtifactBase associated = getAssociatedArtifact(data);
		if (associated == null) {
			return result;
		}

		// Loads the stakeholder email and providedBy properties of the associated artifact before
		// any source reads them; addStakeholders reads the stakeholder list loaded here.
		lazyResolver.fetchArtifactProperties(associated, ASSOCIATED_SELECTOR);

		if (includeOwner) {
			addRecipients(data, result, notificationHelper.getOwnerMailAddress(associated));
		}

		if (includeMaintainers) {
			addRecipients(data, result, notificationHelper.findOwnerAddresses(associated.get_uuid(), null));
		}

		if (includeContacts) {
			addContacts(data, associated, result);
		}

		if (includeStakeholders) {
			addStakeholders(associated, data, result);
		}

		// For a ContractArtifact, the creator is looked up on the artifact that its request
		// relation points to. Any other contract base is itself treated as the request, so its own
		// uuid is used.
		if (includeRequestCreator) {
			Uuid uuid;
			if (data instanceof ContractArtifact) {
				uuid = ((ContractArtifact) data).getR_request().getTargetId();
			} else {
				uuid = data.get_uuid();
			}
			ArtifactBase requestCreator = repository.getArtifact(new GetCommand(uuid, 1,
					new ArtifactPartSelector("_revisionCreator")));
			addRecipients(data, result, notificationHelper.getOwnerMailAddress(requestCreator.get_revisionCreator()));
		}

		// Applies only to ContractArtifact data; for other types the flag has no effect.
		if (includeContractCreator && data instanceof ContractArtifact) {
			Uuid uuid = data.get_uuid();
			ArtifactBase contractCreator = repository.getArtifact(new GetCommand(uuid, 1,
					new ArtifactPartSelector("_revisionCreator")));
			addRecipients(data, result, notificationHelper.getOwnerMailAddress(contractCreator.get_revisionCreator()));
		}

		// Runs after every source has added its recipients, so the actor is dropped whichever
		// source contributed them.
		excludeActor(data, descriptor, result);

		return result;
	}

	/**
	 * Removes actor mail address from resolved recipients.
	 */
	private void excludeActor(HpsoaContractBase data, NotificationDescriptor descriptor,
	                          Set<MailRecipient<HpsoaContractBase>> result) {
		if (!excludeActor) {
			return;
		}

		// The actor is removed as a USER address in both TO and CC form, and removal succeeds only
		// when the recipient built here equals the one already in the set. Stakeholder entries are
		// of MAIL_RECIPIENT type, so they do not match.
		String login = ActorRecipientResolver.getActorLoginName(descriptor);

		MailAddress ma = new MailAddress(login, MailRecipientType.USER, MailAddressType.TO);
		result.remove(createResolvedRecipient(ma, data));

		ma = new MailAddress(login, MailRecipientType.USER, MailAddressType.CC);
		result.remove(createResolvedRecipient(ma, data));
	}

	/**
	 * Resolution needs the notification descriptor to find the actor, so only the two-argument
	 * overload is supported.
	 */
	public Set<MailRecipient<HpsoaContractBase>> resolveRecipients(HpsoaContractBase data) {
		throw new UnsupportedOperationException();
	}

	private static final String PROP_STAKEHOLDER_EMAIL = "stakeholderEmail";

	/**
	 * Relations read by getAssociatedArtifact. The r_request relation is used later by the
	 * request-creator lookup.
	 */
	private static final ArtifactPartSelector CONTRACT_SELECTOR =
			new ArtifactPartSelector(new String[] { "r_consumer", "r_provider", "r_request" });

	private static final ArtifactPartSelector ASSOCIATED_SELECTOR =
			new ArtifactPartSelector(new String[] { PROP_STAKEHOLDER_EMAIL, "providedBy" });

	private ArtifactBase getAssociatedArtifact(HpsoaContractBase data) {
		// Reassigning the parameter affects only this method; the caller keeps its own reference.
		data = (HpsoaContractBase) lazyResolver.fetchArtifactProperties(data, CONTRACT_SELECTOR);
		if (consumer) {
			return data.getR_consumer().getTargetArtifact();
		} else {
			return data.getR_provider().getTargetArtifact();
		}
	}

	/**
	 * Every contract artifact is accepted; what gets added is controlled by the include flags.
	 */
	public boolean accept(HpsoaContractBase data) {
		return true;
	}

	private Set<MailRecipient<HpsoaContractBase>> addRecipients(HpsoaContractBase artifact,
	                                                  Set<MailRecipient<HpsoaContractBase>> recipients,
	                                                  MailAddress address) {
		// A null address is skipped rather than added.
		if (address == null) {
			return recipients;
		}
		return addRecipients(artifact, recipients, Collections.singleton(address));
	}

	private Set<MailRecipient<HpsoaContractBase>> addRecipients(HpsoaContractBase artifact,
	                                                  Set<MailRecipient<HpsoaContractBase>> recipients,
	                                                  Collection<MailAddress> addresses) {
		// The collection itself must not be null, because the loop would throw
		// NullPointerException; null elements inside it are skipped one by one.
		for (MailAddress address : addresses) {
			if (address == null) {
				continue;
			}
			// Each recipient carries this resolver's id and the contract as its data, not the
			// associated artifact.
			recipients.add(new MailRecipient<HpsoaContractBase>(address, getId(), artifact));
		}
		return recipients;
	}

	private void addContacts(HpsoaContractBase contract, ArtifactBase associated, Set<MailRecipient<HpsoaContractBase>> recipients) {
		Collection<MailAddress> addrs = notificationHelper.getParticipantAddresses(associated);
		addRecipients(contract, recipients, addrs);
	}

	private void addStakeholders(ArtifactBase artifact, HpsoaContractBase contract,
	                             Set<MailRecipient<HpsoaContractBase>> recipients) {
		// Artifact types whose descriptor lacks stakeholderEmail contribute nothing instead of
		// failing on the property read.
		if (!artifact.getArtifactDescriptor().isPropertyDefined(PROP_STAKEHOLDER_EMAIL)) {
			return;
		}
		List<String> emails = artifact.getMultiStringProperty(PROP_STAKEHOLDER_EMAIL);
		for (String mail : emails) {
			// Stakeholders are raw address strings added as CC. The other sources add MailAddress
			// values exactly as the helper returns them.
			recipients.add(new MailRecipient<HpsoaContractBase>
					(mail, MailRecipientType.MAIL_RECIPIENT, MailAddressType.CC, getId(), contract));
		}
	}
}
