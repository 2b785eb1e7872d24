/*
 * Adapts the EmbeddedSdkDefinition interface onto a ProtocolCommands engine. Each public method
 * forwards to a private worker, and each worker checks the initialized flag, gets a fresh engine
 * from EngineFactory, wraps the caller's blob text in a StringHolder, runs one engine command with
 * the shared session, and usually copies the possibly changed blob back. Results are integer
 * status codes: the engine's own code, 1450 before initialization, and 1300 or a method-specific
 * code when an exception escapes. initSessionKey must succeed before anything else does real work,
 * because it alone builds the session and sets the flag. Creating an instance also hands startup
 * payloads to the ResultCallback obtained from ServiceLocator.
 */
package app.crypto.core;

import com.ralronia.mobile200.embeddedsdk.AppBlob;
import com.ralronia.mobile200.embeddedsdk.AppInfo;
import com.ralronia.mobile200.embeddedsdk.Blob;
import com.ralronia.mobile200.embeddedsdk.EmbeddedSdkException;
import com.ralronia.mobile200.embeddedsdk.Info;
import com.ralronia.mobile200.embeddedsdk.LifeTime;
import com.ralronia.mobile200.embeddedsdk.def.EmbeddedSdkDefinition;

import java.io.Serializable;
import java.util.List;

public class EmbeddedSdkImpl implements EmbeddedSdkDefinition, Serializable {
	/**
	 * Passed with RequestConstants.SALT_PREFIX into the JsonRequestBuilder that genZta creates.
	 * Changing it changes what that builder receives on every genZta path, including the error
	 * paths.
	 */
	protected static final String VERSION = "3.8.0";

	/**
	 * Checked at the top of the workers that reach the engine, which return 1450 while it is
	 * false. Only initSession sets it, and nothing in this class sets it back to false.
	 */
	private boolean initialized = false;
	/**
	 * Shared by every engine call. initSession replaces it each time the SecretKeyHolder
	 * constructor succeeds, even when the new holder then fails isValid.
	 */
	private SecretKeyHolder session = null;

	/**
	 * Looks up the registered service at call time and casts it to ResultCallback. If the
	 * registered object is another type, the cast throws ClassCastException. Nothing here catches
	 * that, so it escapes from the constructor.
	 */
	private static void dispatchMessage(Integer type, byte[] payload) {
		ResultCallback callback = (ResultCallback) ServiceLocator.getInstance().getService();
		callback.onResult(type, payload);
	}

	/**
	 * Every new instance repeats the preload and sends both payloads again, so creating several
	 * instances delivers them several times. A new instance still returns 1450 from the SDK
	 * methods until initSessionKey succeeds.
	 */
	public EmbeddedSdkImpl() {
		// Hands the startup payloads to the registered callback: ConfigBootstrap.preload() first,
		// then the type 3 payload, and only after that the type 2 payload.
		ConfigBootstrap.preload();
		dispatchMessage(0x03, StartupKeys.getSecondaryPayload());
		dispatchMessage(0x02, StartupKeys.getPrimaryPayload());
	}

	/**
	 * First worker in the shared pattern. It returns 1450 before initialization and gets a new
	 * ProtocolCommands for each call. It wraps the blob text in a StringHolder the engine may
	 * replace, calls the engine with the session, then copies the holder value back into blob. A
	 * null blob passes a null holder and skips the copy-back. Here the copy-back happens only when
	 * the engine returns 0, and any exception becomes 1300.
	 */
	private int generateBlob(Blob blob) {
		if (!this.initialized) {
			return 1450;
		}
		try {
			ProtocolCommands engine = EngineFactory.createCommands();

			StringHolder holder = null;
			if (blob != null) {
				holder = new StringHolder();
				holder.setValue(blob.getBlob());
			}

			int res = engine.generateNewBlob(holder, this.session);

			// Returning before the copy-back leaves the caller's blob exactly as passed whenever
			// the engine reports a nonzero status.
			if (res != 0) {
				return res;
			}

			if (blob != null) {
				blob.setBlob(holder.getValue());
			}
		} catch (Exception e) {
			return 1300;
		}

		return 0;
	}

	/**
	 * Follows generateBlob's flow and also fills a percentage. The StringBuilder exists only when
	 * lifeTime is non-null, so otherwise the engine receives null for it. On status 0 the blob is
	 * copied back first, then the builder text is parsed.
	 */
	private int getOtpLifeTime(Blob blob, LifeTime lifeTime) {
		if (!this.initialized) {
			return 1450;
		}
		try {
			ProtocolCommands engine = EngineFactory.createCommands();

			StringHolder holder = null;
			if (blob != null) {
				holder = new StringHolder();
				holder.setValue(blob.getBlob());
			}

			StringBuilder stringBuilder = null;
			if (lifeTime != null) {
				stringBuilder = new StringBuilder();
			}

			int res = engine.getLifeTimeOtp(holder, this.session, stringBuilder);

			if (res != 0) {
				return res;
			}

			if (blob != null) {
				blob.setBlob(holder.getValue());
			}

			if (lifeTime != null) {
				// Float.parseFloat needs numeric text: "37.5" sets 37.5f. Empty or non-numeric
				// text throws NumberFormatException, which the catch turns into 1300 after blob
				// has already been updated.
				lifeTime.setPercentage(Float.parseFloat(stringBuilder.toString()));
			}
		} catch (Exception e) {
			return 1300;
		}

		return 0;
	}

	/**
	 * Same steps and null handling as getOtpLifeTime, but runs the engine's challenge-response
	 * lifetime command.
	 */
	private int getChallengeResponseLifeTime(Blob blob, LifeTime lifeTime) {
		if (!this.initialized) {
			return 1450;
		}
		try {
			ProtocolCommands engine = EngineFactory.createCommands();

			StringHolder holder = null;
			if (blob != null) {
				holder = new StringHolder();
				holder.setValue(blob.getBlob());
			}

			StringBuilder stringBuilder = null;
			if (lifeTime != null) {
				stringBuilder = new StringBuilder();
			}

			int res = engine.getLifeTimeChallengeResponse(holder, this.session, stringBuilder);

			if (res != 0) {
				return res;
			}

			if (blob != null) {
				blob.setBlob(holder.getValue());
			}

			if (lifeTime != null) {
				lifeTime.setPercentage(Float.parseFloat(stringBuilder.toString()));
			}
		} catch (Exception e) {
			return 1300;
		}

		return 0;
	}

