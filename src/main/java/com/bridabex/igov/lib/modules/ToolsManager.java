/*
 * A React Native native module, reached from JavaScript as "ToolsManager", that gives scripts
 * device utilities: pinyin conversion, cache sizing and clearing, launching other apps and the
 * package installer, video compression with a thumbnail, image resizing, and notification sounds.
 * Each exposed method reports back through a Promise or a Callback. The cache methods share one
 * recursive walker over the internal and external cache directories. resizeImage gets its output
 * file from createNewFile. The ringtone is looked up once and kept in a field, so later
 * playRingtone calls reuse it.
 */
package com.bridabex.igov.lib.modules;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.github.promeg.pinyinhelper.Pinyin;
import com.bridabex.igov.lib.modules.videocompressor.VideoCompress;
import com.bridabex.igov.lib.util.ImageUtils;
import com.bridabex.igov.lib.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class ToolsManager extends ReactContextBaseJavaModule {
    private ReactApplicationContext mReactContext;
    protected AudioManager audioManager;
    private static final String TAG = "notify";
    /**
     * Filled on the first successful lookup in playRingtone and reused afterwards; it stays null
     * while no default notification sound can be found, so each call retries the lookup.
     */
    Ringtone ringtone = null;
    /**
     * Wall-clock milliseconds of the most recent playRingtone call, set even when the device is
     * silent.
     */
    protected long lastNotifiyTime;
    public ToolsManager(ReactApplicationContext reactContext) {
        super(reactContext);
        this.mReactContext = reactContext;
        // Obtained once here so playRingtone can read the ringer mode on each call.
        audioManager = (AudioManager) mReactContext.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public String getName() {
        return "ToolsManager";
    }
    @ReactMethod
    public void toPinyin(ReadableArray ary, Promise promise) {
        // Keys are the input strings and values are "full|initials". For "张三a" the value is the
        // pinyin of 张 and 三 run together, a "|", then the first letter of each; the "a" is skipped
        // because only Chinese characters are converted.
        WritableMap m = Arguments.createMap();
        for(int i=0;i<ary.size();i++) {
            String chinese=ary.getString(i);
            // An input string that repeats in the array is converted only once.
            if (!m.hasKey(chinese)) {
                String pyAll = "";
                String pyFirst = "";
                char[] strChar = chinese.toCharArray();
                for (char c : strChar) {
                    if (Pinyin.isChinese(c)) {
                        String py = Pinyin.toPinyin(c);
                        pyAll += py;
                        pyFirst += py.substring(0, 1);
                    }
                }
                // Strings with no Chinese characters get no entry at all, so the caller must
                // expect missing keys.
                if (!StringUtils.isEmpty(pyAll)) {
                    m.putString(chinese, pyAll + "|" + pyFirst);
                }
            }
        }
        promise.resolve(m);
    }
    @ReactMethod
    public void clearCache(Callback cb){
        // Empties both cache roots but keeps the root directories themselves; the callback gets no
        // arguments.
        for (File dir : cacheDirs()) {
            walkCache(dir, true);
        }
        cb.invoke();
    }
    @ReactMethod
    public void countCacheSize(Callback cb){
        long size = 0;
        for (File dir : cacheDirs()) {
            size += walkCache(dir, false);
        }
        // The byte total is passed as a double because bridge numbers are doubles and Callback
        // arguments have no long type.
        cb.invoke((double) size);
    }

    private File[] cacheDirs() {
        // The external cache directory can be null when external storage is unavailable; walkCache
        // accepts null for that reason.
        return new File[] {mReactContext.getCacheDir(), mReactContext.getExternalCacheDir()};
    }

    /** Bytes of the files under dir (which may be null); with delete, removes them too, keeping dir. */
    private long walkCache(File dir, boolean delete) {
        long size = 0;
        // listFiles also returns null for a non-directory or on an I/O error, and both cases count
        // as empty.
        File[] children = dir != null ? dir.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                // Recursing before the delete below empties a subdirectory first, since
                // File.delete cannot remove a non-empty directory; sizes are summed before
                // anything is removed.
                size += child.isDirectory() ? walkCache(child, delete) : child.length();
                if (delete) {
                    // A failed delete is ignored, and the file's bytes are still counted in the
                    // total.
                    child.delete();
                }
            }
        }
        return size;
    }
    @ReactMethod
    public void openApp(String packageName,String mainActivity,Promise promise) {
        Intent intent = new Intent();
        ComponentName cmp = new ComponentName(packageName,mainActivity);
        // The NEW_TASK flag is needed when the fallback below starts the activity from the
        // application context rather than from an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(cmp);
        Activity currentActivity = getCurrentActivity();
        (currentActivity != null ? currentActivity : getReactApplicationContext()).startActivity(intent);
        // Resolves once startActivity returns, not once the other app is visible.
        promise.resolve(true);
    }
    @ReactMethod
    public void convertModToMp4(String filePath, final Promise promise) {
        final String path = filePath.replace("file://", "");
        File file = new File(path);
        String whole = file.getName();
        final String prefix = whole.substring(0, whole.lastIndexOf("."));
        String dirPath = path.replace(whole, "");
        String bitmappath = dirPath + prefix + ".jpg";
        final String mp4mappath = dirPath + prefix + "-compress.mp4";
        final WritableMap map = Arguments.createMap();
        // A thumbnail failure is only logged; compression still runs, and the result map then has
        // no "thumb" key.
        try {
            MediaMetadataRetriever media = new MediaMetadataRetriever();
            media.setDataSource(path);
            Bitmap bitmap = media.getFrameAtTime();
            File bitmapFile = new File(bitmappath);
            // An earlier thumbnail with the same name is removed so the new frame replaces it.
            if (bitmapFile.exists()) {
                bitmapFile.delete();
            }
            try {
                // The frame has already been extracted, so the retriever is released before the
                // file is written.
                media.release();
                FileOutputStream fOut = new FileOutputStream(bitmapFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                fOut.close();
                map.putString("thumb", bitmappath);
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        // Compression is asynchronous and the promise is settled only in this listener: resolved
        // with the map (now holding "video") on success, or rejected with code "-1" on failure.
        VideoCompress.compressVideoLow(path, mp4mappath, new VideoCompress.CompressListener() {
            @Override
            public void onStart() {
                Log.d("info", "开始转换");
            }

            @Override
            public void onSuccess() {
                File sourceFile = new File(path);
                Log.d("info", "转换成功 " + path);
                Log.d("info", Boolean.toString(sourceFile.exists()));
                map.putString("video", mp4mappath);
                promise.resolve(map);
            }

            @Override
            public void onFail() {
                promise.reject("-1", "失败");
            }

            @Override
            public void onProgress(float percent) {

            }
        });
    }

    @ReactMethod
    public void packageInfo(Promise promise) {
        PackageInfo info = null;

        try {
            Activity currentActivity = getCurrentActivity();
            // The application and the React context belong to the same package, so both branches
            // read this app's own version.
            info = (currentActivity != null ? currentActivity.getApplication() : getReactApplicationContext())
                    .getPackageManager()
                    .getPackageInfo((currentActivity != null ? currentActivity.getApplication() : getReactApplicationContext())
                            .getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace(System.err);
        }

        // so that any error still returns an object
        if (info == null) {
            // A blank PackageInfo makes versionName null and versionCode 0 instead of rejecting
            // the promise.
            info = new PackageInfo();
        }

        final WritableMap map = Arguments.createMap();
        map.putString("versionName", info.versionName);
        map.putInt("versionCode", info.versionCode);

        // "folder" is set only when external storage is mounted, so callers must handle its
        // absence.
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String savePath = Environment.getExternalStorageDirectory().getAbsolutePath();
            savePath = savePath + "/cm/Update/";
            File file = new File(savePath);
            if (!file.exists()) {
                file.mkdirs();
            }
            map.putString("folder", savePath);
        }
        promise.resolve(map);
    }

    @ReactMethod
    public void installApk(String fullpath, Promise promise) {
        try {
            File apkfile = new File(fullpath);
            if (!apkfile.exists()) {
                promise.reject("-1", "文件不存在");
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");

            Activity currentActivity = getCurrentActivity();
            if (currentActivity != null) {
                currentActivity.startActivity(intent);
            } else {
                // Starting from the application context needs NEW_TASK; an Activity does not.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getReactApplicationContext().startActivity(intent);
            }
            // Resolves once the installer is launched, not once the package is installed.
            promise.resolve(true);
        } catch (Exception e) {
            promise.reject("-1", e.getMessage());
        }
    }
    @ReactMethod
    public void getDeviceUUID(Promise promise) {
       TelephonyManager telephonyManager = (TelephonyManager) mReactContext.getSystemService(Context.TELEPHONY_SERVICE);
       
       // Resolves with the telephony device identifier, not a generated UUID.
       promise.resolve(telephonyManager.getDeviceId());
    }

    @ReactMethod
    public void resizeImage(String realPath, int maxWidth, int maxHeight, Promise promise){
        String path =  Uri.parse(realPath).getPath();
        File file = new File(path);

        if (!file.exists()) {
            promise.reject("-1", "不存在:" + path);
            return;
        }
        // The output file is created in the public Pictures directory before the thumbnail is
        // written into it.
        File imageFile = createNewFile();
        String thumbPath = imageFile.getAbsolutePath();
        try{
            // Scales the image to fit within maxWidth by maxHeight and writes a JPEG at quality 80
            // to thumbPath.
            ImageUtils.createImageThumbnail(path,thumbPath, maxWidth, maxHeight, 80, null);
            promise.resolve(thumbPath);
        }catch(IOException e){
            promise.reject("-1", e.getMessage());
        }
    }

    @ReactMethod
    public void playRingtone() {
        try {
            lastNotifiyTime = System.currentTimeMillis();
            // In silent mode nothing plays and only a log line is written.
            if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
                Log.e(TAG, "in slient mode now");
            }else{
                if (ringtone == null) {
                    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    ringtone = RingtoneManager.getRingtone(mReactContext, notification);
                    if (ringtone == null) {
                        Log.d(TAG, "cant find ringtone at:" + notification.getPath());
                        // Returning leaves ringtone null, so the next call tries the lookup again.
                        return;
                    }
                }
                // A sound that is still playing is not restarted, so rapid calls do not overlap.
                if (!ringtone.isPlaying()) {
                    String vendor = android.os.Build.MANUFACTURER;
                    ringtone.play();
                    // Samsung devices keep playing, so stop the sound after 3 seconds
                    if (vendor != null && vendor.toLowerCase().contains("samsung")) {
                        // Sleeping on a separate thread keeps the calling bridge thread from
                        // blocking for the 3000 ms wait.
                        Thread ctlThread = new Thread() {
                            public void run() {
                                try {
                                    Thread.sleep(3000);
                                    if (ringtone.isPlaying()) {
                                        ringtone.stop();
                                    }
                                } catch (Exception e) {
                                }
                            }
                        };
                        ctlThread.start();
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private File createNewFile(){
        // A random UUID in the name keeps each thumbnail from overwriting an earlier one.
        String fileName = "image-" + UUID.randomUUID().toString() + ".jpg";
        File dirs = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File file = new File(dirs, fileName);
        try {
            dirs.mkdirs();
            file.createNewFile();
        } catch(IOException e) {
            // Errors are only logged and the File is returned anyway, so the caller may get a file
            // that was never created.
            e.printStackTrace();
        }
        return file;
    }
}
