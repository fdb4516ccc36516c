/*
 * Stand-in blog server. No MetaWeblog blog can be reached, so this small HTTP server answers the two
 * XML-RPC calls the app makes (FunctionUtils.blogPost): metaWeblog.newMediaObject keeps the image in
 * <folder>/media and answers a struct whose "url" serves it back; metaWeblog.newPost keeps the post
 * (title and HTML) in <folder>/posts/<id>.html and answers the id. When a user and password are
 * given, any other pair gets a fault. Point the BlogServer setting at http://127.0.0.1:<port>/.
 *
 * Start: java -cp target/classes blogserver.BlogServer [port, default 8081] [folder] [user password]
 */
package blogserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Serves one local port: a GET reads a file back from the media folder, and any other request is
 * parsed as an XML-RPC call. Each param's value element becomes a Java value through value, call
 * stores the upload or post, and xml writes the result, or a fault carrying the exception's
 * message, into the response. call is synchronized, so two posts are not handed the same id.
 */
public class BlogServer implements HttpHandler {
	private final File mFolder;
	private final String mUser, mPassword;
	private final HttpServer mServer;

	public BlogServer(int port, File folder, String user, String password) throws IOException {
		mFolder = folder;
		mUser = user;
		mPassword = password;
		new File(folder, "media").mkdirs();
		new File(folder, "posts").mkdirs();
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext("/", this);
		mServer.start();
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	public void stop() {
		mServer.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8081;
		File folder = new File(args.length > 1 ? args[1] : "blog-server-files");
		new BlogServer(port, folder, args.length > 3 ? args[2] : null, args.length > 3 ? args[3] : null);
		System.out.println("Blog stand-in on http://127.0.0.1:" + port + "/, posts and media in " + folder.getAbsolutePath());
	}

	public void handle(HttpExchange ex) throws IOException {
		if (ex.getRequestMethod().equals("GET")) { // the media URLs that newMediaObject hands out
			File file = new File(new File(mFolder, "media"), new File(ex.getRequestURI().getPath()).getName());
			send(ex, file.isFile() ? 200 : 404, "image/jpeg", file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0]);
			return;
		}
		String answer;
		try {
			Element call = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(ex.getRequestBody()).getDocumentElement();
			List<Object> params = new ArrayList<Object>();
			for (Element p : children(child(call, "params")))
				params.add(value(child(p, "value")));
			answer = "<params><param>" + xml(call(child(call, "methodName").getTextContent().trim(), params, ex))
					+ "</param></params>";
		} catch (Exception e) {
			Map<String, Object> fault = new HashMap<String, Object>();
			fault.put("faultCode", 1);
			fault.put("faultString", String.valueOf(e.getMessage()));
			answer = "<fault>" + xml(fault) + "</fault>";
		}
		send(ex, 200, "text/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><methodResponse>" + answer + "</methodResponse>")
				.getBytes("UTF-8"));
	}

	/** Params of both calls: blogid, username, password, struct (then publish for newPost). */
	@SuppressWarnings("unchecked")
	private synchronized Object call(String method, List<Object> params, HttpExchange ex) throws Exception {
		if (!method.equals("metaWeblog.newMediaObject") && !method.equals("metaWeblog.newPost"))
			throw new Exception("Unknown method " + method);
		if (params.size() < 4 || !(params.get(3) instanceof Map))
			throw new Exception(method + " takes blogid, username, password and a struct");
		if (mUser != null && !(mUser.equals(params.get(1)) && mPassword.equals(params.get(2))))
			throw new Exception("Wrong username or password.");
		Map<String, Object> struct = (Map<String, Object>) params.get(3);
		if (method.equals("metaWeblog.newMediaObject")) {
			String name = new File(String.valueOf(struct.get("name"))).getName();
			write(new File(new File(mFolder, "media"), name), (byte[]) struct.get("bits"));
			Map<String, Object> result = new HashMap<String, Object>();
			result.put("url", "http://" + ex.getRequestHeaders().getFirst("Host") + "/media/" + name);
			return result;
		}
		String id = String.valueOf(new File(mFolder, "posts").list().length + 1);
		write(new File(new File(mFolder, "posts"), id + ".html"), ("<h1>" + struct.get("title") + "</h1>\n"
				+ struct.get("description")).getBytes("UTF-8"));
		return id;
	}

	private static Object value(Element v) {
		List<Element> typed = children(v);
		if (typed.isEmpty()) // a value with no type element is a string
			return v.getTextContent();
		Element t = typed.get(0);
		String text = t.getTextContent();
		switch (t.getTagName()) {
		case "int": case "i4":
			return Integer.valueOf(text.trim());
		case "boolean":
			return text.trim().equals("1");
		case "base64":
			return Base64.getMimeDecoder().decode(text.trim());
		case "struct":
			Map<String, Object> map = new HashMap<String, Object>();
			for (Element m : children(t))
				map.put(child(m, "name").getTextContent(), value(child(m, "value")));
			return map;
		case "array":
			List<Object> list = new ArrayList<Object>();
			for (Element e : children(child(t, "data")))
				list.add(value(e));
			return list;
		// XML-RPC defines double and dateTime.iso8601 as typed values, but this stub passes their
		// text through unconverted.
		default: // string, double, dateTime.iso8601: kept as text
			return text;
		}
	}

	private static String xml(Object o) {
		if (o instanceof Integer)
			return "<value><int>" + o + "</int></value>";
		if (!(o instanceof Map))
			return "<value><string>" + String.valueOf(o).replace("&", "&amp;").replace("<", "&lt;") + "</string></value>";
		StringBuilder s = new StringBuilder("<value><struct>");
		for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet())
			s.append("<member><name>").append(e.getKey()).append("</name>").append(xml(e.getValue())).append("</member>");
		return s.append("</struct></value>").toString();
	}

	private static List<Element> children(Element e) {
		List<Element> list = new ArrayList<Element>();
		for (Node n = e == null ? null : e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				list.add((Element) n);
		return list;
	}

	private static Element child(Element e, String name) {
		for (Element c : children(e))
			if (c.getTagName().equals(name))
				return c;
		return null;
	}

	private static void write(File file, byte[] data) throws IOException {
		OutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}
}