	/**
	 * Same steps and null handling as getOtpLifeTime, but runs the engine's signature lifetime
	 * command.
	 */
	private int getSignatureLifeTime(Blob blob, LifeTime lifeTime) {
		if (!this.initialized) {
			return 1450;
		}
		try {
			ProtocolCommands engine = EngineFactory.createCommands();

			StringHolder holder = null;
			if (blob != null) {
				holder = new StringHolder();
				holder.setValue(blob.getBlob());
			}

			StringBuilder stringBuilder = null;
			if (lifeTime != null) {
				stringBuilder = new StringBuilder();
			}

			int res = engine.getLifeTimeSignature(holder, this.session, stringBuilder);

			if (res != 0) {
				return res;
			}

			if (blob != null) {
				blob.setBlob(holder.getValue());
			}

			if (lifeTime != null) {
				lifeTime.setPercentage(Float.parseFloat(stringBuilder.toString()));
			}
		} catch (Exception e) {
			return 1300;
		}

		return 0;
	}

	/**
	 * Allocates a DeviceInfoData only when info is non-null. fillInfo copies into info only after
	 * the engine returns 0 and the blob has been written back. A nonzero status leaves both blob
	 * and info untouched.
	 */
	private int readInfo(Blob blob, Info info) {
		if (!this.initialized) {
			return 1450;
		}
		try {
			ProtocolCommands engine = EngineFactory.createCommands();

			StringHolder holder = null;
			if (blob != null) {
				holder = new StringHolder();
				holder.setValue(blob.getBlob());
			}

			DeviceInfoData deviceInfo = null;
			if (info != null) {
				deviceInfo = new DeviceInfoData();
			}

			int res = engine.getInfo(holder, this.session, deviceInfo);

			if (res != 0) {
				return res;
			}

			if (blob != null) {
				blob.setBlob(holder.getValue());
			}

			if (info != null) {
				fillInfo(deviceInfo, info);
			}
		} catch (Exception e) {
			return 1300;
		}

		return 0;
	}

	/**
	 * Builds the first activation request from list into the caller's stringBuilder. Unlike
	 * generateBlob, the blob is copied back whatever status the engine returns, and that status is
	 * returned unchanged.
	 */
	private int buildPacketActivateStep1(Blob blob, List<String> list,
			StringBuilder stringBuilder) {
		if (!this.initialized) {
			return 1450;
		}
		try {
			ProtocolCommands engine = EngineFactory.createCommands();

			StringHolder holder = null;
			if (blob != null) {
				holder = new StringHolder();
				holder.setValue(blob.getBlob());
			}

			int res = engine.generatePacketActivateStep1(holder, this.session, list, stringBuilder);

			if (blob != null) {
				blob.setBlob(holder.getValue());
			}

			return res;
		} catch (Exception e) {
			return 1300;
		}
	}

	/**
	 * Second activation request, which also takes activationCode. An EmbeddedSdkException thrown
	 * by the engine reaches the caller as is, while any other exception becomes 1300. The blob is
	 * copied back regardless of the status.
	 */
	private int buildPacketActivateStep2(Blob blob, String activationCode, List<String> list,
			StringBuilder stringBuilder) throws EmbeddedSdkException {
		if (!this.initialized) {
			return 1450;
		}
		try {
			ProtocolCommands engine = EngineFactory.createCommands();

			StringHolder holder = null;
			if (blob != null) {
				holder = new StringHolder();
				holder.setValue(blob.getBlob());
			}

			int res = engine.generatePacketActivateStep2(holder, this.session, activationCode, list, stringBuilder);

			if (blob != null) {
				blob.setBlob(holder.getValue());
			}

			return res;
		} catch (EmbeddedSdkException e) {
			throw e;
		} catch (Exception e) {
			return 1300;
		}
	}

	/**
	 * Applies a migration result to the blob. It uses the same rethrow rule as
	 * buildPacketActivateStep2 and copies back on any status.
	 */
	private int applyMigration(Blob blob, String result) throws EmbeddedSdkException {
		if (!this.initialized) {
			return 1450;
		}
		try {
			ProtocolCommands engine = EngineFactory.createCommands();

			StringHolder holder = null;
			if (blob != null) {
				holder = new StringHolder();
				holder.setValue(blob.getBlob());
			}

			int res = engine.migrate(holder, this.session, result);

			if (blob != null) {
				blob.setBlob(holder.getValue());
			}

			return res;
		} catch (EmbeddedSdkException e) {
			throw e;
		} catch (Exception e) {
			return 1300;
		}
	}

	/**
	 * Applies the activation result string to the blob. EmbeddedSdkException propagates, other
	 * exceptions give 1300, and the blob is copied back on any status.
	 */
	private int applyActivation(Blob blob, String activateResult) throws EmbeddedSdkException {
		if (!this.initialized) {
			return 1450;
		}
		try {
			ProtocolCommands engine = EngineFactory.createCommands();

			StringHolder holder = null;
			if (blob != null) {
				holder = new StringHolder();
				holder.setValue(blob.getBlob());
			}

			int res = engine.activate(holder, this.session, activateResult);

			if (blob != null) {
				blob.setBlob(holder.getValue());
			}

			return res;
		} catch (EmbeddedSdkException e) {
			throw e;
		} catch (Exception e) {
			return 1300;
		}
	}

	/**
	 * Builds the sync-and-update request into stringBuilder. There is no rethrow here: every
	 * exception gives 1300, and the blob is copied back on any status.
	 */
	private int buildPacketSyncAndUpdate(Blob blob, List<String> list,
			StringBuilder stringBuilder) {
		if (!this.initialized) {
			return 1450;
		}
		try {
			ProtocolCommands engine = EngineFactory.createCommands();

			StringHolder holder = null;
			if (blob != null) {
				holder = new StringHolder();
				holder.setValue(blob.getBlob());
			}

			int res = engine.generatePacketSyncAndUpdate(holder, this.session, list, stringBuilder);

			if (blob != null) {
				blob.setBlob(holder.getValue());
			}

			return res;
		} catch (Exception e) {
			return 1300;
		}
	}

	/**
	 * Builds the migration request into stringBuilder, with the same status, copy-back and
	 * exception rules as buildPacketSyncAndUpdate.
	 */
	private int buildPacketMigrate(Blob blob, List<String> list,
			StringBuilder stringBuilder) {
		if (!this.initialized) {
			return 1450;
		}
		try {
			ProtocolCommands engine = EngineFactory.createCommands();

			StringHolder holder = null;
			if (blob != null) {
				holder = new StringHolder();
				holder.setValue(blob.getBlob());
			}

			int res = engine.generatePacketMigrate(holder, this.session, list, stringBuilder);

			if (blob != null) {
				blob.setBlob(holder.getValue());
			}

			return res;
		} catch (Exception e) {
			return 1300;
		}
	}

