// Stands in for the app's own web service (accounts, config, packages, referral check, exit notice); it is not the real one.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Started as {@code java WebService.java <port> <data-folder>}. The app keeps its own URLs and reaches
 * this program through the JVM's proxy settings (http.proxyHost/http.proxyPort), so every request
 * arrives with the app's original host and path; requests are told apart by path alone.
 *
 * Accounts live in accounts.properties under the data folder; exit notices are appended to
 * softexit.log there. The config (version.xml) and the package list (taocan.txt) are read from the
 * folder this file is in.
 *
 * Subscriptions: this stand-in sells nothing and answers every login with an expired subscription
 * (regdate below 0, mianfei "true"), as a licence server that always refuses.
 */
public class WebService {

    static Path dataDir;
    static Path ownDir;
    static Path accountsFile;
    static final Properties accounts = new Properties();
    static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd");
    static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: java WebService.java <port> <data-folder>");
            System.exit(2);
        }
        int port = Integer.parseInt(args[0]);
        dataDir = Paths.get(args[1]);
        Files.createDirectories(dataDir);
        ownDir = Paths.get(WebService.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParent();
        accountsFile = dataDir.resolve("accounts.properties");
        if (Files.exists(accountsFile)) {
            try (Reader r = Files.newBufferedReader(accountsFile, StandardCharsets.UTF_8)) {
                accounts.load(r);
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", WebService::handle);
        server.start();
        System.out.println("web service stand-in on 127.0.0.1:" + port + ", data in " + dataDir.toAbsolutePath());
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI());
            switch (path) {
                case "/soft_login.aspx":
                    send(ex, 200, "text/html", login(q));
                    break;
                case "/soft_reg.aspx":
                    send(ex, 200, "text/html", register(q));
                    break;
                case "/soft_retpass.aspx":
                    send(ex, 200, "text/html", setPassword(q));
                    break;
                case "/soft_get_deluser.aspx":
                    send(ex, 200, "text/html", deleteAccount(q));
                    break;
                case "/soft_tuijianma.aspx":
                    send(ex, 200, "text/html", referral(q));
                    break;
                case "/soft_exit.aspx":
                    send(ex, 200, "text/html", softExit(q));
                    break;
                case "/settaocan.aspx":
                    send(ex, 200, "text/html", packages(q));
                    break;
                case "/APP/dongzuofenxi/version.xml":
                    send(ex, 200, "text/xml", new String(Files.readAllBytes(ownDir.resolve("version.xml")), StandardCharsets.UTF_8));
                    break;
                default:
                    String page = page(path, q);
                    if (page == null) {
                        send(ex, 404, "text/plain", "not found: " + path);
                    } else {
                        send(ex, 200, "text/html", page);
                    }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    // ---------------------------------------------------------------- accounts

    /** the id of the account with this user name, or null */
    static String idByName(String name) {
        for (String key : accounts.stringPropertyNames()) {
            if (key.endsWith(".name") && accounts.getProperty(key).equals(name)) {
                return key.substring(0, key.length() - ".name".length());
            }
        }
        return null;
    }

    /** the id of the account holding this unionid (third-party sign-in), or null */
    static String idByUnionid(String unionid) {
        for (String key : accounts.stringPropertyNames()) {
            if (key.endsWith(".unionid") && accounts.getProperty(key).equals(unionid)) {
                return key.substring(0, key.length() - ".unionid".length());
            }
        }
        return null;
    }

    static String get(String id, String field) {
        return accounts.getProperty(id + "." + field, "");
    }

    static void save() throws IOException {
        try (Writer w = Files.newBufferedWriter(accountsFile, StandardCharsets.UTF_8)) {
            accounts.store(w, "accounts of the web service stand-in");
        }
    }

    static String create(String name, String pass, String answer) throws IOException {
        int next = Integer.parseInt(accounts.getProperty("nextid", "1"));
        String id = String.valueOf(next);
        accounts.setProperty("nextid", String.valueOf(next + 1));
        accounts.setProperty(id + ".name", name);
        accounts.setProperty(id + ".pass", pass);
        accounts.setProperty(id + ".answer", answer);
        accounts.setProperty(id + ".regtime", TIME.format(new Date()));
        return id;
    }

    /** register (loginreg): username, password, u_passreturn (the answer for retrieving the password) */
    static synchronized String register(Map<String, String> q) throws IOException {
        String name = q.getOrDefault("username", "");
        String pass = q.getOrDefault("password", "");
        if (name.isEmpty() || pass.isEmpty()) {
            return "用户名或密码不能为空";
        }
        if (idByName(name) != null) {
            return "登录账号已存在";
        }
        String id = create(name, pass, q.getOrDefault("u_passreturn", ""));
        accounts.setProperty(id + ".phone", q.getOrDefault("phone", ""));
        save();
        return "注册成功uid" + id + "end";
    }

    /**
     * login (mylogin, HomeFragment's auto-login): username and userpass. The third-party sign-in
     * (wxapi.WXEntryActivity) goes to the same address and also sends openid, unionid and nickname:
     * the account holding that unionid is logged in, or made under the nickname (a name already
     * taken answers 登录账号已存在), and takes the password the app generated for it.
     */
    static synchronized String login(Map<String, String> q) throws IOException {
        String name = q.getOrDefault("username", "");
        String pass = q.getOrDefault("userpass", "");
        String openid = q.getOrDefault("openid", "");
        String unionid = q.getOrDefault("unionid", "");
        String id;
        if (!openid.isEmpty()) {
            String key = unionid.isEmpty() ? openid : unionid;
            id = idByUnionid(key);
            if (id == null) {
                String nickname = q.getOrDefault("nickname", name);
                if (nickname.isEmpty() || pass.isEmpty()) {
                    return "errorstr用户名或密码不能为空enderr";
                }
                if (idByName(nickname) != null) {
                    return "登录账号已存在";
                }
                id = create(nickname, pass, "");
                accounts.setProperty(id + ".unionid", key);
            }
            accounts.setProperty(id + ".pass", pass);
            for (String f : new String[]{"openid", "nickname", "sex", "country", "province", "city"}) {
                accounts.setProperty(id + "." + f, q.getOrDefault(f, ""));
            }
            save();
        } else {
            id = idByName(name);
            if (id == null || !get(id, "pass").equals(pass)) {
                return "errorstr用户名或密码错误enderr";
            }
        }
        return loginAnswer(id);
    }

    /**
     * the marked fields the callers cut out. The order matters to mylogin, which takes the first
     * "uid" in the text (so uid comes before "endtcuid"), and the free-text name goes last.
     * The subscription part is always expired: no package is ever sold here, so it ended on the day
     * the account was made, and regdate (days left) is below 0.
     */
    static String loginAnswer(String id) {
        String regtime = get(id, "regtime");
        String regday = regtime.substring(0, 10);
        long daysLeft = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(regday));
        long regdate = Math.min(daysLeft, 0) - 1;
        return "errorstr登录成功enderr"
                + "uid" + id + "endu2id"
                + "regtime" + regday + "endregtime"
                + "regendtime" + regday + "endtimereg"
                + "tcname试用版endtcuid"
                + "regdate" + regdate + "enddata"
                + "shangwubanbenFalseswend"
                + "mianfeitrueendmianfei"
                // every account may refer others (the referral check accepts any existing user id)
                + "shizhangyyyyendshizhang"
                // the ad lines are shown to users without a valid subscription, which here is everyone
                + "testIOyesendtest"
                + "myu_numberstart" + id + "myendu_number"
                + "idname" + get(id, "name") + "endname";
    }

    /**
     * Forgotpassword: username, newpass, u_passreturn, action. action=Changepassword sets the new
     * password; anything else retrieves: the answer must be the one given at registration.
     */
    static synchronized String setPassword(Map<String, String> q) throws IOException {
        String name = q.getOrDefault("username", "");
        String newpass = q.getOrDefault("newpass", "");
        String id = idByName(name);
        if (id == null) {
            return "用户名不存在";
        }
        if (newpass.isEmpty()) {
            return "新密码不能为空";
        }
        if (!q.getOrDefault("action", "").contains("Changepassword")) {
            String answer = q.getOrDefault("u_passreturn", "");
            if (get(id, "answer").isEmpty() || !get(id, "answer").equals(answer)) {
                return "问题答案错误,密码没有修改";
            }
        }
        accounts.setProperty(id + ".pass", newpass);
        save();
        return "密码修改成功,新密码已生效";
    }

    /** NotificationsFragment's delete account: username and userpass */
    static synchronized String deleteAccount(Map<String, String> q) throws IOException {
        String id = idByName(q.getOrDefault("username", ""));
        if (id == null || !get(id, "pass").equals(q.getOrDefault("userpass", ""))) {
            return "用户名或密码错误";
        }
        for (String key : accounts.stringPropertyNames()) {
            if (key.startsWith(id + ".")) {
                accounts.remove(key);
            }
        }
        save();
        return "账号已注销";
    }

    /** the buy dialog's referral check: userid is the code without its last three digits */
    static synchronized String referral(Map<String, String> q) {
        String userid = q.getOrDefault("userid", "");
        if (!userid.isEmpty() && accounts.containsKey(userid + ".name")) {
            return "ok";
        }
        return "推荐码不存在";
    }

    /** the exit notice (uid, macstr): appended with its time to softexit.log */
    static synchronized String softExit(Map<String, String> q) throws IOException {
        String line = TIME.format(new Date()) + " " + q + System.lineSeparator();
        Files.write(dataDir.resolve("softexit.log"), line.getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        return "ok";
    }

    /**
     * settaocan.aspx?tc_lb_id=: the packages of that product line from taocan.txt, whose lines read
     * "tc_lb_id:name=price=id=description"; the answer joins them as "name=price=id=description|…".
     */
    static String packages(Map<String, String> q) throws IOException {
        String line = q.getOrDefault("tc_lb_id", "");
        StringBuilder sb = new StringBuilder();
        for (String row : Files.readAllLines(ownDir.resolve("taocan.txt"), StandardCharsets.UTF_8)) {
            int colon = row.indexOf(':');
            if (row.startsWith("#") || colon < 0 || !row.substring(0, colon).equals(line)) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('|');
            }
            sb.append(row.substring(colon + 1));
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- web pages

    /** the small pages the app shows in its WebViews, or null for an unknown path */
    static synchronized String page(String path, Map<String, String> q) {
        String uid = q.getOrDefault("uid", "");
        switch (path) {
            case "/fankui_add.aspx":
                return html("意见反馈", "用户 " + uid + " 的意见反馈页(示例服务)。");
            case "/LianXiWoMenAPP.php":
                return html("联系我们", "联系方式页(示例服务)。");
            case "/boylogAPP.aspx":
                String name = accounts.getProperty(uid + ".name", "");
                return html("购买记录", "用户 " + uid + (name.isEmpty() ? "" : " (" + name + ")") + " 没有购买记录。");
            case "/BuyUsersLanterns.aspx":
                return html("购买动态", "暂无购买动态。");
            case "/APP/dongzuofenxi/buyma.html":
                return html("购买完成", "购买完成页(示例服务)。");
            case "/APP/dongzuofenxi/index.aspx":
                return html("视频动作分析", "用户 " + uid + " 的网站首页(示例服务)。");
            case "/APP/dongzuofenxi/jiepaiqi_ad.aspx":
                return html("节拍器", "节拍器页(示例服务)。");
            case "/gg1.aspx":
            case "/gg2.aspx":
                return html("推荐", "广告页 " + path.substring(1) + ",编号 " + q.getOrDefault("uidnumber", "") + "(示例服务)。");
            default:
                return null;
        }
    }

    static String html(String title, String text) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head>"
                + "<body><h3>" + esc(title) + "</h3><p>" + esc(text) + "</p></body></html>";
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------- plumbing

    static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) {
            return map;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                v = URLDecoder.decode(v, "UTF-8");
            } catch (IllegalArgumentException e) {
                // some callers append values without encoding them; such a value is taken as sent
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
            map.put(k, v);
        }
        return map;
    }

    static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
