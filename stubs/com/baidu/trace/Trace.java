// Stand-in for the trace SDK's Trace: which service and entity a trace belongs to.
package com.baidu.trace;

public class Trace {
    final long serviceId;
    final String entityName;
    final boolean isNeedObjectStorage;

    public Trace(long serviceId, String entityName, boolean isNeedObjectStorage) {
        this.serviceId = serviceId;
        this.entityName = entityName;
        this.isNeedObjectStorage = isNeedObjectStorage;
    }
}
