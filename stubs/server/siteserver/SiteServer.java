/*
 * Stand-in for the site server (the host the library's init, package update and analytics upload
 * talk to). It is not part of the library; it serves the tests and the README example on loopback.
 *
 * JDK only. Run:  java stubs/server/siteserver/SiteServer.java <port> [dataDir] [uploadDir]
 * (defaults: stubs/server/data and <tmp>/site-uploads). Tests start it in-process on port 0.
 *
 * dataDir holds one folder per site, one folder per language in it, and one folder per package in
 * that, named by the package's type key (Full, Loc, Iti, Geofence, MapData, Tiles, LRRContent,
 * HRRContent, Fingerprint, Datamining); each package folder holds a "version" file (bare digits).
 * At start every package folder is zipped in memory and its MD5 and size are computed.
 *
 * GET  /rest/api/{siteId}/{appVers}/init/pck/{lang}   init config XML (the language held, which
 *      may differ from the one asked); a site not held: 404 with a PBRepDispatchRalnonoError body
 * GET  /packages/{siteId}/{lang}/{fileName}           a package zip
 * POST /analytics/{siteId}                            an analytics batch: kept in uploadDir, 200
 */
package siteserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class SiteServer {

	/** A zipped package folder. */
	static class Pack {
		String key, fileName, md5;
		int version;
		byte[] zip;
	}

	private final HttpServer server;
	private final File uploadDir;
	private final AtomicInteger batches = new AtomicInteger();
	/** siteId -> lang -> packages */
	private final Map<String, Map<String, List<Pack>>> sites = new TreeMap<>();

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args[0]);
		File data = new File(args.length > 1 ? args[1] : "stubs/server/data");
		File uploads = new File(args.length > 2 ? args[2] : System.getProperty("java.io.tmpdir") + "/site-uploads");
		SiteServer s = new SiteServer(port, data, uploads);
		System.out.println("Site server on " + s.baseUrl() + ", data " + data.getAbsolutePath() + ", uploads " + uploads.getAbsolutePath());
	}

	public SiteServer(int port, File dataDir, File uploadDir) throws IOException {
		this.uploadDir = uploadDir;
		File[] siteDirs = dataDir.listFiles(File::isDirectory);
		if (siteDirs == null)
			throw new IOException("No data directory " + dataDir);
		for (File site : siteDirs) {
			Map<String, List<Pack>> langs = new TreeMap<>();
			for (File lang : sorted(site)) {
				List<Pack> packs = new ArrayList<>();
				for (File dir : sorted(lang))
					packs.add(pack(site.getName(), lang.getName(), dir));
				langs.put(lang.getName(), packs);
			}
			sites.put(site.getName(), langs);
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", this::handle);
		server.start();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public File getUploadDir() {
		return uploadDir;
	}

	public void stop() {
		server.stop(0);
	}

	private static File[] sorted(File dir) {
		File[] files = dir.listFiles(File::isDirectory);
		Arrays.sort(files);
		return files;
	}

	private static Pack pack(String site, String lang, File dir) throws IOException {
		Pack p = new Pack();
		p.key = dir.getName();
		p.version = Integer.parseInt(new String(Files.readAllBytes(new File(dir, "version").toPath()), StandardCharsets.UTF_8).trim());
		p.fileName = site + "_" + lang + "_" + p.key + "_" + p.version + ".zip";
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			addFiles(zip, dir, "");
		}
		p.zip = bytes.toByteArray();
		p.md5 = md5Hex(p.zip);
		System.out.println("package " + p.fileName + ": " + p.zip.length + " bytes, md5 " + p.md5);
		return p;
	}

	/** Entries are relative to the package folder, with a fixed time so the MD5 stays the same. */
	private static void addFiles(ZipOutputStream zip, File dir, String prefix) throws IOException {
		File[] files = dir.listFiles();
		Arrays.sort(files);
		for (File f : files) {
			if (f.isDirectory()) {
				addFiles(zip, f, prefix + f.getName() + "/");
			} else {
				ZipEntry e = new ZipEntry(prefix + f.getName());
				e.setTime(946684800000L);
				zip.putNextEntry(e);
				zip.write(Files.readAllBytes(f.toPath()));
				zip.closeEntry();
			}
		}
	}

	static String md5Hex(byte[] data) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data))
				sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String[] p = ex.getRequestURI().getPath().split("/");
			String method = ex.getRequestMethod();
			// "", "rest", "api", siteId, appVers, "init", "pck", lang
			if ("GET".equals(method) && p.length == 8 && "rest".equals(p[1]) && "api".equals(p[2]) && "init".equals(p[5]) && "pck".equals(p[6]))
				initConfig(ex, p[3], p[7]);
			else if ("GET".equals(method) && p.length == 5 && "packages".equals(p[1]))
				packageZip(ex, p[2], p[3], p[4]);
			else if ("POST".equals(method) && p.length == 3 && "analytics".equals(p[1]))
				analytics(ex, p[2]);
			else
				reply(ex, 404, null, null);
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply(ex, 500, null, null);
		}
	}

	private void initConfig(HttpExchange ex, String siteId, String lang) throws IOException {
		Map<String, List<Pack>> langs = sites.get(siteId);
		if (langs == null || langs.isEmpty()) {
			reply(ex, 404, "application/octet-stream", errorBody("DispatchUnknownSite", "Site " + siteId + " is not held by this server"));
			return;
		}
		// The language held is served, the asked one when it is held
		String served = langs.containsKey(lang) ? lang : langs.keySet().iterator().next();
		String base = baseUrl();
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		xml.append("<initConfig lang=\"").append(esc(served)).append("\">\n");
		xml.append("  <lbsUrl>").append(base).append("/lbs/</lbsUrl>\n");
		xml.append("  <contentUrl>").append(base).append("/content/</contentUrl>\n");
		xml.append("  <mapsUrl>").append(base).append("/maps/</mapsUrl>\n");
		xml.append("  <analyticsUrl>").append(base).append("/analytics/").append(esc(siteId)).append("</analyticsUrl>\n");
		for (Pack pk : langs.get(served)) {
			xml.append("  <package type=\"").append(esc(pk.key)).append("\" version=\"").append(pk.version)
					.append("\" url=\"").append(base).append("/packages/").append(esc(siteId)).append('/').append(esc(served)).append('/').append(esc(pk.fileName))
					.append("\" md5=\"").append(pk.md5).append("\" size=\"").append(pk.zip.length)
					.append("\" fileName=\"").append(esc(pk.fileName)).append("\"/>\n");
		}
		xml.append("</initConfig>\n");
		reply(ex, 200, "application/xml; charset=utf-8", xml.toString().getBytes(StandardCharsets.UTF_8));
	}

	private void packageZip(HttpExchange ex, String siteId, String lang, String fileName) throws IOException {
		List<Pack> packs = sites.getOrDefault(siteId, Map.of()).get(lang);
		if (packs != null)
			for (Pack pk : packs)
				if (pk.fileName.equals(fileName)) {
					reply(ex, 200, "application/zip", pk.zip);
					return;
				}
		reply(ex, 404, null, null);
	}

	/** A batch is answered 200 only once it is kept on disk. */
	private void analytics(HttpExchange ex, String siteId) throws IOException {
		byte[] body;
		try (InputStream in = ex.getRequestBody()) {
			body = in.readAllBytes();
		}
		File dir = new File(uploadDir, "site-" + siteId);
		File out = new File(dir, "batch-" + System.currentTimeMillis() + "-" + batches.incrementAndGet() + ".pb");
		try {
			if (!dir.isDirectory() && !dir.mkdirs())
				throw new IOException("cannot create " + dir);
			try (OutputStream os = new FileOutputStream(out)) {
				os.write(body);
			}
		} catch (IOException e) {
			System.out.println("analytics batch for site " + siteId + " (" + body.length + " bytes) not kept: " + e.getMessage());
			reply(ex, 500, null, null);
			return;
		}
		System.out.println("analytics batch for site " + siteId + ": " + body.length + " bytes, kept in " + out);
		reply(ex, 200, "text/plain", ("received " + body.length + " bytes").getBytes(StandardCharsets.UTF_8));
	}

	private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + code);
		if (type != null)
			ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body == null ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			if (body != null)
				os.write(body);
		}
	}

	/** PBRepDispatchRalnonoError, written by hand: field 1 errorCode and field 2 errorMessage, strings. */
	static byte[] errorBody(String code, String message) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writeString(out, 1, code);
		writeString(out, 2, message);
		return out.toByteArray();
	}

	private static void writeString(ByteArrayOutputStream out, int field, String s) {
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		out.write((field << 3) | 2);
		for (int n = b.length; ; n >>>= 7) {
			if (n < 0x80) {
				out.write(n);
				break;
			}
			out.write((n & 0x7F) | 0x80);
		}
		out.write(b, 0, b.length);
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
