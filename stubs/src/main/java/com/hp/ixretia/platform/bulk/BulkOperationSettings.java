/* Host stand-in: the settings of one bulk run, as the host reads them. */
package com.hp.ixretia.platform.bulk;

import com.hp.ixretia.platform.userevent.task.TaskEventType;

public interface BulkOperationSettings {

    TaskEventType getTaskEventType();

    String getReportName();
}
