// Stand-in for the IM SDK's single-article public-service message, sent by a public account.
package io.rong.message;

import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

public class PublicServiceRichContentMessage extends MessageContent {
    private final RichContentItem item;

    public PublicServiceRichContentMessage(RichContentItem item, UserInfo account) {
        this.item = item;
        this.userInfo = account;
    }

    public RichContentItem getMessage() { return item; }
}
