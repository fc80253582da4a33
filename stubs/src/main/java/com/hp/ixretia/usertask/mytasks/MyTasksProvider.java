/* Host stand-in: gives the tasks of an artifact for the current user's task list. */
package com.hp.ixretia.usertask.mytasks;

import com.hp.ixretia.repository.sdm.properties.Uuid;
import com.hp.ixretia.usertask.TaskInfo;

import java.util.List;

public interface MyTasksProvider {

    List<? extends TaskInfo> getArtifactTasks(Uuid artifactUuid);
}
