// Stand-in for the trace SDK's client: starting a trace starts LBSTraceService; gathering is a
// flag. Each call answers through the listener.
package com.baidu.trace;

import android.content.Context;
import android.content.Intent;

import com.baidu.trace.model.OnTraceListener;

public class LBSTraceClient {
    private final Context context;
    private boolean gathering;

    public LBSTraceClient(Context context) {
        this.context = context;
    }

    public void startTrace(Trace trace, OnTraceListener listener) {
        context.startService(new Intent(context, LBSTraceService.class)
                .putExtra("serviceId", trace.serviceId).putExtra("entityName", trace.entityName));
        listener.onStartTraceCallback(0, "success");
    }

    public void startGather(OnTraceListener listener) {
        gathering = true;
        listener.onStartGatherCallback(0, "success");
    }

    public void stopGather(OnTraceListener listener) {
        gathering = false;
        listener.onStopGatherCallback(0, "success");
    }
}
