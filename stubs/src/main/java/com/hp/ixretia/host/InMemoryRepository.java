/* Host stand-in: the repository - one in-memory store of every revision of every artifact, with
   owners, ACLs and access checks, firing PRE and POST events at the listener beans on each write. */
package com.hp.ixretia.host;

import com.hp.ixretia.repository.RepositoryAcl;
import com.hp.ixretia.repository.RepositoryRead;
import com.hp.ixretia.repository.RepositoryService;
import com.hp.ixretia.repository.command.FindCommand;
import com.hp.ixretia.repository.command.GetCommand;
import com.hp.ixretia.repository.command.UpdateCommand;
import com.hp.ixretia.repository.criteria.filtering.ArtifactFilter;
import com.hp.ixretia.repository.criteria.filtering.PropertyFilter;
import com.hp.ixretia.repository.events.ChangePropertyInfo;
import com.hp.ixretia.repository.events.EventListenerAbstract;
import com.hp.ixretia.repository.events.EventListenerDescriptor;
import com.hp.ixretia.repository.events.EventPlacement;
import com.hp.ixretia.repository.events.EventType;
import com.hp.ixretia.repository.events.RepositoryEvent;
import com.hp.ixretia.repository.exceptions.AccessControlException;
import com.hp.ixretia.repository.exceptions.RepositoryException;
import com.hp.ixretia.repository.sdm.ArtifactBase;
import com.hp.ixretia.repository.sdm.desc.ArtifactDescriptor;
import com.hp.ixretia.repository.sdm.desc.PropertyDescriptor;
import com.hp.ixretia.repository.sdm.properties.Relation;
import com.hp.ixretia.repository.sdm.properties.SinglePropertyValue;
import com.hp.ixretia.repository.sdm.properties.Uuid;
import com.hp.ixretia.repository.sdm.propertytypes.DocumentRelationship;
import com.hp.ixretia.repository.structures.ArtifactPartSelector;
import com.hp.ixretia.security.acl.Action;
import com.hp.ixretia.security.acl.Authorizer;
import com.hp.ixretia.security.acl.PrincipalWithActions;
import com.hp.ixretia.security.auth.SecurityContext;
import com.hp.ixretia.security.role.Principal;
import com.idoox.util.UUIDgen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.function.Supplier;
import java.util.regex.Pattern;

import org.hp.ixretia.localization.L10n;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.core.annotation.AnnotationUtils;

public class InMemoryRepository implements RepositoryService, RepositoryRead, RepositoryAcl, Authorizer, ApplicationContextAware {

    public static final String DEFAULT_DOMAIN = "topLevelDomain";

    /** Revisions of each artifact, oldest first; stored artifacts are never changed, only replaced. */
    private final Map<Uuid, List<ArtifactBase>> store = new LinkedHashMap<Uuid, List<ArtifactBase>>();

    private final Map<Uuid, List<PrincipalWithActions>> acls = new HashMap<Uuid, List<PrincipalWithActions>>();

    private final UUIDgen uuidGen = new UUIDgen();

    private HostSecurity security;

    private ApplicationContext applicationContext;

    public void setSecurity(HostSecurity security) {
        this.security = security;
    }

