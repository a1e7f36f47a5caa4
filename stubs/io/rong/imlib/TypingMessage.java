// Stand-in for the IM SDK's typing message holder: who is typing what, since when.
package io.rong.imlib;

public class TypingMessage {
    public static class TypingStatus {
        private final String userId, typingContentType;
        private final long sentTime;

        public TypingStatus(String userId, String typingContentType, long sentTime) {
            this.userId = userId;
            this.typingContentType = typingContentType;
            this.sentTime = sentTime;
        }

        public String getUserId() { return userId; }
        public String getTypingContentType() { return typingContentType; }
        public long getSentTime() { return sentTime; }
    }
}
