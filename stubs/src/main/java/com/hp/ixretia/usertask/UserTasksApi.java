/* Host stand-in: a provider of user tasks of one kind, asked by the host per artifact or for all. */
package com.hp.ixretia.usertask;

import com.hp.ixretia.repository.sdm.properties.Uuid;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hp.ixretia.localization.L10n;

public interface UserTasksApi {

    List<? extends TaskInfo> getArtifactTasks(Uuid artifactUuid, TaskSelector taskSelector);

    /**
     * All tasks the selector matches, at most max (below 1: no limit); typed by the caller.
     */
    <T extends TaskInfo> List<T> getAllTasks(TaskSelector taskSelector, int max);

    long getTasksCount(TaskSelector taskSelector, Uuid artifactUuid);

    Map<Uuid, Long> getTasksCounts(TaskSelector taskSelector, Set<Uuid> artifactUuids);

    List<Class<? extends TaskInfo>> getSupportedTaskTypes();

    L10n getTaskTypeLabel(Class<? extends TaskInfo> taskType);
}
