// A stand-in for the ad server, not the real one. Run: java stubs/AdServer.java [port] (8080)
// It listens on this machine only. Each GET or POST answers with the status in the query parameter "status" (200 when absent),
// every other query parameter, URL-decoded, as a response header of that name, and as body the
// request's own body for a POST and the "body" parameter for a GET.
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class AdServer {

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			byte[] body = exchange.getRequestBody().readAllBytes();
			System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + "\nUser-Agent: "
					+ exchange.getRequestHeaders().getFirst("User-Agent") + "\n" + new String(body, StandardCharsets.UTF_8));
			int status = 200;
			String query = exchange.getRequestURI().getRawQuery();
			for (String pair : query == null ? new String[0] : query.split("&")) {
				String[] nameValue = pair.split("=", 2);
				String name = URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8);
				String value = nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "";
				if (name.equals("status")) {
					status = Integer.parseInt(value);
				} else if (name.equals("body")) {
					if (exchange.getRequestMethod().equals("GET")) {
						body = value.getBytes(StandardCharsets.UTF_8);
					}
				} else {
					exchange.getResponseHeaders().add(name, value);
				}
			}
			boolean empty = body.length == 0 || status == 204;
			exchange.sendResponseHeaders(status, empty ? -1 : body.length);
			if (!empty) {
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		server.start();
	}

}
