// Stand-in for the WeChat SDK's WXMediaMessage: title, description, thumbnail and media object of a shared message.
package com.tencent.mm.sdk.modelmsg;

public final class WXMediaMessage {
    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    @Override
    public String toString() {
        return "{title=" + title + ", description=" + description + ", thumb=" + (thumbData == null ? 0 : thumbData.length)
                + " bytes, media=" + mediaObject + "}";
    }

    public interface IMediaObject {
        int type();
    }
}
