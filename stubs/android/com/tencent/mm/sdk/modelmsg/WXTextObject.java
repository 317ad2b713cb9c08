// Stand-in for the WeChat SDK's WXTextObject: shared plain text.
package com.tencent.mm.sdk.modelmsg;

public class WXTextObject implements WXMediaMessage.IMediaObject {
    public String text;

    public WXTextObject() {
    }

    public WXTextObject(String text) {
        this.text = text;
    }

    @Override
    public int type() {
        return 1;
    }

    @Override
    public String toString() {
        return "text:" + text;
    }
}