	/**
	 * Hands the date string to the engine's time synchronisation. EmbeddedSdkException propagates,
	 * and the blob is copied back on any status.
	 */
	private int applySyncTime(Blob blob, String date) throws EmbeddedSdkException {
		if (!this.initialized) {
			return 1450;
		}
		try {
			ProtocolCommands engine = EngineFactory.createCommands();

			StringHolder holder = null;
			if (blob != null) {
				holder = new StringHolder();
				holder.setValue(blob.getBlob());
			}

			int res = engine.syncTime(holder, this.session, date);

			if (blob != null) {
				blob.setBlob(holder.getValue());
			}

			return res;
		} catch (EmbeddedSdkException e) {
			throw e;
		} catch (Exception e) {
			return 1300;
		}
	}

	/**
	 * Applies sync-and-update data to the blob, with the same rethrow and copy-back rules as
	 * applySyncTime.
	 */
	private int applySyncAndUpdate(Blob blob, String data) throws EmbeddedSdkException {
		if (!this.initialized) {
			return 1450;
		}
		try {
			ProtocolCommands engine = EngineFactory.createCommands();

			StringHolder holder = null;
			if (blob != null) {
				holder = new StringHolder();
				holder.setValue(blob.getBlob());
			}

			int res = engine.syncAndUpdate(holder, this.session, data);

			if (blob != null) {
				blob.setBlob(holder.getValue());
			}

			return res;
		} catch (EmbeddedSdkException e) {
			throw e;
		} catch (Exception e) {
			return 1300;
		}
	}

	/**
	 * Applies a block result packet. EmbeddedSdkException propagates, other exceptions give 1300,
	 * and the blob is copied back on any status.
	 */
	private int applyBlock(Blob blob, String packetResult) throws EmbeddedSdkException {
		if (!this.initialized) {
			return 1450;
		}
		try {
			ProtocolCommands engine = EngineFactory.createCommands();

			StringHolder holder = null;
			if (blob != null) {
				holder = new StringHolder();
				holder.setValue(blob.getBlob());
			}

			int res = engine.block(holder, this.session, packetResult);

			if (blob != null) {
				blob.setBlob(holder.getValue());
			}

			return res;
		} catch (EmbeddedSdkException e) {
			throw e;
		} catch (Exception e) {
			return 1300;
		}
	}

	/**
	 * Applies an unblock result packet, with the same rules as applyBlock.
	 */
	private int applyUnblock(Blob blob, String packetResult) throws EmbeddedSdkException {
		if (!this.initialized) {
			return 1450;
		}
		try {
			ProtocolCommands engine = EngineFactory.createCommands();

			StringHolder holder = null;
			if (blob != null) {
				holder = new StringHolder();
				holder.setValue(blob.getBlob());
			}

			int res = engine.unblock(holder, this.session, packetResult);

			if (blob != null) {
				blob.setBlob(holder.getValue());
			}

			return res;
		} catch (EmbeddedSdkException e) {
			throw e;
		} catch (Exception e) {
			return 1300;
		}
	}

	/**
	 * Builds the unblock request into stringBuilder. Every exception gives 1300, and the blob is
	 * copied back on any status.
	 */
	private int buildPacketUnblock(Blob blob, List<String> list,
			StringBuilder stringBuilder) {
		if (!this.initialized) {
			return 1450;
		}
		try {
			ProtocolCommands engine = EngineFactory.createCommands();

			StringHolder holder = null;
			if (blob != null) {
				holder = new StringHolder();
				holder.setValue(blob.getBlob());
			}

			int res = engine.generatePacketUnblock(holder, this.session, list, stringBuilder);

			if (blob != null) {
				blob.setBlob(holder.getValue());
			}

			return res;
		} catch (Exception e) {
			return 1300;
		}
	}

	/**
	 * The only place that sets initialized. prependKeyByte first turns secretKey into a prefix
	 * byte plus a digest. That is combined with deviceKey in a new SecretKeyHolder, which replaces
	 * session before validity is checked. A valid holder sets the flag and returns 0; an invalid
	 * one returns 1407 with the flag unchanged. An exception gives 1400, and if the constructor
	 * threw, session keeps its previous value.
	 */
	private int initSession(byte[] deviceKey, byte[] secretKey, char keyPrefix) {
		try {
			this.session = new SecretKeyHolder(deviceKey, prependKeyByte(secretKey, keyPrefix));

			if (this.session.isValid()) {
				this.initialized = true;
				return 0;
			}

			return 1407;
		} catch (Exception e) {
			return 1400;
		}
	}

	// Digest of rawKey with keyPrefix stored as the first byte
	private static byte[] prependKeyByte(byte[] rawKey, char keyPrefix) {
		// A null or empty key yields an empty array with no prefix byte, so the result length is 0
		// instead of digest length plus one.
		if ((rawKey == null) || (rawKey.length == 0)) {
			return new byte[0];
		}

		byte[] digest = Hashes.sha1(rawKey);
		// One extra slot holds the prefix. For example, a 20-byte digest gives a 21-byte result,
		// with the digest at indexes 1 to 20.
		byte[] result = new byte[digest.length + 1];

		result[0] = (byte) keyPrefix;

		int index = 0;
		// Copies digest[i] into result[i + 1], shifting the whole digest one place right behind
		// the prefix byte.
		while (index < digest.length) {
			result[index + 1] = digest[index];
			index++;
		}

		return result;
	}

	/**
	 * Writes an OTP into stringBuilder. Before the call, the session key bytes are hex-encoded and
	 * passed to the engine alongside the session. Exceptions map to 1409 rather than 1300, and the
	 * blob is copied back on any status.
	 */
	private int generateOtpValue(Blob blob, StringBuilder stringBuilder) {
		if (!this.initialized) {
			return 1450;
		}
		try {
			ProtocolCommands engine = EngineFactory.createCommands();

			// Reading and encoding the key happen inside the try, so a failure here also returns
			// 1409.
			String sessionKeyHex = new String(Hex.encode(this.session.getKeyBytes()));

			StringHolder holder = null;
			if (blob != null) {
				holder = new StringHolder();
				holder.setValue(blob.getBlob());
			}

			int res = engine.generateOtp(holder, this.session, sessionKeyHex, stringBuilder);

			if (blob != null) {
				blob.setBlob(holder.getValue());
			}

			return res;
		} catch (Exception e) {
			return 1409;
		}
	}

