// Stand-in for the IM SDK's client: connects to ImServer by token, keeps the user's messages and conversations in memory.
package io.rong.imlib;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.ReadReceiptInfo;
import io.rong.message.ImageMessage;

public class RongIMClient {
    public enum ErrorCode {
        NOT_CONNECTED, PARAMETER_ERROR, MESSAGE_NOT_FOUND, NOT_IN_DISCUSSION, NOT_IN_GROUP, UPLOAD_FAILED;
        /**
         * Codes run from 1 to 6 in declaration order here, whereas the real SDK's error codes are
         * fixed numbers that do not follow declaration order.
         */
        public int getValue() { return ordinal() + 1; }
        public String getMessage() { return name().toLowerCase().replace('_', ' '); }
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            CONNECTED, DISCONNECTED, TOKEN_INCORRECT;
            public int getValue() { return ordinal(); }
            public String getMessage() { return name().toLowerCase().replace('_', ' '); }
        }

        void onChanged(ConnectionStatus status);
    }

    public interface OnReceiveMessageListener { boolean onReceived(Message message, int left); }

    public interface TypingStatusListener {
        void onTypingStatusChanged(ConversationType type, String targetId, Collection<TypingMessage.TypingStatus> statuses);
    }

    public interface ReadReceiptListener {
        void onReadReceiptReceived(Message message);
        void onMessageReceiptRequest(ConversationType type, String targetId, String msgUId);
        void onMessageReceiptResponse(ConversationType type, String targetId, String msgUId, HashMap<String, Long> readBy);
    }

    public interface ResultCallback<T> {
        void onSuccess(T t);
        void onError(ErrorCode e);
    }

    public interface ConnectCallback extends ResultCallback<String> { void onTokenIncorrect(); }

    public interface CreateDiscussionCallback extends ResultCallback<String> { }

    public interface OperationCallback {
        void onSuccess();
        void onError(ErrorCode e);
    }

    public interface SendMessageCallback {
        void onSuccess(Integer messageId);
        void onError(Integer messageId, ErrorCode e);
    }

    public interface SendImageMessageCallback {
        void onAttached(Message message);
        void onProgress(Message message, int progress);
        void onSuccess(Message message);
        void onError(Message message, ErrorCode e);
    }

    private interface Op<T> { T run(); }

    private static final RongIMClient INSTANCE = new RongIMClient();
    private final ImServer server = ImServer.getDefault();
    private String user, owner, token;
    private int nextId = 1;
    private final List<Message> messages = new ArrayList<>();
    private final Map<String, Conversation> conversations = new LinkedHashMap<>();
    private final Map<String, Map<String, TypingMessage.TypingStatus>> typing = new HashMap<>();
    private ConnectionStatusListener statusListener;
    private OnReceiveMessageListener receiveListener;
    private TypingStatusListener typingListener;
    private ReadReceiptListener receiptListener;

    public static RongIMClient getInstance() { return INSTANCE; }

    public void setConnectionStatusListener(ConnectionStatusListener l) { statusListener = l; }
    public void setOnReceiveMessageListener(OnReceiveMessageListener l) { receiveListener = l; }
    public void setTypingStatusListener(TypingStatusListener l) { typingListener = l; }
    public void setReadReceiptListener(ReadReceiptListener l) { receiptListener = l; }

    /**
     * The callback and the delivery of any pending messages all run on the caller's thread before
     * connect returns, whereas the real SDK connects over the network and reports back later.
     */
    public static void connect(String token, ConnectCallback cb) { INSTANCE.open(token, cb); }

    /** Connects again with the last token (none after logout). */
    public void reconnect(ConnectCallback cb) { open(token, cb); }

    private void open(String t, ConnectCallback cb) {
        String id = t == null ? null : server.userOf(t);
        if (id == null) {
            status(ConnectionStatus.TOKEN_INCORRECT);
            cb.onTokenIncorrect();
            return;
        }
        if (user != null) server.detach(user);
        if (!id.equals(owner)) {
            // Messages and conversations live only in memory here and are cleared when another
            // user connects, whereas the real SDK keeps them in a local store across restarts.
            messages.clear();
            conversations.clear();
            typing.clear();
        }
        user = owner = id;
        token = t;
        List<Message> pending = server.attach(id, this);
        status(ConnectionStatus.CONNECTED);
        cb.onSuccess(id);
        for (int i = 0; i < pending.size(); i++) deliver(pending.get(i), pending.size() - 1 - i);
    }

    public void logout() {
        if (user == null) return;
        server.detach(user);
        user = token = null;
        status(ConnectionStatus.DISCONNECTED);
    }

    private void status(ConnectionStatus s) {
        if (statusListener != null) statusListener.onChanged(s);
    }

    private <T> void run(ResultCallback<T> cb, Op<T> op) {
        T result;
        try {
            if (user == null) throw new ImServer.Failure(ErrorCode.NOT_CONNECTED);
            result = op.run();
        } catch (ImServer.Failure f) {
            if (cb != null) cb.onError(f.code);
            return;
        }
        if (cb != null) cb.onSuccess(result);
    }

    private void run(OperationCallback cb, Runnable op) {
        run(cb == null ? null : new ResultCallback<Object>() {
            public void onSuccess(Object o) { cb.onSuccess(); }
            public void onError(ErrorCode e) { cb.onError(e); }
        }, () -> {
            op.run();
            return null;
        });
    }

    private static String key(ConversationType type, String targetId) { return type.getValue() + "/" + targetId; }

    private static boolean in(Message m, ConversationType type, String targetId) {
        return m.getConversationType() == type && m.getTargetId().equals(targetId);
    }

    private Message find(String uid) {
        for (Message m : messages) if (uid.equals(m.getUId())) return m;
        return null;
    }

    private Message store(ConversationType type, String targetId, MessageContent content, Message.MessageDirection dir, String sender) {
        Message m = Message.obtain(targetId, type, content);
        m.setMessageId(nextId++);
        m.setMessageDirection(dir);
        m.setSenderUserId(sender);
        m.setSentStatus(Message.SentStatus.SENDING);
        m.setSentTime(System.currentTimeMillis());
        messages.add(m);
        Conversation c = conversations.get(key(type, targetId));
        if (c == null) {
            c = new Conversation(type, targetId);
            if (type == ConversationType.DISCUSSION) c.setConversationTitle(server.discussionName(targetId));
            conversations.put(key(type, targetId), c);
        }
        c.setLatest(m);
        return m;
    }

    private ErrorCode transmit(Message m) {
        try {
            if (user == null) throw new ImServer.Failure(ErrorCode.NOT_CONNECTED);
            Message rec = server.send(user, m.getConversationType(), m.getTargetId(), m.getContent());
            m.setUId(rec.getUId());
            m.setSentTime(rec.getSentTime());
            m.setSentStatus(Message.SentStatus.SENT);
            return null;
        } catch (ImServer.Failure f) {
            m.setSentStatus(Message.SentStatus.FAILED);
            return f.code;
        }
    }

    /**
     * The push text and extra data are ignored here, whereas the real SDK uses them for the
     * offline push notification.
     */
    public void sendMessage(ConversationType type, String targetId, MessageContent content, String push, String data,
                            SendMessageCallback sendCb, ResultCallback<Message> resultCb) {
        Message m = store(type, targetId, content, Message.MessageDirection.SEND, user);
        ErrorCode e = transmit(m);
        resultCb.onSuccess(m);
        if (e == null) sendCb.onSuccess(m.getMessageId()); else sendCb.onError(m.getMessageId(), e);
    }

    public void sendMessage(ConversationType type, String targetId, MessageContent content, String push, String data,
                            IRongCallback.ISendMessageCallback cb) {
        Message m = store(type, targetId, content, Message.MessageDirection.SEND, user);
        cb.onAttached(m);
        ErrorCode e = transmit(m);
        if (e == null) cb.onSuccess(m); else cb.onError(m, e);
    }

    /** Uploads the local image file to the server, reporting progress, then sends the message. */
    public void sendImageMessage(ConversationType type, String targetId, ImageMessage content, String push, String data,
                                 SendImageMessageCallback cb) {
        Message m = store(type, targetId, content, Message.MessageDirection.SEND, user);
        cb.onAttached(m);
        ErrorCode e = null;
        try {
            content.setRemoteUri(server.upload(Files.readAllBytes(Paths.get(content.getLocalUri().getPath()))));
            cb.onProgress(m, 100);
        } catch (IOException x) {
            content.setUpLoadExp(true);
            m.setSentStatus(Message.SentStatus.FAILED);
            e = ErrorCode.UPLOAD_FAILED;
        }
        if (e == null) e = transmit(m);
        if (e == null) cb.onSuccess(m); else cb.onError(m, e);
    }

    /** Called by the server for a message that reached this user. */
    void deliver(Message rec, int left) {
        ConversationType type = rec.getConversationType();
        String from = rec.getSenderUserId();
        String targetId = type == ConversationType.PRIVATE ? from : rec.getTargetId();
        Message m = store(type, targetId, rec.getContent(), Message.MessageDirection.RECEIVE, from);
        m.setUId(rec.getUId());
        m.setSentTime(rec.getSentTime());
        m.setSentStatus(Message.SentStatus.SENT);
        m.setReceivedStatus(Message.ReceivedStatus.UNREAD);
        m.setReceivedTime(System.currentTimeMillis());
        if (rec.getReadReceiptInfo().isReadReceiptMessage()) receiptInfo(m).setIsReadReceiptMessage(true);
        Conversation c = conversations.get(key(type, targetId));
        c.setUnreadMessageCount(c.getUnreadMessageCount() + 1);
        if (receiveListener != null) receiveListener.onReceived(m, left);
    }

    void typing(ConversationType type, String targetId, String from, String contentType) {
        Map<String, TypingMessage.TypingStatus> typers = typing.computeIfAbsent(key(type, targetId), k -> new LinkedHashMap<>());
        typers.put(from, new TypingMessage.TypingStatus(from, contentType, System.currentTimeMillis()));
        if (typingListener != null) typingListener.onTypingStatusChanged(type, targetId, new ArrayList<>(typers.values()));
    }

    void readReceipt(ConversationType type, String targetId, String from, long time) {
        for (Message m : messages) {
            if (in(m, type, targetId) && m.getMessageDirection() == Message.MessageDirection.SEND
                    && m.getSentStatus() == Message.SentStatus.SENT && m.getSentTime() <= time)
                m.setSentStatus(Message.SentStatus.READ);
        }
        Message note = Message.obtain(targetId, type, null);
        note.setSenderUserId(from);
        note.setSentTime(time);
        if (receiptListener != null) receiptListener.onReadReceiptReceived(note);
    }

    void receiptRequest(ConversationType type, String targetId, String uid) {
        Message m = find(uid);
        if (m != null) receiptInfo(m).setIsReadReceiptMessage(true);
        if (receiptListener != null) receiptListener.onMessageReceiptRequest(type, targetId, uid);
    }

    void receiptResponse(ConversationType type, String targetId, String uid, HashMap<String, Long> readBy) {
        Message m = find(uid);
        if (m != null) receiptInfo(m).setRespondUserIdList(readBy);
        if (receiptListener != null) receiptListener.onMessageReceiptResponse(type, targetId, uid, readBy);
    }

    private static ReadReceiptInfo receiptInfo(Message m) {
        if (m.getReadReceiptInfo() == null) m.setReadReceiptInfo(new ReadReceiptInfo());
        return m.getReadReceiptInfo();
    }

    public void getMessage(int messageId, ResultCallback<Message> cb) {
        run(cb, () -> {
            for (Message m : messages) if (m.getMessageId() == messageId) return m;
            throw new ImServer.Failure(ErrorCode.MESSAGE_NOT_FOUND);
        });
    }

    public void getConversation(ConversationType type, String targetId, ResultCallback<Conversation> cb) {
        run(cb, () -> conversations.get(key(type, targetId)));
    }

    /** Top conversations first, then the most recent. */
    public void getConversationList(ResultCallback<List<Conversation>> cb) {
        run(cb, () -> {
            List<Conversation> list = new ArrayList<>(conversations.values());
            list.sort((a, b) -> a.isTop() != b.isTop() ? (a.isTop() ? -1 : 1) : b.getLatestMessageId() - a.getLatestMessageId());
            return list;
        });
    }

    public void clearMessagesUnreadStatus(ConversationType type, String targetId, ResultCallback<Boolean> cb) {
        run(cb, () -> {
            Conversation c = conversations.get(key(type, targetId));
            if (c == null) return false;
            c.setUnreadMessageCount(0);
            for (Message m : messages) if (in(m, type, targetId) && m.getReceivedStatus() != null) m.setReceivedStatus(Message.ReceivedStatus.READ);
            return true;
        });
    }

    public void setConversationToTop(ConversationType type, String targetId, boolean top, ResultCallback<Boolean> cb) {
        run(cb, () -> {
            Conversation c = conversations.get(key(type, targetId));
            if (c != null) c.setTop(top);
            return c != null;
        });
    }

    public void removeConversation(ConversationType type, String targetId, ResultCallback<Boolean> cb) {
        run(cb, () -> conversations.remove(key(type, targetId)) != null);
    }

    /** Newest first: up to count messages older than oldestMessageId (the newest ones when it is 0 or less). */
    public void getHistoryMessages(ConversationType type, String targetId, int oldestMessageId, int count, ResultCallback<List<Message>> cb) {
        run(cb, () -> {
            List<Message> page = new ArrayList<>();
            for (int i = messages.size() - 1; i >= 0 && page.size() < count; i--) {
                Message m = messages.get(i);
                if (in(m, type, targetId) && (oldestMessageId <= 0 || m.getMessageId() < oldestMessageId)) page.add(m);
            }
            return page;
        });
    }

    public void deleteMessages(int[] messageIds, ResultCallback<Boolean> cb) {
        run(cb, () -> {
            for (int id : messageIds) messages.removeIf(m -> m.getMessageId() == id);
            refresh();
            return true;
        });
    }

    public void deleteMessages(ConversationType type, String targetId, ResultCallback<Boolean> cb) {
        run(cb, () -> {
            messages.removeIf(m -> in(m, type, targetId));
            refresh();
            return true;
        });
    }

    private void refresh() {
        for (Conversation c : conversations.values()) c.setLatest(null);
        for (Message m : messages) {
            Conversation c = conversations.get(key(m.getConversationType(), m.getTargetId()));
            if (c != null) c.setLatest(m);
        }
    }

    public void sendReadReceiptMessage(ConversationType type, String targetId, long timestamp) {
        run((OperationCallback) null, () -> server.readReceipt(user, type, targetId, timestamp));
    }

    public void sendReadReceiptRequest(Message message, OperationCallback cb) {
        run(cb, () -> server.requestReceipt(user, String.valueOf(message.getUId())));
    }

    public void sendReadReceiptResponse(ConversationType type, String targetId, List<Message> list, OperationCallback cb) {
        run(cb, () -> {
            for (Message m : list) {
                server.respondReceipt(user, m.getUId());
                receiptInfo(m).setHasRespond(true);
            }
        });
    }

    public void createDiscussion(String name, List<String> userIds, CreateDiscussionCallback cb) {
        run(cb, () -> server.createDiscussion(user, name, userIds));
    }

    public void addMemberToDiscussion(String id, List<String> userIds, OperationCallback cb) {
        run(cb, () -> server.addMembers(user, id, userIds));
    }

    public void removeMemberFromDiscussion(String id, String userId, OperationCallback cb) {
        run(cb, () -> server.removeMember(user, id, userId));
    }

    public void quitDiscussion(String id, OperationCallback cb) {
        removeMemberFromDiscussion(id, user, cb);
    }

    public void setDiscussionName(String id, String name, OperationCallback cb) {
        run(cb, () -> {
            server.setDiscussionName(user, id, name);
            Conversation c = conversations.get(key(ConversationType.DISCUSSION, id));
            if (c != null) c.setConversationTitle(name);
        });
    }
}
