// Stand-in for the WeChat SDK's WXMediaMessage: the shared message and its media object.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
    /** Common type of the shared objects (image, web page, text). */
    public interface IMediaObject {
    }

    public IMediaObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;
}
