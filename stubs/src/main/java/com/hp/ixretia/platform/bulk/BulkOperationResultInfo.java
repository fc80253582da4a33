/* Host stand-in: the report of a bulk run: successful uuids, failed and skipped uuids with their causes. */
package com.hp.ixretia.platform.bulk;

import com.hp.ixretia.repository.sdm.properties.Uuid;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BulkOperationResultInfo {

    private final List<Uuid> successful = new ArrayList<Uuid>();

    private final Map<Uuid, String> failed = new LinkedHashMap<Uuid, String>();

    private final Map<Uuid, String> skipped = new LinkedHashMap<Uuid, String>();

    public void addSuccessful(Uuid uuid) {
        successful.add(uuid);
    }

    public void addFailed(Uuid uuid, String cause) {
        failed.put(uuid, cause);
    }

    public void addSkipped(Uuid uuid, String cause) {
        skipped.put(uuid, cause);
    }

    /**
     * Skips each uuid without a cause.
     */
    public void addSkipped(Collection<Uuid> uuids) {
        for (Uuid uuid : uuids) {
            skipped.put(uuid, null);
        }
    }

    public List<Uuid> getSuccessful() {
        return successful;
    }

    public Map<Uuid, String> getFailed() {
        return failed;
    }

    public Map<Uuid, String> getSkipped() {
        return skipped;
    }
}
