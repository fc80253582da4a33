/* Host stand-in: the kinds of repository operations that fire events to listeners. */
package com.hp.ixretia.repository.events;

public enum EventType {
    CREATE,
    UPDATE,
    DELETE,
    PURGE,
    UNDELETE,
    ADD_ACL,
    REMOVE_ACL,
    UPDATE_ACL,
    CHANGE_OWNERSHIP
}
