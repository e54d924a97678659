/*
 * Stand-in for the app's backend (MyApplicationApi, "Halo/cltapi/userCltApi_*.action"): a small
 * HTTP server on 127.0.0.1 built on com.sun.net.httpserver. It keeps real state in memory (users
 * and their codes, head images, orders and their images, reviews, complaints, balances), starts
 * from stubs/halo/seed.json and serves the images it stores or ships under <base>images/<name>.
 * Every action answers JSON with "status": 200 ok, 520 server-side error (unknown id, bad
 * number ...), 500 with "reason" for a refused transfer.
 */
package halo;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class BackendServer {

	private static final String ACTION_PREFIX = "/Halo/cltapi/userCltApi_";
	private static final int PAGE_SIZE = 10;

	private HttpServer server;
	private ExecutorService pool;
	private String base;

	// 状态
	private final List<JSONObject> users = new ArrayList<JSONObject>();
	private final List<JSONObject> orders = new ArrayList<JSONObject>();
	private final List<JSONObject> news = new ArrayList<JSONObject>();
	private final List<JSONObject> prices = new ArrayList<JSONObject>();
	private final List<JSONObject> recyclers = new ArrayList<JSONObject>();
	private final List<JSONObject> reviews = new ArrayList<JSONObject>();
	private final List<JSONObject> complaints = new ArrayList<JSONObject>();
	private final Map<String, byte[]> images = new HashMap<String, byte[]>();
	private final Random random = new Random();

	/** 一个上传的文件 */
	private static class FilePart {
		String filename;
		byte[] data;
	}

	public static BackendServer start(int port) throws IOException {
		BackendServer s = new BackendServer();
		try {
			s.loadSeed();
		} catch (JSONException e) {
			throw new IOException("bad seed.json", e);
		}
		s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.pool = Executors.newCachedThreadPool();
		s.server.setExecutor(s.pool);
		final BackendServer self = s;
		s.server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				self.handle(ex);
			}
		});
		s.base = "http://127.0.0.1:" + s.server.getAddress().getPort() + "/";
		s.server.start();
		return s;
	}

	public String baseUrl() {
		return base;
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println(s.baseUrl());
	}

	// ---------------------------------------------------------------- 种子数据

	/** 随服务一起提供的文件：项目根目录下的 stubs/halo/name */
	private static byte[] readShipped(String name) throws IOException {
		return Files.readAllBytes(Paths.get("stubs/halo", name));
	}

	private void loadSeed() throws IOException, JSONException {
		JSONObject seed = new JSONObject(new String(readShipped("seed.json"), "UTF-8"));
		JSONArray files = seed.getJSONArray("files");
		for (int i = 0; i < files.length(); i++) {
			images.put(files.getString(i), readShipped(files.getString(i)));
		}
		addAll(users, seed.getJSONArray("users"));
		addAll(orders, seed.getJSONArray("orders"));
		addAll(news, seed.getJSONArray("news"));
		addAll(prices, seed.getJSONArray("prices"));
		addAll(recyclers, seed.getJSONArray("recyclers"));
	}

	private static void addAll(List<JSONObject> list, JSONArray ja) throws JSONException {
		for (int i = 0; i < ja.length(); i++) {
			list.add(ja.getJSONObject(i));
		}
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/images/")) {
				byte[] img;
				synchronized (this) {
					img = images.get(path.substring("/images/".length()));
				}
				if (img == null) {
					send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
				} else {
					send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", img);
				}
				return;
			}
			if (!path.startsWith(ACTION_PREFIX) || !path.endsWith(".action")) {
				send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
				return;
			}
			String action = path.substring(ACTION_PREFIX.length(), path.length() - ".action".length());
			Map<String, String> p = new HashMap<String, String>();
			List<FilePart> files = new ArrayList<FilePart>();
			parseForm(ex.getRequestURI().getRawQuery(), p);
			byte[] body = ex.getRequestBody().readAllBytes();
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			if (ct != null && ct.toLowerCase().startsWith("multipart/form-data")) {
				parseMultipart(body, ct, p, files);
			} else {
				parseForm(new String(body, "UTF-8"), p);
			}
			JSONObject result;
			synchronized (this) {
				try {
					result = act(action, p, files);
				} catch (Exception e) {
					// 未知 id、数字格式错误等：服务器异常
					result = new JSONObject().put("status", 520);
				}
			}
			if (result == null) {
				send(ex, 404, "text/plain", "unknown action".getBytes("UTF-8"));
			} else {
				send(ex, 200, "application/json;charset=UTF-8", result.toString().getBytes("UTF-8"));
			}
		} catch (JSONException e) {
			send(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length);
		OutputStream os = ex.getResponseBody();
		os.write(data);
		os.close();
	}

	private static void parseForm(String s, Map<String, String> p) throws IOException {
		if (s == null || s.length() == 0) {
			return;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			} else if (pair.length() > 0) {
				p.put(URLDecoder.decode(pair, "UTF-8"), "");
			}
		}
	}

	private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
	private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
	private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");
	private static final Pattern CHARSET = Pattern.compile("charset=\"?([^\";\\s]+)");

	/** multipart/form-data：按分隔线切开，文本部分放进 p，带 filename 的部分放进 files */
	private static void parseMultipart(byte[] body, String ct, Map<String, String> p,
			List<FilePart> files) throws IOException {
		Matcher m = BOUNDARY.matcher(ct);
		if (!m.find()) {
			return;
		}
		byte[] delim = ("--" + m.group(1)).getBytes("ISO-8859-1");
		byte[] crlfDelim = ("\r\n--" + m.group(1)).getBytes("ISO-8859-1");
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) {
				break;
			}
			start += 2; // CRLF
			int end = indexOf(body, crlfDelim, start);
			if (end < 0) {
				break;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), start);
			if (headEnd > 0 && headEnd < end) {
				String headers = new String(body, start, headEnd - start, "UTF-8");
				byte[] data = new byte[end - headEnd - 4];
				System.arraycopy(body, headEnd + 4, data, 0, data.length);
				Matcher nm = NAME.matcher(headers);
				Matcher fm = FILENAME.matcher(headers);
				if (nm.find()) {
					if (fm.find()) {
						FilePart f = new FilePart();
						f.filename = fm.group(1);
						f.data = data;
						files.add(f);
						p.put(nm.group(1) + ".filename", f.filename);
					} else {
						Matcher cm = CHARSET.matcher(headers);
						p.put(nm.group(1), new String(data, cm.find() ? cm.group(1) : "UTF-8"));
					}
				}
			}
			pos = end + 2;
		}
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) {
				if (a[i + j] != b[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	// ---------------------------------------------------------------- 动作

	/** 返回 null 表示没有这个动作；抛出异常即 520 */
	private JSONObject act(String action, Map<String, String> p, List<FilePart> files)
			throws Exception {
		JSONObject r = new JSONObject().put("status", 200);
		if (action.equals("sendSms")) {
			String phone = p.get("phone");
			if (phone == null || phone.length() == 0) {
				throw new IllegalArgumentException("phone");
			}
			JSONObject u = findBy(users, "phone", phone);
			if (u == null) {
				u = new JSONObject().put("id", nextId(users)).put("phone", phone)
						.put("name", JSONObject.NULL).put("age", JSONObject.NULL)
						.put("gender", JSONObject.NULL).put("address", JSONObject.NULL)
						.put("balance", "0.0").put("head", JSONObject.NULL);
				users.add(u);
			}
			u.put("password", String.valueOf(100000 + random.nextInt(900000)));
			JSONObject ju = new JSONObject();
			for (String k : new String[] { "id", "phone", "password", "name", "age", "gender", "address" }) {
				ju.put(k, u.get(k));
			}
			// 性别存为modifyGender发来的代码（0男 1女），答给客户端显示的文字
			if (!u.isNull("gender")) {
				ju.put("gender", u.getString("gender").equals("0") ? "男" : "女");
			}
			return r.put("user", ju);
		} else if (action.equals("modifyName")) {
			user(p).put("name", need(p, "name"));
		} else if (action.equals("modifyGender")) {
			user(p).put("gender", need(p, "gender"));
		} else if (action.equals("modifyAddress")) {
			user(p).put("address", need(p, "address"));
		} else if (action.equals("modifyPhone")) {
			JSONObject u = user(p);
			JSONObject other = findBy(users, "phone", need(p, "phone"));
			if (other != null && other != u) {
				return r.put("status", 500).put("reason", "该手机号已被使用");
			}
			u.put("phone", p.get("phone"));
		} else if (action.equals("modifyIcon")) {
			JSONObject u = user(p);
			if (files.isEmpty()) {
				throw new IllegalArgumentException("photo");
			}
			String name = "head" + u.getInt("id") + "_" + System.currentTimeMillis() + ".jpg";
			images.put(name, files.get(0).data);
			u.put("head", name);
			r.put("imageUrl", url(name));
		} else if (action.equals("viewIntegration")) {
			JSONObject u = user(p);
			BigDecimal total = new BigDecimal("0.00");
			int count = 0;
			for (JSONObject o : orders) {
				if (o.getInt("userId") == u.getInt("id")) {
					count++;
					if (o.getInt("status") == 3) {
						JSONArray d = o.getJSONArray("details");
						for (int i = 0; i < d.length(); i++) {
							total = total.add(new BigDecimal(d.getJSONObject(i).getString("money")));
						}
					}
				}
			}
			r.put("integration", new JSONObject().put("balance", u.getString("balance"))
					.put("total", total.toPlainString()));
			r.put("orderCount", count);
		} else if (action.equals("addComplaint")) {
			JSONObject u = user(p);
			JSONObject c = new JSONObject().put("userId", u.getInt("id")).put("content", need(p, "content"));
			if (p.get("orderId") != null) {
				c.put("orderId", order(p.get("orderId")).getInt("id"));
			}
			c.put("status", p.containsKey("status") ? p.get("status") : "0");
			complaints.add(c);
		} else if (action.equals("viewNewsList")) {
			r.put("pageBean", page(news, p.get("pageNum"), new String[] { "id", "title", "content", "releaseDate" }));
		} else if (action.equals("viewCyclePrice")) {
			r.put("pageBean", page(prices, p.get("pageNum"), new String[] { "name", "price", "value" }));
		} else if (action.equals("viewNewsContent")) {
			JSONObject n = findBy(news, "id", need(p, "newsId"));
			if (n == null) {
				throw new IllegalArgumentException("newsId");
			}
			r.put("news", new JSONObject().put("title", n.get("title")).put("content", n.get("content"))
					.put("releaseDate", n.get("releaseDate")).put("image", urlOrNull(n.get("image"))));
		} else if (action.equals("addOrder")) {
			JSONObject u = user(p);
			int id = nextId(orders);
			String[] names = p.containsKey("photoFileName") ? p.get("photoFileName").split(",") : new String[0];
			JSONArray imgs = new JSONArray();
			for (int i = 0; i < files.size(); i++) {
				String name = "order" + id + "_" + (i < names.length ? names[i].trim() : "desc" + i + ".jpg");
				images.put(name, files.get(i).data);
				imgs.put(name);
			}
			JSONObject o = new JSONObject().put("id", id).put("userId", u.getInt("id"))
					.put("type", opt(p, "type")).put("limitDate", opt(p, "limitDate"))
					.put("address", opt(p, "cycleAddr")).put("description", opt(p, "description"))
					.put("latitude", opt(p, "latitude")).put("longitude", opt(p, "longitude"))
					.put("status", 0).put("grade", JSONObject.NULL).put("recoverId", JSONObject.NULL)
					.put("images", imgs).put("details", new JSONArray());
			orders.add(o);
			r.put("orderId", id);
		} else if (action.equals("viewOrderList")) {
			JSONObject u = findBy(users, "phone", need(p, "phone"));
			if (u == null) {
				throw new IllegalArgumentException("phone");
			}
			List<JSONObject> mine = new ArrayList<JSONObject>();
			for (int i = orders.size() - 1; i >= 0; i--) { // 新的在前
				JSONObject o = orders.get(i);
				if (o.getInt("userId") == u.getInt("id")) {
					mine.add(new JSONObject().put("id", o.get("id")).put("type", o.get("type"))
							.put("limit_date", o.get("limitDate")).put("recover_address", o.get("address"))
							.put("status", o.get("status")).put("grade", o.get("grade")));
				}
			}
			r.put("pageBean", page(mine, p.get("pageNum"), null));
		} else if (action.equals("viewOrderDetail")) {
			JSONObject o = order(need(p, "orderId"));
			String urls = null;
			JSONArray imgs = o.getJSONArray("images");
			for (int i = 0; i < imgs.length(); i++) {
				urls = (urls == null ? "" : urls + ",") + url(imgs.getString(i));
			}
			JSONObject jo = new JSONObject().put("id", o.get("id")).put("type", o.get("type"))
					.put("limit_date", o.get("limitDate")).put("recover_address", o.get("address"))
					.put("description", o.get("description")).put("status", o.get("status"))
					.put("grade", o.get("grade")).put("imageUrl", urls == null ? JSONObject.NULL : urls)
					.put("recover", o.isNull("recoverId") ? JSONObject.NULL : recover(o.getInt("recoverId")))
					.put("orderdetails", o.getJSONArray("details"));
			r.put("order", jo);
		} else if (action.equals("addReview")) {
			JSONObject u = user(p);
			JSONObject o = order(need(p, "orderId"));
			int grade = Integer.parseInt(need(p, "grade"));
			o.put("grade", grade);
			reviews.add(new JSONObject().put("userId", u.getInt("id")).put("orderId", o.getInt("id"))
					.put("recoverId", opt(p, "recoverId")).put("grade", grade).put("content", opt(p, "content")));
		} else if (action.equals("modifyOrderStatus")) {
			JSONObject o = order(need(p, "id"));
			o.put("status", Integer.parseInt(need(p, "orderStatus")));
			// 接单（2、3）的订单要有回收员：未指定时派给第一个回收员
			if (o.getInt("status") >= 2 && o.isNull("recoverId")) {
				o.put("recoverId", recyclers.get(0).getInt("id"));
			}
		} else if (action.equals("tranBalance")) {
			JSONObject u = user(p);
			BigDecimal balance = new BigDecimal(u.getString("balance"));
			BigDecimal num;
			try {
				num = new BigDecimal(need(p, "num").trim());
			} catch (NumberFormatException e) {
				return r.put("status", 500).put("reason", "转账金额不正确");
			}
			if (num.signum() <= 0) {
				return r.put("status", 500).put("reason", "转账金额不正确");
			}
			if (num.compareTo(balance) > 0) {
				return r.put("status", 500).put("reason", "余额不足");
			}
			u.put("balance", balance.subtract(num).toPlainString());
			r.put("balance", u.getString("balance"));
		} else {
			return null;
		}
		return r;
	}

	// ---------------------------------------------------------------- 小工具

	private static String need(Map<String, String> p, String key) {
		String v = p.get(key);
		if (v == null) {
			throw new IllegalArgumentException(key);
		}
		return v;
	}

	private static String opt(Map<String, String> p, String key) {
		return p.containsKey(key) ? p.get(key) : "";
	}

	/** 按字段值找一行（比较文本形式，数字 id 也适用） */
	private static JSONObject findBy(List<JSONObject> list, String key, String value) {
		for (JSONObject o : list) {
			if (!o.isNull(key) && o.optString(key).equals(value)) {
				return o;
			}
		}
		return null;
	}

	private static int nextId(List<JSONObject> list) throws JSONException {
		int max = 0;
		for (JSONObject o : list) {
			max = Math.max(max, o.getInt("id"));
		}
		return max + 1;
	}

	private JSONObject user(Map<String, String> p) {
		JSONObject u = findBy(users, "id", need(p, "id"));
		if (u == null) {
			throw new IllegalArgumentException("user id");
		}
		return u;
	}

	private JSONObject order(String id) {
		JSONObject o = findBy(orders, "id", id);
		if (o == null) {
			throw new IllegalArgumentException("order id");
		}
		return o;
	}

	private String url(String name) {
		return base + "images/" + name;
	}

	private Object urlOrNull(Object name) {
		return name == null || JSONObject.NULL.equals(name) ? JSONObject.NULL : url(name.toString());
	}

	/** 回收员卡片：评分均值和单数都从订单算出 */
	private JSONObject recover(int id) throws JSONException {
		JSONObject rc = findBy(recyclers, "id", String.valueOf(id));
		if (rc == null) {
			throw new IllegalArgumentException("recover id");
		}
		int num = 0, graded = 0, sum = 0;
		for (JSONObject o : orders) {
			if (!o.isNull("recoverId") && o.getInt("recoverId") == id) {
				num++;
				if (!o.isNull("grade")) {
					graded++;
					sum += o.getInt("grade");
				}
			}
		}
		String avg = graded == 0 ? "0.0" : String.format(java.util.Locale.US, "%.1f", (double) sum / graded);
		return new JSONObject().put("id", id).put("name", rc.get("name")).put("phone", rc.get("phone"))
				.put("imageUrl", urlOrNull(rc.opt("image"))).put("gradeAvg", avg).put("orderNum", num);
	}

	/** 每页 10 行；keys 为 null 时整行照搬，否则只取这些字段，另加 imageUrl/image */
	private JSONObject page(List<JSONObject> rows, String pageNum, String[] keys) throws JSONException {
		int pn = pageNum == null || pageNum.length() == 0 ? 1 : Math.max(1, Integer.parseInt(pageNum));
		JSONArray list = new JSONArray();
		for (int i = (pn - 1) * PAGE_SIZE; i < Math.min(rows.size(), pn * PAGE_SIZE); i++) {
			JSONObject row = rows.get(i);
			if (keys != null) {
				JSONObject o = new JSONObject();
				for (String k : keys) {
					o.put(k, row.get(k));
				}
				if (row.has("image")) {
					o.put("imageUrl", urlOrNull(row.opt("image"))).put("image", urlOrNull(row.opt("image")));
				}
				row = o;
			}
			list.put(row);
		}
		return new JSONObject().put("recordList", list)
				.put("pageCount", (rows.size() + PAGE_SIZE - 1) / PAGE_SIZE)
				.put("pageNum", pn).put("recordCount", rows.size());
	}
}
