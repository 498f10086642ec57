/*
 * Wraps outgoing push messages into envelopes and unwraps received envelopes back into message
 * objects. Outgoing messages pass through buildMessage or its two option variants into
 * convertToEnvelope. That method serializes the message with Thrift, optionally AES-encrypts it
 * with a key decoded from the stored registration secret, and fills the header and routing fields.
 * Incoming envelopes go through decodeMessage, which decrypts when the envelope is flagged
 * encrypted, builds an empty message matching the command type, and deserializes the payload into
 * it. Both directions read the same registration secret from ClientConfigStore.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.text.TextUtils;

import app.log.api.Logger;
import com.xiaomi.push.AckMessage;
import com.xiaomi.push.AesCipher;
import com.xiaomi.push.ClientNotification;
import com.xiaomi.push.CommandType;
import com.xiaomi.push.ConfigMessage;
import com.xiaomi.push.DecodeException;
import com.xiaomi.push.MessageHeader;
import com.xiaomi.push.NotificationMessage;
import com.xiaomi.push.PushEnvelope;
import com.xiaomi.push.PushMessage;
import com.xiaomi.push.RegistrationRequest;
import com.xiaomi.push.ReportFeedbackRequest;
import com.xiaomi.push.SecretKeyUtils;
import com.xiaomi.push.SendMessageRequest;
import com.xiaomi.push.SubscriptionRequest;
import com.xiaomi.push.ThriftSerializer;
import com.xiaomi.push.UnRegistrationRequest;
import com.xiaomi.push.UnSubscriptionRequest;

import java.nio.ByteBuffer;

public class PushMessageHelper {
	protected static <T extends PushMessage<T, ?>> PushEnvelope buildMessage(
			Context context, T message, CommandType commandType) {
		// Registration is the only command sent unencrypted, because every other command needs the
		// registration secret; a Subscription built while no secret is stored gets null back from
		// convertToEnvelope.
		boolean isEncrypted = !commandType.equals(CommandType.Registration);
		String pkgName = context.getPackageName();
		String appId = ClientConfigStore.getInstance(context).getAppId();
		return buildMessageWithOptions(context, message, commandType,
				isEncrypted, pkgName, appId);
	}

	protected static <T extends PushMessage<T, ?>> PushEnvelope buildMessageWithOptions(
			Context context, T message, CommandType commandType,
			boolean isEncrypted, String pkgName, String appId) {
		// buildMessageWithOptions and buildMessageOptional differ only in needAck, which is true
		// here and false in the other.
		return convertToEnvelope(context, message, commandType, isEncrypted, pkgName, appId,
                true);
	}

    protected static <T extends PushMessage<T, ?>> PushEnvelope buildMessageOptional(
            Context context, T message, CommandType commandType,
            boolean isEncrypted, String pkgName, String appId) {
        return convertToEnvelope(context, message, commandType, isEncrypted, pkgName, appId,
                false);
    }

    /**
     * Returns null in three cases: serialization yields null, encryption is requested but the
     * stored secret is empty, or encryption throws. Callers must handle null rather than expect an
     * exception.
     */
    protected static <T extends PushMessage<T, ?>> PushEnvelope convertToEnvelope(
            Context context, T message, CommandType commandType,
            boolean isEncrypted, String pkgName, String appId,
            boolean needAck) {
		byte[] payload = ThriftSerializer.serialize(message);
		if (payload == null) {
			Logger.logInfo("invoke convertThriftObjectToBytes method, return null.");
			return null;
		}
		PushEnvelope envelope = new PushEnvelope();
		if (isEncrypted) {			
			String regSecret = ClientConfigStore.getInstance(context)
					.getRegSecret();
			if (TextUtils.isEmpty(regSecret)) {
				Logger.logInfo("regSecret is empty, return null");
				return null;
			}
			byte[] secretKey = SecretKeyUtils.decodeKey(regSecret);			
			try {
				payload = AesCipher.encrypt(secretKey, payload);
			} catch (Exception e) {
				// on failure no envelope is built
				Logger.logError("encryption error. ");
				return null;
			}
		}		
		MessageHeader messageHeader = new MessageHeader();
		messageHeader.version = 5;
		messageHeader.id = "fakeid";
		envelope.setHeader(messageHeader);
		// When isEncrypted is true the payload is ciphertext; the encrypted flag set below is what
		// tells decodeMessage to decrypt it.
		envelope.setPayload(ByteBuffer.wrap(payload));
		envelope.setCommandType(commandType);
		envelope.setNeedAck(needAck);
		envelope.setPackageName(pkgName);
		envelope.setEncrypted(isEncrypted);
		envelope.setAppId(appId);
		return envelope;
	}
	
	public static PushMessage decodeMessage(Context context,
			PushEnvelope envelope) throws SdkException, DecodeException {
		byte[] payload;		
		// The key comes from the same stored secret used in convertToEnvelope, and any decryption
		// exception is rethrown as SdkException carrying the cause.
		if (envelope.isEncrypted()) {
			String regSecret = ClientConfigStore.getInstance(context).getRegSecret();
			byte[] secretKey = SecretKeyUtils.decodeKey(regSecret);
			try {
				payload = AesCipher.decrypt(secretKey, envelope.getPayload());
			} catch (Exception e) {
				throw new SdkException("the aes decrypt failed.", e);
			}
		} else {
			payload = envelope.getPayload();
		}
		PushMessage message = createEmptyMessage(envelope.getCommandType(), envelope.clientNotify);
		// Command types without a case below give a null message, which is returned as is without
		// deserializing.
		if (message != null) {			
			ThriftSerializer.deserialize(message, payload);
		}
		return message;
	}

	private static PushMessage createEmptyMessage(CommandType commandType, boolean clientNotify) {
		PushMessage message;
		switch (commandType) {
		case Registration:
			message = new RegistrationRequest();
			break;
		case UnRegistration:
			message = new UnRegistrationRequest();
			break;
		case Subscription:
			message = new SubscriptionRequest();
			break;
		case UnSubscription:
			message = new UnSubscriptionRequest();
			break;
		case SendMessage:
			message = new SendMessageRequest();
			break;
		case Notification:
			// clientNotify chooses which notification class receives the payload; the
			// NotificationMessage branch marks the object silent before deserialization fills its
			// other fields.
			if (clientNotify) {
				message = new ClientNotification();
			} else {
				message = new NotificationMessage();
				((NotificationMessage)message).setSilent(true);
			}
			break;
		case AckMessage:
			message = new AckMessage();
			break;
		case SetConfig:
			message = new ConfigMessage();
			break;
		case ReportFeedback:
			message = new ReportFeedbackRequest();
			break;
		case Command:
			message = new ConfigMessage();
			break;
		default:
			message = null;
		}

		return message;
	}
}