	/**
	 * Stores the activation URL through the engine. The blob is copied back on any status, and
	 * exceptions give 1300.
	 */
	private int applyActivationUrl(Blob blob, String activationUrl) {
		if (!this.initialized) {
			return 1450;
		}
		try {
			ProtocolCommands engine = EngineFactory.createCommands();

			StringHolder holder = null;
			if (blob != null) {
				holder = new StringHolder();
				holder.setValue(blob.getBlob());
			}

			int res = engine.setActivationUrl(holder, this.session, activationUrl);

			if (blob != null) {
				blob.setBlob(holder.getValue());
			}

			return res;
		} catch (Exception e) {
			return 1300;
		}
	}

	/**
	 * Stores the push id through the engine, with the same copy-back and 1300 rules as
	 * applyActivationUrl.
	 */
	private int applyPushId(Blob blob, String id) {
		if (!this.initialized) {
			return 1450;
		}
		try {
			ProtocolCommands engine = EngineFactory.createCommands();

			StringHolder holder = null;
			if (blob != null) {
				holder = new StringHolder();
				holder.setValue(blob.getBlob());
			}

			int res = engine.setPushId(holder, this.session, id);

			if (blob != null) {
				blob.setBlob(holder.getValue());
			}

			return res;
		} catch (Exception e) {
			return 1300;
		}
	}

	/**
	 * Sets the PIN. The blob is copied back only when the engine returns 0, and any exception
	 * gives 1432 instead of 1300.
	 */
	private int applyAccessPasswordPin(Blob blob, String accessPasswordPin) {
		if (!this.initialized) {
			return 1450;
		}
		try {
			ProtocolCommands engine = EngineFactory.createCommands();

			StringHolder holder = null;
			if (blob != null) {
				holder = new StringHolder();
				holder.setValue(blob.getBlob());
			}

			int res = engine.setAccessPasswordPin(holder, this.session, accessPasswordPin);

			if (res != 0) {
				return res;
			}

			if (blob != null) {
				blob.setBlob(holder.getValue());
			}
		} catch (Exception e) {
			return 1432;
		}

		return 0;
	}

	/**
	 * Stores the label through the engine. The blob is copied back on any status, and exceptions
	 * give 1300.
	 */
	private int applyLabel(Blob blob, String label) {
		if (!this.initialized) {
			return 1450;
		}
		try {
			ProtocolCommands engine = EngineFactory.createCommands();

			StringHolder holder = null;
			if (blob != null) {
				holder = new StringHolder();
				holder.setValue(blob.getBlob());
			}

			int res = engine.setLabel(holder, this.session, label);

			if (blob != null) {
				blob.setBlob(holder.getValue());
			}

			return res;
		} catch (Exception e) {
			return 1300;
		}
	}

	/**
	 * Checks the PIN against the blob. The blob is copied back whatever the status, and exceptions
	 * give 1433, which differs from the 1432 used by the setter.
	 */
	private int verifyAccessPasswordPin(Blob blob, String accessPasswordPin) {
		if (!this.initialized) {
			return 1450;
		}
		try {
			ProtocolCommands engine = EngineFactory.createCommands();

			StringHolder holder = null;
			if (blob != null) {
				holder = new StringHolder();
				holder.setValue(blob.getBlob());
			}

			int res = engine.checkAccessPasswordPin(holder, this.session, accessPasswordPin);

			if (blob != null) {
				blob.setBlob(holder.getValue());
			}

			return res;
		} catch (Exception e) {
			return 1433;
		}
	}

	/**
	 * Builds the block request into stringBuilder. The blob is copied back on any status, and
	 * exceptions give 1300.
	 */
	private int buildPacketBlock(Blob blob, List<String> list,
			StringBuilder stringBuilder) {
		if (!this.initialized) {
			return 1450;
		}
		try {
			ProtocolCommands engine = EngineFactory.createCommands();

			StringHolder holder = null;
			if (blob != null) {
				holder = new StringHolder();
				holder.setValue(blob.getBlob());
			}

			int res = engine.generatePacketBlock(holder, this.session, list, stringBuilder);

			if (blob != null) {
				blob.setBlob(holder.getValue());
			}

			return res;
		} catch (Exception e) {
			return 1300;
		}
	}

	/**
	 * Builds the time-sync request. Unlike most request builders, it copies the blob back only
	 * when the engine returns 0.
	 */
	private int buildPacketSyncTime(Blob blob, List<String> list,
			StringBuilder stringBuilder) {
		if (!this.initialized) {
			return 1450;
		}
		try {
			ProtocolCommands engine = EngineFactory.createCommands();

			StringHolder holder = null;
			if (blob != null) {
				holder = new StringHolder();
				holder.setValue(blob.getBlob());
			}

			int res = engine.generatePacketSyncTime(holder, this.session, list, stringBuilder);

			if (res != 0) {
				return res;
			}

			if (blob != null) {
				blob.setBlob(holder.getValue());
			}
		} catch (Exception e) {
			return 1300;
		}

		return 0;
	}

	/**
	 * The holder is built in its own try before the engine is created, and a failure in either
	 * step gives 1300. The engine's status is returned directly, and the holder value is never
	 * copied back, so blob stays as the caller passed it.
	 */
	private int buildSignaturePacket(Blob blob, List<String> list, StringBuilder stringBuilder) {
		if (!this.initialized) {
			return 1450;
		}

		StringHolder holder = null;
		if (blob != null) {
			try {
				holder = new StringHolder();
				holder.setValue(blob.getBlob());
			} catch (Exception e) {
				return 1300;
			}
		}

		try {
			ProtocolCommands engine = EngineFactory.createCommands();
			return engine.generateSignature(holder, this.session, list, stringBuilder);
		} catch (Exception e) {
			return 1300;
		}
	}

	/**
	 * Parses QR data. The engine may fill activationUrl and list, the blob is copied back on any
	 * status, and exceptions give 1300.
	 */
	private int applyQrCodeParse(Blob blob, String qrCodeData,
			StringBuilder activationUrl, List<String> list) {
		if (!this.initialized) {
			return 1450;
		}
		try {
			ProtocolCommands engine = EngineFactory.createCommands();

			StringHolder holder = null;
			if (blob != null) {
				holder = new StringHolder();
				holder.setValue(blob.getBlob());
			}

			int res = engine.parseQrCodeData(holder, this.session, qrCodeData, activationUrl, list);

			if (blob != null) {
				blob.setBlob(holder.getValue());
			}

			return res;
		} catch (Exception e) {
			return 1300;
		}
	}

