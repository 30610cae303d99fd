package standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * What the UPnP service stand-ins share: an HTTP server on 127.0.0.1 whose control URL takes SOAP
 * actions, each answered in an envelope (status 500 for a UPnP fault), and, once asked, the
 * answers to SSDP searches as the device that holds the service, its description served here.
 */
public abstract class UpnpServiceStandIn implements Closeable {
	protected final HttpServer server;
	protected final int port;
	private UpnpDeviceStandIn device;

	protected UpnpServiceStandIn(int port, String controlPath) throws IOException {
		this.port = port;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(controlPath, this::handle);
		server.start();
	}

	/** The body of the answer to a SOAP action (its response element, or a fault). */
	protected abstract String answer(String action, String request);

	private void handle(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String soapAction = exchange.getRequestHeaders().getFirst("SOAPACTION");
		String reply = answer(soapAction == null ? "" : soapAction.replaceAll(".*#|\"", ""), body);
		byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" "
				+ "s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>" + reply + "</s:Body></s:Envelope>\r\n")
				.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=\"utf-8\"");
		exchange.sendResponseHeaders(reply.startsWith("<s:Fault>") ? 500 : 200, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	/** The text of the request's element of that name, "" without one. */
	protected static String field(String request, String name) {
		Matcher value = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(request);
		return value.find() ? value.group(1) : "";
	}

	/** A UPnP fault of that code. */
	protected static String fault(int code, String description) {
		return "<s:Fault><faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring><detail>"
				+ "<UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\"><errorCode>" + code + "</errorCode><errorDescription>" + description
				+ "</errorDescription></UPnPError></detail></s:Fault>";
	}

	/** Answers SSDP searches as that device, its description served here. */
	protected void answerSearchesAs(UpnpDeviceStandIn device) throws IOException {
		this.device = device;
		device.start(server);
	}

	@Override
	public void close() {
		if (device != null) {
			device.stop();
		}
		server.stop(0);
	}
}
