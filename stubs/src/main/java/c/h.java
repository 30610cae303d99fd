package c;

/**
 * Stand-in for the listener of the WebSocket client library the app was built with (kept under
 * its shipped name): a() on connect, a(String) and a(byte[]) on a message, a(int, String) on
 * close with code and reason, a(Exception) on an error.
 */
public interface h {
	void a();

	void a(String message);

	void a(byte[] data);

	void a(int code, String reason);

	void a(Exception error);
}
