// Stands in for the chat server's HTTP API (all hosts the app names), answering from State; reached as the app's HTTP proxy on loopback.
package stub.server;

import static stub.server.State.map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import stub.server.State.Event;
import stub.server.State.Friend;
import stub.server.State.Message;
import stub.server.State.Request;
import stub.server.State.Session;
import stub.server.State.User;

/** Routes by the last path segment, whatever host or scheme the absolute URI names. */
public class StubServer {

	/** Calls that run without a valid token: before login, fire-and-forget, and the raw file transfers. */
	static final Set<String> OPEN = Set.of("autoUpdate.do", "login.do", "regbytel.do", "updateLocation.do", "pingback.do",
			"uploadServlet", "download");

	/** A raw reply (not the JSON envelope). */
	record Raw(int code, String type, byte[] body) {
	}

	/** The request's fields: query and form body, names repeated or without value allowed. */
	static class Req {
		final Map<String, List<String>> form = new LinkedHashMap<String, List<String>>();
		String contentType = "";
		byte[] body;

		String get(String name) {
			for (String v : form.getOrDefault(name, List.of()))
				if (v != null)
					return v;
			return "";
		}

		int num(String name) {
			try {
				return Integer.parseInt(get(name).trim());
			} catch (NumberFormatException e) {
				return Integer.MIN_VALUE;
			}
		}

		Map<String, String> flat() {
			Map<String, String> m = new LinkedHashMap<String, String>();
			for (String k : form.keySet())
				if (!k.equals("token"))
					m.put(k, get(k));
			return m;
		}

		void parse(String raw) {
			if (raw == null || raw.isEmpty())
				return;
			for (String pair : raw.split("&")) {
				if (pair.isEmpty())
					continue;
				int eq = pair.indexOf('=');
				String k = decode(eq < 0 ? pair : pair.substring(0, eq));
				form.computeIfAbsent(k, x -> new ArrayList<String>()).add(eq < 0 ? null : decode(pair.substring(eq + 1)));
			}
		}

		static String decode(String s) {
			try {
				return URLDecoder.decode(s, StandardCharsets.UTF_8);
			} catch (IllegalArgumentException e) {
				return s;
			}
		}
	}

	final State state;
	HttpServer http;
	ExecutorService pool;

	public StubServer(State state) {
		this.state = state;
	}

