/* Host stand-in: a user event (source, type, actor, recipients, message, date, affected
   artifacts) as stored by UserEventService. */
package com.hp.ixretia.userevent;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class UserEvent {

    private String sourceId;
    private String sourceName;
    private int eventTypeCode;
    private String eventTypeName;
    private Set<String> domainIds = new HashSet<String>();
    private String linkParam1;
    private Date eventDate;
    private Actor actor;
    private Set<Recipient> recipients = new HashSet<Recipient>();
    private String message;
    private Set<String> artifactUuids = new HashSet<String>();

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public int getEventTypeCode() {
        return eventTypeCode;
    }

    public void setEventTypeCode(int eventTypeCode) {
        this.eventTypeCode = eventTypeCode;
    }

    public String getEventTypeName() {
        return eventTypeName;
    }

    public void setEventTypeName(String eventTypeName) {
        this.eventTypeName = eventTypeName;
    }

    public void setDomainIds(Set<String> domainIds) {
        this.domainIds = domainIds;
    }

    public String getLinkParam1() {
        return linkParam1;
    }

    public void setLinkParam1(String linkParam1) {
        this.linkParam1 = linkParam1;
    }

    public void setEventDate(Date eventDate) {
        this.eventDate = eventDate;
    }

    public Actor getActor() {
        return actor;
    }

    public void setActor(Actor actor) {
        this.actor = actor;
    }

    /**
     * The live set; callers add to it.
     */
    public Set<Recipient> getRecipients() {
        return recipients;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Set<String> getArtifactUuids() {
        return artifactUuids;
    }

    public void setArtifactUuids(Set<String> artifactUuids) {
        this.artifactUuids = artifactUuids;
    }
}
