/*
 * Turns push packets into performance statistics. Each entry point reduces its input to a report
 * code and a byte length, then calls recordPacketStat, which scales the length by network type and
 * reports it to PushStatManager. recordBytes deserializes raw container bytes and passes them to
 * recordContainer, which codes by command type alone. recordPacket instead uses getCodeForPacket,
 * which can refine the code from the message's event type or target.
 */
package com.xiaomi.push;

import android.content.Context;
import android.text.TextUtils;

import app.log.api.Logger;

public class PacketStatistics {
    public static int getNetworkScaledValue(Context ctx, int length) {
        int network = ConnectionStats.getNetworkType(ctx);
        // Returns -1 when the network type is -1. Type 0 scales by 1.3 and any other type by 1.1,
        // using integer division: 100 bytes become 130 or 110, and 7 bytes on another type become
        // 77/10 = 7.
        return network == -1 ? -1 : ((network == 0 ? 13 : 11) * length) / 10;
    }

    public static int getCodeForType(CommandType type) {
        return PushReportUtils.offsetCode(type.getValue());
    }

    public static int getCodeForPacket(PushMessage msg, CommandType cmdType) {
        int code;
        switch (cmdType) {
            case Registration:
            case UnRegistration:
            case Subscription:
            case UnSubscription:
            case SendMessage:
            case AckMessage:
            case SetConfig:
            case ReportFeedback:
            case MultiConnectionBroadcast:
            case MultiConnectionResult:
                return PushReportUtils.offsetCode(cmdType.getValue());
            // For notifications, the base code is replaced by the event type's code when that maps
            // to something other than -1; a parse failure falls back to the base code.
            case Notification:
                code = PushReportUtils.offsetCode(cmdType.getValue());
                if (msg == null) {
                    return code;
                }
                try {
                    if (msg instanceof NotificationMessage) {
                        String tmpEvent = ((NotificationMessage) msg).eventType;
                        if (!TextUtils.isEmpty(tmpEvent) && PushReportUtils
                                .enumToCode(PushReportUtils.parseEventType(tmpEvent)) != -1) {
                            return PushReportUtils
                                    .enumToCode(PushReportUtils.parseEventType(tmpEvent));
                        }
                        return code;
                    } else if (!(msg instanceof ClientNotification)) {
                        return code;
                    } else {
                        String event1 = ((ClientNotification) msg).eventType;
                        if (!TextUtils.isEmpty(event1)) {
                            if (PushReportUtils.enumToCode(PushReportUtils
                                    .parseEventType(event1)) != -1) {
                                code = PushReportUtils
                                        .enumToCode(PushReportUtils.parseEventType(event1));
                            }
                            // Client notifications whose event is UploadTinyData return -1, which
                            // recordPacketStat then ignores because it needs a positive code.
                            if (ReportEventType.UploadTinyData.equals(PushReportUtils
                                    .parseEventType(event1))) {
                                return -1;
                            }
                        }
                        return code;
                    }
                } catch (Exception e) {
                    Logger.logError("PERF_ERROR : parse Notification type error");
                    return code;
                }
            // Commands are refined the same way, using the target string's ReportTarget code when
            // that is not -1.
            case Command:
                code = PushReportUtils.offsetCode(cmdType.getValue());
                if (msg == null) {
                    return code;
                }
                try {
                    if (msg instanceof ConfigMessage) {
                        String tmpTarget = ((ConfigMessage) msg).getTarget();
                        if (!TextUtils.isEmpty(tmpTarget) && ReportTarget.parseCode(
                                tmpTarget) != -1) {
                            return ReportTarget.parseCode(tmpTarget);
                        }
                        return code;
                    } else if (!(msg instanceof CommandMessage)) {
                        return code;
                    } else {
                        String tmpTarget2 = ((CommandMessage) msg).getTarget();
                        if (TextUtils.isEmpty(tmpTarget2) || ReportTarget.parseCode(
                                tmpTarget2) == -1) {
                            return code;
                        }
                        return ReportTarget.parseCode(tmpTarget2);
                    }
                } catch (Exception e2) {
                    Logger.logError("PERF_ERROR : parse Command type error");
                    return code;
                }
            // Any other command type yields -1 and so is never reported.
            default:
                return -1;
        }
    }

    public static void recordPacketStat(String token, Context context, int code,
            int packetLengthInBytes) {
        // Both values must be positive, so -1 codes and empty packets are dropped; UploadTinyData
        // codes are skipped as well, and the report carries the network-scaled length.
        if (code > 0 && packetLengthInBytes > 0) {
            int scaledVal = getNetworkScaledValue(context, packetLengthInBytes);
            if (code != PushReportUtils.enumToCode(ReportEventType.UploadTinyData)) {
                PushStatManager.getInstance(context.getApplicationContext())
                        .reportTiming(token, code, 1L, scaledVal);
            }
        }
    }

    public static void recordPacket(String token, Context context, PushMessage msg,
            CommandType cmdType, int packetLengthInBytes) {
        recordPacketStat(token, context, getCodeForPacket(msg, cmdType), packetLengthInBytes);
    }

    public static void recordContainer(String token, Context context, PushEnvelope container,
            int packetLengthInBytes) {
        if (!(context == null || container == null)) {
            CommandType cmdType = container.getType();
            if (cmdType != null) {
                int code = getCodeForType(cmdType);
                // A non-positive length is replaced by the container's serialized size; a null
                // serialization counts as 0, so nothing is reported.
                if (packetLengthInBytes <= 0) {
                    byte[] bytes = ThriftSerializer.serialize(container);
                    packetLengthInBytes = bytes != null ? bytes.length : 0;
                }
                recordPacketStat(token, context, code, packetLengthInBytes);
            }
        }
    }

    public static void recordBytes(String token, Context context, byte[] containerBytes) {
        if (context != null && containerBytes != null && containerBytes.length > 0) {
            PushEnvelope container = new PushEnvelope();
            try {
                ThriftSerializer.deserialize(container, containerBytes);
                recordContainer(token, context, container, containerBytes.length);
            } catch (DecodeException e) {
                Logger.logInfo("fail to convert bytes to container");
            }
        }
    }
}
