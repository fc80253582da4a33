/* Host stand-in: base of bulk operations; execute calls operate over all uuids at once, or chunk by
   chunk for a class marked @Chunked, collecting one report. */
package com.hp.ixretia.platform.bulk;

import com.hp.ixretia.platform.bulk.annotations.Chunked;
import com.hp.ixretia.repository.sdm.properties.Uuid;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractBulkOperation implements BulkOperation {

    private static final int CHUNK_SIZE = 50;

    public BulkOperationResultInfo execute(List<Uuid> uuids, BulkOperationSettings settings) {
        BulkOperationResultInfo info = new BulkOperationResultInfo();
        int size = getClass().isAnnotationPresent(Chunked.class) ? CHUNK_SIZE : Math.max(uuids.size(), 1);
        for (int from = 0; from < uuids.size(); from += size) {
            List<Uuid> chunk = new ArrayList<Uuid>(uuids.subList(from, Math.min(from + size, uuids.size())));
            operate(chunk, settings, info);
        }
        return info;
    }

    protected abstract void operate(List<Uuid> uuids, BulkOperationSettings options, BulkOperationResultInfo info);
}