	/**
	 * Produces a signature for a QR message into stringBuilder, with copy-back on any status and
	 * 1300 on exceptions.
	 */
	private int generateQrSignature(Blob blob, String message, StringBuilder stringBuilder) {
		if (!this.initialized) {
			return 1450;
		}
		try {
			ProtocolCommands engine = EngineFactory.createCommands();

			StringHolder holder = null;
			if (blob != null) {
				holder = new StringHolder();
				holder.setValue(blob.getBlob());
			}

			int res = engine.generateSignatureByQrCode(holder, this.session, message, stringBuilder);

			if (blob != null) {
				blob.setBlob(holder.getValue());
			}

			return res;
		} catch (Exception e) {
			return 1300;
		}
	}

	/**
	 * Produces a challenge response from QR code text into stringBuilder, following the same rules
	 * as generateQrSignature.
	 */
	private int generateQrChallengeResponse(Blob blob, String qrCode,
			StringBuilder stringBuilder) {
		if (!this.initialized) {
			return 1450;
		}
		try {
			ProtocolCommands engine = EngineFactory.createCommands();

			StringHolder holder = null;
			if (blob != null) {
				holder = new StringHolder();
				holder.setValue(blob.getBlob());
			}

			int res = engine.generateChallengeResponseByQrCode(holder, this.session, qrCode, stringBuilder);

			if (blob != null) {
				blob.setBlob(holder.getValue());
			}

			return res;
		} catch (Exception e) {
			return 1300;
		}
	}

	/**
	 * Produces a challenge response from a plain challenge string into stringBuilder, with
	 * copy-back on any status.
	 */
	private int generateChallengeResponseSigned(Blob blob, String challenge,
			StringBuilder stringBuilder) {
		if (!this.initialized) {
			return 1450;
		}
		try {
			ProtocolCommands engine = EngineFactory.createCommands();

			StringHolder holder = null;
			if (blob != null) {
				holder = new StringHolder();
				holder.setValue(blob.getBlob());
			}

			int res = engine.generateChallengeResponse(holder, this.session, challenge, stringBuilder);

			if (blob != null) {
				blob.setBlob(holder.getValue());
			}

			return res;
		} catch (Exception e) {
			return 1300;
		}
	}

	/**
	 * Builds the push validation request. mustSign and password go in, while username and out are
	 * builders the engine may fill. The blob is copied back on any status.
	 */
	private int buildPacketPushValidate(Blob blob, boolean mustSign, String password,
			StringBuilder username, StringBuilder out) {
		if (!this.initialized) {
			return 1450;
		}
		try {
			ProtocolCommands engine = EngineFactory.createCommands();

			StringHolder holder = null;
			if (blob != null) {
				holder = new StringHolder();
				holder.setValue(blob.getBlob());
			}

			int res = engine.generatePacketPushValidate(holder, this.session, mustSign, password, username,
					out);

			if (blob != null) {
				blob.setBlob(holder.getValue());
			}

			return res;
		} catch (Exception e) {
			return 1300;
		}
	}

	/**
	 * Builds the push registration request from input, pushId and username into stringBuilder,
	 * with copy-back on any status.
	 */
	private int buildPacketPushRegister(Blob blob, String input, String pushId, String username,
			StringBuilder stringBuilder) {
		if (!this.initialized) {
			return 1450;
		}
		try {
			ProtocolCommands engine = EngineFactory.createCommands();

			StringHolder holder = null;
			if (blob != null) {
				holder = new StringHolder();
				holder.setValue(blob.getBlob());
			}

			int res = engine.generatePacketPushRegister(holder, this.session, input, pushId, username, stringBuilder);

			if (blob != null) {
				blob.setBlob(holder.getValue());
			}

			return res;
		} catch (Exception e) {
			return 1300;
		}
	}

	/**
	 * Parses an incoming push message. The engine may write into username, output and list, and
	 * the blob is copied back on any status.
	 */
	private int applyPushDataParse(Blob blob, String incomingPush,
			StringBuilder username, StringBuilder output,
			List<String> list) {
		if (!this.initialized) {
			return 1450;
		}
		try {
			ProtocolCommands engine = EngineFactory.createCommands();

			StringHolder holder = null;
			if (blob != null) {
				holder = new StringHolder();
				holder.setValue(blob.getBlob());
			}

			int res = engine.parsePushData(holder, this.session, incomingPush, username, output,
					list);

			if (blob != null) {
				blob.setBlob(holder.getValue());
			}

			return res;
		} catch (Exception e) {
			return 1300;
		}
	}

	/**
	 * Disables the PIN. The blob is copied back only when the engine returns 0, and exceptions
	 * give 1300.
	 */
	private int clearAccessPasswordPin(Blob blob) {
		if (!this.initialized) {
			return 1450;
		}
		try {
			ProtocolCommands engine = EngineFactory.createCommands();

			StringHolder holder = null;
			if (blob != null) {
				holder = new StringHolder();
				holder.setValue(blob.getBlob());
			}

			int res = engine.disableAccessPasswordPin(holder, this.session);

			if (res != 0) {
				return res;
			}

			if (blob != null) {
				blob.setBlob(holder.getValue());
			}
		} catch (Exception e) {
			return 1300;
		}

		return 0;
	}

	/**
	 * Parses a push-validation result into list using only the session. No blob is involved, so
	 * the only effects are list and the returned status.
	 */
	private int applyParseResultValidate(String buffer, List<String> list) {
		if (!this.initialized) {
			return 1450;
		}
		try {
			ProtocolCommands engine = EngineFactory.createCommands();

			int res = engine.parseResultPacketPushValidate(this.session, buffer, list);

			if (res != 0) {
				return res;
			}
		} catch (Exception e) {
			return 1300;
		}

		return 0;
	}

	/**
	 * Parses a push-registration result into list, following the same rules as
	 * applyParseResultValidate.
	 */
	private int applyParseResultRegister(String buffer, List<String> list) {
		if (!this.initialized) {
			return 1450;
		}
		try {
			ProtocolCommands engine = EngineFactory.createCommands();

			int res = engine.parseResultPacketPushRegister(this.session, buffer, list);

			if (res != 0) {
				return res;
			}
		} catch (Exception e) {
			return 1300;
		}

		return 0;
	}

