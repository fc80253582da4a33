/*
 * Adapts the generic all-tasks bean factory to contract requests. getSupportedTaskClass names
 * ContractRequestInfoImpl, and fillTaskDependentProperties copies the request artifact uuid and a
 * task type label into the bean, then hands the contracted artifact's uuid to the inherited
 * fillArtifactProperties.
 */
package com.hp.ixretia.contract.impl.usertask.datasource;

import com.hp.ixretia.contract.impl.usertask.ContractRequestInfoImpl;
import com.hp.ixretia.usertask.TaskInfo;
import com.hp.ixretia.usertask.UserTasksApi;
import com.hp.ixretia.usertask.datasource.AbstractAllTasksResultBeanFactory;
import com.hp.ixretia.usertask.datasource.AllTasksResultBean;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

/**
 * Creates a composite metadata and UserTasks implementation of AllTasksResultBean
 * for contract requests.
 * 
 */
class ContractRequestAllTasksFactory
		extends
		AbstractAllTasksResultBeanFactory<ContractRequestInfoImpl> {

	/**
	 * Filled by Spring through the qualifier; the setter below is a second way to supply the same
	 * field.
	 */
	@Qualifier("ContractRequestUserTasksApi")
	@Autowired
	private UserTasksApi userTasksApi;

	/**
	 * Sets the UserTasksApi.
	 * 
	 * @param userTasksApi
	 *            the UserTasksApi
	 */
	public void setUserTasksApi(UserTasksApi userTasksApi) {
		this.userTasksApi = userTasksApi;
	}

	public Class<? extends TaskInfo> getSupportedTaskClass() {
		return ContractRequestInfoImpl.class;
	}

	protected AllTasksResultBean fillTaskDependentProperties(
			AllTasksResultBean resultBean, ContractRequestInfoImpl taskInfo) {
		resultBean.setTaskManagementUuid(taskInfo.getContractRequestArtifactUuid());
		// The label is looked up by the task's runtime class rather than by the declared parameter
		// type.
		resultBean.setSourceTypeLabel(
				userTasksApi.getTaskTypeLabel(taskInfo.getClass()).getString());		
		// The contracted artifact, not the consuming one, supplies the artifact columns, and the
		// bean returned by the base method is what the caller receives.
		return fillArtifactProperties(resultBean, taskInfo.getContractedArtifactUuid());
	}

}
