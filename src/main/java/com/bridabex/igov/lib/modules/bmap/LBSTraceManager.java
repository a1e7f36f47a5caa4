/*
 * React Native module that lets JavaScript control a Baidu trace service. isWork reports whether
 * that service is running by scanning the running services. start creates the trace client and the
 * shared listener on first use, then starts a trace; stop asks the client to stop gathering. The
 * listener is created once and passed to every client call, and its start-trace callback is what
 * begins gathering. If stop is called before any start there is no client, so it only resolves
 * true.
 */
package com.bridabex.igov.lib.modules.bmap;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.baidu.trace.LBSTraceClient;
import com.baidu.trace.Trace;
import com.baidu.trace.model.OnTraceListener;
import com.baidu.trace.model.PushMessage;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.util.List;

public class LBSTraceManager extends ReactContextBaseJavaModule {
	/**
	 * Created on the first start call and reused by every later start and stop call.
	 */
	private LBSTraceClient client = null;
	private Trace trace;
	private OnTraceListener mTraceListener;
	private Intent serviceIntent = null;
	/**
	 * Class name that isWork compares against each running service.
	 */
	private static final String SERVICE_NAME = "com.baidu.trace.LBSTraceService";

	public LBSTraceManager(ReactApplicationContext reactContext) {
		super(reactContext);
	}

	@Override
	public String getName() {
		// JavaScript looks up this module by this name.
		return "LBSTraceManager";
	}

	@ReactMethod
	public void isWork(Promise promise) {
		boolean isWork = false;
		ActivityManager myManager = (ActivityManager) getCurrentActivity()
         	.getApplicationContext().getSystemService(
                 Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> runningService = myManager
				.getRunningServices(80);
		if (runningService.size() <= 0) {
			isWork = false;
		}
		if(!isWork){
			// Stops at the first service whose class name equals SERVICE_NAME and leaves isWork
			// false when none match.
			for (int i = 0; i < runningService.size(); i++) {
				if (runningService.get(i).service.getClassName()
						.equals(SERVICE_NAME)) {
					isWork = true;
					break;
				}
			}
		}
		
		promise.resolve(isWork);
	}

	@ReactMethod
	public void start(Integer serviceId, String entityName, Promise promise) {
		if (client == null) {
			client = new LBSTraceClient(getCurrentActivity()
				.getApplicationContext());
		}
		// Built only once, so start and stop pass the same listener instance to the client.
		if(mTraceListener==null){
			initListener();
		}
		// 初始化轨迹服务
		trace = new Trace(serviceId, entityName, false);
		// 开启轨迹服务
		client.startTrace(trace, mTraceListener);
	}

	@ReactMethod
	public void stop(Promise promise) {
		if(client!=null){
			// Only gathering is stopped here; this method makes no stopTrace call.
			client.stopGather(mTraceListener);
		}
		
		// Resolves true whether or not a client existed.
		promise.resolve(true);
	}

	private void initListener() {
		mTraceListener = new OnTraceListener() {
			// 绑定服务回调接口
			public void onBindServiceCallback(int errorNo, String message) {
				Log.d("BmapTrace", String.format(
						"onBindServiceCallback, errorNo:%d, message:%s ",
						errorNo, message));
			}

			// 开启服务回调接口
			public void onStartTraceCallback(int errorNo, String message) {
				// Gathering starts from this callback after startTrace reports back, and it is
				// requested whatever errorNo is.
				client.startGather(mTraceListener);
				Log.d("BmapTrace", String.format(
						"onStartTraceCallback, errorNo:%d, message:%s ",
						errorNo, message));
			}

			// 停止服务回调接口
			public void onStopTraceCallback(int errorNo, String message) {
				Log.d("BmapTrace", String.format(
						"onStopTraceCallback, errorNo:%d, message:%s ",
						errorNo, message));
			}

			// 开启采集回调接口
			public void onStartGatherCallback(int errorNo, String message) {
				Log.d("BmapTrace", String.format(
						"onStartGatherCallback, errorNo:%d, message:%s ",
						errorNo, message));
			}

			// 停止采集回调接口
			public void onStopGatherCallback(int errorNo, String message) {
				Log.d("BmapTrace", String.format(
						"onStopGatherCallback, errorNo:%d, message:%s ",
						errorNo, message));
			}

			// 推送回调接口
			public void onPushCallback(byte messageNo, PushMessage message) {
			}

			@Override
			public void onInitBOSCallback(int errorNo, String message) {
			}

		};
	}
}