	/**
	 * Reads activation credentials from QR data into list. There is no blob, and exceptions give
	 * 1300.
	 */
	private int getActivationCredentials(String qrCodeData, List<String> list) {
		if (!this.initialized) {
			return 1450;
		}
		try {
			ProtocolCommands engine = EngineFactory.createCommands();

			int res = engine.getActivationCredentialsQrCode(this.session, qrCodeData, list);

			if (res != 0) {
				return res;
			}
		} catch (Exception e) {
			return 1300;
		}

		return 0;
	}

	/**
	 * Extracts additional data from QR data into list. There is no blob, and exceptions give 1300.
	 */
	private int extractAdditionalData(String qrCodeData, List<String> list) {
		if (!this.initialized) {
			return 1450;
		}
		try {
			ProtocolCommands engine = EngineFactory.createCommands();

			int res = engine.extractAdditionalDataCommunication(this.session, qrCodeData, list);

			if (res != 0) {
				return res;
			}
		} catch (Exception e) {
			return 1300;
		}

		return 0;
	}

	/**
	 * Works like generateBlob but on an AppBlob, and copies the blob back whatever the engine
	 * status.
	 */
	private int generateAppBlob(AppBlob blob) {
		if (!this.initialized) {
			return 1450;
		}
		try {
			ProtocolCommands engine = EngineFactory.createCommands();

			StringHolder holder = null;
			if (blob != null) {
				holder = new StringHolder();
				holder.setValue(blob.getBlob());
			}

			int res = engine.genNewAppBlob(holder, this.session);

			if (blob != null) {
				blob.setBlob(holder.getValue());
			}

			return res;
		} catch (Exception e) {
			return 1300;
		}
	}

	/**
	 * Checks the app PIN. The AppBlob is copied back on any status, and exceptions give 1432, the
	 * same code as the app PIN setter.
	 */
	private int verifyAppAccessPasswordPin(AppBlob blob, String accessPasswordPin) {
		if (!this.initialized) {
			return 1450;
		}
		try {
			ProtocolCommands engine = EngineFactory.createCommands();

			StringHolder holder = null;
			if (blob != null) {
				holder = new StringHolder();
				holder.setValue(blob.getBlob());
			}

			int res = engine.checkAccessPasswordPinApp(holder, this.session, accessPasswordPin);

			if (blob != null) {
				blob.setBlob(holder.getValue());
			}

			return res;
		} catch (Exception e) {
			return 1432;
		}
	}

	/**
	 * Sets the app PIN. The AppBlob is copied back only when the engine returns 0, and exceptions
	 * give 1432.
	 */
	private int setAppAccessPasswordPin(AppBlob blob, String accessPasswordPin) {
		if (!this.initialized) {
			return 1450;
		}
		try {
			ProtocolCommands engine = EngineFactory.createCommands();

			StringHolder holder = null;
			if (blob != null) {
				holder = new StringHolder();
				holder.setValue(blob.getBlob());
			}

			int res = engine.setAccessPasswordPinApp(holder, this.session, accessPasswordPin);

			if (res != 0) {
				return res;
			}

			if (blob != null) {
				blob.setBlob(holder.getValue());
			}
		} catch (Exception e) {
			return 1432;
		}

		return 0;
	}

	/**
	 * Allocates AppInfoData only when info is non-null, and fills info only after the engine
	 * returns 0 and the AppBlob has been written back.
	 */
	private int readAppInfo(AppBlob blob, AppInfo info) {
		if (!this.initialized) {
			return 1450;
		}
		try {
			ProtocolCommands engine = EngineFactory.createCommands();

			StringHolder holder = null;

			if (blob != null) {
				holder = new StringHolder();
				holder.setValue(blob.getBlob());
			}

			AppInfoData appInfo = null;
			if (info != null) {
				appInfo = new AppInfoData();
			}

			int res = engine.getInfoApp(holder, this.session, appInfo);

			if (res != 0) {
				return res;
			}

			if (blob != null) {
				blob.setBlob(holder.getValue());
			}

			if (info != null) {
				fillAppInfo(appInfo, info);
			}
		} catch (Exception e) {
			return 1300;
		}

		return 0;
	}

	/**
	 * AppInfo receives only two values: the pin errors and whether a pin is defined.
	 */
	private void fillAppInfo(AppInfoData appInfo, AppInfo info) {
		// Needs a non-null appInfo. readAppInfo calls this only with a non-null info, which is
		// exactly when appInfo was allocated.
		info.setPinErrors(appInfo.getPinErrors());
		info.setPinDefined(appInfo.getPinDefined());
	}

	/**
	 * Parses a generic response into list. EmbeddedSdkException propagates unchanged, and other
	 * exceptions give 1300.
	 */
	private int applyGenericResponseParse(String responseBody, List<String> list) throws EmbeddedSdkException {
		if (!this.initialized) {
			return 1450;
		}
		try {
			ProtocolCommands engine = EngineFactory.createCommands();

			int res = engine.parseGenericResponse(this.session, responseBody, list);

			if (res != 0) {
				return res;
			}
		} catch (EmbeddedSdkException e) {
			throw e;
		} catch (Exception e) {
			return 1300;
		}

		return 0;
	}

	/**
	 * Builds a generic request from list into stringBuilder, with no blob involved.
	 */
	private int buildGenericRequest(List<String> list, StringBuilder stringBuilder) {
		if (!this.initialized) {
			return 1450;
		}
		try {
			ProtocolCommands engine = EngineFactory.createCommands();

			int res = engine.generatePacketGenericRequest(this.session, list, stringBuilder);

			if (res != 0) {
				return res;
			}
		} catch (Exception e) {
			return 1300;
		}

		return 0;
	}

	/**
	 * Builds activation-credentials QR content from list into stringBuilder, with no blob
	 * involved.
	 */
	private int buildActivationCredentialsQrCode(List<String> list, StringBuilder stringBuilder) {
		if (!this.initialized) {
			return 1450;
		}
		try {
			ProtocolCommands engine = EngineFactory.createCommands();

			int res = engine.generateActivationCredentialsQrCode(this.session, list, stringBuilder);

			if (res != 0) {
				return res;
			}
		} catch (Exception e) {
			return 1300;
		}

		return 0;
	}