	/** Listens on loopback at a free port; returns the port. */
	public int start() throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", this::serve);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.start();
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	void serve(HttpExchange ex) throws IOException {
		try {
			if (state.down) {
				send(ex, 503, "text/plain; charset=utf-8", "out of service".getBytes(StandardCharsets.UTF_8));
				return;
			}
			synchronized (state) {
				state.uris.add(String.valueOf(ex.getRequestURI()));
			}
			String path = ex.getRequestURI().getPath();
			String name = path == null ? "" : path.substring(path.lastIndexOf('/') + 1);
			Req r = new Req();
			r.parse(ex.getRequestURI().getRawQuery());
			r.body = ex.getRequestBody().readAllBytes();
			r.contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			if (r.contentType.startsWith("application/x-www-form-urlencoded"))
				r.parse(new String(r.body, StandardCharsets.UTF_8));
			Object out;
			User me = null;
			for (String t : r.form.getOrDefault("token", List.of()))
				me = me != null ? me : state.byToken(t);
			if (me == null && !OPEN.contains(name) && !name.startsWith("findpwd") && !name.endsWith(".apk")) {
				if (name.equals("getUpdateInfoComet.do"))
					Thread.sleep(Math.min(state.holdMillis, 3000));
				out = env(3, "登录已失效，请重新登录", map());
			} else {
				out = route(name, r, me);
			}
			if (out instanceof Raw raw)
				send(ex, raw.code(), raw.type(), raw.body());
			else
				send(ex, 200, "application/json; charset=utf-8", json(out).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "application/json; charset=utf-8", json(env(0, String.valueOf(e), map())).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	Object route(String name, Req r, User me) throws Exception {
		if (name.startsWith("findpwd"))
			return findPwd(r);
		if (name.endsWith(".apk"))
			return apk(name);
		synchronized (state) {
			switch (name) {
			case "login.do": return login(r);
			case "regbytel.do": return regByTel(r);
			case "pwd.do": case "pwdbytel.do": return setPwd(r, me);
			case "updatePwd.do": return updatePwd(r);
			case "autoUpdate.do": return autoUpdate(r);
			case "logout.do": return logout(r, me);
			case "user.do": return userInfo(r);
			case "updateName.do": return updateName(r);
			case "updateGender.do": return updateGender(r);
			case "updateIcon.do": return updateIcon(r);
			case "bindtel.do": return bindTel(r);
			case "removetel.do": return removeTel(r);
			case "bindmail.do": return bindMail(r);
			case "removemail.do": return removeMail(r);
			case "updateLocation.do": return updateLocation(r);
			case "friends.do": return friends(r, me);
			case "searchUsers.do": return searchUsers(r, me);
			case "applyAddFriends.do": return applyAddFriends(r, me);
			case "getAllAddFriendReqs.do": return addFriendReqs(r, me);
			case "replyAddFriendReq.do": return replyAddFriendReq(r, me);
			case "deletefriend.do": return deleteFriend(r, me);
			case "nearbyUsers.do": return nearbyUsers(r, me);
			case "sessions.do": return sessions(r, me);
			case "messages.do": return messages(r, me);
			case "newsession.do": return newSession(r, me);
			case "inviteUser.do": return inviteUser(r, me);
			case "addmessageComet.do": return addMessage(r, me);
			case "readmessageComet.do": return readMessage(r, me);
			case "removeSession.do": return removeSession(r, me);
			case "removeMsg.do": return removeMsg(r, me);
			case "exitGroup.do": return exitGroup(r, me);
			case "uploadServlet": return upload(r);
			case "download": return download(r);
			case "pingback.do": return pingback(r);
			case "receiveFeedback.do": return receiveFeedback(r);
			}
		}
		switch (name) { // the polls wait outside the switch's lock
		case "getOfflineInfo.do": return poll(r, me, 0);
		case "getUpdateInfoComet.do": return poll(r, me, state.holdMillis);
		}
		return new Raw(404, "text/plain; charset=utf-8", ("no such call: " + name).getBytes(StandardCharsets.UTF_8));
	}

	// ---- envelope and shapes

	static Map<String, Object> env(int status, String text, Object data) {
		return map("status", status, "statusText", text, "data", data);
	}

	static Map<String, Object> ok(Object data) {
		return env(1, "", data);
	}

	static Map<String, Object> done(boolean success) {
		return ok(map("issuccess", success));
	}

	/** The acting user: userId, else id, else the token's owner. */
	User actor(Req r, User me) {
		int id = r.num("userId");
		if (id == Integer.MIN_VALUE)
			id = r.num("id");
		User u = state.user(id);
		return u != null ? u : me;
	}

	/** The account record login.do, regbytel.do and pwd.do return. */
	static Map<String, Object> account(User u) {
		return map("issuccess", true, "id", u.id, "sn", u.sn, "username", u.name, "token", u.token, "gender", u.gender,
				"tel", u.tel, "verify", "" + u.telBound, "icon", u.icon, "mailbind", "" + u.mailBound, "mail", u.mail);
	}

	static Map<String, Object> userJson(User u) {
		return map("id", "" + u.id, "username", u.name, "icon", u.icon, "updated_at", u.updatedAt, "imei", u.imei,
				"tel", u.tel, "sn", "" + u.sn, "gender", u.gender, "email", u.mail);
	}

	List<Object> usersJson(Collection<Integer> ids) {
		List<Object> out = new ArrayList<Object>();
		for (int id : new LinkedHashSet<Integer>(ids))
			if (state.user(id) != null)
				out.add(userJson(state.user(id)));
		return out;
	}

	/** "2" friends, "1" a pending request from viewer, "0" otherwise. */
	String relation(int viewer, int other) {
		return state.areFriends(viewer, other) ? "2" : state.request(viewer, other) != null ? "1" : "0";
	}

	static List<Integer> ids(String commaList) {
		List<Integer> out = new ArrayList<Integer>();
		for (String s : commaList.split(","))
			if (s.trim().matches("-?\\d+"))
				out.add(Integer.parseInt(s.trim()));
		return out;
	}

	// ---- account

	Object login(Req r) {
		User u = state.byAccount(r.get("sntel").trim());
		if (u == null)
			return ok(map("issuccess", false, "errortag", 0));
		if (u.pwd.isEmpty() || !u.pwd.equals(r.get("pwd")))
			return ok(map("issuccess", false, "errortag", 1));
		u.online = true;
		u.imei = r.get("imei");
		return ok(account(u));
	}

	Object regByTel(Req r) {
		String tel = r.get("tel").trim();
		if (tel.isEmpty() || state.byAccount(tel) != null)
			return ok(map("issuccess", false, "errortag", 1));
		User u = state.createUser(r.get("username"), r.get("gender").isEmpty() ? "false" : r.get("gender"), tel, "");
		u.imei = r.get("imei");
		u.online = true;
		return ok(account(u));
	}

	Object setPwd(Req r, User me) {
		User u = state.user(r.num("id"));
		if (u == null || u != me || r.get("pwd").isEmpty())
			return env(1, "设置密码失败", map("issuccess", false));
		u.pwd = r.get("pwd");
		u.online = true;
		return ok(account(u));
	}

	Object updatePwd(Req r) {
		User u = state.user(r.num("id"));
		boolean match = u != null && u.pwd.equals(r.get("originalPwd")) && !r.get("newPwd").isEmpty();
		if (match)
			u.pwd = r.get("newPwd");
		return done(match);
	}

	/** Recovery by mailbox or phone: no mail or SMS goes out; the request is recorded. */
	Object findPwd(Req r) {
		String account = "";
		for (String k : List.of("snmail", "sntel", "sn", "tel", "mail"))
			account = account.isEmpty() ? r.get(k).trim() : account;
		Map<String, String> rec = r.flat();
		synchronized (state) {
			User u = state.byAccount(account);
			rec.put("userId", u == null ? "" : "" + u.id);
			state.recoveries.add(rec);
			if (u == null)
				return ok(map("issuccess", false, "errortag", 1, "showtext", "该账号不存在"));
			boolean byMail = !r.get("snmail").isEmpty();
			if (byMail ? !u.mailBound : !u.telBound)
				return ok(map("issuccess", false, "errortag", 2, "showtext", byMail ? "该账号未绑定邮箱" : "该账号未绑定手机"));
			return ok(map("issuccess", true, "showtext", "密码找回信息已发送至" + (byMail ? u.mail : u.tel)));
		}
	}

	Object autoUpdate(Req r) {
		if (newer(state.newestVersion, r.get("version")))
			return ok(map("update", true, "url", state.apk.length == 0 ? "" : "http://api.updates.example/a/app/talkbox/" + apkName(),
					"version", state.newestVersion));
		return ok(map("update", false));
	}

	String apkName() {
		return "app-" + state.newestVersion.replaceAll("[^0-9A-Za-z._-]", "") + ".apk";
	}

	/** Compares dotted versions number by number. */
	static boolean newer(String newest, String have) {
		if (newest == null || newest.isEmpty())
			return false;
		String[] a = newest.split("\\D+"), b = have.split("\\D+");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			long x = i < a.length && !a[i].isEmpty() ? Long.parseLong(a[i]) : 0;
			long y = i < b.length && !b[i].isEmpty() ? Long.parseLong(b[i]) : 0;
			if (x != y)
				return x > y;
		}
		return false;
	}

	Object apk(String name) {
		synchronized (state) {
			if (!name.equals(apkName()) || state.apk.length == 0)
				return new Raw(404, "text/plain", new byte[0]);
			return new Raw(200, "application/vnd.android.package-archive", state.apk);
		}
	}

	Object logout(Req r, User me) {
		User u = actor(r, me);
		u.online = false;
		return done(true);
	}

	// ---- card

	Object userInfo(Req r) {
		User u = state.user(r.num("id"));
		if (u == null)
			return ok(map("issuccess", false));
		return ok(map("issuccess", true, "icon", u.icon, "verify", "" + u.telBound, "tel", u.tel, "mailbind",
				"" + u.mailBound, "mail", u.mail));
	}

	Object updateName(Req r) {
		User u = state.user(r.num("id"));
		if (u == null || r.get("name").trim().isEmpty())
			return done(false);
		u.name = r.get("name").trim();
		u.updatedAt = state.stamp();
		return done(true);
	}

	Object updateGender(Req r) {
		User u = state.user(r.num("id"));
		if (u == null)
			return done(false);
		u.gender = r.get("gender");
		u.updatedAt = state.stamp();
		return ok(map("issuccess", true, "icon", u.icon));
	}

	Object updateIcon(Req r) {
		User u = state.user(r.num("id"));
		if (u == null || !state.files.containsKey(r.get("icon")))
			return ok(map("issuccess", false, "icon", u == null ? "" : u.icon));
		u.icon = r.get("icon");
		u.updatedAt = state.stamp();
		return ok(map("issuccess", true, "icon", u.icon));
	}

	/** Binding: recorded, and bound at once (no SMS or mail is sent). */
	Object bind(Req r, String what, String value) {
		Map<String, String> rec = r.flat();
		rec.put("call", what);
		state.bindings.add(rec);
		return ok(map("issuccess", true, "showtext", value));
	}

	Object bindTel(Req r) {
		User u = state.user(r.num("userId"));
		String tel = r.get("tel").trim();
		User other = state.byAccount(tel);
		if (u == null || !tel.matches("1\\d{10}") || (other != null && other != u))
			return ok(map("issuccess", false, "errortag", 1, "showtext", "该手机号无效或已被绑定"));
		u.tel = tel;
		u.telBound = true;
		return bind(r, "bindtel", "手机号" + tel + "绑定成功");
	}

	Object removeTel(Req r) {
		User u = state.user(r.num("userId"));
		if (u == null || !u.telBound)
			return ok(map("issuccess", false, "errortag", 1, "showtext", "未绑定手机号"));
		u.tel = "";
		u.telBound = false;
		return bind(r, "removetel", "手机号已解除绑定");
	}

	Object bindMail(Req r) {
		User u = state.user(r.num("userId"));
		String mail = r.get("mail").trim();
		User other = state.byAccount(mail);
		if (u == null || !mail.matches("[^@\\s]+@[^@\\s]+") || (other != null && other != u))
			return ok(map("issuccess", false, "errortag", 1, "showtext", "该邮箱无效或已被绑定"));
		u.mail = mail;
		u.mailBound = true;
		return bind(r, "bindmail", "邮箱" + mail + "绑定成功");
	}

	Object removeMail(Req r) {
		User u = state.user(r.num("userId"));
		if (u == null || !u.mailBound)
			return ok(map("issuccess", false, "errortag", 1, "showtext", "未绑定邮箱"));
		u.mail = "";
		u.mailBound = false;
		return bind(r, "removemail", "邮箱已解除绑定");
	}

	/** The caller's place: "latitude" and "longtitude" (the app's spelling). */
	Object updateLocation(Req r) {
		User u = state.user(r.num("id"));
		if (u == null)
			return done(false);
		try {
			u.lat = Double.valueOf(r.get("latitude"));
			u.lng = Double.valueOf(r.get("longtitude"));
		} catch (NumberFormatException noFix) {
		}
		u.online = true;
		return done(true);
	}

	// ---- friends

	Object friends(Req r, User me) {
		User u = actor(r, me);
		List<Integer> ids = new ArrayList<Integer>(List.of(u.id));
		List<Object> rows = new ArrayList<Object>();
		for (Map.Entry<Integer, Friend> f : state.friends.getOrDefault(u.id, Map.of()).entrySet()) {
			ids.add(f.getKey());
			rows.add(map("id", "" + f.getKey(), "updated_at", f.getValue().updatedAt, "delete_flag", "" + f.getValue().deleted));
		}
		for (Session s : state.sessions.values())
			if (s.members.contains(u.id))
				ids.addAll(s.members);
		for (User b : state.users.values())
			if (b.id < 0)
				ids.add(b.id);
		return ok(map("users", usersJson(ids), "friends", rows));
	}

	Object searchUsers(Req r, User me) {
		User u = actor(r, me);
		String q = r.get("searchText").trim().toLowerCase();
		int count = r.num("count") > 0 ? r.num("count") : 20, index = Math.max(r.num("index"), 0);
		List<Object> found = new ArrayList<Object>();
		for (User o : state.users.values())
			if (o.id > 0 && o.id != u.id && !q.isEmpty() && (o.name.toLowerCase().contains(q) || q.equals("" + o.sn)
					|| (o.telBound && q.equals(o.tel)) || (o.mailBound && q.equals(o.mail.toLowerCase()))))
				found.add(map("userId", "" + o.id, "friendStatus", relation(u.id, o.id), "name", o.name, "icon", o.icon,
						"sn", "" + o.sn, "gender", o.gender));
		int from = Math.min(index * count, found.size());
		return ok(map("users", found.subList(from, Math.min(from + count, found.size()))));
	}

	Object applyAddFriends(Req r, User me) {
		User u = actor(r, me);
		boolean all = true;
		for (int id : ids(r.get("friendIds"))) {
			if (state.user(id) == null || id == u.id || id < 0)
				all = false;
			else if (!state.areFriends(u.id, id))
				state.addRequest(u.id, id);
		}
		return done(all);
	}

	Object addFriendReqs(Req r, User me) {
		User u = actor(r, me);
		List<Object> out = new ArrayList<Object>();
		for (Request q : state.requests)
			if (q.to == u.id) {
				User f = state.user(q.from);
				out.add(map("id", "" + f.id, "username", f.name, "icon", f.icon, "applyDate", q.applyDate, "sn", "" + f.sn,
						"gender", f.gender));
			}
		return ok(map("recivedApplyInfo", out));
	}

	/** Accept ("true") or refuse a request from applyId; accepting tells the applicant. */
	Object replyAddFriendReq(Req r, User me) {
		User u = actor(r, me);
		Request q = state.request(r.num("applyId"), u.id);
		if (q == null)
			return done(false);
		if ("true".equals(r.get("accept"))) {
			state.setFriends(u.id, q.from, true);
			state.event(q.from, map("type", "friend", "userId", "" + u.id, "status", "2"), List.of(u.id));
		} else {
			state.requests.remove(q);
		}
		return done(true);
	}

	Object deleteFriend(Req r, User me) {
		User u = actor(r, me);
		int other = r.num("friendId");
		if (!state.areFriends(u.id, other))
			return done(false);
		state.setFriends(u.id, other, false);
		return done(true);
	}

	/** Located users nearest first; latitude and longtitude (if sent) update the caller's place. */
	Object nearbyUsers(Req r, User me) {
		User u = actor(r, me);
		try {
			u.lat = Double.valueOf(r.get("latitude"));
			u.lng = Double.valueOf(r.get("longtitude"));
		} catch (NumberFormatException noFix) {
		}
		List<User> near = new ArrayList<User>();
		for (User o : state.users.values())
			if (o.id > 0 && o.id != u.id && o.lat != null && u.lat != null)
				near.add(o);
		near.sort((a, b) -> Long.compare(State.distance(u.lat, u.lng, a.lat, a.lng), State.distance(u.lat, u.lng, b.lat, b.lng)));
		int count = r.num("count") > 0 ? r.num("count") : 20, page = Math.max(r.num("index"), 0);
		List<Object> out = new ArrayList<Object>();
		for (User o : near.subList(Math.min(page * count, near.size()), Math.min(page * count + count, near.size())))
			out.add(map("id", "" + o.id, "username", o.name, "icon", o.icon, "friendFlag", relation(u.id, o.id), "latValid",
					"true", "distance", "" + State.distance(u.lat, u.lng, o.lat, o.lng), "sn", "" + o.sn, "gender", o.gender));
		return ok(map("users", out));
	}

	// ---- sessions and messages

	Map<String, Object> sessionJson(Session s, int viewer) {
		List<String> others = new ArrayList<String>();
		for (int m : s.members)
			if (s.group || m != viewer)
				others.add("" + m);
		String who = others.isEmpty() ? "" + viewer : String.join(",", others);
		return map("sessionId", "" + s.id, "userId", who, "unreadcount", "" + state.unread(s, viewer), "time", s.time,
				"updated_at", s.updatedAt, "delete_flag", "false");
	}

	Object sessions(Req r, User me) {
		User u = actor(r, me);
		List<Integer> ids = new ArrayList<Integer>(List.of(u.id));
		List<Object> out = new ArrayList<Object>();
		for (Session s : state.sessions.values())
			if (s.members.contains(u.id) && !s.removedBy.contains(u.id)) {
				ids.addAll(s.members);
				out.add(sessionJson(s, u.id));
			}
		return ok(map("users", usersJson(ids), "sessions", out));
	}

	/** updated_pre "false": newer than the cursor; "true": older; the newest updated_count of them. */
	Object messages(Req r, User me) {
		User u = actor(r, me);
		Session s = state.sessions.get(r.num("sessionId"));
		List<Message> list = new ArrayList<Message>();
		String cursor = r.get("message_updated_at");
		boolean older = "true".equals(r.get("updated_pre"));
		if (s != null && s.members.contains(u.id))
			for (Message m : state.messages.values())
				if (m.session == s.id && !m.hiddenFor.contains(u.id) && (cursor.isEmpty()
						|| (older ? m.updatedAt.compareTo(cursor) < 0 : m.updatedAt.compareTo(cursor) > 0)))
					list.add(m);
		list.sort((a, b) -> a.updatedAt.compareTo(b.updatedAt));
		int count = r.num("updated_count") > 0 ? r.num("updated_count") : 20;
		List<Object> out = new ArrayList<Object>();
		for (Message m : list.subList(Math.max(0, list.size() - count), list.size()))
			out.add(state.messageJson(m, u.id));
		return ok(map("messages", out));
	}

	Object newSession(Req r, User me) {
		User u = actor(r, me);
		User f = state.user(r.num("friendid"));
		if (f == null)
			return env(0, "用户不存在", map("sessionid", ""));
		Session s = state.pairSession(u.id, f.id);
		s.removedBy.remove(u.id);
		return ok(map("sessionid", "" + s.id));
	}

	/** Makes a group (or the pair's chat) from memberId plus the inviter, or adds to a group. */
	Object inviteUser(Req r, User me) {
		User u = actor(r, me);
		Set<Integer> members = new LinkedHashSet<Integer>();
		for (int id : ids(r.get("memberId")))
			if (state.user(id) != null)
				members.add(id);
		members.add(u.id);
		Session cur = state.sessions.get(r.num("sessionId"));
		boolean add = cur != null && cur.group && cur.members.contains(u.id);
		Set<Integer> all = new LinkedHashSet<Integer>(add ? cur.members : Set.of());
		all.addAll(members);
		if (all.size() > 100)
			return ok(map("sessionId", r.get("sessionId"), "errorinfo", "群成员不能超过100人"));
		Session s;
		if (add) {
			s = cur;
			s.members.addAll(members);
			s.updatedAt = state.stamp();
		} else if (members.size() > 2) {
			s = state.newSession(true, members);
		} else {
			int other = u.id;
			for (int m : members)
				other = m != u.id ? m : other;
			s = state.pairSession(u.id, other);
		}
		s.removedBy.removeAll(members);
		if (s.group)
			for (int m : s.members)
				if (m != u.id)
					state.event(m, map("type", "group", "sessionId", "" + s.id, "createTime", State.now(), "updated_at",
							s.updatedAt, "delete_flag", "false", "userIds", joined(s.members), "text",
							u.name + "邀请你加入了群聊"), s.members);
		return ok(map("sessionId", "" + s.id, "errorinfo", ""));
	}

	static String joined(Collection<Integer> ids) {
		List<String> out = new ArrayList<String>();
		for (int i : ids)
			out.add("" + i);
		return String.join(",", out);
	}

	Object addMessage(Req r, User me) {
		User u = actor(r, me);
		Session s = state.sessions.get(r.num("sessionId"));
		if (s == null || !s.members.contains(u.id) || !state.files.containsKey(r.get("filename")))
			return env(0, "发送失败", map("issuccess", false));
		String seconds = r.num("seconds") > 0 ? "" + r.num("seconds") : "1";
		Message m = state.addMessage(s, u.id, seconds, r.get("filename"), r.get("text"));
		m.ifly = "true".equals(r.get("ifly"));
		m.feedback = "true".equals(r.get("feedback"));
		if (m.feedback)
			state.feedback.add(r.flat());
		return ok(map("issuccess", true, "message", state.messageJson(m, u.id)));
	}

	Object readMessage(Req r, User me) {
		User u = actor(r, me);
		Message m = state.messages.get(r.num("messageId"));
		if (m == null || !state.sessions.get(m.session).members.contains(u.id))
			return env(0, "消息不存在", map());
		state.markRead(m, u.id);
		return ok(map());
	}

	Object removeSession(Req r, User me) {
		User u = actor(r, me);
		for (int id : ids(r.get("sessionId"))) {
			Session s = state.sessions.get(id);
			if (s != null && s.members.contains(u.id)) {
				s.removedBy.add(u.id);
				for (Message m : state.messages.values())
					if (m.session == id)
						m.hiddenFor.add(u.id);
			}
		}
		return done(true);
	}

	Object removeMsg(Req r, User me) {
		User u = actor(r, me);
		for (int id : ids(r.get("messageId")))
			if (state.messages.containsKey(id))
				state.messages.get(id).hiddenFor.add(u.id);
		return done(true);
	}

	Object exitGroup(Req r, User me) {
		User u = actor(r, me);
		Session s = state.sessions.get(r.num("sessionId"));
		if (s == null || !s.group || !s.members.remove(u.id))
			return done(false);
		s.updatedAt = state.stamp();
		return done(true);
	}

	/** Pending events for the user (waiting up to hold while none), each given out once. */
	Object poll(Req r, User me, long hold) throws InterruptedException {
		User u;
		synchronized (state) {
			u = actor(r, me);
		}
		List<Event> events = state.take(u.id, hold);
		synchronized (state) {
			List<Integer> named = new ArrayList<Integer>();
			List<Object> out = new ArrayList<Object>();
			for (Event e : events) {
				named.addAll(e.users);
				out.add(e.json);
			}
			List<Object> users = new ArrayList<Object>();
			for (Object o : usersJson(named)) {
				@SuppressWarnings("unchecked")
				Map<String, Object> full = (Map<String, Object>) o;
				users.add(map("id", full.get("id"), "username", full.get("username"), "icon", full.get("icon"), "gender",
						full.get("gender")));
			}
			return ok(map("users", users, "newMessages", out));
		}
	}

	// ---- files

	/**
	 * Multipart upload. A voice clip (*.amr) gets its stored name as plain text on the first line; anything else is
	 * taken as the avatar of Uploadfile and answered {"error":0,"img":name}.
	 */
	Object upload(Req r) {
		String boundary = r.contentType.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
		byte[] b = r.body;
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		String fileName = null;
		byte[] data = null;
		for (int at = find(b, delim, 0); at >= 0 && fileName == null;) {
			int head = find(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), at);
			int next = find(b, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), head < 0 ? b.length : head);
			if (head < 0 || next < 0)
				break;
			String headers = new String(b, at, head - at, StandardCharsets.UTF_8);
			if (headers.contains("filename=")) {
				fileName = headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
				data = Arrays.copyOfRange(b, head + 4, next);
			}
			at = next + 2;
		}
		boolean amr = fileName != null && fileName.toLowerCase().endsWith(".amr");
		if (fileName != null && !amr) {
			String ext = fileName.matches(".*\\.[A-Za-z0-9]{1,5}") ? fileName.substring(fileName.lastIndexOf('.')).toLowerCase() : ".jpg";
			return map("error", 0, "img", state.storeFile(ext, data));
		}
		if (fileName == null && !r.contentType.contains("multipart"))
			return map("error", 1, "img", "");
		String stored = fileName == null ? "" : state.storeFile(".amr", data) + "\n";
		return new Raw(200, "text/plain; charset=utf-8", stored.getBytes(StandardCharsets.UTF_8));
	}