    public void setApplicationContext(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

    // Host data: loaded without events and access checks.

    /**
     * Stores each artifact as given (a new uuid if it has none) as its next revision (1 for a new
     * one); owner defaults to the admin, domain to the default one. The given artifacts get their
     * system properties set.
     */
    public void load(ArtifactBase... artifacts) {
        for (ArtifactBase a : artifacts) {
            Map<String, Object> p = a.getProperties();
            if (a.get_uuid() == null) {
                p.put("_uuid", new Uuid(uuidGen.nextUUID()));
            }
            List<ArtifactBase> revs = store.get(a.get_uuid());
            if (revs == null) {
                store.put(a.get_uuid(), revs = new ArrayList<ArtifactBase>());
            }
            Date now = new Date();
            p.put("_revision", Integer.valueOf(revs.size() + 1));
            p.putIfAbsent("_owner", security.getAdminContext().getName());
            p.putIfAbsent("_domainId", DEFAULT_DOMAIN);
            p.putIfAbsent("_revisionCreator", a.get_owner());
            p.putIfAbsent("_revisionTimestamp", now);
            p.putIfAbsent("_changeTimestamp", now);
            revs.add(storable(a));
        }
    }

    /**
     * Adds ACL entries to a stored artifact without events and access checks.
     */
    public void loadAcl(Uuid uuid, PrincipalWithActions... acl) {
        aclOf(uuid).addAll(copies(Arrays.asList(acl)));
    }

    /**
     * Fires the event at the matching listeners as the repository does; returns it.
     */
    public RepositoryEvent fire(RepositoryEvent event) {
        for (EventListenerAbstract l : applicationContext.getBeansOfType(EventListenerAbstract.class).values()) {
            EventListenerDescriptor d = AnnotationUtils.findAnnotation(l.getClass(), EventListenerDescriptor.class);
            if (d != null && d.placement() == event.getPlacement() && Arrays.asList(d.types()).contains(event.getType())
                    && (d.artifactSdmNames().length == 0 || Arrays.asList(d.artifactSdmNames()).contains(event.getSdmName()))) {
                l.onEvent(event);
            }
        }
        return event;
    }

    /**
     * Fires the POST CREATE event of a stored artifact, as createArtifact does after storing it.
     */
    public void firePostCreate(Uuid uuid) {
        fire(created(latest(uuid), new HashMap<String, Object>()));
    }

    // Writes.

    public ArtifactBase createArtifact(final ArtifactBase artifact, String domainId) {
        final String user = SecurityContext.current().getName();
        if (artifact.get_uuid() == null) {
            artifact.getProperties().put("_uuid", new Uuid(uuidGen.nextUUID()));
        }
        final Uuid uuid = artifact.get_uuid();
        if (store.containsKey(uuid)) {
            throw new RepositoryException(new Text("Artifact exists: " + uuid));
        }
        stamp(artifact);
        final HostRepositoryEvent e = new HostRepositoryEvent(EventType.CREATE, EventPlacement.PRE, new HashMap<String, Object>());
        e.artifact = artifact;
        e.uuid = uuid;
        e.sdmName = artifact.get_artifactSdmName();
        e.domainId = domainId != null ? domainId : DEFAULT_DOMAIN;
        e.currentOwner = user;
        return atomically(new Supplier<ArtifactBase>() {
            public ArtifactBase get() {
                fire(e);
                ArtifactBase s = storable(artifact);
                Map<String, Object> p = s.getProperties();
                p.put("_revision", Integer.valueOf(1));
                p.put("_owner", user);
                p.put("_domainId", e.domainId);
                p.put("_revisionCreator", user);
                p.remove("_deleted");
                store.put(uuid, new ArrayList<ArtifactBase>(Collections.singletonList(s)));
                fire(created(s, e.callContextData));
                return read(latest(uuid), ArtifactPartSelector.ALL_PROPERTIES);
            }
        });
    }

    public ArtifactBase updateArtifact(ArtifactBase artifact) {
        Uuid uuid = artifact.get_uuid();
        existing(uuid);
        checkAccess(uuid, Action.WRITE);
        return update(artifact, new HashMap<String, Object>());
    }

    public void setSingleProperty(final List<Uuid> uuids, final List<Integer> revisions, final String propertyName, final SinglePropertyValue value) {
        for (Uuid uuid : uuids) {
            existing(uuid);
            checkAccess(uuid, Action.WRITE);
        }
        final Map<String, Object> callData = new HashMap<String, Object>();
        atomically(new Supplier<Object>() {
            public Object get() {
                for (int i = 0; i < uuids.size(); i++) {
                    ArtifactBase base = revision(uuids, revisions, i);
                    ArtifactBase incoming = read(base, new ArtifactPartSelector(propertyName));
                    incoming.getProperties().put(propertyName, value);
                    update(incoming, callData);
                }
                return null;
            }
        });
    }

    private ArtifactBase update(final ArtifactBase incoming, Map<String, Object> callData) {
        final Uuid uuid = incoming.get_uuid();
        final ArtifactBase prev = latest(uuid);
        final Date now = stamp(incoming);
        final HostRepositoryEvent e = event(EventType.UPDATE, EventPlacement.PRE, prev, callData);
        e.artifact = incoming;
        e.updateCommand = new UpdateCommand(incoming);
        e.changes = changes(prev, merge(prev, incoming));
        return atomically(new Supplier<ArtifactBase>() {
            public ArtifactBase get() {
                fire(e);
                ArtifactBase next = merge(latest(uuid), incoming);
                List<ArtifactBase> revs = store.get(uuid);
                Map<String, Object> p = next.getProperties();
                p.put("_revision", Integer.valueOf(revs.size() + 1));
                p.put("_revisionCreator", SecurityContext.current().getName());
                p.put("_revisionTimestamp", now);
                p.put("_changeTimestamp", now);
                revs.add(next);
                HostRepositoryEvent post = e.at(EventPlacement.POST);
                post.artifact = read(next, ArtifactPartSelector.ALL_PROPERTIES);
                post.changes = changes(prev, next);
                fire(post);
                return read(latest(uuid), ArtifactPartSelector.ALL_PROPERTIES);
            }
        });
    }

    /**
     * Stamps the incoming artifact with the time of its write, which the PRE listeners read.
     */
    private static Date stamp(ArtifactBase incoming) {
        Date now = new Date();
        incoming.getProperties().put("_revisionTimestamp", now);
        incoming.getProperties().put("_changeTimestamp", now);
        return now;
    }

    /**
     * Marks the artifact deleted (DELETE events).
     */
    public void delete(Uuid uuid) {
        remove(uuid, EventType.DELETE);
    }

    /**
     * Removes the artifact with all its revisions and its ACL (PURGE events).
     */
    public void purge(Uuid uuid) {
        remove(uuid, EventType.PURGE);
    }

    /**
     * Clears the artifact's deleted mark (UNDELETE events).
     */
    public void undelete(Uuid uuid) {
        remove(uuid, EventType.UNDELETE);
    }

    private void remove(final Uuid uuid, final EventType type) {
        ArtifactBase s = existing(uuid);
        checkAccess(uuid, Action.WRITE);
        final HostRepositoryEvent e = event(type, EventPlacement.PRE, s, new HashMap<String, Object>());
        atomically(new Supplier<Object>() {
            public Object get() {
                fire(e);
                if (type == EventType.PURGE) {
                    store.remove(uuid);
                    acls.remove(uuid);
                } else {
                    Map<String, Object> p = replaceLatest(uuid);
                    p.put("_deleted", Boolean.valueOf(type == EventType.DELETE));
                    p.put("_changeTimestamp", new Date());
                }
                fire(e.at(EventPlacement.POST));
                return null;
            }
        });
    }

    // ACLs and owners.

    public List<PrincipalWithActions> getAcl(Uuid uuid) {
        List<PrincipalWithActions> acl = acls.get(uuid);
        return acl == null ? new ArrayList<PrincipalWithActions>() : copies(acl);
    }

    public String getOwner(Uuid uuid) {
        ArtifactBase s = latest(uuid);
        return s == null ? null : s.get_owner();
    }

    public void addAcl(Uuid uuid, List<PrincipalWithActions> acl) {
        aclWrite(EventType.ADD_ACL, Collections.singletonList(uuid), true, acl, null);
    }

    public void addAcl(List<Uuid> uuids, List<PrincipalWithActions> acl) {
        aclWrite(EventType.ADD_ACL, uuids, false, acl, null);
    }

    public void removeAcl(List<Uuid> uuids, List<PrincipalWithActions> acl) {
        aclWrite(EventType.REMOVE_ACL, uuids, false, acl, null);
    }

    /**
     * Replaces the artifact's ACL (UPDATE_ACL events, carrying the artifact).
     */
    public void updateAcl(Uuid uuid, List<PrincipalWithActions> acl) {
        aclWrite(EventType.UPDATE_ACL, Collections.singletonList(uuid), true, acl, null);
    }

    /**
     * Makes the principal (encoded id, e.g. "bob" or "group:g") the artifact's owner
     * (CHANGE_OWNERSHIP events).
     */
    public void changeOwner(Uuid uuid, String newOwner) {
        aclWrite(EventType.CHANGE_OWNERSHIP, Collections.singletonList(uuid), true, getAcl(uuid), newOwner);
    }

    private void aclWrite(final EventType type, final List<Uuid> uuids, boolean single, List<PrincipalWithActions> acl, final String newOwner) {
        if (uuids.isEmpty()) {
            return;
        }
        for (Uuid uuid : uuids) {
            existing(uuid);
            checkAccess(uuid, Action.WRITE);
        }
        final HostRepositoryEvent e;
        if (single) {
            e = event(type, EventPlacement.PRE, latest(uuids.get(0)), new HashMap<String, Object>());
            if (type == EventType.UPDATE_ACL) {
                e.artifact = read(latest(uuids.get(0)), ArtifactPartSelector.ALL_PROPERTIES);
            }
        } else {
            e = new HostRepositoryEvent(type, EventPlacement.PRE, new HashMap<String, Object>());
            e.uuids = new ArrayList<Uuid>(uuids);
        }
        e.acl = copies(acl);
        e.newOwner = newOwner;
        atomically(new Supplier<Object>() {
            public Object get() {
                fire(e);
                for (Uuid uuid : uuids) {
                    List<PrincipalWithActions> current = aclOf(uuid);
                    if (type == EventType.ADD_ACL) {
                        for (PrincipalWithActions pwa : e.acl) {
                            if (!current.contains(pwa)) {
                                current.add(new PrincipalWithActions(pwa));
                            }
                        }
                    } else if (type == EventType.REMOVE_ACL) {
                        current.removeAll(e.acl);
                    } else if (type == EventType.UPDATE_ACL) {
                        current.clear();
                        current.addAll(copies(e.acl));
                    } else {
                        replaceLatest(uuid).put("_owner", newOwner);
                    }
                }
                fire(e.at(EventPlacement.POST));
                return null;
            }
        });
    }

    public boolean testAccess(ArtifactBase artifact, Action... actions) {
        return testAccess(artifact.get_uuid(), actions);
    }

    /**
     * The admin context may do anything; the owner (or a member of the owning group or role) too;
     * anyone else needs an ACL entry covering them for each action.
     */
    public boolean testAccess(Uuid uuid, Action... actions) {
        SecurityContext ctx = SecurityContext.current();
        if (security.isAdmin(ctx)) {
            return true;
        }
        ArtifactBase s = latest(uuid);
        if (s == null) {
            return false;
        }
        String user = ctx.getName();
        if (s.get_owner() != null && security.covers(Principal.getPrincipalFromEncodedId(s.get_owner()), user)) {
            return true;
        }
        for (Action action : actions) {
            boolean granted = false;
            for (PrincipalWithActions pwa : aclOf(uuid)) {
                granted |= pwa.getActions().contains(action)
                        && security.covers(new Principal(pwa.getPrincipalCategory(), pwa.getPrincipal()), user);
            }
            if (!granted) {
                return false;
            }
        }
        return true;
    }

    private void checkAccess(Uuid uuid, Action action) {
        if (!testAccess(uuid, action)) {
            throw new AccessControlException(new Text("Access denied: " + action + " on " + uuid + " for " + SecurityContext.current().getName()));
        }
    }

    private void checkRead(Uuid uuid) {
        if (latest(uuid) != null) {
            checkAccess(uuid, Action.READ);
        }
    }

    // Reads (copies).

    /**
     * The read the platform's pages use: an artifact the current user may not read is refused.
     */
    public ArtifactBase getArtifact(Uuid uuid) {
        checkRead(uuid);
        return getArtifact(uuid, ArtifactPartSelector.ALL_PROPERTIES);
    }

    public ArtifactBase getArtifact(Uuid uuid, ArtifactPartSelector selector) {
        ArtifactBase s = latest(uuid);
        return s == null ? null : read(s, selector);
    }

    public ArtifactBase getArtifact(GetCommand command) {
        ArtifactBase s = revision(command.getUuid(), Integer.valueOf(command.getRevision()));
        return s == null ? null : read(s, command.getArtifactPartSelector());
    }

    /**
     * The read the platform's pages use: an artifact the current user may not read is refused.
     */
    public List<ArtifactBase> getArtifacts(List<Uuid> uuids, ArtifactPartSelector selector) {
        for (Uuid uuid : uuids) {
            checkRead(uuid);
        }
        return getArtifacts(uuids, null, selector);
    }

    /**
     * The artifacts found (the given revisions, or the last ones), in the order of the uuids.
     */
    public List<ArtifactBase> getArtifacts(List<Uuid> uuids, List<Integer> revisions, ArtifactPartSelector selector) {
        List<ArtifactBase> result = new ArrayList<ArtifactBase>();
        for (int i = 0; i < uuids.size(); i++) {
            ArtifactBase s = revision(uuids, revisions, i);
            if (s != null) {
                result.add(read(s, selector));
            }
        }
        return result;
    }

    public List<ArtifactBase> getArtifactHistory(Uuid uuid, ArtifactPartSelector selector) {
        List<ArtifactBase> result = new ArrayList<ArtifactBase>();
        List<ArtifactBase> revs = store.get(uuid);
        if (revs != null) {
            for (int i = revs.size() - 1; i >= 0; i--) {
                result.add(read(revs.get(i), selector));
            }
        }
        return result;
    }

    /**
     * Artifacts not deleted, of the type or its subtypes, matching the filter.
     */
    public List<ArtifactBase> findArtifacts(FindCommand command) {
        List<ArtifactBase> result = new ArrayList<ArtifactBase>();
        for (List<ArtifactBase> revs : store.values()) {
            ArtifactBase s = revs.get(revs.size() - 1);
            if (!s.is_deleted() && s.getArtifactDescriptor().isInstanceOfArtifactSdmType(command.getArtifactSdmName())
                    && (command.getFilter() == null || matches(command.getFilter(), s))) {
                result.add(read(s, command.getArtifactPartSelector()));
            }
        }
        return result;
    }

    public void fetchArtifactProperties(ArtifactBase artifact, ArtifactPartSelector selector, boolean force) {
        ArtifactBase s = artifact.get_uuid() == null ? null : revision(artifact.get_uuid(), artifact.get_revision());
        if (s == null && artifact.get_uuid() != null) {
            s = latest(artifact.get_uuid());
        }
        if (s != null) {
            fill(artifact, s, selector, force);
        }
    }

    /**
     * The uuids of the artifacts stored (deleted ones included), in the order stored.
     */
    public List<Uuid> getUuids() {
        return new ArrayList<Uuid>(store.keySet());
    }

    /**
     * The artifacts whose forward relation named forwardName targets the uuid (not deleted ones):
     * the relations of the inverse property, source = that artifact, target = the uuid.
     */
    List<Relation> inverseRelations(Uuid uuid, String holderSdmName, String forwardName) {
        List<Relation> result = new ArrayList<Relation>();
        for (List<ArtifactBase> revs : store.values()) {
            ArtifactBase s = revs.get(revs.size() - 1);
            if (s.is_deleted()) {
                continue;
            }
            for (Relation r : s.getRelations(forwardName)) {
                if (uuid.equals(r.getTargetId())) {
                    DocumentRelationship inv = new DocumentRelationship(uuid);
                    inv.setSource(s.get_uuid(), s.get_artifactSdmName());
                    inv.setTargetSdmName(holderSdmName);
                    inv.setUseType(r.getUseType());
                    result.add(inv);
                }
            }
        }
        return result;
    }

    ArtifactBase latest(Uuid uuid) {
        List<ArtifactBase> revs = uuid == null ? null : store.get(uuid);
        return revs == null ? null : revs.get(revs.size() - 1);
    }

    private ArtifactBase revision(Uuid uuid, Integer revision) {
        List<ArtifactBase> revs = store.get(uuid);
        if (revs == null || revision == null || revision.intValue() < 1 || revision.intValue() > revs.size()) {
            return null;
        }
        return revs.get(revision.intValue() - 1);
    }

    /**
     * The given revision of the i-th artifact, or its latest one when no revisions are given.
     */
    private ArtifactBase revision(List<Uuid> uuids, List<Integer> revisions, int i) {
        return revisions == null ? latest(uuids.get(i)) : revision(uuids.get(i), revisions.get(i));
    }

    /**
     * Puts a copy of the latest revision in its place; returns the copy's properties to change.
     */
    private Map<String, Object> replaceLatest(Uuid uuid) {
        ArtifactBase next = latest(uuid).copy();
        List<ArtifactBase> revs = store.get(uuid);
        revs.set(revs.size() - 1, next);
        return next.getProperties();
    }

    private ArtifactBase existing(Uuid uuid) {
        ArtifactBase s = latest(uuid);
        if (s == null) {
            throw new RepositoryException(new Text("No such artifact: " + uuid));
        }
        return s;
    }

    ArtifactBase read(ArtifactBase stored, ArtifactPartSelector selector) {
        ArtifactBase a;
        try {
            a = stored.getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        fill(a, stored, selector, true);
        return a;
    }

    /**
     * Puts the system properties, the name and the selected ones of the stored artifact into the artifact
     * (only those it does not have unless force); inverse relations are computed, a selected
     * property never set is loaded empty.
     */
    private void fill(ArtifactBase a, ArtifactBase stored, ArtifactPartSelector selector, boolean force) {
        ArtifactDescriptor d = stored.getArtifactDescriptor();
        Map<String, Object> from = stored.copy().getProperties();
        Map<String, Object> to = a.getProperties();
        for (Map.Entry<String, Object> en : from.entrySet()) {
            if ((en.getKey().startsWith("_") || en.getKey().equals("name")) && (force || !to.containsKey(en.getKey()))) {
                to.put(en.getKey(), en.getValue());
            }
        }
        Set<String> names = (selector == null ? ArtifactPartSelector.ALL_PROPERTIES : selector).evaluatePropertiesNames(d);
        for (String name : names) {
            if (name.startsWith("_") || (!force && to.containsKey(name))) {
                continue;
            }
            PropertyDescriptor pd = d.getPropertyDescriptor(name);
            Object v;
            if (pd.getInverseOf() != null) {
                List<Relation> inv = inverseRelations(stored.get_uuid(), stored.get_artifactSdmName(), pd.getInverseOf());
                v = pd.getPropertyCardinality().isMultiple() ? inv : (inv.isEmpty() ? null : inv.get(0));
            } else {
                v = from.get(name);
            }
            if (v == null && pd.getPropertyCardinality().isMultiple()) {
                v = new ArrayList<Object>();
            }
            to.put(name, v);
        }
    }

    /**
     * An unresolved copy to store: inverse properties dropped, relation targets' SDM names set.
     */
    private ArtifactBase storable(ArtifactBase a) {
        ArtifactBase s = a.copy();
        ArtifactDescriptor d = s.getArtifactDescriptor();
        for (PropertyDescriptor pd : d.enumerateRelations(true)) {
            if (pd.getInverseOf() != null) {
                s.getProperties().remove(pd.getSdmName());
            }
        }
        for (Relation r : s.getRelations()) {
            ArtifactBase target = latest(r.getTargetId());
            if (target != null) {
                r.setTargetSdmName(target.get_artifactSdmName());
            }
        }
        return s;
    }

    /**
     * The base with the incoming artifact's initialized properties (system ones excepted) over it.
     */
    private ArtifactBase merge(ArtifactBase base, ArtifactBase incoming) {
        ArtifactBase next = base.copy();
        for (Map.Entry<String, Object> en : storable(incoming).getProperties().entrySet()) {
            if (!en.getKey().startsWith("_")) {
                next.getProperties().put(en.getKey(), en.getValue());
            }
        }
        return next;
    }

    private Map<String, ChangePropertyInfo> changes(ArtifactBase prev, ArtifactBase next) {
        Map<String, Object> before = prev.copy().getProperties();
        Map<String, Object> after = next.copy().getProperties();
        Set<String> names = new LinkedHashSet<String>(before.keySet());
        names.addAll(after.keySet());
        Map<String, ChangePropertyInfo> result = new LinkedHashMap<String, ChangePropertyInfo>();
        for (String name : names) {
            Object o = empty(before.get(name));
            Object n = empty(after.get(name));
            if (!name.startsWith("_") && !Objects.equals(o, n)) {
                result.put(name, new ChangePropertyInfo(o, n));
            }
        }
        return result;
    }

    private static Object empty(Object v) {
        return v instanceof List && ((List<?>) v).isEmpty() ? null : v;
    }

    private HostRepositoryEvent event(EventType type, EventPlacement placement, ArtifactBase stored, Map<String, Object> callData) {
        HostRepositoryEvent e = new HostRepositoryEvent(type, placement, callData);
        e.uuid = stored.get_uuid();
        e.sdmName = stored.get_artifactSdmName();
        e.domainId = stored.get_domainId();
        e.currentOwner = stored.get_owner();
        e.storedArtifact = read(stored, ArtifactPartSelector.ALL_PROPERTIES);
        return e;
    }

    /**
     * The POST CREATE event of the stored artifact.
     */
    private HostRepositoryEvent created(ArtifactBase s, Map<String, Object> callData) {
        HostRepositoryEvent e = event(EventType.CREATE, EventPlacement.POST, s, callData);
        e.artifact = e.storedArtifact;
        e.storedArtifact = null;
        return e;
    }

    private boolean matches(ArtifactFilter filter, ArtifactBase s) {
        if (filter instanceof ArtifactFilter.OrFilter) {
            for (ArtifactFilter f : ((ArtifactFilter.OrFilter) filter).getAlternatives()) {
                if (matches(f, s)) {
                    return true;
                }
            }
            return false;
        }
        PropertyFilter pf = (PropertyFilter) filter;
        Object v = s.getProperties().get(pf.getPropertyName());
        for (Object o : v instanceof List ? (List<?>) v : Collections.singletonList(v)) {
            if (pf.getSubPropertyName() != null) {
                o = EventCriteria.read(o, pf.getSubPropertyName());
            }
            if (o != null && compare(o, pf.getValue(), pf.getOperator())) {
                return true;
            }
        }
        return false;
    }

    private static boolean compare(Object v, Object x, PropertyFilter.Operator op) {
        if (op == PropertyFilter.Operator.ILIKE) {
            String regex = Pattern.quote(String.valueOf(x).toLowerCase(Locale.ROOT)).replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q");
            return String.valueOf(v).toLowerCase(Locale.ROOT).matches(regex);
        }
        return v.equals(x);
    }

    private List<PrincipalWithActions> aclOf(Uuid uuid) {
        List<PrincipalWithActions> acl = acls.get(uuid);
        if (acl == null) {
            acls.put(uuid, acl = new ArrayList<PrincipalWithActions>());
        }
        return acl;
    }

    private static List<PrincipalWithActions> copies(List<PrincipalWithActions> acl) {
        List<PrincipalWithActions> result = new ArrayList<PrincipalWithActions>();
        for (PrincipalWithActions pwa : acl) {
            result.add(new PrincipalWithActions(pwa));
        }
        return result;
    }

    /**
     * Runs a write; if it (or a listener) throws, the store and the ACLs are put back as before.
     */
    private <T> T atomically(Supplier<T> write) {
        Map<Uuid, List<ArtifactBase>> storeBefore = new LinkedHashMap<Uuid, List<ArtifactBase>>();
        for (Map.Entry<Uuid, List<ArtifactBase>> en : store.entrySet()) {
            storeBefore.put(en.getKey(), new ArrayList<ArtifactBase>(en.getValue()));
        }
        Map<Uuid, List<PrincipalWithActions>> aclsBefore = new HashMap<Uuid, List<PrincipalWithActions>>();
        for (Map.Entry<Uuid, List<PrincipalWithActions>> en : acls.entrySet()) {
            aclsBefore.put(en.getKey(), copies(en.getValue()));
        }
        try {
            return write.get();
        } catch (RuntimeException ex) {
            store.clear();
            store.putAll(storeBefore);
            acls.clear();
            acls.putAll(aclsBefore);
            throw ex;
        }
    }

    private static final class Text extends L10n {

        Text(String key) {
            super(key);
        }

        protected ResourceBundle getBundle(Locale locale) {
            return ResourceBundle.getBundle("com.hp.ixretia.host.HostMessages", locale);
        }
    }
}