	/**
	 * Builds the sync-config request from list into stringBuilder, with no blob involved.
	 */
	private int buildPacketSyncConfig(List<String> list, StringBuilder stringBuilder) {
		if (!this.initialized) {
			return 1450;
		}
		try {
			ProtocolCommands engine = EngineFactory.createCommands();

			int res = engine.generatePacketSyncConfig(this.session, list, stringBuilder);

			if (res != 0) {
				return res;
			}
		} catch (Exception e) {
			return 1300;
		}

		return 0;
	}

	/**
	 * Parses a sync-config response into list. This body has no separate rethrow, unlike
	 * applyGenericResponseParse, so any Exception from the engine is returned as 1300.
	 */
	private int applySyncConfigParse(String responseBody, List<String> list) throws EmbeddedSdkException {
		if (!this.initialized) {
			return 1450;
		}
		try {
			ProtocolCommands engine = EngineFactory.createCommands();

			int res = engine.parseSyncConfigResponse(this.session, responseBody, list);

			if (res != 0) {
				return res;
			}
		} catch (Exception e) {
			return 1300;
		}

		return 0;
	}

	/**
	 * Unlike the other workers, reports an error both as the return code and as a JSON body
	 * appended to out. Callers that read out therefore see an error body on every failing path
	 * shown here.
	 */
	private int applyZtaGeneration(Blob blob, String knowledgeId, String response,
			StringBuilder out) {
		// Created before the initialized check because the early-return path also needs it to
		// write the error body.
		JsonRequestBuilder jsonBuilder = new JsonRequestBuilder(VERSION, RequestConstants.SALT_PREFIX);
		int result;

		if (!initialized) {
			// out must be non-null on every path. This append sits outside any
			// try, so a null buffer throws to the caller instead of returning 1450.
			out.append(jsonBuilder.buildJson(1450));
			return 1450;
		}

		StringHolder holder = null;
		if (blob != null) {
			try {
				holder = new StringHolder();
				holder.setValue(blob.getBlob());
			} catch (Exception fail) {
				// A failure while reading the blob text appends the generic error body with 1300
				// and stops before an engine is created.
				out.append(jsonBuilder.buildJsonWithExtra(1300,
						ErrorMessages.GENERIC_ERROR));
				return 1300;
			}
		}

		try {
			ProtocolCommands engine = EngineFactory.createCommands();
			// The engine writes its own body into out using jsonBuilder. The
			// blob is not updated from the holder afterwards.
			result = engine.genZta(holder, this.session, knowledgeId, response,
					out, jsonBuilder);
		} catch (Exception fail) {
			// Appends the same error body as the blob failure. Anything the engine had already
			// written to out stays in front of it.
			out.append(jsonBuilder.buildJsonWithExtra(1300,
					ErrorMessages.GENERIC_ERROR));
			return 1300;
		}

		// Returns the engine's status unchanged. On this path out holds only what the engine
		// wrote.
		return result;
	}

	/**
	 * Each public override below passes its arguments unchanged to one private worker and returns
	 * that worker's status. The null, copy-back and exception rules are those of the worker.
	 */
	@Override
	public int getInfo(Blob blob, Info info) {
		return readInfo(blob, info);
	}

	@Override
	public int getLifeTimeOtp(Blob blob, LifeTime time) {
		return getOtpLifeTime(blob, time);
	}

	@Override
	public int getLifeTimeSignature(Blob blob, LifeTime time) {
		return getSignatureLifeTime(blob, time);
	}

	@Override
	public int getLifeTimeChallengeResponse(Blob blob, LifeTime time) {
		return getChallengeResponseLifeTime(blob, time);
	}

	@Override
	public int generateNewBlob(Blob blob) {
		return generateBlob(blob);
	}

	@Override
	public int generatePacketActivateStep1(Blob blob, List<String> list, StringBuilder out) {
		return buildPacketActivateStep1(blob, list, out);
	}

	@Override
	public int generatePacketActivateStep2(Blob blob, String activationCode, List<String> list, StringBuilder out) throws EmbeddedSdkException {
		return buildPacketActivateStep2(blob, activationCode, list, out);
	}

	@Override
	public int activate(Blob blob, String activateResult) throws EmbeddedSdkException {
		return applyActivation(blob, activateResult);
	}

	@Override
	public int generatePacketSyncAndUpdate(Blob blob, List<String> list, StringBuilder out) {
		return buildPacketSyncAndUpdate(blob, list, out);
	}

	@Override
	public int syncAndUpdate(Blob blob, String data) throws EmbeddedSdkException {
		return applySyncAndUpdate(blob, data);
	}

	@Override
	public int syncTime(Blob blob, String date) throws EmbeddedSdkException {
		return applySyncTime(blob, date);
	}

	@Override
	public int generatePacketMigrate(Blob blob, List<String> list, StringBuilder out) {
		return buildPacketMigrate(blob, list, out);
	}

	@Override
	public int migrate(Blob blob, String result) throws EmbeddedSdkException {
		return applyMigration(blob, result);
	}

	@Override
	public int generateOtp(Blob blob, StringBuilder out) {
		return generateOtpValue(blob, out);
	}

	@Override
	public int setAccessPasswordPin(Blob blob, String accessPasswordPin) {
		return applyAccessPasswordPin(blob, accessPasswordPin);
	}

	@Override
	public int checkAccessPasswordPin(Blob blob, String accessPasswordPin) {
		return verifyAccessPasswordPin(blob, accessPasswordPin);
	}

	@Override
	public int setLabel(Blob blob, String label) {
		return applyLabel(blob, label);
	}

	@Override
	public int setActivationUrl(Blob blob, String activationUrl) {
		return applyActivationUrl(blob, activationUrl);
	}

	/**
	 * Calls the public setActivationUrl rather than the worker, so a subclass that overrides
	 * setActivationUrl changes this method too.
	 */
	@Override
	public int setUrlActivation(Blob blob, String activationUrl) {
		return setActivationUrl(blob, activationUrl);
	}

	@Override
	public int setPushId(Blob blob, String id) {
		return applyPushId(blob, id);
	}

	@Override
	public int generatePacketBlock(Blob blob, List<String> list, StringBuilder out) {
		return buildPacketBlock(blob, list, out);
	}

	@Override
	public int block(Blob blob, String packetResult) throws EmbeddedSdkException {
		return applyBlock(blob, packetResult);
	}

	@Override
	public int unblock(Blob blob, String packetResult) throws EmbeddedSdkException {
		return applyUnblock(blob, packetResult);
	}

