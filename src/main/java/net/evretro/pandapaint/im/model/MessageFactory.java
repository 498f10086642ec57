/*
 * Maps a TIMMessage to the ChatMessageItem subclass that renders it, judging by element count, the
 * first element's type and, for custom elements, the ext tag bytes. Text and inline faces are
 * chosen whatever the element count. Other types are recognised only in single-element messages. A
 * two-element message becomes a file only when one element is custom with a matching tag. Every
 * other case becomes UnknownMessageItem.
 */
package net.evretro.pandapaint.im.model;

import android.text.TextUtils;

import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMFaceElem;
import com.tencent.imsdk.TIMMessage;

import net.evretro.pandapaint.StringDecoder;

public class MessageFactory {
    static {
        StringDecoder.decode("");
    }

    /**
     * These are the ext values compared in the custom branch of createMessage; each one selects a
     * single subclass.
     */
    public static final String customTag01 = StringDecoder.decode("");
    public static final String customTag02 = StringDecoder.decode("");
    public static final String customTag03 = StringDecoder.decode("");
    public static final String customTag04 = StringDecoder.decode("");
    public static final String customTag05 = StringDecoder.decode("");
    public static final String customTag06 = StringDecoder.decode("");
    public static final String customTag07 = StringDecoder.decode("");
    public static final String customTag08 = StringDecoder.decode("");
    public static final String customTag10 = StringDecoder.decode("");
    public static final String customTag09 = StringDecoder.decode("");
    public static final String customTag11 = StringDecoder.decode("");

    public static ChatMessageItem createMessage(TIMMessage message) {

        long numElems = message.getElementCount();
        if (numElems > 0) {
            TIMElem elem0 = message.getElement(0);
            TIMElemType type = elem0.getType();
            // A leading text element makes the whole message text even when more elements follow,
            // so [Text, Image] becomes TextMessageItem.
            if (type == TIMElemType.Text) {
                return new TextMessageItem(message);
            }
            if (type == TIMElemType.Face) {
                TIMFaceElem faceElem = (TIMFaceElem) elem0;
                // Face indexes 1 to 999 are rendered inline as text. A face with index 0, or 1000
                // and above, reaches the switch and, as the only element, becomes EmojiMessage.
                if (faceElem.getIndex() > 0 && faceElem.getIndex() < 1000) {
                    return new TextMessageItem(message);
                }
            }
            // Types missing from this switch, or any type in a message of three or more elements,
            // end at UnknownMessageItem below.
            if (numElems == 1) {
                switch (type) {

                    case Image:
                        return new ImageMessage(message);
                    case Sound:
                        return new VoiceMessage(message);
                    case Video:
                        return new VideoMessageItem(message);
                    case GroupTips:
                        return new GroupTipsMessage(message);
                    case File:
                        return new FileMessage(message);
                    case Face:
                        return new EmojiMessage(message);
                    case Custom:
                        TIMCustomElem custom = (TIMCustomElem) message.getElement(0);
                        // The ext bytes become a string in the platform default charset and are
                        // compared tag by tag in the written order; the first match decides.
                        String customType = new String(custom.getExt());
                        if (!TextUtils.isEmpty(customType)) {
                            if (customTag02.equals(customType)) {
                                return new CustomMessage(message);
                            } else if (customTag01.equals(customType)) {
                                return new BonusMessage(message);
                            } else if (customTag03.equals(customType)) {
                                return new WorkShareMessage(message);
                            } else if (customTag04.equals(customType)) {
                                return new ShareRoomMessageItem(message);
                            } else if (customTag05.equals(customType)) {
                                return new CommodityShareMessageItem(message);
                            } else if (customTag06.equals(customType)) {
                                return new RiskMessage(message);
                            } else if (customTag07.equals(customType)) {
                                return new GroupShareItem(message);
                            } else if (customTag08.equals(customType)) {
                                return new ProductLeaveMessage(message);
                            } else if (customTag10.equals(customType)) {
                                return new BuyProductWarnMessage(message);
                            } else if (customTag09.equals(customType)) {
                                return new LocalProductLeaveMessage(message);
                            } else if (customTag11.equals(customType)) {
                                return new BaseColorsShareMessage(message);
                            }
                        }
                        // With an empty or unmatched ext, the payload is searched for a decoded
                        // marker to keep the message as a CustomMessage; otherwise it is unknown.
                        String customData = new String(custom.getData());
                        if (customData.contains(StringDecoder.decode(""))) {
                            return new CustomMessage(message);
                        } else {
                            return new UnknownMessageItem(message);
                        }
                    case GroupSystem:
                        return new GroupSystemMessage(message);
                }
            }
            if (numElems == 2) {

                // The custom element is taken from position 0 if present, else position 1. Only
                // three decoded ext tags turn such a pair into a FileMessage.
                TIMElem elem1 = message.getElement(1);
                TIMCustomElem custom = null;
                if (elem0.getType() == TIMElemType.Custom) {
                    custom = (TIMCustomElem) elem0;
                } else if (elem1.getType() == TIMElemType.Custom) {
                    custom = (TIMCustomElem) elem1;
                }
                if (custom != null && custom.getExt() != null) {
                    String tag = new String(custom.getExt());
                    if (StringDecoder.decode("").equals(tag) ||
                            StringDecoder.decode("").equals(tag) ||
                            StringDecoder.decode("").equals(tag)) {
                        return new FileMessage(message);
                    }
                }
            }

            // Any unmatched message with at least one element lands here, for example [Image,
            // Text].
            return new UnknownMessageItem(message);
        } else {
            // A message with no elements uses the two-argument constructor.
            return new UnknownMessageItem(message, 1);
        }
    }
}
