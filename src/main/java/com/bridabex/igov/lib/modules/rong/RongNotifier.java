/*
 * Turns incoming chat messages into a system notification when the user is unlikely to see them in
 * the app. init() must run first: it stores the context, gets the NotificationManager and, on API
 * 26 and above, creates the high-importance channel. onNewMsg() returns early only when the app is
 * in front with the screen on and unlocked. Otherwise it takes title and text from the provider or
 * from defaults and posts under one fixed ID, so each new message replaces the previous
 * notification.
 */
package com.bridabex.igov.lib.modules.rong;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.bridabex.igov.lib.util.RongUtil;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

/**
 * Message notifier: posts a notification for each received message while the app is in the background or the
 * screen is locked or off.
 */
public class RongNotifier {
    static final int NOTIFY_ID = 341;
    private static final String CHANNEL = "messages";
    private Context context;
    private NotificationManager manager;
    private HXNotificationInfoProvider provider;

    /** Lets the app choose the title and text of a message's notification; a null answer keeps the default. */
    public interface HXNotificationInfoProvider {
        String getTitle(Message message);

        String getDisplayedText(Message message);
    }

    public void init(Context context) {
        this.context = context;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26)
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Messages", NotificationManager.IMPORTANCE_HIGH));
    }

    public void setNotificationInfoProvider(HXNotificationInfoProvider provider) {
        this.provider = provider;
    }

    public void onNewMsg(Message message) {
        if (RongUtil.isAppRunningForeground(context) && !RongUtil.isLockScreenOn(context) && RongUtil.isScreenOn(context))
            return;
        String title = provider == null ? null : provider.getTitle(message);
        String text = provider == null ? null : provider.getDisplayedText(message);
        MessageContent content = message.getContent();
        // Without a provider title, the sender's user ID is shown.
        if (title == null) title = message.getSenderUserId();
        // Default text is a TextMessage's body; any other content shows its class's simple name
        // with "Message" removed, in brackets. For example, a class named ImageMessage shows as
        // [Image], and null content shows as [Message].
        if (text == null) text = content instanceof TextMessage ? ((TextMessage) content).getContent()
                : "[" + (content == null ? "Message" : content.getClass().getSimpleName().replace("Message", "")) + "]";
        Notification.Builder b = Build.VERSION.SDK_INT >= 26 ? new Notification.Builder(context, CHANNEL) : new Notification.Builder(context);
        b.setSmallIcon(android.R.drawable.stat_notify_chat).setContentTitle(title).setContentText(text).setTicker(text)
                .setWhen(message.getSentTime()).setAutoCancel(true);
        // Tapping opens the app's launch activity when the package has one; without one, no tap
        // action is set.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null)
            b.setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        manager.notify(NOTIFY_ID, b.build());
    }
}
