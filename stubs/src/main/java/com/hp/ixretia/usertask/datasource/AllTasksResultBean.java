/* Host stand-in: one row of the host's all-tasks data source: the task and the artifact it is about. */
package com.hp.ixretia.usertask.datasource;

import com.hp.ixretia.repository.sdm.properties.Uuid;

public class AllTasksResultBean {

    private Uuid taskManagementUuid;

    private String sourceTypeLabel;

    private Uuid artifactUuid;

    private String artifactName;

    private String artifactTypeLabel;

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

    public void setArtifactUuid(Uuid artifactUuid) {
        this.artifactUuid = artifactUuid;
    }

    public String getArtifactName() {
        return artifactName;
    }

    public void setArtifactName(String artifactName) {
        this.artifactName = artifactName;
    }

    public void setArtifactTypeLabel(String artifactTypeLabel) {
        this.artifactTypeLabel = artifactTypeLabel;
    }
}
