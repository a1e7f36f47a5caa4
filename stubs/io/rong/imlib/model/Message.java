// Stand-in for the IM SDK's message: envelope (ids, times, direction, statuses) and content, as stored or delivered.
package io.rong.imlib.model;

public class Message {
    public enum MessageDirection {
        SEND(1), RECEIVE(2);
        private final int value;
        MessageDirection(int v) { value = v; }
        public int getValue() { return value; }
    }

    public enum SentStatus {
        SENDING(10), FAILED(20), SENT(30), READ(50);
        private final int value;
        SentStatus(int v) { value = v; }
        public int getValue() { return value; }
    }

    public enum ReceivedStatus {
        UNREAD(0), READ(1);
        private final int flag;
        ReceivedStatus(int v) { flag = v; }
        public int getFlag() { return flag; }
    }

    private Conversation.ConversationType conversationType;
    private String targetId, senderUserId, uid;
    private int messageId;
    private MessageDirection direction;
    private SentStatus sentStatus;
    private ReceivedStatus receivedStatus;
    private long sentTime, receivedTime;
    private ReadReceiptInfo readReceiptInfo;
    private MessageContent content;

    public static Message obtain(String targetId, Conversation.ConversationType type, MessageContent content) {
        Message m = new Message();
        m.targetId = targetId;
        m.conversationType = type;
        m.content = content;
        return m;
    }

    public Conversation.ConversationType getConversationType() { return conversationType; }
    public String getTargetId() { return targetId; }
    public MessageContent getContent() { return content; }
    /**
     * The object name is built from the class name, so an ImageMessage gives RC:ImageMessage,
     * whereas the real SDK takes it from the content class's MessageTag annotation.
     */
    public String getObjectName() { return content == null ? null : "RC:" + content.getClass().getSimpleName(); }

    public int getMessageId() { return messageId; }
    public void setMessageId(int id) { messageId = id; }
    public MessageDirection getMessageDirection() { return direction; }
    public void setMessageDirection(MessageDirection d) { direction = d; }
    public String getSenderUserId() { return senderUserId; }
    public void setSenderUserId(String id) { senderUserId = id; }
    public String getUId() { return uid; }
    public void setUId(String uid) { this.uid = uid; }
    public SentStatus getSentStatus() { return sentStatus; }
    public void setSentStatus(SentStatus s) { sentStatus = s; }
    public ReceivedStatus getReceivedStatus() { return receivedStatus; }
    public void setReceivedStatus(ReceivedStatus s) { receivedStatus = s; }
    public long getSentTime() { return sentTime; }
    public void setSentTime(long t) { sentTime = t; }
    public long getReceivedTime() { return receivedTime; }
    public void setReceivedTime(long t) { receivedTime = t; }
    public ReadReceiptInfo getReadReceiptInfo() { return readReceiptInfo; }
    public void setReadReceiptInfo(ReadReceiptInfo info) { readReceiptInfo = info; }
}
