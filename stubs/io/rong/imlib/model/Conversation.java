// Stand-in for the IM SDK's conversation: one chat with its latest message, unread count, title and top flag.
package io.rong.imlib.model;

public class Conversation {
    public enum ConversationType {
        NONE(0), PRIVATE(1), DISCUSSION(2), GROUP(3);
        private final int value;
        ConversationType(int v) { value = v; }
        public int getValue() { return value; }

        public static ConversationType setValue(int value) {
            for (ConversationType t : values()) if (t.value == value) return t;
            return NONE;
        }
    }

    public enum ConversationNotificationStatus {
        DO_NOT_DISTURB(0), NOTIFY(1);
        private final int value;
        ConversationNotificationStatus(int v) { value = v; }
        public int getValue() { return value; }
    }

    private final ConversationType type;
    private final String targetId;
    private String title;
    private int unread;
    private boolean top;
    private Message latest;

    public Conversation(ConversationType type, String targetId) {
        this.type = type;
        this.targetId = targetId;
    }

    public ConversationType getConversationType() { return type; }
    public String getTargetId() { return targetId; }
    public String getConversationTitle() { return title; }
    public void setConversationTitle(String title) { this.title = title; }
    public int getUnreadMessageCount() { return unread; }
    public void setUnreadMessageCount(int count) { unread = count; }
    public boolean isTop() { return top; }
    public void setTop(boolean top) { this.top = top; }
    public void setLatest(Message m) { latest = m; }
    /**
     * Portrait and draft are always null and the notification status is always NOTIFY here,
     * whereas the real SDK returns the values stored for the conversation.
     */
    public String getPortraitUrl() { return null; }
    public String getDraft() { return null; }
    public ConversationNotificationStatus getNotificationStatus() { return ConversationNotificationStatus.NOTIFY; }

    public MessageContent getLatestMessage() { return latest == null ? null : latest.getContent(); }
    public int getLatestMessageId() { return latest == null ? 0 : latest.getMessageId(); }
    public String getObjectName() { return latest == null ? null : latest.getObjectName(); }
    public String getSenderUserId() { return latest == null ? null : latest.getSenderUserId(); }
    public long getSentTime() { return latest == null ? 0 : latest.getSentTime(); }
    public long getReceivedTime() { return latest == null ? 0 : latest.getReceivedTime(); }
    public Message.SentStatus getSentStatus() { return latest == null ? Message.SentStatus.SENT : latest.getSentStatus(); }
    public Message.ReceivedStatus getReceivedStatus() { return latest == null ? null : latest.getReceivedStatus(); }

    public String getSenderUserName() {
        MessageContent c = getLatestMessage();
        return c == null || c.getUserInfo() == null ? null : c.getUserInfo().getName();
    }
}