	static int find(byte[] hay, byte[] needle, int from) {
		outer: for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++)
				if (hay[i + j] != needle[j])
					continue outer;
			return i;
		}
		return -1;
	}

	Object download(Req r) {
		byte[] data = state.files.get(r.get("fileName"));
		if (data == null)
			return new Raw(404, "text/plain", new byte[0]);
		return new Raw(200, "application/octet-stream", data);
	}

	// ---- reports

	Object pingback(Req r) {
		state.pingbacks.add(r.flat());
		return ok(map());
	}

	Object receiveFeedback(Req r) {
		state.feedback.add(r.flat());
		return done(!r.get("msg").isEmpty());
	}

	// ---- JSON

	static String json(Object o) {
		StringBuilder sb = new StringBuilder();
		write(sb, o);
		return sb.toString();
	}

	static void write(StringBuilder sb, Object o) {
		if (o instanceof Map<?, ?> m) {
			sb.append('{');
			String sep = "";
			for (Map.Entry<?, ?> e : m.entrySet()) {
				sb.append(sep);
				write(sb, String.valueOf(e.getKey()));
				sb.append(':');
				write(sb, e.getValue());
				sep = ",";
			}
			sb.append('}');
		} else if (o instanceof Collection<?> c) {
			sb.append('[');
			String sep = "";
			for (Object x : c) {
				sb.append(sep);
				write(sb, x);
				sep = ",";
			}
			sb.append(']');
		} else if (o instanceof Number || o instanceof Boolean) {
			sb.append(o);
		} else if (o == null) {
			sb.append("null");
		} else {
			sb.append('"');
			for (char ch : o.toString().toCharArray()) {
				if (ch == '"' || ch == '\\')
					sb.append('\\').append(ch);
				else if (ch < 0x20)
					sb.append(String.format("\\u%04x", (int) ch));
				else
					sb.append(ch);
			}
			sb.append('"');
		}
	}
}
