// Backend replacement (the real server cannot be reached): the state in memory and one handler per
// "api" value the client sends. Replies follow the envelope {"state","msg","data"} the client reads.
package backend;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

@SuppressWarnings("unchecked")
final class Api {
	static final int PAGE = 12;
	/** Fields the client URL-encodes itself, so they arrive encoded twice. */
	static final Map<String, List<String>> PRE_ENC = new HashMap<String, List<String>>();
	static {
		String[] t = { "login:password", "register_v2:password", "getCardList:kw", "modify_Pwd:newpwd,oldpwd",
				"modifyPwd:newpwd,renewpwd", "boundKf:username", "unboundKf:username,kf_password",
				"tbkToGold:kf_username,getter,kf_tbk_code,kf_tbk_pwd", "add_mibao:answer1,answer2,answer3",
				"check_mibao:answer1,answer2,answer3", "add_account_info:idcard,realname,email",
				"get_pwd_by_mibao:newpwd,answer1,answer2,answer3", "get_tb_url:gamename",
				"add_user_alipay:alipay_account,alipay_name", "get_game_download_url:gamename", "feedBack:feedback",
				"getGamelist:gamename" };
		for (String s : t) {
			String[] a = s.split(":");
			PRE_ENC.put(a[0], Arrays.asList(a[1].split(",")));
		}
	}

	static final class Fail extends RuntimeException {
		Fail(String msg) {
			super(msg);
		}
	}

	static final class User {
		String username, password, token, tgid, icon, email = "", realname = "", idcard = "", alipayAccount,
				alipayName;
		double gold, boundGold, bean;
		int isSpecial, safeCode;
		long regtime;
		int[] q = new int[3];
		String[] a = new String[3];
		final List<Map<String, Object>> bond = new ArrayList<Map<String, Object>>(),
				special = new ArrayList<Map<String, Object>>(), cards = new ArrayList<Map<String, Object>>(),
				ledger = new ArrayList<Map<String, Object>>(), cash = new ArrayList<Map<String, Object>>(),
				invites = new ArrayList<Map<String, Object>>();
	}

	final String base;
	final List<Map<String, Object>> games, genres, h5genres, gifts, servers, messages, slides, tbkCards, jhmCodes;
	final Map<String, Object> contact, buoy;
	Map<String, Object> version;
	final Map<String, User> users = new LinkedHashMap<String, User>();
	final Map<String, String[]> sms = new HashMap<String, String[]>(); // username -> {code, millis}
	final List<Map<String, Object>> feedbacks = new ArrayList<Map<String, Object>>();
	final Map<String, byte[]> icons = new HashMap<String, byte[]>();
	final Map<String, Double> ptb = new HashMap<String, Double>(); // plat_id/account -> platform coins
	final Set<String> orderIds = new HashSet<String>();
	final Set<String> files = new LinkedHashSet<String>(); // hosted APK names
	final Random rnd = new Random();
	final double inviteReward;
	int nextTgid, nextMsgId = 1, iconVer;

