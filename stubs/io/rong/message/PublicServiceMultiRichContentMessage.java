// Stand-in for the IM SDK's multi-article public-service message, sent by a public account.
package io.rong.message;

import java.util.List;

import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

public class PublicServiceMultiRichContentMessage extends MessageContent {
    private final List<RichContentItem> items;
    private final UserInfo account;

    public PublicServiceMultiRichContentMessage(List<RichContentItem> items, UserInfo account) {
        this.items = items;
        this.account = account;
    }

    public List<RichContentItem> getMessages() { return items; }
    public UserInfo getPublicServiceUserInfo() { return account; }
}
