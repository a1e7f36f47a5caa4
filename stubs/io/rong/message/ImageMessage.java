// Stand-in for the IM SDK's image message content: local and thumbnail uris, and the remote uri once uploaded.
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.model.MessageContent;

public class ImageMessage extends MessageContent {
    private Uri thumUri, localUri, remoteUri;
    private boolean upLoadExp;

    public static ImageMessage obtain(Uri thumUri, Uri localUri) {
        ImageMessage m = new ImageMessage();
        m.thumUri = thumUri;
        m.localUri = localUri;
        return m;
    }

    public Uri getThumUri() { return thumUri; }
    public Uri getLocalUri() { return localUri; }
    public Uri getRemoteUri() { return remoteUri; }
    public void setRemoteUri(Uri uri) { remoteUri = uri; }
    public boolean isUpLoadExp() { return upLoadExp; }
    public void setUpLoadExp(boolean exp) { upLoadExp = exp; }
    // Only thumbnails are sent here, never the full-size original.
    public boolean isFull() { return false; }
}