	Api(String base, String seedText) {
		this.base = base;
		Map<String, Object> seed = (Map<String, Object>) Json.parse(seedText.replace("{base}", base));
		games = list(seed, "games");
		genres = list(seed, "genres");
		h5genres = list(seed, "h5genres");
		gifts = list(seed, "gifts");
		servers = list(seed, "servers");
		slides = list(seed, "slides");
		tbkCards = list(seed, "tbkCards");
		jhmCodes = list(seed, "activationCodes");
		contact = (Map<String, Object>) seed.get("contact");
		buoy = (Map<String, Object>) seed.get("buoy");
		version = (Map<String, Object>) seed.get("appVersion");
		inviteReward = d(seed, "inviteReward");
		nextTgid = (int) n(seed, "firstTgid");
		long now = now();
		for (Map<String, Object> g : games) {
			g.put("kf_add_time", now - n(g, "add_days") * 86400 - n(g, "kf_gameid"));
			addFile(s(g, "downurl"));
		}
		addFile(s(version, "appdir"));
		for (Map<String, Object> c : gifts) {
			List<Object> codes = (List<Object>) c.get("codes");
			c.put("total", (long) codes.size());
			c.put("claimed", new HashSet<String>());
		}
		messages = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> m : list(seed, "messages"))
			addMessage(s(m, "kf_title"), s(m, "kf_msg"), (int) n(m, "type"), s(m, "to"), now - n(m, "ago_hours") * 3600);
		for (Map<String, Object> m : list(seed, "users")) {
			User u = newUser(s(m, "username"), s(m, "password"), m.containsKey("tgid") ? s(m, "tgid") : null);
			u.gold = d(m, "gold");
			u.boundGold = d(m, "bound_gold");
			u.bean = d(m, "kf_bean");
			u.isSpecial = (int) n(m, "is_special");
		}
	}

	// ---------------------------------------------------------------- helpers

	static List<Map<String, Object>> list(Map<String, Object> m, String k) {
		Object o = m.get(k);
		return o == null ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) o;
	}

	static String s(Map<String, ?> m, String k) {
		Object o = m == null ? null : m.get(k);
		return o == null ? "" : o.toString();
	}

	static long n(Map<String, ?> m, String k) {
		Object o = m == null ? null : m.get(k);
		if (o instanceof Number)
			return ((Number) o).longValue();
		try {
			return Long.parseLong(o.toString().trim());
		} catch (Exception e) {
			return 0;
		}
	}

	static double d(Map<String, ?> m, String k) {
		Object o = m == null ? null : m.get(k);
		if (o instanceof Number)
			return ((Number) o).doubleValue();
		try {
			return Double.parseDouble(o.toString().trim());
		} catch (Exception e) {
			return 0;
		}
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	static String fmt(double v) {
		if (Math.abs(v - Math.rint(v)) < 1e-9)
			return String.valueOf((long) Math.rint(v));
		return String.format(Locale.US, "%.2f", v);
	}

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static String mask(String name) {
		return name.length() >= 11 ? name.substring(0, 3) + "****" + name.substring(7) : name;
	}

	static <T> List<T> page(List<T> all, Map<String, String> p) {
		int page = Math.max(1, (int) n(p, "page"));
		int from = (page - 1) * PAGE;
		return from >= all.size() ? new ArrayList<T>() : new ArrayList<T>(all.subList(from, Math.min(all.size(), from + PAGE)));
	}

	static String need(Map<String, String> p, String k, String msg) {
		String v = p.get(k);
		if (v == null || v.trim().isEmpty())
			throw new Fail(msg);
		return v.trim();
	}

	void addFile(String url) {
		int i = url.indexOf("/download/");
		if (!url.startsWith(base) || i < 0)
			return;
		String name = url.substring(i + 10);
		int q = name.indexOf('?');
		files.add(q < 0 ? name : name.substring(0, q));
	}

	int addMessage(String title, String html, int type, String to, long time) {
		int id = nextMsgId++;
		messages.add(obj("id", id, "kf_title", title, "kf_msg", html, "kf_addtime", time, "type", type, "to", to));
		return id;
	}

	User newUser(String username, String password, String tgid) {
		User u = new User();
		u.username = username;
		u.password = password;
		u.token = newToken();
		u.tgid = tgid != null ? tgid : String.valueOf(nextTgid++);
		u.regtime = now();
		users.put(username, u);
		return u;
	}

	String newToken() {
		return Long.toHexString(rnd.nextLong() & Long.MAX_VALUE) + Long.toHexString(System.nanoTime());
	}

	User auth(Map<String, String> p, String userKey) {
		User u = users.get(p.get(userKey));
		String token = p.get("token");
		if (u == null || token == null || !token.equals(u.token))
			throw new Fail("登录已失效，请重新登录");
		return u;
	}

	User user(Map<String, String> p) {
		User u = users.get(p.get("username"));
		if (u == null)
			throw new Fail("该账号不存在");
		return u;
	}

	/** Changes one balance (2 gold, 3 bound gold, 4 gold bean) and writes the ledger row. */
	void change(User u, int type, double delta, String label, String remark) {
		double after;
		if (type == 2)
			after = u.gold += delta;
		else if (type == 3)
			after = u.boundGold += delta;
		else
			after = u.bean += delta;
		u.ledger.add(0, obj("ltype", type, "kf_amount", (delta > 0 ? "+" : "") + fmt(delta), "kf_balance", fmt(after),
				"kf_addtime", now(), "type", label, "kf_remark", remark));
	}

	double balance(User u, int type) {
		return type == 2 ? u.gold : type == 3 ? u.boundGold : type == 4 ? u.bean : -1;
	}

	void sendSms(User u, String why) {
		String code = String.format("%06d", rnd.nextInt(1000000));
		sms.put(u.username, new String[] { code, String.valueOf(System.currentTimeMillis()) });
		System.out.println("[backend] SMS to " + u.username + " (" + why + "): 验证码 " + code);
	}

	void checkSms(String username, String code) {
		String[] c = sms.get(username);
		if (c == null || code == null || !c[0].equals(code.trim()))
			throw new Fail("验证码错误");
		if (System.currentTimeMillis() - Long.parseLong(c[1]) > 10 * 60 * 1000L)
			throw new Fail("验证码已过期，请重新获取");
	}

	void checkAnswers(User u, Map<String, String> p) {
		if (u.a[0] == null)
			throw new Fail("该账号未设置安全问题");
		for (int i = 1; i <= 3; i++) {
			int r = (int) n(p, "r" + i);
			String ans = p.get("answer" + i);
			boolean ok = false;
			for (int k = 0; k < 3; k++)
				if (u.q[k] == r && ans != null && u.a[k].equals(ans.trim()))
					ok = true;
			if (!ok)
				throw new Fail("安全问题或答案不正确");
		}
	}

	static void checkPwd(String pwd) {
		if (pwd == null || pwd.length() < 6 || pwd.length() > 20)
			throw new Fail("密码长度应为6-20位");
	}

	Map<String, Object> game(int gid) {
		for (Map<String, Object> g : games)
			if (n(g, "kf_gameid") == gid)
				return g;
		return null;
	}

	String genreName(Map<String, Object> g) {
		for (Map<String, Object> t : n(g, "plat_id") == 3 ? h5genres : genres)
			if (n(t, "id") == n(g, "genre"))
				return s(t, "name");
		return "";
	}

	int cardcount(long gid) {
		int c = 0;
		for (Map<String, Object> x : gifts)
			if (n(x, "kf_gameid") == gid)
				c++;
		return c;
	}

	/** A game as every getGamelist reader wants it (all fields on every item). */
	Map<String, Object> gameItem(Map<String, Object> g) {
		long gid = n(g, "kf_gameid");
		boolean h5 = n(g, "plat_id") == 3;
		return obj("kf_gameid", gid, "plat_gameid", n(g, "plat_gameid"), "plat_id", n(g, "plat_id"), "plat_gamename",
				s(g, "plat_gamename"), "plat_gameshort", s(g, "plat_gameshort"), "plat_gameicon", s(g, "plat_gameicon"),
				"name", genreName(g), "kf_genre_id", n(g, "genre"), "plat_packagename", s(g, "plat_packagename"),
				"downurl", s(g, "downurl"), "pageurl", s(g, "pageurl"), "cardcount", cardcount(gid), "kf_rmdIndex",
				n(g, "kf_rmdIndex"), "kf_rebateRate", n(g, "kf_rebateRate"), "plat_gamevcode", n(g, "plat_gamevcode"),
				"is_first", n(g, "is_first"), "is_test", n(g, "is_test"), "is_red", n(g, "is_red"), "client_type",
				h5 ? 2 : 1, "in_DC", n(g, "in_DC"), "md5", s(g, "md5"), "kf_add_time", n(g, "kf_add_time"),
				"kf_download_count", n(g, "kf_download_count"), "tb_url", s(g, "tb_url"));
	}

	static List<Object> accounts(List<Map<String, Object>> l) {
		List<Object> r = new ArrayList<Object>();
		for (Map<String, Object> a : l)
			r.add(obj("username", a.get("username"), "regtime", a.get("regtime"), "plat_id", a.get("plat_id")));
		return r;
	}

	Map<String, Object> userData(User u) {
		return obj("username", u.username, "token", u.token, "gold", u.gold, "bound_gold", u.boundGold, "kf_bean",
				u.bean, "inviteurl", base + "/share/" + u.tgid, "tgid", u.tgid, "safe_code", u.safeCode, "is_special",
				u.isSpecial, "icon", u.icon, "bondlist", accounts(u.bond));
	}

	// ---------------------------------------------------------------- dispatch

	/** Answers one request; p holds the form fields as received (decoded once). */
	synchronized Map<String, Object> call(Map<String, String> p) {
		String api = p.get("api");
		List<String> enc = PRE_ENC.get(api);
		if (enc != null)
			for (String k : enc)
				if (p.get(k) != null)
					try {
						p.put(k, URLDecoder.decode(p.get(k), "UTF-8"));
					} catch (Exception e) {
						// 不是编码过的值，原样保留
					}
		try {
			Object[] r = handle(api == null ? "" : api, p); // msg, data
			return obj("state", "ok", "msg", r[0], "data", r[1]);
		} catch (Fail f) {
			return obj("state", "error", "msg", f.getMessage(), "data", null);
		}
	}

	static Object[] ok(String msg, Object data) {
		return new Object[] { msg, data };
	}

	Object[] handle(String api, Map<String, String> p) {
		long now = now();
		switch (api) {
		case "login": {
			User u = users.get(need(p, "username", "请输入账号"));
			if (u == null || !u.password.equals(p.get("password")))
				throw new Fail("账号或密码错误");
			return ok("登录成功", userData(u));
		}
		case "register_v2": {
			String name = need(p, "username", "请输入手机号");
			if (!name.matches("1\\d{10}"))
				throw new Fail("请输入正确的手机号");
			if (users.containsKey(name))
				throw new Fail("该手机号已注册");
			checkPwd(p.get("password"));
			User inviter = null;
			for (User x : users.values())
				if (x.tgid.equals(p.get("tgid")))
					inviter = x;
			User u = newUser(name, p.get("password"), null);
			if (inviter != null) {
				change(inviter, 3, inviteReward, "邀请奖励", "邀请好友 " + mask(name) + " 注册");
				inviter.invites.add(0, obj("kf_username", mask(name), "kf_regtime", u.regtime, "kf_amount", inviteReward));
			}
			return ok("注册成功", userData(u));
		}
		case "getGamelist":
			return ok("", gameList(p));
		case "getGamegenre":
			return ok("", "h5".equals(p.get("c_t")) ? h5genres : genres);
		case "getCardList": {
			List<Object> l = new ArrayList<Object>();
			String kw = p.get("kw") == null ? "" : p.get("kw").trim().toLowerCase(Locale.ROOT);
			for (Map<String, Object> c : gifts) {
				Map<String, Object> g = game((int) n(c, "kf_gameid"));
				if (p.containsKey("kf_cardtype") && n(c, "kf_cardtype") != n(p, "kf_cardtype"))
					continue;
				if (!kw.isEmpty() && !(s(c, "cardname") + " " + s(g, "plat_gamename")).toLowerCase(Locale.ROOT).contains(kw))
					continue;
				long total = n(c, "total");
				long left = ((List<Object>) c.get("codes")).size();
				l.add(obj("kf_cardid", n(c, "kf_cardid"), "kf_gameid", n(c, "kf_gameid"), "plat_gameicon",
						s(g, "plat_gameicon"), "cardname", s(c, "cardname"), "plat_gamename", s(g, "plat_gamename"),
						"rpercent", total == 0 ? 0 : left * 100 / total, "kf_cardprice", n(c, "kf_cardprice"),
						"cardusage", s(c, "cardusage"), "cardcontent", s(c, "cardcontent"), "kf_cardtype",
						n(c, "kf_cardtype")));
			}
			return ok("", page(l, p));
		}
		case "getCard": {
			User u = auth(p, "username");
			Map<String, Object> c = null;
			for (Map<String, Object> x : gifts)
				if (n(x, "kf_cardid") == n(p, "cardid"))
					c = x;
			if (c == null)
				throw new Fail("礼包不存在");
			Set<String> claimed = (Set<String>) c.get("claimed");
			if (claimed.contains(u.username))
				throw new Fail("您已经领取过该礼包");
			List<Object> codes = (List<Object>) c.get("codes");
			if (codes.isEmpty())
				throw new Fail("礼包已经领完了");
			double price = n(c, "kf_cardprice");
			if (n(c, "kf_cardtype") == 2 && price > 0) {
				int type = u.boundGold >= price ? 3 : u.gold >= price ? 2 : u.bean >= price ? 4 : 0;
				if (type == 0)
					throw new Fail("您的余额不足");
				change(u, type, -price, "兑换礼包", s(c, "cardname"));
			}
			String code = codes.remove(0).toString();
			claimed.add(u.username);
			Map<String, Object> g = game((int) n(c, "kf_gameid"));
			u.cards.add(0, obj("kf_card", code, "kf_addtime", now, "cardname", s(c, "cardname"), "gamename",
					s(g, "plat_gamename"), "gameicon", s(g, "plat_gameicon")));
			return ok("领取成功", obj("card", code));
		}
		case "getCardRecord":
			return ok("", page(auth(p, "username").cards, p));
		case "getAppVersion":
			return ok("", version);
		case "getSlide_v2":
			return ok("", slides);
		case "getSvrList": {
			int day = "tomorrow".equals(p.get("type")) ? 1 : 0;
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			long midnight = cal.getTimeInMillis() / 1000;
			List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> sv : servers) {
				if (n(sv, "day") != day)
					continue;
				Map<String, Object> g = game((int) n(sv, "kf_gameid"));
				String[] hm = (s(sv, "at") + ":0").split(":");
				long begin = sv.containsKey("in_minutes") ? now + n(sv, "in_minutes") * 60
						: midnight + day * 86400 + Long.parseLong(hm[0].trim()) * 3600 + Long.parseLong(hm[1].trim()) * 60;
				l.add(obj("serverid", n(sv, "serverid"), "kf_gameid", n(g, "kf_gameid"), "gameicon",
						s(g, "plat_gameicon"), "gamename", s(g, "plat_gamename"), "begintime", begin, "name",
						s(sv, "name"), "downurl", s(g, "downurl"), "packagename", s(g, "plat_packagename"), "cardcount",
						cardcount(n(g, "kf_gameid")), "pageurl", s(g, "pageurl"), "plat_gamevcode",
						n(g, "plat_gamevcode"), "score", d(sv, "score")));
			}
			Collections.sort(l, new Comparator<Map<String, Object>>() {
				public int compare(Map<String, Object> a, Map<String, Object> b) {
					return Long.compare(n(a, "begintime"), n(b, "begintime"));
				}
			});
			return ok("", page(l, p));
		}
		case "getCode": {
			User u = users.get(need(p, "username", "请填写您的账号"));
			if (u == null)
				throw new Fail("该账号不存在");
			sendSms(u, "找回密码");
			return ok("验证码已发送", null);
		}
		case "checkCode":
			checkSms(user(p).username, p.get("code"));
			return ok("验证成功", null);
		case "modifyPwd": {
			User u = user(p);
			checkSms(u.username, p.get("code"));
			String pwd = p.get("newpwd");
			checkPwd(pwd);
			if (!pwd.equals(p.get("renewpwd")))
				throw new Fail("两次输入的密码不一致");
			u.password = pwd;
			u.token = newToken();
			sms.remove(u.username);
			return ok("密码重置成功", null);
		}
		case "modify_Pwd": {
			User u = auth(p, "username");
			if (!u.password.equals(p.get("oldpwd")))
				throw new Fail("原密码错误");
			checkPwd(p.get("newpwd"));
			u.password = p.get("newpwd");
			u.token = newToken();
			return ok("密码修改成功，请重新登录", null);
		}
		case "add_mibao": {
			User u = auth(p, "username");
			if (u.safeCode == 0)
				throw new Fail("请先填写账号安全信息");
			Set<Long> ids = new HashSet<Long>();
			for (int i = 1; i <= 3; i++) {
				long r = n(p, "r" + i);
				if (r < 1 || r > 13 || !ids.add(r))
					throw new Fail("请选择三个不同的安全问题");
				need(p, "answer" + i, "您的答案未填写完整");
			}
			for (int i = 0; i < 3; i++) {
				u.q[i] = (int) n(p, "r" + (i + 1));
				u.a[i] = p.get("answer" + (i + 1)).trim();
			}
			u.safeCode = 2;
			return ok("设置安全问题成功", null);
		}
		case "check_mibao":
			checkAnswers(user(p), p);
			return ok("验证成功", null);
		case "get_pwd_by_mibao": {
			User u = user(p);
			checkAnswers(u, p);
			checkPwd(p.get("newpwd"));
			u.password = p.get("newpwd");
			u.token = newToken();
			return ok("密码重置成功，请用新密码登录", null);
		}
		case "add_account_info": {
			User u = auth(p, "username");
			String email = need(p, "email", "您需要填写完整的信息");
			String name = need(p, "realname", "您需要填写完整的信息");
			String idcard = need(p, "idcard", "您需要填写完整的信息");
			if (email.indexOf('@') < 2)
				throw new Fail("邮箱格式不正确");
			if (idcard.length() < 3)
				throw new Fail("身份证号格式不正确");
			u.email = email;
			u.realname = name;
			u.idcard = idcard;
			u.safeCode = Math.max(u.safeCode, 1);
			return ok("保存成功", null);
		}
		case "getKFUserInfo": {
			User u = auth(p, "username");
			return ok("", obj("safe_code", u.safeCode, "email", u.email, "realname", u.realname, "idcard", u.idcard,
					"kf_gold", u.gold, "kf_bound_gold", u.boundGold, "kf_bean", u.bean, "icon", u.icon, "bondlist",
					accounts(u.bond), "special_bond", accounts(u.special)));
		}
		case "balanceList": {
			User u = auth(p, "username");
			List<Object> l = new ArrayList<Object>();
			for (Map<String, Object> r : u.ledger)
				if (n(r, "ltype") == n(p, "type"))
					l.add(r);
			return ok("", l);
		}
		case "get_cash_record":
			return ok("", auth(p, "username").cash);
		case "get_alipay_info": {
			User u = auth(p, "username");
			return ok("", u.alipayAccount == null ? null
					: obj("alipay_account", u.alipayAccount, "alipay_name", u.alipayName));
		}
		case "get_code_by_token": {
			User u = auth(p, "username");
			sendSms(u, "绑定支付宝");
			return ok("验证码已发送", mask(u.username));
		}
		case "add_user_alipay": {
			User u = auth(p, "username");
			checkSms(u.username, p.get("code"));
			u.alipayAccount = need(p, "alipay_account", "请填写支付宝账号");
			u.alipayName = need(p, "alipay_name", "请填写收款人姓名");
			sms.remove(u.username);
			return ok("收款信息设置成功", null);
		}
		case "get_cash": {
			User u = auth(p, "username");
			if (u.alipayAccount == null)
				throw new Fail("请先设置支付宝收款信息");
			long amount = n(p, "amount");
			if (amount <= 0)
				throw new Fail("提现金额不正确");
			if (u.boundGold < amount)
				throw new Fail("您的绑金余额不足");
			if (!orderIds.add(need(p, "orderid", "订单号错误")))
				throw new Fail("订单重复提交");
			change(u, 3, -amount, "提现", "提现到支付宝 " + u.alipayAccount);
			u.cash.add(0, obj("amount", fmt(amount), "cash", fmt(amount * 0.4), "add_time", now, "status", 0));
			return ok("提现申请已提交", fmt(u.boundGold));
		}
		case "exchangePTB": {
			User u = auth(p, "username");
			int type = (int) n(p, "type");
			long amount = n(p, "amount");
			if (type < 2 || type > 4)
				throw new Fail("兑换类型错误");
			if (amount < (type == 3 ? 50 : 10))
				throw new Fail("兑换数量不足");
			String who = need(p, "recipient", "请选择游戏账号");
			if (findAccount(type == 4 ? u.special : u.bond, who, n(p, "plat_id")) == null)
				throw new Fail("该游戏账号未绑定");
			if (balance(u, type) < amount)
				throw new Fail("您的余额不足");
			if (!orderIds.add(need(p, "orderid", "订单号错误")))
				throw new Fail("订单重复提交");
			change(u, type, -amount, "兑换平台币", "兑换到游戏账号 " + who);
			String key = n(p, "plat_id") + "/" + who;
			ptb.put(key, (ptb.containsKey(key) ? ptb.get(key) : 0) + amount * 0.95);
			return ok("兑换成功，获得" + fmt(amount * 0.95) + "枚平台币", null);
		}
		case "getptbRemain": {
			User u = auth(p, "username");
			String who = need(p, "plat_user", "请选择要查询的游戏帐号");
			long plat = n(p, "plat_id");
			if (findAccount(u.bond, who, plat) == null && findAccount(u.special, who, plat) == null)
				throw new Fail("该游戏账号未绑定");
			Double v = ptb.get(plat + "/" + who);
			return ok("查询成功", obj("ptb", fmt(v == null ? 0 : v)));
		}
		case "tbkToGold": {
			User u = auth(p, "kf_username");
			User getter = users.get(need(p, "getter", "请填写充值账号"));
			if (getter == null)
				throw new Fail("充值账号不存在");
			for (Map<String, Object> c : tbkCards)
				if (s(c, "code").equals(p.get("kf_tbk_code")) && s(c, "pwd").equals(p.get("kf_tbk_pwd"))) {
					if (c.containsKey("used"))
						throw new Fail("该充值卡已被使用");
					c.put("used", u.username);
					long gold = n(c, "gold");
					change(getter, 2, gold, "充值卡充值", "卡号 " + s(c, "code"));
					return ok("充值成功", gold);
				}
			throw new Fail("卡号或密码错误");
		}
		case "jhmToGold": {
			User u = auth(p, "username");
			String code = need(p, "code", "请填写兑换码");
			for (Map<String, Object> c : jhmCodes)
				if (s(c, "code").equalsIgnoreCase(code)) {
					if (c.containsKey("used"))
						throw new Fail("该兑换码已被使用");
					c.put("used", u.username);
					boolean bound = "bound_gold".equals(s(c, "to"));
					change(u, bound ? 3 : 2, n(c, "amount"), "兑换码", "兑换码 " + code);
					return ok("兑换成功", obj("unit", bound ? "绑金" : "金币", "amount", n(c, "amount"), "gold", u.gold,
							"bound_gold", u.boundGold));
				}
			throw new Fail("兑换码不存在");
		}
		case "boundKf": {
			User u = auth(p, "kf_username");
			String acc = need(p, "username", "请输入游戏账号");
			need(p, "password", "请输入游戏密码");
			long plat = n(p, "plat_id");
			if (plat < 1 || plat > 3)
				throw new Fail("未选择游戏");
			List<Map<String, Object>> l = "1".equals(p.get("in_DC")) ? u.special : u.bond;
			if (findAccount(l, acc, plat) != null)
				throw new Fail("该游戏账号已经绑定过了");
			l.add(obj("username", acc, "regtime", now, "plat_id", plat));
			return ok("绑定成功", null);
		}
		case "unboundKf": {
			User u = auth(p, "kf_username");
			if (!u.password.equals(p.get("kf_password")))
				throw new Fail("平台账号密码错误");
			String acc = p.get("username");
			long plat = n(p, "plat_id");
			Map<String, Object> a = findAccount(u.bond, acc, plat);
			if (a != null) {
				u.bond.remove(a);
			} else if ((a = findAccount(u.special, acc, plat)) != null) {
				u.special.remove(a);
			} else {
				throw new Fail("该游戏账号未绑定");
			}
			return ok("解绑成功", null);
		}
		case "iconUpload": {
			User u = auth(p, "username");
			byte[] img;
			try {
				img = java.util.Base64.getMimeDecoder().decode(need(p, "icon", "头像为空"));
			} catch (IllegalArgumentException e) {
				throw new Fail("头像格式错误");
			}
			icons.put(u.username, img);
			u.icon = base + "/icon/" + u.username + ".png?v=" + (++iconVer);
			return ok("头像上传成功", null);
		}
		case "download": {
			Map<String, Object> g = game((int) n(p, "kf_gameid"));
			if (g == null)
				throw new Fail("游戏不存在");
			g.put("kf_download_count", n(g, "kf_download_count") + 1);
			return ok("", null);
		}
		case "getGameInfo": {
			Map<String, Object> g = game((int) n(p, "gameid"));
			if (g == null)
				throw new Fail("游戏不存在");
			return ok("", gameItem(g)); // md5 也在 data 内；客户端读顶层的 md5 可缺省
		}
		case "batchGetGameVcode": {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			for (String id : (p.get("kf_gameids") == null ? "" : p.get("kf_gameids")).split("_")) {
				Map<String, Object> g = id.matches("\\d{1,9}") ? game(Integer.parseInt(id)) : null;
				if (g != null)
					m.put(id, n(g, "plat_gamevcode"));
			}
			return ok("", m);
		}
		case "getInvite_v2": {
			User u = auth(p, "username");
			double sum = 0;
			for (Map<String, Object> r : u.invites)
				sum += d(r, "kf_amount");
			return ok("", obj("count", u.invites.size(), "sum", sum, "list", u.invites));
		}
		case "getMsg_v2": {
			long maxid = n(p, "maxid");
			List<Object> l = new ArrayList<Object>();
			for (Map<String, Object> m : messages) {
				String to = s(m, "to");
				if (n(m, "id") <= maxid || ("login".equals(to) && !"1".equals(p.get("is_login")))
						|| ("special".equals(to) && !"1".equals(p.get("is_special"))))
					continue;
				Map<String, Object> c = new LinkedHashMap<String, Object>(m);
				c.remove("to");
				l.add(c);
			}
			return ok("", l);
		}
		case "feedBack": {
			String text = need(p, "feedback", "请填写反馈内容");
			feedbacks.add(obj("feedback", text, "mobile", s(p, "mobile"), "qq", s(p, "qq"), "tgid", s(p, "tgid"),
					"time", now));
			System.out.println("[backend] feedback: " + text + " (mobile " + s(p, "mobile") + ", qq " + s(p, "qq") + ")");
			return ok("感谢您的反馈，我们会尽快处理", null);
		}
		case "getContactInfo":
			return ok("", contact);
		case "getBuoyData":
			return ok("", buoy);
		case "get_tb_url": {
			String name = need(p, "gamename", "请先选择游戏");
			for (Map<String, Object> g : games)
				if (s(g, "plat_gamename").equals(name) && !s(g, "tb_url").isEmpty())
					return ok("", obj("tb_url", s(g, "tb_url"), "gameid", n(g, "kf_gameid")));
			throw new Fail("该游戏暂无新手礼包");
		}
		case "get_hot_gift": {
			List<Object> l = new ArrayList<Object>();
			for (Map<String, Object> g : games)
				if (n(g, "hot_gift") == 1 && !s(g, "tb_url").isEmpty())
					l.add(obj("plat_gamename", s(g, "plat_gamename"), "tb_url", s(g, "tb_url")));
			return ok("", l);
		}
		case "get_game_download_url": {
			for (Map<String, Object> g : games)
				if ((n(g, "plat_gameid") == n(p, "plat_gameid") && n(g, "plat_id") == n(p, "plat_id"))
						|| s(g, "plat_gamename").equals(p.get("gamename"))) {
					if (s(g, "downurl").isEmpty())
						throw new Fail("该游戏暂无下载地址");
					return ok("", obj("download_url", s(g, "downurl") + "&tgid=" + s(p, "tgid")));
				}
			throw new Fail("游戏不存在");
		}
		case "shareForIntegral":
			auth(p, "username");
			return ok("分享成功", null);
		default:
			throw new Fail("未知接口: " + api);
		}
	}

	static Map<String, Object> findAccount(List<Map<String, Object>> l, String acc, long plat) {
		for (Map<String, Object> a : l)
			if (s(a, "username").equals(acc) && n(a, "plat_id") == plat)
				return a;
		return null;
	}

	/** getGamelist with every filter the client sends. */
	List<Map<String, Object>> gameList(Map<String, String> p) {
		boolean h5 = "h5".equals(p.get("c_t")), dc = "1".equals(p.get("in_DC")), all = "1".equals(p.get("unlimit"));
		String name = p.get("gamename") == null ? "" : p.get("gamename").trim().toLowerCase(Locale.ROOT);
		String fl = p.get("fl") == null ? "" : p.get("fl").trim().toUpperCase(Locale.ROOT);
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> g : games) {
			boolean isH5 = n(g, "plat_id") == 3;
			String shortName = s(g, "plat_gameshort").trim().toUpperCase(Locale.ROOT);
			if ((h5 ? !isH5 : isH5 && !all && !dc) || (dc && n(g, "in_DC") != 1)
					|| (n(g, "is_special") == 1 && !"1".equals(p.get("is_special")))
					|| ("1".equals(p.get("lb")) && cardcount(n(g, "kf_gameid")) == 0)
					|| ("1".equals(p.get("isRmd")) && n(g, "isRmd") != 1)
					|| (p.containsKey("genre") && n(g, "genre") != n(p, "genre"))
					|| (fl.length() == 1 && Character.isLetter(fl.charAt(0)) && !shortName.startsWith(fl))
					|| (!name.isEmpty() && !(s(g, "plat_gamename") + " " + shortName).toLowerCase(Locale.ROOT).contains(name)))
				continue;
			l.add(gameItem(g));
		}
		final String order = s(p, "orderby");
		if (order.equals("kf_add_time") || order.equals("kf_download_count"))
			Collections.sort(l, new Comparator<Map<String, Object>>() {
				public int compare(Map<String, Object> a, Map<String, Object> b) {
					return Long.compare(n(b, order), n(a, order));
				}
			});
		if (all)
			return l;
		if (p.containsKey("limit"))
			return new ArrayList<Map<String, Object>>(l.subList(0, (int) Math.min(l.size(), Math.max(0, n(p, "limit")))));
		if (!p.containsKey("page") && dc)
			return l; // getTequGameList 不分页
		return page(l, p);
	}
}
