// Stand-in for the SDK's server (https://adboost.dalrito.com).
// A small HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver only): it keeps every accepted
// POST (events, report, device, crash; gunzipped) in an inbox folder and prints it, answers
// GET config from the JSON file it is given, and serves GET dyn/** from a folder.
// Tests and the example start it in-process on a free port.
package com.dalrito.server;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPInputStream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StubServer
{
	/** One request as the server saw it: path without the leading '/', body as text (gunzipped). */
	public record Received(String method, String path, String query, String body, int status)
	{
	}

	private static final List<String> JSON_POSTS = Arrays.asList("report", "device", "crash");

	private final HttpServer server;
	private final File config;
	private final File dyn;
	private final File inbox;
	private final List<Received> received = new ArrayList<>();
	private int kept;

	/**
	 * @param port  port to bind on 127.0.0.1 (0 = a free port)
	 * @param config  JSON file served for GET config (null or absent = 404)
	 * @param dyn  folder served for GET dyn/** (null or absent = 404)
	 * @param inbox  folder where each accepted POST is kept (created when absent)
	 */
	public StubServer(int port, File config, File dyn, File inbox) throws IOException
	{
		this.config = config;
		this.dyn = dyn;
		this.inbox = inbox;
		if (!inbox.isDirectory() && !inbox.mkdirs())
			throw new IOException("cannot create inbox " + inbox);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext("/", this::handle);
	}

	public void start()
	{
		server.start();
	}

	public void stop()
	{
		server.stop(0);
	}

	public int getPort()
	{
		return server.getAddress().getPort();
	}

	public String getBaseUrl()
	{
		return "http://127.0.0.1:" + getPort();
	}

	/** Every request received so far, in arrival order. */
	public List<Received> received()
	{
		synchronized (received)
		{
			return new ArrayList<>(received);
		}
	}

	/** Waits until an accepted POST to {@code path} ("events" or "/events") has arrived; null on timeout. */
	public Received await(String path, long timeoutMs) throws InterruptedException
	{
		String wanted = path.startsWith("/") ? path.substring(1) : path;
		long end = System.currentTimeMillis() + timeoutMs;
		synchronized (received)
		{
			while (true)
			{
				for (Received r : received)
					if (r.method().equals("POST") && r.path().equals(wanted) && r.status() == 200)
						return r;
				long left = end - System.currentTimeMillis();
				if (left <= 0)
					return null;
				received.wait(left);
			}
		}
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		try
		{
			String method = exchange.getRequestMethod();
			String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
			String query = exchange.getRequestURI().getRawQuery();
			byte[] raw = exchange.getRequestBody().readAllBytes();
			String body = "";
			int status = 404;
			byte[] answer = null;
			String type = null;
			if (method.equals("POST") && (path.equals("events") || JSON_POSTS.contains(path)))
			{
				boolean ok;
				try
				{
					body = new String(gunzipIf(exchange, raw), StandardCharsets.UTF_8);
					ok = JSON_POSTS.contains(path) ? isJsonObject(body) : !body.trim().isEmpty();
				}
				catch (IOException e)
				{
					ok = false; // said gzip but was not
				}
				if (ok)
				{
					keep(path, body);
					status = 200;
				}
				else
				{
					status = 400;
					answer = ("bad " + path + " body").getBytes(StandardCharsets.UTF_8);
				}
			}
			else if (method.equals("GET") && path.equals("config"))
			{
				if (config != null && config.isFile())
				{
					answer = Files.readAllBytes(config.toPath());
					type = "application/json";
					status = 200;
				}
			}
			else if (method.equals("GET") && path.startsWith("dyn/"))
			{
				File file = dynFile(path.substring(4));
				if (file != null)
				{
					answer = Files.readAllBytes(file.toPath());
					type = "application/octet-stream";
					status = 200;
				}
			}
			synchronized (received)
			{
				received.add(new Received(method, path, query, body, status));
				received.notifyAll();
			}
			if (type != null)
				exchange.getResponseHeaders().set("Content-Type", type);
			if (answer == null || answer.length == 0)
				exchange.sendResponseHeaders(status, -1);
			else
			{
				exchange.sendResponseHeaders(status, answer.length);
				try (OutputStream out = exchange.getResponseBody())
				{
					out.write(answer);
				}
			}
		}
		finally
		{
			exchange.close();
		}
	}

	private static byte[] gunzipIf(HttpExchange exchange, byte[] raw) throws IOException
	{
		String encoding = exchange.getRequestHeaders().getFirst("Content-Encoding");
		if (encoding == null || !encoding.trim().equalsIgnoreCase("gzip"))
			return raw;
		try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(raw)))
		{
			return in.readAllBytes();
		}
	}

	// Keeps an accepted POST as inbox/NNNN-path.txt and prints it on one line.
	private void keep(String path, String body) throws IOException
	{
		int n;
		synchronized (received)
		{
			n = ++kept;
		}
		Files.write(new File(inbox, String.format("%04d-%s.txt", n, path)).toPath(), body.getBytes(StandardCharsets.UTF_8));
		System.out.println("[stub-server] POST /" + path + " " + body.replace("\r", "\\r").replace("\n", "\\n"));
	}

	// The file under the dyn folder for "cache/file..."; null when absent or the path is refused.
	private File dynFile(String rest)
	{
		if (dyn == null)
			return null;
		String[] segments = rest.split("/", -1);
		if (segments.length < 2)
			return null;
		File file = dyn;
		for (String segment : segments)
		{
			if (segment.isEmpty() || segment.equals(".") || segment.equals(".."))
				return null;
			file = new File(file, segment);
		}
		return file.isFile() ? file : null;
	}

	// A minimal JSON reader: true when the text is exactly one JSON object.
	static boolean isJsonObject(String text)
	{
		int[] at = { skip(text, 0) };
		if (at[0] >= text.length() || text.charAt(at[0]) != '{')
			return false;
		return value(text, at) && skip(text, at[0]) == text.length();
	}

	private static int skip(String s, int i)
	{
		while (i < s.length() && " \t\r\n".indexOf(s.charAt(i)) >= 0)
			i++;
		return i;
	}

	private static boolean value(String s, int[] at)
	{
		int i = skip(s, at[0]);
		if (i >= s.length())
			return false;
		char c = s.charAt(i);
		if (c == '{' || c == '[')
		{
			char close = c == '{' ? '}' : ']';
			i = skip(s, i + 1);
			if (i < s.length() && s.charAt(i) == close)
			{
				at[0] = i + 1;
				return true;
			}
			while (true)
			{
				at[0] = i;
				if (c == '{')
				{
					if (i >= s.length() || s.charAt(i) != '"' || !value(s, at))
						return false;
					i = skip(s, at[0]);
					if (i >= s.length() || s.charAt(i) != ':')
						return false;
					at[0] = i + 1;
				}
				if (!value(s, at))
					return false;
				i = skip(s, at[0]);
				if (i < s.length() && s.charAt(i) == ',')
					i = skip(s, i + 1);
				else if (i < s.length() && s.charAt(i) == close)
				{
					at[0] = i + 1;
					return true;
				}
				else
					return false;
			}
		}
		if (c == '"')
		{
			for (i++; i < s.length(); i++)
			{
				char d = s.charAt(i);
				if (d == '\\')
					i++;
				else if (d == '"')
				{
					at[0] = i + 1;
					return true;
				}
				else if (d < 0x20)
					return false;
			}
			return false;
		}
		int start = i;
		while (i < s.length() && "+-.0123456789eE".indexOf(s.charAt(i)) >= 0)
			i++;
		String word = s.substring(start, i);
		if (i == start)
		{
			for (String literal : new String[] { "true", "false", "null" })
				if (s.startsWith(literal, i))
				{
					at[0] = i + literal.length();
					return true;
				}
			return false;
		}
		at[0] = i;
		return word.matches("-?(0|[1-9]\\d*)(\\.\\d+)?([eE][+-]?\\d+)?");
	}
}
