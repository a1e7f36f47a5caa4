/*
 * Drives the RongManager React Native module under Robolectric against the in-process ImServer,
 * which issues tokens, delivers messages and holds inboxes, members and read state. Each test
 * boots MainActivity, takes the module from its React context and calls bridge methods with a
 * PromiseImpl that is read straight after the call. What the module pushes to JavaScript is read
 * back by event name through getJSEvents. Fresh user ids, a faked foreground task and shadowed
 * system services set the conditions the module reacts to.
 */
package com.bridabex.igov.lib.modules.rong;

import static io.rong.imlib.model.Conversation.ConversationType.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.ComponentName;
import android.hardware.*;
import android.media.AudioManager;
import android.os.*;

import com.bridabex.igov.MainActivity;
import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.*;

import io.rong.imlib.ImServer;
import io.rong.imlib.model.*;
import io.rong.message.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class RongManagerTest {
    /**
     * Static so it outlives JUnit's fresh instance per test, giving me and bob new names in each
     * test on the shared default server.
     */
    private static int n;
    private final ImServer server = ImServer.getDefault();
    private MainActivity activity;
    private ReactApplicationContext ctx;
    private RongManager rong;
    private String me, bob;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ctx = ((ReactApplication) activity.getApplication()).getReactNativeHost()
                .getReactInstanceManager().getCurrentReactContext();
        rong = (RongManager) ctx.getNativeModule("RongManager");
        me = "me" + ++n;
        bob = "bob" + n;
        // Our package as the base of the top task is the foreground case, in which a received
        // message posts no notification.
        foreground(activity.getPackageName());
    }

    private void foreground(String pkg) {
        var task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(pkg, "Main");
        shadowOf(activity.getSystemService(ActivityManager.class)).setTasks(List.of(task));
    }

    /**
     * The caller inspects the promise right after this returns, so a result shows only when the
     * method settles it synchronously.
     */
    private PromiseImpl call(Consumer<PromiseImpl> method) {
        PromiseImpl p = new PromiseImpl(null, null);
        method.accept(p);
        return p;
    }

    private <T> T val(Consumer<PromiseImpl> method) {
        // Unchecked: a wrong expected type fails with ClassCastException where the caller uses the
        // value.
        return (T) call(method).getValue();
    }

    private ReadableMap map(Consumer<PromiseImpl> method) { return val(method); }

    private ReadableArray list(Consumer<PromiseImpl> method) { return val(method); }

    private ReadableMap last(String event) {
        var all = ctx.getJSEvents(event);
        // With no such event this asks for index -1 and throws IndexOutOfBoundsException.
        return (ReadableMap) all.get(all.size() - 1);
    }

    private static WritableArray array(String v) {
        WritableArray a = new WritableNativeArray();
        a.pushString(v);
        return a;
    }

    private void login() {
        assertEquals(me, val(p -> rong.connect(server.issueToken(me), p)));
    }

    private ReadableMap receive(String target, MessageContent content) {
        // Private when the target is me, else a group; reading the newest Received event at once
        // assumes the module emits it during send.
        server.send(bob, target.equals(me) ? PRIVATE : GROUP, target, content);
        return last("Received").getMap("message");
    }

    private String notified() {
        return shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications().stream()
                .map(x -> x.extras.getString(Notification.EXTRA_TEXT)).findFirst().orElse(null);
    }

    @Test
    public void connectsWithIssuedTokensOnly() {
        // Before any connect the status query rejects rather than reporting a code.
        assertTrue(call(rong::getConnectionStatus).isRejected());
        login();
        assertEquals(0, (int) val(rong::getConnectionStatus));
        assertEquals("ConnectTokenIncorrect", call(p -> rong.connect("forged", p)).getMessage());
        // The forged attempt failed, yet reconnect resolves as me, so a failed connect keeps the
        // earlier good token.
        assertEquals(me, val(rong::reconnect));
        rong.logout();
        assertEquals(1, last("ConnectionStatusChanged").getInt("value"));
        assertTrue(call(rong::reconnect).isRejected());
    }

    @Test
    public void sendsEveryKindToBob() throws Exception {
        login();
        // Known bytes, so the server's stored upload can be compared byte for byte.
        File img = File.createTempFile("img", ".jpg");
        byte[] bytes = {1, 2, 3};
        Files.write(img.toPath(), bytes);
        assertEquals("hi", map(p -> rong.sendTextMessage(1, bob, "hi", "x", p)).getString("content"));
        assertEquals(img.getPath(), map(p -> rong.sendImageMessage(1, bob, img.getPath(), p)).getString("localUri"));
        assertEquals(100, last("SendImageProgressChanged").getInt("progress"));
        assertEquals(30.5, map(p -> rong.sendLocationMessage(1, bob, 30.5, 114.3, "Wuhan", "/m.png", p)).getDouble("lat"), 0);
        assertEquals("/a.png", map(p -> rong.sendRichContentMessage(1, bob, "T", "C", "file:///a.png", p)).getString("imgUrl"));
        assertEquals(3, map(p -> rong.sendVoiceMessage(1, bob, "/v.amr", 3, p)).getInt("duration"));
        assertEquals(5, ctx.getJSEvents("SendMessage").stream().filter(e -> ((ReadableMap) e).getBoolean("success")).count());
        // Index 1 of bob's inbox is the image, the second message sent.
        ImageMessage sent = (ImageMessage) server.inbox(bob).get(1).getContent();
        assertArrayEquals(bytes, server.download(sent.getRemoteUri()));
    }

    @Test
    public void receivesAndNotifiesInBackground() {
        login();
        assertEquals("hello", receive(me, TextMessage.obtain("hello")).getString("content"));
        assertNull(notified());
        // With another package on top the app counts as background, so this message is notified.
        foreground("launcher");
        receive(me, TextMessage.obtain("again"));
        // The message received in the foreground counts as unread too.
        assertEquals(2, (int) val(p -> rong.getUnreadCount(1, bob, p)));
        assertEquals("again", notified());
    }

    @Test
    public void keepsConversations() {
        login();
        call(p -> rong.sendTextMessage(1, bob, "first", null, p));
        receive(me, TextMessage.obtain("second"));
        int newest = receive(me, TextMessage.obtain("third")).getInt("messageId");
        server.send("carol", PRIVATE, me, TextMessage.obtain("x"));
        // Three unread over two conversations: second and third from bob plus carol's x; my own
        // first is not counted.
        assertEquals(3, (int) val(rong::getTotalUnreadCount));
        call(p -> rong.setConversationToTop(1, bob, true, p));
        // Pinned, bob's conversation lists first although carol's is newer.
        assertEquals(bob, list(rong::getConversationList).getMap(0).getString("targetId"));
        call(p -> rong.clearMessagesUnreadStatus(1, bob, p));
        assertEquals(0, last("ConversationChanged").getInt("unreadMessageCount"));
        // Anchor 0 starts at the newest message, and results run newest first.
        assertEquals("third", list(p -> rong.getHistoryMessages(1, bob, 0, 2, p)).getMap(0).getString("content"));
        // With ids in sending order, newest - 1 is second's id; the answer starts at first, so the
        // anchor itself is excluded.
        assertEquals("first", list(p -> rong.getHistoryMessages(1, bob, newest - 1, 2, p)).getMap(0).getString("content"));
        WritableArray ids = new WritableNativeArray();
        ids.pushInt(newest);
        call(p -> rong.deleteMessages(ids, p));
        ReadableMap conversation = map(p -> rong.getConversation(1, bob, p));
        // Deleting third moves latestMessageId back to second's id.
        assertEquals(newest - 1, conversation.getInt("latestMessageId"));
        assertEquals(bob, conversation.getString("targetId"));
        assertEquals(0, conversation.getInt("unreadMessageCount"));
        assertNull(val(p -> rong.getConversation(1, "nobody", p)));
        call(p -> rong.deleteAllMessages(1, bob, p));
        assertEquals(0, list(p -> rong.getHistoryMessages(1, bob, 0, 9, p)).size());
        call(p -> rong.removeConversation(1, "carol", p));
        // deleteAllMessages emptied bob's conversation but kept it, so it alone remains.
        assertEquals(1, list(rong::getConversationList).size());
    }

    @Test
    public void exchangesReadReceiptsAndTyping() {
        login();
        server.setGroup("g", me, bob);
        var hi = receive(me, TextMessage.obtain("hi"));
        rong.sendReadReceiptMessage(1, bob, hi.getInt("messageId"));
        assertTrue(server.readBy(hi.getString("uid")).containsKey(me));
        call(p -> rong.sendTextMessage(1, bob, "yo", null, p));
        server.readReceipt(bob, PRIVATE, me, Long.MAX_VALUE);
        assertEquals(bob, last("ReadReceiptReceived").getString("targetId"));
        var q = receive("g", TextMessage.obtain("q"));
        server.requestReceipt(bob, q.getString("uid"));
        assertEquals(q.getString("uid"), last("MessageReceiptRequest").getString("uid"));
        rong.sendReadReceiptMessage(3, "g", q.getInt("messageId"));
        assertTrue(server.readBy(q.getString("uid")).containsKey(me));
        var sent = map(p -> rong.sendTextMessage(3, "g", "all", null, p));
        server.respondReceipt(bob, sent.getString("uid"));
        assertEquals(1, last("MessageReceiptResponse").getInt("count"));
        var read = map(p -> rong.getMessageReadReceipt(sent.getInt("messageId"), true, p));
        // Bob's response shows in the stored receipt list for my group message.
        assertTrue(read.getBoolean("isReadReceiptMessage") && read.getMap("list").hasKey(bob));
        server.typing(bob, PRIVATE, me, "text");
        assertEquals(bob, last("TypingStatusChanged").getArray("typingStatus").getMap(0).getString("userId"));
    }

    @Test
    public void managesDiscussions() {
        login();
        String d = val(p -> rong.createDiscussion("team", array(bob), p));
        call(p -> rong.addMemberToDiscussion(d, array("carol"), p));
        call(p -> rong.removeMemberFromDiscussion(d, bob, p));
        call(p -> rong.setDiscussionName(d, "crew", p));
        assertEquals("crew", server.discussionName(d));
        assertEquals(List.of(me, "carol"), server.members(d));
        call(p -> rong.quitDiscussion(d, p));
        assertEquals(List.of("carol"), server.members(d));
    }

    @Test
    public void recordsAndPlaysVoice() throws Exception {
        login();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        call(rong::startRecorder);
        // Recorder updates run on the main looper, so looper time must pass; after 250 ms the
        // newest reports 200.
        looper.idleFor(Duration.ofMillis(250));
        assertEquals(200, last("RecorderUpdating").getInt("d"));
        call(rong::stopRecorder);
        String path = last("Recoder").getString("path");
        File tmp = new File(path).getParentFile();
        int files = tmp.list().length;
        call(rong::startRecorder);
        call(rong::cancelRecord);
        // Cancelling deletes only the aborted recording: the file count is unchanged and the
        // earlier finished file remains.
        assertEquals(files, tmp.list().length);
        assertTrue(new File(path).exists());
        // A 1000 ms clip with no preparation delay, so the shadow player can prepare the file and
        // later complete.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowOf(proximity).setMaximumRange(5);
        var sensors = activity.getSystemService(SensorManager.class);
        shadowOf(sensors).addSensor(proximity);
        rong.playVoice(path, new PromiseImpl(null, null));
        looper.idleFor(Duration.ofMillis(100));
        // Reading 0 is below the maximum range of 5 and turns the speaker off; reading 5 equals
        // the range and turns it on.
        for (float v : new float[]{0, 5}) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[]{v}).build());
            assertEquals(v > 0, activity.getSystemService(AudioManager.class).isSpeakerphoneOn());
        }
        looper.idleFor(Duration.ofMillis(1000));
        // Another 1000 ms lets the clip finish, and AudioStop names the file.
        assertEquals(path, last("AudioStop").getString("uri"));
        int id = map(q -> rong.sendVoiceMessage(1, bob, path, 1, q)).getInt("messageId");
        call(q -> rong.playVoiceWithMsgID(id, q));
        rong.stopVoice();
        // Stopped by hand, playback started by message id reports that id.
        assertEquals(id, last("AudioStop").getInt("msgid"));
    }

    @Test
    public void failuresAndOfflineBatch() {
        // Before login or recording, stopRecorder rejects with code "0".
        assertEquals("0", call(rong::stopRecorder).getCode());
        login();
        call(p -> rong.sendImageMessage(1, bob, "/none", p));
        assertEquals("upload failed", last("SendMessage").getString("error"));
        String d = val(p -> rong.createDiscussion("x", array(bob), p));
        call(p -> rong.quitDiscussion(d, p));
        call(p -> rong.sendTextMessage(2, d, "late", null, p));
        // The discussion was quit above, so this send reports failure.
        assertFalse(last("SendMessage").getBoolean("success"));
        rong.logout();
        assertEquals("1", call(rong::getConversationList).getCode());
        for (String t : new String[]{"a", "b"}) server.send(bob, PRIVATE, me, TextMessage.obtain(t));
        login();
        var got = ctx.getJSEvents("Received");
        // Both offline messages arrive on login; the one before last reports left 1, with one more
        // still to come.
        assertEquals(1, ((ReadableMap) got.get(got.size() - 2)).getInt("left"));
    }

    @Test
    public void notifiesWhenLockedOrOffAndKeepsLinks() {
        login();
        var keyguard = shadowOf(activity.getSystemService(KeyguardManager.class));
        // Restricted input mode makes the keyguard count as locked, so the foreground app
        // notifies; a voice message shows as [Voice].
        keyguard.setinRestrictedInputMode(true);
        receive(me, VoiceMessage.obtain(null, 1));
        assertEquals("[Voice]", notified());
        keyguard.setinRestrictedInputMode(false);
        // A screen that is off also makes the foreground app notify.
        shadowOf(activity.getSystemService(PowerManager.class)).setIsScreenOn(false);
        var m = receive(me, new PublicServiceRichContentMessage(new RichContentItem("T", "D", "img", "link"), null));
        assertEquals("[PublicServiceRichContent]", notified());
        assertEquals("link", m.getString("url"));
        assertEquals("img", m.getString("imgUrl"));
    }
}
