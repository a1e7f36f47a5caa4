// Stand-in for the trace SDK's background service; it runs while a trace is started.
package com.baidu.trace;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class LBSTraceService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
