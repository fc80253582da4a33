/*
 * Holds the revocation message for a bulk contract revocation and serves as its own operation
 * factory. The constructor fixes the task event type, getReportName builds a localized report
 * title, and getBulkOperation looks up the operation bean by name.
 */
package com.hp.ixretia.contract.bulk;

import com.hp.ixretia.contract.impl.util.ContractL10n;
import com.hp.ixretia.platform.bulk.BulkOperation;
import com.hp.ixretia.platform.bulk.BulkOperationFactory;
import com.hp.ixretia.platform.bulk.BulkOperationSettingsImpl;
import com.hp.ixretia.platform.userevent.task.TaskEventType;
import com.hp.ixretia.spring.BeanFactoryHelper;

/**
 * Settings for RevokeContractOperation.
 *
 */
public class RevokeContractSettings extends BulkOperationSettingsImpl implements BulkOperationFactory {
    private String revocationMessage;

    public RevokeContractSettings() {
        // Each instance reports as REVOKE_CONTRACT without any caller setting the type.
        setTaskEventType(TaskEventType.REVOKE_CONTRACT);
    }

    public String getRevocationMessage() {
        return revocationMessage;
    }

    public void setRevocationMessage(String revocationMessage) {
        this.revocationMessage = revocationMessage;
    }

    public String getReportName() {
        return new ContractL10n("RevokeContract_ReportName").toString();
    }

    public BulkOperation getBulkOperation() {
        // The bean is looked up again on every call; if the bean is not a BulkOperation, the cast
        // throws ClassCastException.
        return (BulkOperation) BeanFactoryHelper.getBean("sc-contract-management.RevokeContractOperation");
    }
}
