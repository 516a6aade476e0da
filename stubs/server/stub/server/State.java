// Stands in for the chat server's data: accounts, friends, sessions, messages, files and pending poll events, kept in memory.
package stub.server;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Everything the server knows. Callers synchronize on the instance; getters hand out the live objects. */
public class State {

	public static class User {
		public int id, sn;
		public String name, gender = "false", tel = "", mail = "", icon = "", pwd = "", token, imei = "", updatedAt;
		public boolean telBound, mailBound, online;
		public Double lat, lng;
	}

	public static class Friend {
		public String updatedAt;
		public boolean deleted;
	}

	public static class Request {
		public int from, to;
		public String applyDate;
	}

	public static class Session {
		public int id;
		public boolean group;
		public final Set<Integer> members = new LinkedHashSet<Integer>();
		public final Set<Integer> removedBy = new LinkedHashSet<Integer>();
		public String time, updatedAt;
	}

	public static class Message {
		public int id, session, sender;
		public String type = "amr", seconds = "1", filename = "", text = "", createTime, updatedAt;
		public boolean feedback, ifly;
		public final Set<Integer> readBy = new LinkedHashSet<Integer>();
		public final Set<Integer> hiddenFor = new LinkedHashSet<Integer>();
	}

	/** One poll event: the JSON object the app receives and the users it names. */
	public static class Event {
		public final Map<String, Object> json;
		public final Collection<Integer> users;

		Event(Map<String, Object> json, Collection<Integer> users) {
			this.json = json;
			this.users = users;
		}
	}

	public final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	public final Map<Integer, Map<Integer, Friend>> friends = new LinkedHashMap<Integer, Map<Integer, Friend>>();
	public final List<Request> requests = new ArrayList<Request>();
	public final Map<Integer, Session> sessions = new LinkedHashMap<Integer, Session>();
	public final Map<Integer, Message> messages = new LinkedHashMap<Integer, Message>();
	public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
	public final Map<Integer, List<Event>> pending = new LinkedHashMap<Integer, List<Event>>();
	/** Form fields of each pingback.do, each receiveFeedback.do, each password recovery and each binding. */
	public final List<Map<String, String>> pingbacks = new ArrayList<Map<String, String>>();
	public final List<Map<String, String>> feedback = new ArrayList<Map<String, String>>();
	public final List<Map<String, String>> recoveries = new ArrayList<Map<String, String>>();
	public final List<Map<String, String>> bindings = new ArrayList<Map<String, String>>();
	/** The address of each call as the phone asked for it, scheme and host included. */
	public final List<String> uris = new ArrayList<String>();
	public String newestVersion = "";
	public byte[] apk = new byte[0];
	public long holdMillis = 25000;
	/** While true the server is out of service: every call is answered 503 and changes nothing. */
	public volatile boolean down;

	private int nextUser = 1, nextSn = 100001, nextSession = 1, nextMessage = 1, nextFile = 1;
	private long lastStamp;

	public State() {
		User bot = new User();
		bot.id = -1;
		bot.sn = 10000;
		bot.name = "小秘书";
		bot.token = "";
		bot.updatedAt = stamp();
		users.put(bot.id, bot);
	}

	/** A new account; pwd is the digest exactly as the app sends it ("" until set). */
	public synchronized User createUser(String name, String gender, String tel, String pwd) {
		User u = new User();
		u.id = nextUser++;
		u.sn = nextSn++;
		u.name = name;
		u.gender = gender;
		u.tel = tel == null ? "" : tel;
		u.telBound = !u.tel.isEmpty();
		u.pwd = pwd == null ? "" : pwd;
		u.token = "t" + u.id + Long.toHexString(Double.doubleToLongBits(Math.random()));
		u.updatedAt = stamp();
		users.put(u.id, u);
		return u;
	}

	public synchronized User user(int id) {
		return users.get(id);
	}

	public synchronized User byToken(String token) {
		for (User u : users.values())
			if (token != null && !token.isEmpty() && token.equals(u.token))
				return u;
		return null;
	}

	/** Finds an account by TT number, bound phone or bound mailbox. */
	public synchronized User byAccount(String account) {
		for (User u : users.values())
			if (u.id > 0 && (String.valueOf(u.sn).equals(account) || (u.telBound && u.tel.equals(account))
					|| (u.mailBound && u.mail.equalsIgnoreCase(account))))
				return u;
		return null;
	}

	public synchronized boolean areFriends(int a, int b) {
		Friend f = friends.getOrDefault(a, Map.of()).get(b);
		return f != null && !f.deleted;
	}

	/** Makes a and b friends (or ends it), both ways, leaving a row the app syncs from. */
	public synchronized void setFriends(int a, int b, boolean on) {
		String t = stamp();
		for (int[] p : new int[][] { { a, b }, { b, a } }) {
			Friend f = friends.computeIfAbsent(p[0], k -> new LinkedHashMap<Integer, Friend>())
					.computeIfAbsent(p[1], k -> new Friend());
			f.updatedAt = t;
			f.deleted = !on;
		}
		requests.removeIf(r -> (r.from == a && r.to == b) || (r.from == b && r.to == a));
	}

