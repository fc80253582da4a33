/* Host stand-in: base of bulk settings holding the task event type; subclasses name the report. */
package com.hp.ixretia.platform.bulk;

import com.hp.ixretia.platform.userevent.task.TaskEventType;

public abstract class BulkOperationSettingsImpl implements BulkOperationSettings {

    private TaskEventType taskEventType;

    public void setTaskEventType(TaskEventType taskEventType) {
        this.taskEventType = taskEventType;
    }
}
