// Stand-in for the speech input dialog (microphone and recogniser): words typed in its text field stand for the spoken ones.
package com.iflytek.cloud.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

import java.util.HashMap;
import java.util.Map;

public class RecognizerDialog extends AlertDialog {
    private final Map<String, String> params = new HashMap<>();
    private RecognizerDialogListener listener;

    public RecognizerDialog(Context context, InitListener initListener) {
        super(context);
        EditText words = new EditText(context);
        words.setId(android.R.id.edit);
        setView(words);
        setButton(BUTTON_POSITIVE, "OK", (dialog, which) -> {
            String text = words.getText().toString().trim();
            if (listener == null) return;
            // Pressing OK gives one result, marked last, where the SDK's dialog may give partial
            // results first; blank input gives error -2.
            if (text.isEmpty()) listener.onError(new SpeechError(-2, "nothing was said"));
            else listener.onResult(new RecognizerResult(text), true);
        });
        if (initListener != null) initListener.onInit(0);
    }

    public void setParameter(String key, String value) {
        params.put(key, value);
    }

    public String getParameter(String key) {
        return params.get(key);
    }

    public void setListener(RecognizerDialogListener listener) {
        this.listener = listener;
    }
}
