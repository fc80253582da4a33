/* Host stand-in: kind of task event a bulk operation reports. */
package com.hp.ixretia.platform.userevent.task;

public enum TaskEventType {
    REVOKE_CONTRACT
}
