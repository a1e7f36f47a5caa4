/*
 * Uploads local files to an object storage bucket for JavaScript and reports progress back. The
 * client is built once in the constructor with a credential provider that reads this module's
 * fields, so setStsToken must store the credentials and bucket before upload is called. upload
 * turns a URL or key into an object key, and uploadHandler starts an asynchronous put. That put is
 * kept in taskMap under the caller's task id, emits OSSUploadProgressChanged events while sending,
 * and settles the promise when it finishes.
 */
package com.bridabex.igov.lib.modules.aliyun;

import android.net.Uri;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class OSSManager extends ReactContextBaseJavaModule {
    private OSS oss = null;
    private String bucket = "";
    private String accessKeyId = "";
    private String accessKeySecret = "";
    private String token = "";
    private String endpoint = "http://img.example";
    private String expiration = "";
    private final String OSS_UPLOAD_PROGRESS_CHANGED = "OSSUploadProgressChanged";
    /**
     * Keyed by the task id the caller supplies. A reused id replaces the earlier task, and entries
     * stay after the upload ends.
     */
    final Map<Integer, OSSAsyncTask> taskMap = new HashMap<>();

    private int taskCounter = 1;

    public OSSManager(ReactApplicationContext reactContext) {
        super(reactContext);
        OSSCredentialProvider credentialProvider;
        credentialProvider = new OSSManager.STSGetter();
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
        conf.setSocketTimeout(15 * 1000); // socket超时15秒
        conf.setMaxConcurrentRequest(5); // 最大并发请求数5个
        conf.setMaxErrorRetry(2); // 失败后最大重试次数2次
        // The endpoint comes from the field value at construction time.
        oss = new OSSClient(reactContext, endpoint, credentialProvider, conf);
    }

    private class STSGetter extends OSSFederationCredentialProvider {
        @Override
        public OSSFederationToken getFederationToken() {
            // Built from the current field values each time the SDK asks for a token, so
            // credentials stored by setStsToken are used by requests made after it.
            return new OSSFederationToken(accessKeyId, accessKeySecret, token, expiration);
        }
    }

    @Override
    public String getName() {
        return "OSSManager";
    }

    @ReactMethod
    public void setStsToken(String accessKeyId, String secretKeyId, String securityToken, String expiration, String endpoint, String bucket, Promise promise) {
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = secretKeyId;
        this.token = securityToken;
        this.expiration = expiration;
        this.endpoint = endpoint;
        this.bucket = bucket;
        // Resolves at once with true; nothing is validated or contacted.
        promise.resolve(true);
    }

    @ReactMethod
    public int upload(final String filePath, final String urlPath, final Integer taskid, Promise promise) {
        String objectid = urlPath;
        if (urlPath.contains("http")) {
            objectid = urlPath.substring(urlPath.indexOf("/", urlPath.indexOf("//") + 2) + 1);
        }
        return this.uploadHandler(filePath, objectid, taskid, promise);
    }

    @ReactMethod
    public boolean cancelUpload(int taskId) {
        // True only when a task is stored for the id and cancel returns without throwing; the
        // entry stays in taskMap.
        boolean result = false;
        if (taskMap.containsKey(taskId)) {
            OSSAsyncTask task = taskMap.get(taskId);
            if (task != null) {
                try {
                    task.cancel();
                    result = true;
                } catch (Exception ex) {
                }
            }
        }
        return result;
    }

    private int uploadHandler(final String filePath, final String urlName, final Integer taskid, final Promise promise) {
        int result = 0;
        Uri uri = Uri.parse(filePath);
        // Accepts either a file URI or a plain path, because getPath drops the scheme and leaves a
        // bare path as it is.
        String path = uri.getPath();
        File file = new File(path);
        // For a missing file the promise is rejected with code -1 and the method returns 0, with
        // no task stored.
        if (!file.exists()) {
            Log.w("AsyncPutImage", "FileNotExist");
            promise.reject("-1", "文件不存在");
        } else {
            // 构造上传请求
            PutObjectRequest put = new PutObjectRequest(bucket, urlName, path);
            // 异步调用时，如果需要获取上传进度，则需要调用setProgressCallback
            put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
                @Override
                public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                    WritableMap r = Arguments.createMap();
                    r.putInt("taskId", taskid);
                    // Sizes are sent as doubles because WritableMap has no long setter; doubles
                    // hold byte counts exactly up to 2^53.
                    r.putDouble("currentSize", currentSize);
                    r.putDouble("totalSize", totalSize);
                    sendEvent(OSS_UPLOAD_PROGRESS_CHANGED, r);
                }
            });

            // asyncPutObject returns at once; the promise is settled later from onSuccess or
            // onFailure.
            OSSAsyncTask<PutObjectResult> task = oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                    promise.resolve(true);
                    Log.d("PutObject", "UploadSuccess");
                }

                @Override
                public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                    // 请求异常
                    if (clientExcepion != null) {
                        promise.reject("-1", clientExcepion.getMessage());
                        // 本地异常，如网络异常等
                    }
                    if (serviceException != null) {
                        // The service error code becomes the promise's rejection code, while
                        // client-side failures use -1.
                        promise.reject(serviceException.getErrorCode(), serviceException.getMessage());
                        // 服务异常
                        Log.e("ErrorCode", serviceException.getErrorCode());
                        Log.e("RequestId", serviceException.getRequestId());
                        Log.e("HostId", serviceException.getHostId());
                        Log.e("RawMessage", serviceException.getRawMessage());
                    }
                }
            });
            taskMap.put(taskid, task);
            // The returned value is the caller's task id, not a generated one, and JS passes it to
            // cancelUpload.
            result = taskid;
        }
        return result;
    }


    private void sendEvent(String eventName, WritableMap params) {
        ReactApplicationContext reactContext = getReactApplicationContext();
        // Events go to RCTDeviceEventEmitter, so JS subscribes to OSSUploadProgressChanged through
        // the device event emitter rather than through a component prop.
        if (reactContext != null) {
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(eventName, params);
        }
    }

}
