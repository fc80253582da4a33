/* Host stand-in: base of factories that turn tasks of one class into rows of the all-tasks data source. */
package com.hp.ixretia.usertask.datasource;

import com.hp.ixretia.repository.sdm.properties.Uuid;
import com.hp.ixretia.usertask.TaskInfo;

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

    /**
     * Fills the row's properties of the artifact the task is about.
     */
    protected AllTasksResultBean fillArtifactProperties(AllTasksResultBean resultBean, Uuid artifactUuid) {
        throw new UnsupportedOperationException("issue 6: fill the artifact properties of a task row from the repository");
    }
}
