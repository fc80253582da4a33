/*
 * Answers the my-tasks query for an artifact by handing it to an injected user-task API and asking
 * only for pending tasks. The setter must run before getArtifactTasks, which dereferences the
 * field without a null check.
 */
package com.hp.ixretia.contract.impl.usertask.mytasks;

import com.hp.ixretia.repository.sdm.properties.Uuid;
import com.hp.ixretia.usertask.TaskInfo;
import com.hp.ixretia.usertask.TaskSelector;
import com.hp.ixretia.usertask.UserTasksApi;
import com.hp.ixretia.usertask.mytasks.MyTasksProvider;

import java.util.List;

import org.springframework.beans.factory.annotation.Required;

/**
 * Supplies the pending contract tasks of an artifact.
 */
class ContractMyTasksProvider implements MyTasksProvider {

    private UserTasksApi contractUserTasksApi;

    @Required
    public void setContractUserTasksApi(UserTasksApi contractUserTasksApi) {
        this.contractUserTasksApi = contractUserTasksApi;
    }

    /**
     * Any other task states are left out because the selector is fixed to PENDING.
     */
    public List<? extends TaskInfo> getArtifactTasks(Uuid artifactUuid) {
        return contractUserTasksApi.getArtifactTasks(artifactUuid, TaskSelector.PENDING);
    }

}
