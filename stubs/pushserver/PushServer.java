// Replacement for the game's push server (not to be had here): takes device registrations on this
// machine, POST /register with regId=<id>, and keeps them. Run alone: java -cp target/classes pushserver.PushServer [port]
package pushserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Serves a loopback HTTP endpoint that records registration ids in memory, in arrival order with
 * duplicates kept, until stop() shuts it down at once; getRegistrations() hands out the live list.
 */
public class PushServer
{
	private final HttpServer server;
	private final List<String> registrations = new CopyOnWriteArrayList<String>();

	public PushServer(int port) throws IOException
	{
		// Binds only the loopback address; a backlog of 0 lets the system pick its default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/register", this::register);
		server.start();
	}

	private void register(HttpExchange exchange) throws IOException
	{
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String regId = null;
		// A later regId pair overrides an earlier one, so a body of x=1&regId=a%2Bb yields a+b.
		for (String pair : body.split("&"))
		{
			if (pair.startsWith("regId="))
			{
				regId = URLDecoder.decode(pair.substring(6), StandardCharsets.UTF_8);
			}
		}
		// The body is read before the method is checked, so a GET carrying a regId still gets 400
		// and is not stored.
		int status = "POST".equals(exchange.getRequestMethod()) && regId != null && !regId.isEmpty() ? 200 : 400;
		if (status == 200)
		{
			registrations.add(regId);
			System.out.println("push server: registered " + regId);
		}
		byte[] answer = (status == 200 ? "registered" : "bad request").getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, answer.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(answer);
		}
	}

	public List<String> getRegistrations()
	{
		return registrations;
	}

	public void stop()
	{
		server.stop(0);
	}

	public static void main(String[] args) throws IOException
	{
		// Port defaults to 8719; main returns at once while the server's non-daemon dispatcher
		// thread keeps the process serving.
		new PushServer(args.length > 0 ? Integer.parseInt(args[0]) : 8719);
		System.out.println("push server listening on 127.0.0.1:" + (args.length > 0 ? args[0] : "8719"));
	}
}