	public synchronized Request request(int from, int to) {
		for (Request r : requests)
			if (r.from == from && r.to == to)
				return r;
		return null;
	}

	public synchronized Request addRequest(int from, int to) {
		Request r = request(from, to);
		if (r == null) {
			r = new Request();
			r.from = from;
			r.to = to;
			r.applyDate = now();
			requests.add(r);
			event(to, map("type", "friend", "userId", "" + from, "status", "1"), List.of(from));
		}
		return r;
	}

	/** The one-to-one session of a and b (a alone when b equals a), made when missing. */
	public synchronized Session pairSession(int a, int b) {
		for (Session s : sessions.values())
			if (!s.group && s.members.size() == (a == b ? 1 : 2) && s.members.contains(a) && s.members.contains(b))
				return s;
		return newSession(false, List.of(a, b));
	}

	public synchronized Session newSession(boolean group, Collection<Integer> members) {
		Session s = new Session();
		s.id = nextSession++;
		s.group = group;
		s.members.addAll(members);
		s.time = now();
		s.updatedAt = stamp();
		sessions.put(s.id, s);
		return s;
	}

	/** A voice message from sender, counted unread and queued to the other members. */
	public synchronized Message addMessage(Session s, int sender, String seconds, String filename, String text) {
		Message m = new Message();
		m.id = nextMessage++;
		m.session = s.id;
		m.sender = sender;
		m.seconds = seconds;
		m.filename = filename;
		m.text = text == null ? "" : text;
		m.createTime = now();
		m.updatedAt = stamp();
		messages.put(m.id, m);
		s.time = m.createTime;
		s.updatedAt = m.updatedAt;
		s.removedBy.clear();
		for (int member : s.members)
			if (member != sender)
				event(member, messageJson(m, member), List.of(sender));
		return m;
	}

	/** reader has heard m: the sender gets the read mark. */
	public synchronized void markRead(Message m, int reader) {
		if (m.sender == reader || !m.readBy.add(reader))
			return;
		m.updatedAt = stamp();
		event(m.sender, messageJson(m, m.sender), List.of(reader));
	}

	public synchronized String isRead(Message m, int viewer) {
		if (m.sender == viewer)
			return "" + !m.readBy.isEmpty();
		return "" + m.readBy.contains(viewer);
	}

	public synchronized int unread(Session s, int viewer) {
		int n = 0;
		for (Message m : messages.values())
			if (m.session == s.id && m.sender != viewer && !m.readBy.contains(viewer) && !m.hiddenFor.contains(viewer))
				n++;
		return n;
	}

	public synchronized Map<String, Object> messageJson(Message m, int viewer) {
		return map("type", m.type, "sessionId", "" + m.session, "messageId", "" + m.id, "seconds", m.seconds,
				"createTime", m.createTime, "userId", "" + m.sender, "isread", isRead(m, viewer), "filename", m.filename,
				"messageText", m.text, "updated_at", m.updatedAt, "delete_flag", "false");
	}

	public synchronized void event(int user, Map<String, Object> json, Collection<Integer> named) {
		pending.computeIfAbsent(user, k -> new ArrayList<Event>()).add(new Event(json, named));
		notifyAll();
	}

	/** Waits up to holdMillis for events of user (0: not at all), then takes them all. */
	public synchronized List<Event> take(int user, long holdMillis) throws InterruptedException {
		long end = Instant.now().toEpochMilli() + holdMillis;
		long left;
		while (pending.getOrDefault(user, List.of()).isEmpty() && (left = end - Instant.now().toEpochMilli()) > 0)
			wait(left);
		List<Event> got = pending.remove(user);
		return got == null ? new ArrayList<Event>() : got;
	}

	public synchronized String storeFile(String suffix, byte[] bytes) {
		String name = "f" + (nextFile++) + "_" + Long.toHexString(Instant.now().toEpochMilli()) + suffix;
		files.put(name, bytes);
		return name;
	}

	/** Metres between two points on the earth. */
	public static long distance(double lat1, double lng1, double lat2, double lng2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
				+ Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
		return Math.round(2 * 6371000 * Math.asin(Math.sqrt(a)));
	}

	/** yyyy-MM-dd HH:mm:ss, as the app parses createTime, time and applyDate. */
	public static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}

	/** A strictly rising, fixed-width updated_at. */
	public synchronized String stamp() {
		lastStamp = Math.max(lastStamp + 1, Instant.now().toEpochMilli());
		return LocalDateTime.ofInstant(Instant.ofEpochMilli(lastStamp), ZoneId.systemDefault())
				.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS"));
	}

	public static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}
}
