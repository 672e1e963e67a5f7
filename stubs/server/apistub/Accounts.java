// Stand-in for the app server's account service (/user/* paths) and its SMS gateway, which only logs the codes.
package apistub;

import static apistub.ApiServer.st;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

final class Accounts {
	static final String PWD_KEY = "PWD_KEY_PLACEHOLDER"; // EsBaseActivity.pwdKey
	static final String[][] THIRD = {{"QZone", "qZone"}, {"SinaWeibo", "sina_weibo"}, {"Wechat", "wechat"}};

	static final class User {
		int id, enable;
		String username = "", password, mobile = "", logo;
		final Map<String, String[]> third = new HashMap<>(); // service -> {open_id, nickname}
		final LinkedHashSet<String> follows = new LinkedHashSet<>(); // "<tag>_<id>", oldest first
		final LinkedHashMap<Integer, String> favorites = new LinkedHashMap<>(); // video id -> time, oldest first
	}

	final Map<Integer, User> users = new LinkedHashMap<>();
	final Map<String, User> tokens = new HashMap<>();
	final Map<String, String> codes = new HashMap<>(); // "mobile|category" -> code sent
	final Map<String, String> lastCode = new HashMap<>();
	final Set<String> verified = new HashSet<>(); // "mobile|category" checked, "#<user id>" reset checked
	final Map<String, byte[]> avatars = new ConcurrentHashMap<>(); // uploaded logos by file name
	final SecureRandom rnd = new SecureRandom();
	final String media;
	int logoSeq;

	Accounts(String media) {
		this.media = media;
	}

	User user(String token) {
		return token == null ? null : tokens.get(token);
	}

	User byName(String name) {
		for (User u : users.values()) if (!u.username.isEmpty() && u.username.equals(name)) return u;
		return null;
	}

	User byMobile(String mobile) {
		for (User u : users.values()) if (!u.mobile.isEmpty() && u.mobile.equals(mobile)) return u;
		return null;
	}

	User byThird(String service, String openId) {
		for (User u : users.values()) {
			String[] b = u.third.get(service);
			if (b != null && b[0].equals(openId)) return u;
		}
		return null;
	}

