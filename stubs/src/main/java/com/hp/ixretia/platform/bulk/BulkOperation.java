/* Host stand-in: an operation the host runs over a selection of artifacts. */
package com.hp.ixretia.platform.bulk;

import com.hp.ixretia.repository.sdm.properties.Uuid;

import java.util.List;

public interface BulkOperation {

    /**
     * Runs the operation over the uuids and reports each as successful, failed or skipped.
     */
    BulkOperationResultInfo execute(List<Uuid> uuids, BulkOperationSettings settings);
}
