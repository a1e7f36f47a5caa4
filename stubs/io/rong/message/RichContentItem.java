// Stand-in for the IM SDK's public-service article item: title, digest, image and link.
package io.rong.message;

public class RichContentItem {
    private final String title, digest, imageUrl, url;

    public RichContentItem(String title, String digest, String imageUrl, String url) {
        this.title = title;
        this.digest = digest;
        this.imageUrl = imageUrl;
        this.url = url;
    }

    public String getTitle() { return title; }
    public String getDigest() { return digest; }
    public String getImageUrl() { return imageUrl; }
    public String getUrl() { return url; }
}
