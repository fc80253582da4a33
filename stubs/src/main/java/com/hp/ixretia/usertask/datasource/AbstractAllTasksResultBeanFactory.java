/* Host stand-in: base of factories that turn tasks of one class into rows of the all-tasks data source. */
package com.hp.ixretia.usertask.datasource;

import com.hp.ixretia.repository.RepositoryRead;
import com.hp.ixretia.repository.exceptions.AccessControlException;
import com.hp.ixretia.repository.sdm.ArtifactBase;
import com.hp.ixretia.repository.sdm.SdmUiLabelResolver;
import com.hp.ixretia.repository.sdm.properties.Uuid;
import com.hp.ixretia.usertask.TaskInfo;

import org.springframework.beans.factory.annotation.Autowired;

public abstract class AbstractAllTasksResultBeanFactory<T extends TaskInfo> {

    /**
     * The task class this factory makes rows for.
     */
    public abstract Class<? extends TaskInfo> getSupportedTaskClass();

    /**
     * Makes the row of one task.
     */
    public AllTasksResultBean createResultBean(T taskInfo) {
        return fillTaskDependentProperties(new AllTasksResultBean(), taskInfo);
    }

    protected abstract AllTasksResultBean fillTaskDependentProperties(AllTasksResultBean resultBean, T taskInfo);

    @Autowired
    private RepositoryRead repositoryRead;

    @Autowired
    private SdmUiLabelResolver labelResolver;

    /**
     * Fills the row's properties of the artifact the task is about, read from the store; a
     * missing or unreadable artifact leaves them empty.
     */
    protected AllTasksResultBean fillArtifactProperties(AllTasksResultBean resultBean, Uuid artifactUuid) {
        ArtifactBase artifact;
        try {
            artifact = repositoryRead.getArtifact(artifactUuid);
        } catch (AccessControlException e) {
            return resultBean;
        }
        if (artifact != null) {
            resultBean.setArtifactUuid(artifact.get_uuid());
            resultBean.setArtifactName(artifact.getName());
            resultBean.setArtifactTypeLabel(labelResolver.getArtifactLabel(artifact.get_artifactSdmName()).getString());
        }
        return resultBean;
    }
}