	/** The plain password from Base64(pwdKey + password), or null. */
	static String password(String b64) {
		try {
			String s = new String(Base64.getDecoder().decode(b64.replaceAll("\\s", "")), StandardCharsets.UTF_8);
			return s.startsWith(PWD_KEY) && s.length() > PWD_KEY.length() ? s.substring(PWD_KEY.length()) : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	User create(int enable) {
		User u = new User();
		u.id = users.size() + 1;
		u.enable = enable;
		u.logo = media + "/img/user/" + u.id + ".png";
		users.put(u.id, u);
		return u;
	}

	String token(User u) {
		String t = Long.toHexString(rnd.nextLong()) + Long.toHexString(rnd.nextLong());
		tokens.put(t, u);
		return t;
	}

	JSONObject json(User u, String token) throws Exception {
		JSONObject third = new JSONObject();
		for (String[] s : THIRD) {
			String[] b = u.third.get(s[0]);
			third.put(s[1] + "_id", b == null ? "" : b[0]).put(s[1] + "_name", b == null ? "" : b[1]);
		}
		return new JSONObject().put("token", token).put("enable", u.enable).put("username", u.username).put("logo", u.logo)
				.put("mobile", u.mobile).put("third_info", third);
	}

	JSONObject ok(String msg, User u, String token) throws Exception {
		return st(200, msg).put("data", json(u, token));
	}

	void send(String mobile, String category) {
		String code = String.format(Locale.ROOT, "%06d", rnd.nextInt(1000000));
		codes.put(mobile + "|" + category, code);
		verified.remove(mobile + "|" + category);
		lastCode.put(mobile, code);
		System.out.println("[apistub] SMS to " + mobile + " (" + category + "): " + code);
	}

	/** Null when the code is the one sent for (mobile, category); it is then used up and the mobile verified. */
	String check(String mobile, String category, String code) {
		String key = mobile + "|" + category, sent = codes.get(key);
		if (sent == null) return "请先获取验证码";
		if (code == null || code.isEmpty()) return "请输入验证码";
		if (!sent.equals(code.trim())) return "验证码错误";
		codes.remove(key);
		verified.add(key);
		return null;
	}

	/** Null when username and password can be given to u (null for a new user). */
	String credentials(User u, String username, String pwd) {
		if (username == null || username.trim().isEmpty()) return "请输入用户名";
		User other = byName(username.trim());
		if (other != null && other != u) return "用户名已存在";
		return pwd == null ? "密码格式不正确" : null;
	}

	JSONObject handle(String path, Map<String, String> p, Map<String, byte[]> files) throws Exception {
		String mobile = p.containsKey("mobile") ? p.get("mobile").trim() : "", category = p.containsKey("category") ? p.get("category") : "";
		String token = p.get("token"), service = p.get("service"), openId = p.get("open_id"), err;
		User u = user(token);
		switch (path) {
			case "/user/login": {
				User n = byName(p.get("username"));
				if (n == null) n = byMobile(p.get("username"));
				String pwd = p.get("password") == null ? null : password(p.get("password"));
				if (n == null || n.enable != 1 || n.password == null || !n.password.equals(pwd)) return st(401, "用户名或密码错误");
				return ok("登录成功", n, token(n));
			}
			case "/user/logout":
				tokens.remove(token);
				return st(200, "已退出登录");
			case "/user/trial:account": {
				User n = create(0);
				return ok("已为你创建体验账号", n, token(n));
			}
			case "/user/sms:send":
				if (mobile.isEmpty()) return st(400, "请输入手机号");
				if ("reg".equals(category) && byMobile(mobile) != null) return st(409, "该手机号已注册");
				if (("bin".equals(category) || "mod".equals(category) || "per".equals(category)) && byMobile(mobile) != null)
					return st(409, "该手机号已被绑定");
				send(mobile, category);
				return st(200, "验证码已发送");
			case "/user/sms:check":
				return (err = check(mobile, category, p.get("code"))) != null ? st(400, err) : st(200, "验证成功");
			case "/user/mobile:register": {
				String pwd = p.get("password") == null ? null : password(p.get("password"));
				if (!verified.contains(mobile + "|reg")) return st(403, "请先验证手机号");
				if (byMobile(mobile) != null) return st(409, "该手机号已注册");
				if ((err = credentials(null, p.get("username"), pwd)) != null) return st(400, err);
				verified.remove(mobile + "|reg");
				User n = create(1);
				n.username = p.get("username").trim();
				n.password = pwd;
				n.mobile = mobile;
				return ok("注册成功", n, token(n));
			}
			case "/user/forget:password:sms": {
				User n = byMobile(mobile);
				if (n == null) return st(404, "该手机号未注册");
				send(mobile, "for");
				return st(200, "验证码已发送").put("data", new JSONObject().put("user_id", "" + n.id));
			}
			case "/user/forget:password": {
				User n = null;
				try {
					n = users.get(Integer.parseInt(p.get("user_id")));
				} catch (RuntimeException e) {
				}
				String pwd = p.get("password") == null ? null : password(p.get("password"));
				if (n == null) return st(404, "用户不存在");
				if (!verified.contains(n.mobile + "|for")) return st(403, "请先验证手机号");
				if (pwd == null) return st(400, "密码格式不正确");
				verified.remove(n.mobile + "|for");
				n.password = pwd;
				return st(200, "密码已重置，请重新登录");
			}
			case "/user/third:check": {
				if (openId == null || service == null) return st(400, "授权信息缺失");
				User n = byThird(service, openId);
				return n == null ? st(404, "该账号尚未注册") : ok("登录成功", n, token(n));
			}
			case "/user/third:register": {
				String pwd = p.get("password") == null ? null : password(p.get("password"));
				if (openId == null || service == null) return st(400, "授权信息缺失");
				if (byThird(service, openId) != null) return st(409, "该账号已注册");
				if ((err = credentials(null, p.get("username"), pwd)) != null) return st(400, err);
				User n = create(1);
				n.username = p.get("username").trim();
				n.password = pwd;
				if (p.get("logo") != null && !p.get("logo").isEmpty()) n.logo = p.get("logo");
				n.third.put(service, new String[] {openId, p.containsKey("nickname") ? p.get("nickname") : ""});
				return ok("注册成功", n, token(n));
			}
		}
		if (u == null) return st(401, "登录已失效，请重新登录");
		switch (path) {
			case "/user/token:userinfo":
				return ok("ok", u, token);
			case "/user/trial:mobile:perfect": {
				String pwd = p.get("password") == null ? null : password(p.get("password"));
				if (!verified.contains(mobile + "|per")) return st(403, "请先验证手机号");
				User other = byMobile(mobile);
				if (other != null && other != u) return st(409, "该手机号已被绑定");
				if ((err = credentials(u, p.get("username"), pwd)) != null) return st(400, err);
				verified.remove(mobile + "|per");
				u.username = p.get("username").trim();
				u.password = pwd;
				u.mobile = mobile;
				u.enable = 1;
				return ok("资料已完善", u, token);
			}
			case "/user/trial:third:perfect": {
				String pwd = p.get("password") == null ? null : password(p.get("password"));
				if (openId == null || service == null) return st(400, "授权信息缺失");
				User other = byThird(service, openId);
				if (other != null && other != u) return st(409, "该账号已绑定其他用户");
				if ((err = credentials(u, p.get("username"), pwd)) != null) return st(400, err);
				u.username = p.get("username").trim();
				u.password = pwd;
				u.enable = 1;
				if (p.get("logo") != null && !p.get("logo").isEmpty()) u.logo = p.get("logo");
				u.third.put(service, new String[] {openId, p.containsKey("nickname") ? p.get("nickname") : ""});
				return ok("资料已完善", u, token);
			}
			case "/user/reset:sms:send":
			case "/user/reset:sms:check": {
				String m = u.mobile.isEmpty() ? mobile : u.mobile;
				if (m.isEmpty()) return st(400, "请输入手机号");
				if (path.endsWith("send")) {
					send(m, "reset");
					return st(200, "验证码已发送");
				}
				if ((err = check(m, "reset", p.get("code"))) != null) return st(400, err);
				verified.add("#" + u.id);
				return st(200, "验证成功");
			}
			case "/user/reset:password": {
				String pwd = p.get("password") == null ? null : password(p.get("password"));
				if (!verified.contains("#" + u.id)) return st(403, "请先验证手机号");
				if (pwd == null) return st(400, "密码格式不正确");
				verified.remove("#" + u.id);
				u.password = pwd;
				return st(200, "密码已修改，请重新登录");
			}
			case "/user/mobile:bind":
			case "/user/mobile:modify:bind": {
				if (mobile.isEmpty()) return st(400, "请输入手机号");
				if ((err = check(mobile, path.contains("modify") ? "mod" : "bin", p.get("code"))) != null) return st(400, err);
				User other = byMobile(mobile);
				if (other != null && other != u) return st(409, "该手机号已被绑定");
				u.mobile = mobile;
				return st(200, path.contains("modify") ? "手机号已更换" : "绑定成功").put("data", new JSONObject().put("mobile", mobile));
			}
			case "/user/third:bind": {
				if (openId == null || service == null) return st(400, "授权信息缺失");
				User other = byThird(service, openId);
				if (other != null && other != u) return st(409, "该账号已绑定其他用户");
				String nick = p.containsKey("nickname") ? p.get("nickname") : "";
				u.third.put(service, new String[] {openId, nick});
				return st(200, "绑定成功").put("data", new JSONObject().put("open_id", openId).put("nickname", nick).put("service", service));
			}
			case "/user/third:unbind":
				return u.third.remove(service) == null ? st(400, "未绑定该账号") : st(200, "解绑成功");
			case "/user/reset:logo": {
				byte[] logo = files.get("logo");
				if (logo == null || logo.length == 0) return st(400, "请选择头像");
				String name = u.id + "-" + (++logoSeq);
				avatars.put(name, logo);
				u.logo = media + "/avatar/" + name + ".png";
				return st(200, "头像已更新").put("data", new JSONObject().put("logo", u.logo));
			}
		}
		return st(404, "接口不存在");
	}
}
