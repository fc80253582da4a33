/*
 * Builds audit events for contract-management actions and publishes each one through an injected
 * notification API. A static factory call turns a CMAuditEvent, resource, result and detail into
 * an Event under the enum's shared base descriptor. The instance methods then stamp the actor,
 * wrap the event in an AuditNotification and send it as a one-element batch. The instance is a
 * bean looked up by name, and setNotification must be called before any audit call.
 */
package com.hp.ixretia.contract.impl;

import com.hp.ixretia.audit.Event;
import com.hp.ixretia.audit.EventBaseDescriptor;
import com.hp.ixretia.audit.EventFactory;
import com.hp.ixretia.audit.EventResult;
import com.hp.ixretia.notification.Notification;
import com.hp.ixretia.notification.NotificationApi;
import com.hp.ixretia.notification.audit.AuditNotification;
import com.hp.ixretia.spring.BeanFactoryHelper;

public class CMAuditSupport {

    private NotificationApi notification;

    /**
     * Callers that need to adjust the Event before sending can use this directly; the three
     * instance methods all go through it.
     */
    public static Event createAuditEvent(CMAuditEvent ae, String resource, EventResult er, String detail) {
        return EventFactory.getInstance().createEvent(CMAuditEvent.getBaseDescriptor(), ae, er, resource, detail);
    }

    public void audit(CMAuditEvent ae, String resource, EventResult er, String detail, String actor) {

        Event e = createAuditEvent(ae, resource, er, detail);
        e.setActor(actor);
        getNotification().notify(new Notification[]{new AuditNotification(e)});
    }

    /**
     * Same flow as audit with the result fixed to EventResult.ERROR; success below fixes it to
     * EventResult.INFO.
     */
    public void failure(CMAuditEvent ae, String resource, String detail, String actor) {
        Event e = createAuditEvent(ae, resource, EventResult.ERROR, detail);
        e.setActor(actor);
        getNotification().notify(new Notification[]{new AuditNotification(e)});
    }

    public void success(CMAuditEvent ae, String resource, String detail, String actor) {
        Event e = createAuditEvent(ae, resource, EventResult.INFO, detail);
        e.setActor(actor);
        getNotification().notify(new Notification[]{new AuditNotification(e)});
    }


    public enum CMAuditEvent {
        REQUEST_CREATE, REQUEST_DELETE, REQUEST_ACCEPT, REQUEST_REJECT,
        CONTRACT_CREATE, CONTRACT_REVOKE, CONTRACT_INVALIDATE;

        public static final String CATEGORY = "platform.contract-management";
        public static final long BASE_ID = 14000;
        /**
         * One descriptor carrying BASE_ID and CATEGORY is shared by every event that
         * createAuditEvent builds.
         */
        private static final EventBaseDescriptor BASE = new EventBaseDescriptor(
                BASE_ID, CATEGORY);

        public static EventBaseDescriptor getBaseDescriptor() {
            return BASE;
        }

        /**
         * Ids follow declaration order: REQUEST_CREATE is 14000 and CONTRACT_INVALIDATE is 14006,
         * so inserting or reordering constants shifts the ids of those after them.
         */
        public long getEventId() {
            return BASE_ID + ordinal();
        }

    }


    public static CMAuditSupport getInstance() {
        return (CMAuditSupport) BeanFactoryHelper.getBean(BEAN_NAME);
    }


    public NotificationApi getNotification() {
        return notification;
    }

    public void setNotification(NotificationApi notification) {
        this.notification = notification;
    }

    private static final String BEAN_NAME = "sc-contract-management.audit";

}
