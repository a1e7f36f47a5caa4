// Stand-in for the IM SDK's read receipt info of a group message: asked for, answered, and who answered when.
package io.rong.imlib.model;

import java.util.HashMap;

public class ReadReceiptInfo {
    private boolean readReceiptMessage, respond;
    private HashMap<String, Long> respondUserIdList;

    public boolean isReadReceiptMessage() { return readReceiptMessage; }

    public void setIsReadReceiptMessage(boolean value) { readReceiptMessage = value; }

    public boolean hasRespond() { return respond; }

    public void setHasRespond(boolean value) { respond = value; }

    public HashMap<String, Long> getRespondUserIdList() { return respondUserIdList; }

    public void setRespondUserIdList(HashMap<String, Long> list) { respondUserIdList = list; }
}
