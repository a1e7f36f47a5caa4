/*
 * Robolectric tests of the SpeechManager React Native module: show and ita each open a
 * RecognizerDialog, say types words into it and presses OK, and an accepted result reaches
 * JavaScript as an onSpeechITA event carrying result, last and the request's key.
 */
package com.bridabex.igov.lib.modules.xfyun;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;

import com.bridabex.igov.MainActivity;
import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.iflytek.cloud.ui.RecognizerDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpeechManagerTest {
    private ReactApplicationContext ctx;
    private SpeechManager speech;

    @Before
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ctx = ((ReactApplication) activity.getApplication()).getReactNativeHost()
                .getReactInstanceManager().getCurrentReactContext();
        speech = (SpeechManager) ctx.getNativeModule("SpeechManager");
    }

    private RecognizerDialog say(String words) {
        // The dialog opens through the main looper, so idle first; the second idle delivers the
        // result event after the click.
        shadowOf(Looper.getMainLooper()).idle();
        RecognizerDialog dialog = (RecognizerDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(android.R.id.edit)).setText(words);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private WritableMap ita(String key, String ptt) {
        WritableMap map = Arguments.createMap();
        if (key != null) map.putString("key", key);
        // Stored under asr_ppt; the tests read it back from the dialog as its asr_ptt parameter.
        map.putString("asr_ppt", ptt);
        return map;
    }

    private List<Object> results() {
        return ctx.getJSEvents("onSpeechITA");
    }

    @Test
    public void showSendsTheWords() {
        speech.show();
        say("打开地图");
        assertEquals("[{result=打开地图, last=true, key=null}]", results().toString());
    }

    @Test
    public void itaEchoesItsKey() {
        speech.ita(ita("k1", "0"));
        assertEquals("0", say("北京").getParameter("asr_ptt"));
        assertEquals("[{result=北京, last=true, key=k1}]", results().toString());
    }

    @Test
    public void emptyDialogSendsNothing() {
        speech.show();
        // Blank text produces no event.
        say(" ");
        assertTrue(results().isEmpty());
    }

    @Test
    public void keyAndPttRules() {
        speech.ita(ita("k1", "1"));
        // This second request opens the dialog that say answers; it has no key, yet the result
        // below keeps k1, while its empty ptt leaves asr_ptt unset.
        speech.ita(ita(null, ""));
        assertNull(say("上海").getParameter("asr_ptt"));
        // show resets the key, so 广州 comes back with key null.
        speech.show();
        say("广州");
        assertEquals("[{result=上海, last=true, key=k1}, {result=广州, last=true, key=null}]",
                results().toString());
    }
}
