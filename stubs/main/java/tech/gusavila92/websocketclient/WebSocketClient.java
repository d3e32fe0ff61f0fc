package tech.gusavila92.websocketclient;

import java.net.URI;
import java.nio.ByteBuffer;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocketFactory;

import org.java_websocket.WebSocket;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ServerHandshake;

/**
 * Stand-in for the websocket client the stream display (AC_DISPLAY) was written against, which no
 * registry serves here. It has only the members AC_DISPLAY uses and hands the work on to the
 * Java-WebSocket client (org.java-websocket:Java-WebSocket): connect() opens the connection on
 * that client's own thread and the callbacks below are called from it.
 *
 * For wss the socket comes from the factory given to setSSLSocketFactory; the host name is not
 * checked against the certificate (AC_DISPLAY trusts every certificate). A send() while the
 * connection is not open is dropped and reported to onException().
 */
public abstract class WebSocketClient {

	private final org.java_websocket.client.WebSocketClient client;

	public WebSocketClient(URI uri) {
		client = new org.java_websocket.client.WebSocketClient(uri) {

			@Override
			public void onOpen(ServerHandshake handshake) {
				WebSocketClient.this.onOpen();
			}

			@Override
			public void onMessage(String message) {
				onTextReceived(message);
			}

			@Override
			public void onMessage(ByteBuffer bytes) {
				byte[] data = new byte[bytes.remaining()];
				bytes.get(data);
				onBinaryReceived(data);
			}

			@Override
			public void onWebsocketPing(WebSocket conn, Framedata f) {
				super.onWebsocketPing(conn, f);
				onPingReceived(payload(f));
			}

			@Override
			public void onWebsocketPong(WebSocket conn, Framedata f) {
				onPongReceived(payload(f));
			}

			@Override
			public void onClose(int code, String reason, boolean remote) {
				if (remote) {
					onCloseReceived();
				}
			}

			@Override
			public void onError(Exception ex) {
				onException(ex);
			}

			@Override
			protected void onSetSSLParameters(SSLParameters sslParameters) {
				// no host name verification
			}
		};
	}

	private static byte[] payload(Framedata f) {
		ByteBuffer buffer = f.getPayloadData().duplicate();
		byte[] data = new byte[buffer.remaining()];
		buffer.get(data);
		return data;
	}

	public abstract void onOpen();

	public abstract void onTextReceived(String message);

	public abstract void onBinaryReceived(byte[] data);

	public abstract void onPingReceived(byte[] data);

	public abstract void onPongReceived(byte[] data);

	public abstract void onException(Exception e);

	public abstract void onCloseReceived();

	public void setSSLSocketFactory(SSLSocketFactory sslSocketFactory) {
		client.setSocketFactory(sslSocketFactory);
	}

	public void connect() {
		client.connect();
	}

	public void send(String message) {
		try {
			client.send(message);
		} catch (WebsocketNotConnectedException e) {
			onException(e);
		}
	}

	public void close() {
		client.close();
	}
}