	@Override
	public int generatePacketUnblock(Blob blob, List<String> list, StringBuilder out) {
		return buildPacketUnblock(blob, list, out);
	}

	@Override
	public int parseQrCodeData(Blob blob, String qrCodeData, StringBuilder out, List<String> list) {
		return applyQrCodeParse(blob, qrCodeData, out, list);
	}

	@Override
	public int generateSignatureByQrCode(Blob blob, String message, StringBuilder out) {
		return generateQrSignature(blob, message, out);
	}

	@Override
	public int generateChallengeResponseByQrCode(Blob blob, String qrCode, StringBuilder out) {
		return generateQrChallengeResponse(blob, qrCode, out);
	}

	@Override
	public int generateChallengeResponse(Blob blob, String challenge, StringBuilder out) {
		return generateChallengeResponseSigned(blob, challenge, out);
	}

	@Override
	public int generatePacketPushValidate(Blob blob, boolean mustSign, String password,
			StringBuilder username, StringBuilder out) {
		return buildPacketPushValidate(blob, mustSign, password, username, out);
	}

	@Override
	public int generatePacketPushRegister(Blob blob, String input, String pushId, String username, StringBuilder out) {
		return buildPacketPushRegister(blob, input, pushId, username, out);
	}

	@Override
	public int parsePushData(Blob blob, String incomingPush, StringBuilder username, StringBuilder output, List<String> list) {
		return applyPushDataParse(blob, incomingPush, username, output, list);
	}

	@Override
	public int disableAccessPasswordPin(Blob blob) {
		return clearAccessPasswordPin(blob);
	}

	@Override
	public int parseResultPacketPushValidate(String buffer, List<String> list) {
		return applyParseResultValidate(buffer, list);
	}

	@Override
	public int parseResultPacketPushRegister(String buffer, List<String> list) {
		return applyParseResultRegister(buffer, list);
	}

	@Override
	public int generatePacketSyncTime(Blob blob, List<String> list, StringBuilder out) {
		return buildPacketSyncTime(blob, list, out);
	}

	@Override
	public int getActivationCredentialsQrCode(String qrCodeData, List<String> list) {
		return getActivationCredentials(qrCodeData, list);
	}

	@Override
	public int extractAdditionalDataCommunication(String qrCodeData, List<String> list) {
		return extractAdditionalData(qrCodeData, list);
	}

	@Override
	public int genNewAppBlob(AppBlob blob) {
		return generateAppBlob(blob);
	}

	@Override
	public int checkAccessPasswordPinApp(AppBlob blob, String accessPasswordPin) {
		return verifyAppAccessPasswordPin(blob, accessPasswordPin);
	}

	@Override
	public int setAccessPasswordPinApp(AppBlob blob, String accessPasswordPin) {
		return setAppAccessPasswordPin(blob, accessPasswordPin);
	}

	@Override
	public int getInfoApp(AppBlob blob, AppInfo info) {
		return readAppInfo(blob, info);
	}

	@Override
	public int generatePacketGenericRequest(List<String> list, StringBuilder out) {
		return buildGenericRequest(list, out);
	}

	@Override
	public int parseGenericResponse(String responseBody, List<String> list) throws EmbeddedSdkException {
		return applyGenericResponseParse(responseBody, list);
	}

	@Override
	public int generateActivationCredentialsQrCode(List<String> list, StringBuilder out) {
		return buildActivationCredentialsQrCode(list, out);
	}

	@Override
	public int generatePacketSyncConfig(List<String> list, StringBuilder out) {
		return buildPacketSyncConfig(list, out);
	}

	@Override
	public int parseSyncConfigResponse(String responseBody, List<String> list) throws EmbeddedSdkException {
		return applySyncConfigParse(responseBody, list);
	}

	/**
	 * out must be non-null, because the worker appends to it before any check, including when the
	 * object is not initialized.
	 */
	@Override
	public int genZta(Blob blob, String knowledgeId, String response, StringBuilder out) {
		return applyZtaGeneration(blob, knowledgeId, response, out);
	}

	/**
	 * The blob passed here is not updated from the engine's result.
	 */
	@Override
	public int generateSignature(Blob blob, List<String> list, StringBuilder out) {
		return buildSignaturePacket(blob, list, out);
	}

	/**
	 * Copies 21 device fields from deviceInfo into info. readInfo calls this only after status 0
	 * and only with a non-null info, which is when deviceInfo was allocated.
	 */
	private void fillInfo(DeviceInfoData deviceInfo, Info info) {

		info.setDeviationTime(deviceInfo.getDeviationTime());
		info.setPinSize(deviceInfo.getPinSize());
		info.setPinErrors(deviceInfo.getPinErrors());
		info.setMaxPinErrors(deviceInfo.getMaxPinErrors());
		info.setSignatureSize(deviceInfo.getSignatureSize());
		info.setOtpSize(deviceInfo.getOtpSize());
		info.setResponseSize(deviceInfo.getResponseSize());
		info.setSignatureTimestep(deviceInfo.getSignatureTimestep());
		info.setOtpTimestep(deviceInfo.getOtpTimestep());
		info.setResponseTimestep(deviceInfo.getResponseTimestep());
		info.setSerialNumber(deviceInfo.getSerialNumber());
		info.setLabel(deviceInfo.getLabel());
		info.setStatus(deviceInfo.getStatus());
		info.setPushId(deviceInfo.getPushId());
		info.setActivationUrl(deviceInfo.getActivationUrl());
		info.setPinMode(deviceInfo.getPinMode());
		info.setPinValidationType(deviceInfo.getPinValidationType());
		info.setPinContentType(deviceInfo.getPinContentType());
		info.setConfigVersion(deviceInfo.getConfigVersion());
		info.setInstallationId(deviceInfo.getInstallationId());
		info.setPinDefined(deviceInfo.getPinDefined());
	}

	/**
	 * A static route to prependKeyByte that needs no instance and no initialization. A null or
	 * empty rawKey gives an empty array.
	 */
	public static byte[] encodeKey(byte[] rawKey, char keyPrefix) {
		return prependKeyByte(rawKey, keyPrefix);
	}

	/**
	 * The entry point that starts a session. Until it returns 0, every SDK method of this class
	 * returns 1450, and genZta also appends the matching error body to out.
	 */
	protected int initSessionKey(byte[] deviceKey, byte[] secretKey, char keyPrefix) {
		return initSession(deviceKey, secretKey, keyPrefix);
	}
}
