package com.samsung.smartview.service.pairing.api;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * Stand-in for the Samsung SmartView SDK's secure pairing API, which cannot be had here: the
 * app's side of a 2014-16 TV's PIN pairing, messages in hex. The server hello is the app's nonce
 * and SHA-256(user id, PIN, nonce); the TV's client hello is its nonce and SHA-256(PIN, app's
 * nonce, TV's nonce), which only a TV with the same PIN can make; the session key is the first 16
 * bytes of SHA-256("key", PIN, both nonces), and each side acknowledges it with SHA-256 of its
 * role ("server" or "client") and the key.
 */
public class SecurePairingApi {

	private String pin;
	private byte[] serverNonce;
	private byte[] key;

	/** The server hello for the PIN the TV shows. */
	public String generateServerHello(String userId, String pin) {
		this.pin = pin;
		serverNonce = new byte[16];
		new SecureRandom().nextBytes(serverNonce);
		return hex(serverNonce) + hex(sha256(userId.getBytes(StandardCharsets.UTF_8), pin.getBytes(StandardCharsets.UTF_8), serverNonce));
	}

	/** Whether the TV's client hello was made with the same PIN; if so the session key is set. */
	public boolean parseClientHello(String clientHello) {
		if (clientHello == null || !clientHello.matches("[0-9a-f]{96}")) {
			return false;
		}
		byte[] clientNonce = bytes(clientHello.substring(0, 32));
		byte[] pinBytes = pin.getBytes(StandardCharsets.UTF_8);
		if (!clientHello.substring(32).equals(hex(sha256(pinBytes, serverNonce, clientNonce)))) {
			return false;
		}
		key = Arrays.copyOf(sha256("key".getBytes(StandardCharsets.UTF_8), pinBytes, serverNonce, clientNonce), 16);
		return true;
	}

	/** The app's acknowledgement of the session key. */
	public String generateServerAcknowledge() {
		return hex(sha256("server".getBytes(StandardCharsets.UTF_8), key));
	}

	/** Whether the TV's acknowledgement is of the same session key. */
	public boolean parseClientAcknowledge(String clientAck) {
		return key != null && hex(sha256("client".getBytes(StandardCharsets.UTF_8), key)).equals(clientAck);
	}

	/** The session key, null before a client hello was accepted. */
	public byte[] getKey() {
		return key;
	}

	private static byte[] sha256(byte[]... parts) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			for (byte[] part : parts) {
				digest.update(part);
			}
			return digest.digest();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] bytes) {
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}

	private static byte[] bytes(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}
}
