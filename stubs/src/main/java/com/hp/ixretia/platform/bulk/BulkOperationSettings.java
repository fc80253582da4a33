/* Host stand-in: the settings of one bulk run, as the host reads them. */
package com.hp.ixretia.platform.bulk;

public interface BulkOperationSettings {

    String getReportName();
}
