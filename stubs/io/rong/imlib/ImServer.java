// Stand-in for the IM cloud (a server), in process: tokens, routing, inboxes, discussions, groups, uploads, receipts.
package io.rong.imlib;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import io.rong.imlib.RongIMClient.ErrorCode;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.ReadReceiptInfo;

public class ImServer {
    static class Failure extends RuntimeException {
        final ErrorCode code;

        Failure(ErrorCode code) {
            super(code.getMessage());
            this.code = code;
        }
    }

    private static final ImServer DEFAULT = new ImServer();
    private final Map<String, String> tokens = new HashMap<>(), discussionNames = new HashMap<>();
    private final Map<String, RongIMClient> sessions = new HashMap<>();
    private final Map<String, List<Message>> inboxes = new HashMap<>();
    private final Map<String, Message> records = new HashMap<>();
    private final Map<String, List<String>> groups = new HashMap<>(), discussions = new HashMap<>();
    private final List<byte[]> files = new ArrayList<>();

    /** The server that clients use. */
    public static ImServer getDefault() { return DEFAULT; }

    public synchronized String issueToken(String userId) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, userId);
        return token;
    }

    synchronized String userOf(String token) { return tokens.get(token); }

    synchronized List<Message> attach(String user, RongIMClient client) {
        sessions.put(user, client);
        List<Message> pending = inboxes.remove(user);
        return pending == null ? new ArrayList<>() : pending;
    }

    synchronized void detach(String user) { sessions.remove(user); }

    /** Messages that reached a user with no client connected, oldest first. */
    public synchronized List<Message> inbox(String user) {
        return inboxes.computeIfAbsent(user, k -> new ArrayList<>());
    }

    /** Sends content as a user; returns the server's record (uid, time, sender, read receipts). */
    public synchronized Message send(String from, ConversationType type, String targetId, MessageContent content) {
        List<String> to = recipients(from, type, targetId);
        Message rec = Message.obtain(targetId, type, content);
        rec.setSenderUserId(from);
        rec.setUId(UUID.randomUUID().toString());
        rec.setSentTime(System.currentTimeMillis());
        rec.setReadReceiptInfo(new ReadReceiptInfo());
        rec.getReadReceiptInfo().setRespondUserIdList(new HashMap<>());
        records.put(rec.getUId(), rec);
        for (String user : to) {
            RongIMClient c = sessions.get(user);
            // A user with no connected client gets the message in an inbox that keeps it, with no
            // time limit, until that user attaches; the real service keeps offline messages only
            // for a limited time.
            if (c != null) c.deliver(rec, 0); else inbox(user).add(rec);
        }
        return rec;
    }

    public synchronized void typing(String from, ConversationType type, String targetId, String contentType) {
        for (String user : recipients(from, type, targetId)) {
            RongIMClient c = sessions.get(user);
            if (c != null) c.typing(type, view(type, targetId, from), from, contentType);
        }
    }

    /** A private read receipt: the reader has read the target's messages sent up to time. */
    public synchronized void readReceipt(String from, ConversationType type, String targetId, long time) {
        if (type != ConversationType.PRIVATE) return;
        for (Message rec : records.values()) {
            if (rec.getConversationType() == type && targetId.equals(rec.getSenderUserId())
                    && from.equals(rec.getTargetId()) && rec.getSentTime() <= time)
                rec.getReadReceiptInfo().getRespondUserIdList().put(from, time);
        }
        RongIMClient c = sessions.get(targetId);
        if (c != null) c.readReceipt(type, from, from, time);
    }

    /** The sender of a group message asks its recipients for read receipts. */
    public synchronized void requestReceipt(String from, String uid) {
        Message rec = records.get(uid);
        if (rec == null || !rec.getSenderUserId().equals(from)) throw new Failure(ErrorCode.MESSAGE_NOT_FOUND);
        rec.getReadReceiptInfo().setIsReadReceiptMessage(true);
        for (String user : recipients(from, rec.getConversationType(), rec.getTargetId())) {
            RongIMClient c = sessions.get(user);
            if (c != null) c.receiptRequest(rec.getConversationType(), view(rec.getConversationType(), rec.getTargetId(), from), uid);
        }
    }

    /** A recipient answers a read receipt request; the sender hears who has read the message. */
    public synchronized void respondReceipt(String from, String uid) {
        Message rec = records.get(uid);
        if (rec == null) throw new Failure(ErrorCode.MESSAGE_NOT_FOUND);
        HashMap<String, Long> readBy = rec.getReadReceiptInfo().getRespondUserIdList();
        readBy.put(from, System.currentTimeMillis());
        RongIMClient c = sessions.get(rec.getSenderUserId());
        if (c != null) c.receiptResponse(rec.getConversationType(), rec.getTargetId(), uid, new HashMap<>(readBy));
    }

    /** Who has read a message, and when; null for an unknown uid. */
    public synchronized HashMap<String, Long> readBy(String uid) {
        Message rec = records.get(uid);
        return rec == null ? null : rec.getReadReceiptInfo().getRespondUserIdList();
    }

    public synchronized void setGroup(String groupId, String... members) {
        groups.put(groupId, new ArrayList<>(Arrays.asList(members)));
    }

    public synchronized String createDiscussion(String from, String name, List<String> users) {
        String id = "discussion-" + UUID.randomUUID();
        discussions.put(id, new ArrayList<>(Collections.singletonList(from)));
        discussionNames.put(id, name);
        addMembers(from, id, users);
        return id;
    }

    public synchronized void addMembers(String from, String id, List<String> users) {
        List<String> members = members(discussions, id, from, ErrorCode.NOT_IN_DISCUSSION);
        for (String u : users) if (!members.contains(u)) members.add(u);
    }

    public synchronized void removeMember(String from, String id, String user) {
        if (!members(discussions, id, from, ErrorCode.NOT_IN_DISCUSSION).remove(user))
            throw new Failure(ErrorCode.NOT_IN_DISCUSSION);
    }

    public synchronized void setDiscussionName(String from, String id, String name) {
        members(discussions, id, from, ErrorCode.NOT_IN_DISCUSSION);
        discussionNames.put(id, name);
    }

    public synchronized String discussionName(String id) { return discussionNames.get(id); }

    /** Members of a discussion, or null. */
    public synchronized List<String> members(String discussionId) { return discussions.get(discussionId); }

    synchronized Uri upload(byte[] data) {
        files.add(data);
        // Uploads stay in this process's memory, addressed by their index in an imserver URI, not
        // on a file server with web URLs as in the real service.
        return Uri.parse("imserver://files/" + (files.size() - 1));
    }

    public synchronized byte[] download(Uri uri) { return files.get(Integer.parseInt(uri.getLastPathSegment())); }

    private List<String> recipients(String from, ConversationType type, String targetId) {
        List<String> members;
        if (type == ConversationType.PRIVATE) members = Collections.singletonList(targetId);
        else if (type == ConversationType.DISCUSSION) members = members(discussions, targetId, from, ErrorCode.NOT_IN_DISCUSSION);
        else if (type == ConversationType.GROUP) members = members(groups, targetId, from, ErrorCode.NOT_IN_GROUP);
        else throw new Failure(ErrorCode.PARAMETER_ERROR);
        List<String> to = new ArrayList<>(members);
        to.remove(from);
        return to;
    }

    private static List<String> members(Map<String, List<String>> map, String id, String user, ErrorCode code) {
        List<String> members = map.get(id);
        if (members == null || !members.contains(user)) throw new Failure(code);
        return members;
    }

    private static String view(ConversationType type, String targetId, String from) {
        return type == ConversationType.PRIVATE ? from : targetId;
    }
}
