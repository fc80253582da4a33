/* Host stand-in: one row of the host's all-tasks data source. */
package com.hp.ixretia.usertask.datasource;

import com.hp.ixretia.repository.sdm.properties.Uuid;

public class AllTasksResultBean {

    private Uuid taskManagementUuid;

    private String sourceTypeLabel;

    public Uuid getTaskManagementUuid() {
        return taskManagementUuid;
    }

    public void setTaskManagementUuid(Uuid taskManagementUuid) {
        this.taskManagementUuid = taskManagementUuid;
    }

    public String getSourceTypeLabel() {
        return sourceTypeLabel;
    }

    public void setSourceTypeLabel(String sourceTypeLabel) {
        this.sourceTypeLabel = sourceTypeLabel;
    }
}
