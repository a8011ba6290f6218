// Stand-in for Bing's image search (a server that can't be had here): searches a folder of images
// by file name and answers pages in the results format that main reads. The hosts file beside this
// folder points www.bing.com at this machine.
// Run: java -cp target/classes bing.BingServer FOLDER [PORT, 80 by default]
package bing;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

public class BingServer implements HttpHandler {
	private static final int THUMBNAIL_WIDTH = 160;

	private final File folder;

	private BingServer(File folder) {
		this.folder = folder;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 80);
		System.out.println("Bing stand-in on port " + server.getAddress().getPort() + " for " + args[0]);
	}

	public static HttpServer start(File folder, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/", new BingServer(folder));
		server.start();
		return server;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body;
		if (path.equals("/images/search")) {
			body = results(query(exchange.getRequestURI().getRawQuery()), "http://" + exchange.getRequestHeaders().getFirst("Host"))
					.getBytes("UTF-8");
		} else {
			File image = path.startsWith("/full/") || path.startsWith("/thumb/") ? new File(folder, new File(path).getName()) : null;
			if (image == null || !image.isFile()) {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			body = path.startsWith("/full/") ? Files.readAllBytes(image.toPath()) : thumbnail(image);
		}
		exchange.sendResponseHeaders(200, body.length);
		OutputStream output = exchange.getResponseBody();
		output.write(body);
		output.close();
	}

	private static Map<String, String> query(String rawQuery) throws IOException {
		Map<String, String> parameters = new HashMap<String, String>();
		for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0)
				parameters.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
		}
		return parameters;
	}

	/** The page of the images whose names hold every word, from first (1-based), at most count. */
	private String results(Map<String, String> parameters, String host) throws IOException {
		// Matches only against the file names in the folder, lowercased, with every word required,
		// whereas Bing searches images on the web.
		String[] words = parameters.getOrDefault("q", "").toLowerCase(Locale.ROOT).trim().split("\\s+");
		int first = Integer.parseInt(parameters.getOrDefault("first", "1"));
		int count = Integer.parseInt(parameters.getOrDefault("count", "35"));
		String[] names = folder.list();
		Arrays.sort(names);
		List<String> found = new ArrayList<String>();
		for (String name : names) {
			boolean all = true;
			for (String word : words)
				all &= name.toLowerCase(Locale.ROOT).contains(word);
			if (all && new File(folder, name).isFile())
				found.add(name);
		}
		StringBuilder page = new StringBuilder("<html><body>\n");
		for (int i = Math.max(first, 1) - 1; i < found.size() && i < first - 1 + count; i++) {
			String link = URLEncoder.encode(found.get(i), "UTF-8").replace("+", "%20");
			page.append("<div class=\"item\"><a class=\"thumb\" href=").append(host).append("/full/").append(link)
					.append(" h=\"ID=images,").append(i + 1).append("\"><img src=\"").append(host).append("/thumb/")
					.append(link).append("\" /></a></div>\n");
		}
		return page.append("</body></html>").toString();
	}

	private static byte[] thumbnail(File image) throws IOException {
		BufferedImage original = ImageIO.read(image);
		int width = Math.min(THUMBNAIL_WIDTH, original.getWidth());
		int height = Math.max(1, original.getHeight() * width / original.getWidth());
		BufferedImage small = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		small.getGraphics().drawImage(original.getScaledInstance(width, height, Image.SCALE_SMOOTH), 0, 0, null);
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		ImageIO.write(small, "jpg", output);
		return output.toByteArray();
	}
}
