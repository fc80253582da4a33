/* Host stand-in: one task a user is asked to do on an artifact. */
package com.hp.ixretia.usertask;

import com.hp.ixretia.repository.sdm.properties.Uuid;
import com.hp.ixretia.security.role.Principal;

import java.util.Date;
import java.util.List;

public interface TaskInfo extends Comparable<TaskInfo> {

    Uuid getUuid();

    String getName();

    String getDescription();

    Date getCreationDate();

    boolean isComplete();

    List<Principal> getAssigneeList();

    /**
     * The artifact the task is about.
     */
    Uuid getObjectUuid();
}
