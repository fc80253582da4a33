/*
 * Supplies the rows of the contract requests data source. getResultBeans fetches the pending tasks
 * from the injected UserTasksApi, converts each one through ContractRequestResultBeanFactory, and
 * drops any null result. Both collaborators must be set before the first call.
 */
package com.hp.ixretia.contract.impl.usertask.datasource;

import com.hp.ixretia.contract.usertask.ContractRequestInfo;
import com.hp.ixretia.sc.datasource.bean.ResultBeansProvider;
import com.hp.ixretia.usertask.TaskSelector;
import com.hp.ixretia.usertask.UserTasksApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Required;

/**
 * A ResultBeansProvider which provides collection of result beans for pending
 * contract request tasks.
 * 
 */
public class ContractRequestsResultBeansProvider implements
		ResultBeansProvider<ContractRequestResultBean> {

	private UserTasksApi userTasksApi;

	private ContractRequestResultBeanFactory resultBeanFactory;

	@Required
	public void setUserTasksApi(UserTasksApi userTasksApi) {
		this.userTasksApi = userTasksApi;
	}

	@Required
	public void setResultBeanFactory(
			ContractRequestResultBeanFactory resultBeanFactory) {
		this.resultBeanFactory = resultBeanFactory;
	}

	public List<ContractRequestResultBean> getResultBeans(
			Map<String, Object> params) {
		// The params map is not used; Integer.MAX_VALUE, the largest int value, is passed as the
		// count argument.
		List<ContractRequestInfo> tasks = userTasksApi.getAllTasks(
				TaskSelector.PENDING, Integer.MAX_VALUE);
		return convertTaskInfos(tasks);
	}

	public Class<ContractRequestResultBean> getBeanClass() {
		return ContractRequestResultBean.class;
	}

	public String getBeanIdName() {
		// Rows are identified by the contract request artifact uuid column.
		return ContractRequestsConstants.COLUMN_CONTRACT_REQUEST_ARTIFACT_UUID;
	}

	private List<ContractRequestResultBean> convertTaskInfos(
			Iterable<ContractRequestInfo> taskInfos) {
		List<ContractRequestResultBean> resultBeans = new ArrayList<ContractRequestResultBean>();
		// The result keeps the order in which getAllTasks returned the tasks.
		for (ContractRequestInfo taskInfo : taskInfos) {
			ContractRequestResultBean resultBean = resultBeanFactory
					.createContractRequestResultBean(taskInfo);
			// the factory may return null
			if (resultBean != null) {
				resultBeans.add(resultBean);
			}
		}
		return resultBeans;
	}
}
