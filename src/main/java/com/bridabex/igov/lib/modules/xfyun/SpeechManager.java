/*
 * A React Native module that connects the iFlytek speech recognition dialog and a face detection
 * request to JavaScript. show and ita open a recognizer dialog on the UI thread, with the module
 * itself as its listener. Each result then comes back through onResult and is sent as an
 * onSpeechITA device event. That event carries the text, a last flag, and the key most recently
 * stored by ita, or null after show. facedetect reads an image file into bytes and sends it
 * through the FaceRequest, and the reply arrives at onBufferReceived.
 */
package com.bridabex.igov.lib.modules.xfyun;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.iflytek.cloud.FaceRequest;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.RequestListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.bridabex.igov.lib.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class SpeechManager extends ReactContextBaseJavaModule implements RecognizerDialogListener,InitListener,RequestListener{
    /**
     * Event name that JavaScript must subscribe to through DeviceEventEmitter to receive
     * recognition results.
     */
    private final String SPEECHITA = "onSpeechITA";
    /**
     * Echoed back in every result event so JavaScript can match a result to its ita call. show
     * clears it, but ita keeps the old value when its map has no "key".
     */
    private String itakey = null;
    private FaceRequest mFaceRequest;
    private RecognizerDialog mDialog;
    public SpeechManager(ReactApplicationContext reactContext) {
        super(reactContext);
        mFaceRequest = new FaceRequest(reactContext);
    }

    @Override
    public String getName() {
        return "SpeechManager";
    }

    @ReactMethod
    public void show() {
        // Cleared so that results from a plain show carry a null key instead of one left over from
        // an earlier ita call.
        itakey = null;
        showita(null);
    }
    private void showita(final String asr_ppt){
        // The activity is read on the calling thread before posting, then used to build the dialog
        // on the UI thread.
        final Activity activity = this.getCurrentActivity();
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Dismissing any open dialog first keeps a single live dialog, whose results are
                // the ones reported.
                if (mDialog != null)
                    mDialog.dismiss();
                mDialog = new RecognizerDialog(activity, SpeechManager.this);
                mDialog.setParameter("language", "zh_cn");
                mDialog.setParameter("accent", "mandarin");
                mDialog.setParameter("result_type", "plain");
                mDialog.setParameter("vad_eos", "2200");
                // Set only when the caller passed a non-empty value, so a null or "" from show or
                // ita leaves the dialog's own setting alone.
                if (!StringUtils.isEmpty(asr_ppt)){
                    mDialog.setParameter("asr_ptt", asr_ppt);
                }
                mDialog.setListener(SpeechManager.this);
                mDialog.show();
            }
        });
    }
    @ReactMethod
    public void ita(ReadableMap map){
        if (map.hasKey("key")){
            itakey = map.getString("key");
        }
        String asr_ppt = null;
        if (map.hasKey("asr_ppt")){
            asr_ppt = map.getString("asr_ppt");
        }
        showita(asr_ppt);
    }

    public void facereg(){

    }
    public void faceverify(){

    }
    public void facedetect(String image,Promise promise){
        // The response's sst field is read back in onBufferReceived.
        mFaceRequest.setParameter("sst", "detect");
        String path = Uri.parse(image).getPath();
        File imgfile = new File(path);
        if (!imgfile.exists()){
            promise.reject("-1","不存在:" + path);
        }else {
            mFaceRequest.sendRequest(file2byte(path),this);
        }
    }
    private void sendEvent(String eventName,WritableMap params) {
        ReactApplicationContext reactContext =  this.getReactApplicationContext();
        // The event is emitted only while a React context is available; otherwise the result is
        // dropped without notice.
        if(reactContext != null ) {
            reactContext .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(eventName, params);
        }
    }
    /**
     * 文件读取为二进制数组；
     *
     * @param filePath 文件路径；
     * @return null则文件不存在；
     */
    private static byte[] file2byte(String filePath) {
        // Stays null if the file cannot be opened or read, and that null is returned.
        byte[] buffer = null;
        try {
            File file = new File(filePath);
            FileInputStream fis = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Reads in 1024-byte chunks, so a 2500-byte file takes reads of 1024, 1024 and 452
            // bytes before -1 ends the loop.
            byte[] b = new byte[1024];
            int n;
            while ((n = fis.read(b)) != -1) {
                bos.write(b, 0, n);
            }
            fis.close();
            bos.close();
            // Calling toByteArray after close still works, because closing a ByteArrayOutputStream
            // has no effect on its contents.
            buffer = bos.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buffer;
    }

    @Override
    public void onInit(int i) {
        Log.d("Speech", "SpeechRecognizer init() code = " + i);
    }

    @Override
    public void onResult(RecognizerResult recognizerResult, boolean islast) {
        WritableMap map = Arguments.createMap();
        // Because result_type is set to plain, the result string is plain text and not JSON.
        map.putString("result",recognizerResult.getResultString());
        map.putBoolean("last",islast);
        map.putString("key",itakey);
        sendEvent(SPEECHITA,map);
    }

    @Override
    public void onError(SpeechError speechError) {

    }

    @Override
    public void onEvent(int i, Bundle bundle) {

    }
    /*回调结果*/
    @Override
    public void onBufferReceived(byte[] buffer) {
        try {
            // The face service reply is decoded as UTF-8 JSON and branched on its sst field.
            String result = new String(buffer, "utf-8");
            Log.d("FaceDemo",result);
            JSONObject object = new JSONObject(result);
            String sst = object.optString("sst");
            if("reg".equals(sst)){
            }else if("verify".equals(sst)){
            }else if("detect".equals(sst)){

            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {

        }
    }

    @Override
    public void onCompleted(SpeechError speechError) {

    }
}
