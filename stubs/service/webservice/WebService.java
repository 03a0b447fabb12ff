/*
 * WebService: the working replacement of the app's web service, which can't be had here (stubs/service,
 * compiled in test scope). Not the real service: a plain-Java HTTP server (NanoHTTPD) on 127.0.0.1 that
 * keeps accounts, sessions, folders, files, comments, tickets and settings in memory and uploaded bytes
 * in a temporary folder. Pages, packages and the latest app version come from pages.json, packages.json
 * and version.json (stubs/service/data, on the test class path). Start it with start() in-process (free
 * port; point RestAdapter.BASE_URL at url()), or with main([port]) for a person trying the app.
 *
 * The app's 33 calls (POST forms, multipart for the two uploads; paths, fields and answers as in API.java
 * and the callback classes; status "1"/1 on success, else 0 and a message saying why):
 *   login registerNumber registerVerify registerComplete forget forgetSave status dashboard folder
 *   newFolder removeFolder uploadFile saveFile files filesShare fileQuery comments commentQuery supports
 *   supportAnswers submitAnswer newSupport removeSupport setting saveSetting savePassword profile
 *   saveProfile uploadProfile shareSetting saveShareSetting page pakages
 * Addresses it hands out and serves:
 *   GET captcha?rand=N        draws a new random 5-digit code into a PNG; registerNumber takes only the last one
 *   GET dl/ID[?password=P]    a file's download url; counts downloads, 403 on a wrong password
 *   GET s/CODE[?password=P]   the same through its short url
 *   GET avatar/UID[?v=N]      a user's avatar image (PNG)
 * Plain endpoints for people outside the app (GET query or POST form; answer JSON {status "1"/"0", message, ...}):
 *   GET outbox[?to=R]         SMS and e-mail outbox, text, one line each: "SMS to R: text CODE" (code last)
 *   visitor/view?file=ID      a visitor opens a shared file: counts a view; answers its details and approved comments
 *   visitor/like?file=ID, visitor/dislike?file=ID
 *   visitor/comment?file=ID&name=N&text=T          a visitor's comment; waits for the owner's approval
 *   staff/answer?ticket=ID&text=T[&name=N]         staff answer a support ticket
 *   staff/version?version=V[&url=U&message=M]      staff publish a new app version (status offers it)
 */
package webservice;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.norsabex.app.model.*;
import com.norsabex.app.webService.callbacks.*;
import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Method;
import fi.iki.elonen.NanoHTTPD.Response;
import fi.iki.elonen.NanoHTTPD.Response.Status;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;
import java.util.stream.Collectors;

public class WebService {
    static final long QUOTA = 2L << 30, MAX_UP = 256L << 20, MAX_AVATAR = 2L << 20;
    static final int LIMIT = 10; // files per page
    static final String ROOT = "پوشه اصلی", EXPIRED = "نشست شما منقضی شده است، لطفا دوباره وارد شوید",
            BAD = "درخواست نامعتبر است", EMAIL = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";
    /** Flags: callback field, form field. Settings, profile permissions, share settings. */
    static final String[] SET = {"Index", "index", "Commenting", "commenting", "EmailSub", "email_sub",
            "AlertNewsLatter", "alert_news_latter", "NewComment", "new_comment"},
            PROF = {"ShowProfile", "show_profile", "Favorits", "favorits", "Tabadol", "tabadol"},
            SHARE = {"share_app", "share_app", "share_video", "share_video", "share_music", "share_music",
                    "share_image", "share_image", "share_book", "share_book", "share_other", "share_other"};
    static final List<String> ON = Arrays.asList("Index", "Commenting", "NewComment", "ShowProfile");
    static final String[][] KINDS = {{"pic", " jpg jpeg png gif bmp webp svg "}, {"video", " mp4 mkv avi mov wmv flv webm 3gp "},
            {"music", " mp3 wav ogg m4a flac aac wma "}, {"book", " pdf epub mobi djvu doc docx txt "}, {"app", " apk exe msi dmg deb "}};
    /** The answer class of each app call (its failures are answered in it); calls outside OPEN need a session. */
    static final Map<String, Class<?>> T = new HashMap<>();
    static final List<String> OPEN = Arrays.asList("login", "registerNumber", "registerVerify", "registerComplete",
            "forget", "forgetSave", "status", "page", "pakages");

    static void t(Class<?> c, String... paths) { for (String p : paths) T.put(p, c); }

    static {
        t(CallbackLogin.class, "login"); t(CallbackRegisterNumber.class, "registerNumber");
        t(CallbackRegister.class, "registerComplete"); t(CallbackForget.class, "forget", "forgetSave");
        t(CallbackStatus.class, "status"); t(CallbackDashbord.class, "dashboard"); t(CallbackFolder.class, "folder");
        t(CallbackUpload.class, "uploadFile"); t(CallbackFiles.class, "files", "filesShare");
        t(CallbackComment.class, "comments"); t(CallbackSupport.class, "supports", "supportAnswers");
        t(CallbackSetting.class, "setting"); t(CallbackProfile.class, "profile");
        t(CallbackShareSetting.class, "shareSetting"); t(CallbackPage.class, "page"); t(CallbackSpace.class, "pakages");
        t(CallbackVerify.class, "registerVerify", "newFolder", "removeFolder", "saveFile", "fileQuery", "commentQuery",
                "submitAnswer", "newSupport", "removeSupport", "saveSetting", "savePassword", "saveProfile",
                "uploadProfile", "saveShareSetting");
    }

    static class U { int id; String mobile, username, name, email, password, website = "", bio = "", last = "", noti = "";
        byte[] avatar; int av; Map<String, String> flags = new HashMap<>(); }
    static class Dir { int id, parent; U owner; String title; }
    static class F { int id, dir, views, dl, likes, dislikes; U owner; long size; Path path; boolean share, pub, watermark;
        String name, alias, title, type, date, code, desc = "", tags = "", password = ""; }
    static class Cm { int id; F file; Cm parent; String name, text, date; boolean active; }
    static class Tk { int id; U owner; String option, title, name, email, mobile, date; boolean unread; List<Msg> msgs = new ArrayList<>(); }
    static class Msg { int id; boolean admin; String name, text, date; }
    static class Fail extends RuntimeException { Fail(String m) { super(m, null, false, false); } }

    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    final Random rnd = new SecureRandom();
    final AtomicInteger busy = new AtomicInteger();
    final Path dir;
    final NanoHTTPD http;
    final Map<Integer, U> users = new LinkedHashMap<>();
    final Map<String, U> sessions = new HashMap<>();
    final Map<Integer, Dir> dirs = new LinkedHashMap<>();
    final Map<Integer, F> files = new LinkedHashMap<>();
    final Map<Integer, Cm> comments = new LinkedHashMap<>();
    final Map<Integer, Tk> tickets = new LinkedHashMap<>();
    final Map<String, String[]> pending = new HashMap<>(); // mobile -> {code, "1" once verified}
    final Map<String, Object[]> resets = new HashMap<>();  // rkey -> {user, code}
    final List<String> outbox = Collections.synchronizedList(new ArrayList<>());
    final Map<String, Page> pages;
    final List<Spaces> packages;
    final Map<String, String> ver;
    volatile String captcha;
    int seq;
    Map<String, String> q, up; // the request being served: its fields, its uploaded parts' temp files

    WebService(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        dir = Files.createTempDirectory("webservice");
        pages = gson.fromJson(data("pages.json").get("pages"), new TypeToken<Map<String, Page>>() {}.getType());
        packages = gson.fromJson(data("packages.json").get("packages"), new TypeToken<List<Spaces>>() {}.getType());
        ver = gson.fromJson(data("version.json"), new TypeToken<Map<String, String>>() {}.getType());
        http = new NanoHTTPD("127.0.0.1", port) {
            @Override public Response serve(IHTTPSession s) { return WebService.this.serve(s); }
        };
        http.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
    }

    /** Starts on 127.0.0.1 on a free port. */
    public static WebService start() { return start(0); }

    public static WebService start(int port) {
        try { return new WebService(port); } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    /** The base address for RestAdapter.BASE_URL, ending in "/". */
    public String url() { return "http://127.0.0.1:" + http.getListeningPort() + "/"; }

    /** The captcha image's address; "?rand=N" may be appended. */
    public String captchaUrl() { return url() + "captcha"; }

    /** The last captcha code drawn (null before the first). */
    public String lastCaptcha() { return captcha; }

    /** Requests being served or sent now, so a test can wait until the service is idle. */
    public int busy() { return busy.get(); }

    /** The SMS and e-mail messages sent so far, each "SMS|EMAIL to RECIPIENT: text CODE". */
    public List<String> outbox() { synchronized (outbox) { return new ArrayList<>(outbox); } }

    /** The push id that this user's app last sent with the status call ("" if none; null: no such user). */
    public synchronized String pushId(String username) { U x = find("username", username); return x == null ? null : x.noti; }

    /** The tickets opened so far, each "option | title | name | e-mail | mobile | first message". */
    public synchronized List<String> tickets() {
        return tickets.values().stream().map(k -> String.join(" | ", k.option, k.title, k.name, k.email, k.mobile, k.msgs.get(0).text))
                .collect(Collectors.toList());
    }

    public void stop() {
        http.stop();
        try (java.util.stream.Stream<Path> w = Files.walk(dir)) {
            w.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        } catch (IOException ignored) {
        }
    }

    public static void main(String[] a) throws InterruptedException {
        WebService w = start(a.length > 0 ? Integer.parseInt(a[0]) : 0);
        System.out.println("WebService (replacement of the app's web service) at " + w.url()
                + "\n  captcha " + w.captchaUrl() + "\n  outbox  " + w.url() + "outbox");
        Thread.currentThread().join();
    }

    JsonObject data(String name) throws IOException {
        InputStream in = WebService.class.getResourceAsStream("/" + name);
        if (in == null) in = Files.newInputStream(Paths.get("stubs/service/data", name));
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) { return gson.fromJson(r, JsonObject.class); }
    }

    Response serve(IHTTPSession s) {
        busy.incrementAndGet(); // until the answer is sent and closed (see resp)
        try {
            return handle(s);
        } catch (RuntimeException | Error e) {
            busy.decrementAndGet();
            throw e;
        }
    }

    Response handle(IHTTPSession s) {
        Map<String, String> parts = new HashMap<>();
        // without a charset NanoHTTPD reads multipart names and values as US-ASCII; clients send UTF-8
        s.getHeaders().computeIfPresent("content-type", (k, v) -> v.contains("charset") ? v : v + "; charset=UTF-8");
        try {
            if (s.getMethod() == Method.POST || s.getMethod() == Method.PUT) s.parseBody(parts);
        } catch (Exception e) {
            return text(Status.BAD_REQUEST, "bad request: " + e.getMessage());
        }
        String path = s.getUri().replaceAll("^/+|/+$", "");
        synchronized (this) {
            q = new HashMap<>();
            s.getParameters().forEach((k, v) -> q.put(k, v.isEmpty() || v.get(0) == null ? "" : v.get(0)));
            up = parts;
            try {
                Object r = route(path);
                return r instanceof Response ? (Response) r : json(r);
            } catch (Fail f) {
                Class<?> c = T.get(path);
                try {
                    return json(c == null ? map("0", f.getMessage()) : res(c.getDeclaredConstructor().newInstance(), false, f.getMessage()));
                } catch (ReflectiveOperationException e) { throw new IllegalStateException(e); }
            } catch (IOException e) {
                return text(Status.INTERNAL_ERROR, e.toString());
            }
        }
    }

    Object route(String path) throws IOException {
        String[] sg = path.split("/", 2);
        String rest = sg.length > 1 ? sg[1] : "";
        switch (sg[0]) {
            case "captcha": return captcha();
            case "dl": return download(files.get(num(rest)));
            case "s": return download(files.values().stream().filter(f -> f.code.equals(rest)).findFirst().orElse(null));
            case "avatar": {
                U u = users.get(num(rest));
                return u == null || u.avatar == null ? text(Status.NOT_FOUND, "no avatar") : bytes(Status.OK, "image/png", u.avatar);
            }
            case "outbox": {
                StringBuilder b = new StringBuilder();
                for (String m : outbox()) if (p("to").isEmpty() || m.contains(" to " + p("to") + ":")) b.append(m).append('\n');
                return text(Status.OK, b.toString());
            }
            case "visitor": return visitor(rest);
            case "staff": return staff(rest);
        }
        if (!T.containsKey(path)) return text(Status.NOT_FOUND, "no such address: " + path);
        final U u = OPEN.contains(path) ? null : auth();
        switch (path) {
            case "login": {
                U x = find(null, p("user").trim());
                need(x != null && x.password.equals(p("password")), "نام کاربری یا رمز عبور اشتباه است");
                CallbackLogin c = new CallbackLogin();
                c.user = session(x); c.name = x.name; c.mobile = x.mobile; x.last = now();
                return res(c, true, x.name + " عزیز، خوش آمدید");
            }
            case "registerNumber": {
                String m = p("mobile").trim();
                need(m.matches("\\d{11}"), "شماره موبایل وارد شده معتبر نمی باشد");
                need(captcha != null && captcha.equals(p("captcha").trim()), "کد امنیتی اشتباه است");
                need(find("mobile", m) == null, "با این شماره قبلا ثبت نام شده است؛ وارد شوید یا رمز را بازیابی کنید");
                String code = code();
                pending.put(m, new String[]{code, ""});
                send("SMS", m, "نورسابکس - کد تایید ثبت نام:", code);
                return res(new CallbackRegisterNumber(), true, "کد تایید به شماره " + m + " پیامک شد");
            }
            case "registerVerify": {
                String[] pd = pending.get(p("mobile").trim());
                need(pd != null && pd[0].equals(p("code").trim()), "کد تایید اشتباه است");
                pd[1] = "1";
                return res(new CallbackVerify(), true, "شماره موبایل تایید شد");
            }
            case "registerComplete": {
                String m = p("mobile").trim(), un = p("username").trim(), em = p("email").trim(), pw = p("password1");
                String[] pd = pending.get(m);
                need(pd != null && "1".equals(pd[1]) && pd[0].equals(p("code").trim()), "ابتدا شماره موبایل را تایید کنید");
                need(!p("name").trim().isEmpty(), "نام و نام خانوادگی وارد نشده است");
                need(un.matches("[A-Za-z][A-Za-z0-9_.]{2,29}"), "نام کاربری باید با حروف لاتین و دست کم ۳ حرف باشد");
                need(find("username", un) == null, "این نام کاربری قبلا ثبت شده است");
                need(em.matches(EMAIL), "آدرس ایمیل وارد شده معتبر نمی باشد");
                need(find("email", em) == null, "این ایمیل قبلا ثبت شده است");
                need(find("mobile", m) == null, "با این شماره قبلا ثبت نام شده است");
                password(pw, p("password2"));
                U x = new U();
                x.id = ++seq; x.mobile = m; x.username = un; x.email = em; x.name = p("name").trim(); x.password = pw; x.last = now();
                users.put(x.id, x);
                pending.remove(m);
                CallbackRegister c = new CallbackRegister();
                c.user = session(x);
                return res(c, true, "ثبت نام شما با موفقیت انجام شد");
            }
            case "forget": {
                String type = p("type");
                U x = find(type, p("data").trim());
                need(x != null, "حساب کاربری با این مشخصات یافت نشد");
                String code = code(), key = token(16);
                resets.put(key, new Object[]{x, code});
                boolean mail = type.equals("email");
                send(mail ? "EMAIL" : "SMS", mail ? x.email : x.mobile, "نورسابکس - کد بازیابی رمز عبور:", code);
                CallbackForget c = new CallbackForget();
                c.rkey = key;
                return res(c, true, "کد بازیابی به " + (mail ? "ایمیل" : "موبایل") + " شما ارسال شد");
            }
            case "forgetSave": {
                Object[] r = resets.get(p("reset_key"));
                need(r != null && r[0] == find(p("type"), p("data").trim()), "درخواست بازیابی معتبر نیست، دوباره تلاش کنید");
                need(r[1].equals(p("code").trim()), "کد تایید اشتباه است");
                password(p("password"), p("password"));
                U x = (U) r[0];
                x.password = p("password");
                resets.remove(p("reset_key"));
                sessions.values().removeIf(v -> v == x);
                return res(new CallbackForget(), true, "رمز عبور تغییر کرد، با رمز جدید وارد شوید");
            }
            case "status": {
                CallbackStatus c = new CallbackStatus();
                U x = sessions.get(p("token").trim());
                c.status = "1";
                c.loop = Math.max(0, num(ver.get("loop")));
                if (x != null) { c.user = x.id; x.noti = p("noti_key"); }
                else if (!p("token").trim().isEmpty()) c.message = EXPIRED;
                if (older(p("version"), ver.get("version"))) { c.update = ver.get("url"); c.update_message = ver.get("message"); }
                return c;
            }
            case "dashboard": {
                CallbackDashbord c = new CallbackDashbord();
                List<F> fs = filesOf(u, f -> true);
                List<Cm> cs = received(u);
                long used = used(u);
                String[] a = size(used), b = size(Math.max(0, QUOTA - used));
                int unread = (int) cs.stream().filter(x -> !x.active).count();
                c.space_usage = a[0]; c.space_usage_unit = a[1]; c.space_free = b[0]; c.space_free_unit = b[1];
                c.count_upload = "" + fs.size(); c.count_dl = "" + sum(fs, f -> f.dl); c.count_view = "" + sum(fs, f -> f.views);
                c.count_like = "" + sum(fs, f -> f.likes); c.count_dislike = "" + sum(fs, f -> f.dislikes);
                c.count_comment = "" + cs.size(); c.count_comment_noread = "" + unread;
                c.count_sale = "0"; c.count_following = "0"; // the service has no sales or followers
                c.folder_count = "" + dirs.values().stream().filter(d -> d.owner == u).count();
                c.folder_list = folders(u, 0);
                c.avatar = avatar(u);
                c.not_count = unread + (int) tickets.values().stream().filter(k -> k.owner == u && k.unread).count();
                c.max_upload = label(MAX_UP); c.today = now();
                return res(c, true, "");
            }
            case "folder": { // id -1, or a folder removed meanwhile (the app reloads the open folder after deleting it): the folder parent
                int id = num(p("id")) == -1 || num(p("id")) > 0 && !dirs.containsKey(num(p("id"))) ? num(p("parent")) : num(p("id"));
                Dir d = id == 0 ? null : dir(u, id);
                CallbackFolder c = new CallbackFolder();
                c.title = d == null ? ROOT : d.title;
                c.list = new ArrayList<>();
                if (d != null) // first the way up: the folder that holds this one
                    c.list.add(folder(d.parent, d.parent == 0 ? ROOT : dirs.get(d.parent).title, d.parent == 0 ? 0 : dirs.get(d.parent).parent));
                c.list.addAll(folders(u, id));
                return res(c, true, "");
            }
            case "newFolder": {
                String n = p("name").trim();
                int par = num(p("parent"));
                need(n.matches("[A-Za-z][A-Za-z0-9 _-]{0,39}"), "نام پوشه باید با حروف لاتین باشد (حداکثر ۴۰ حرف)");
                if (par != 0) dir(u, par);
                need(dirs.values().stream().noneMatch(d -> d.owner == u && d.parent == par && d.title.equalsIgnoreCase(n)), "پوشه ای با این نام وجود دارد");
                Dir d = new Dir();
                d.id = ++seq; d.owner = u; d.parent = par; d.title = n;
                dirs.put(d.id, d);
                return res(new CallbackVerify(), true, "پوشه " + n + " ساخته شد");
            }
            case "removeFolder": {
                removeDir(dir(u, num(p("id"))).id);
                return res(new CallbackVerify(), true, "پوشه حذف شد");
            }
            case "uploadFile": {
                int fd = num(p("folder"));
                if (fd != 0) dir(u, fd);
                String tmp = up.get("file");
                need(tmp != null, "فایلی ارسال نشده است");
                long len = Files.size(Paths.get(tmp));
                need(len <= MAX_UP, "حجم فایل بیش از حد مجاز (" + label(MAX_UP) + ") است");
                need(used(u) + len <= QUOTA, "فضای کافی برای این فایل ندارید");
                F f = new F();
                f.id = ++seq; f.owner = u; f.dir = fd; f.size = len; f.date = now(); f.code = token(6);
                f.name = f.alias = p("file").replaceAll("[\\\\/\"]", "_").isEmpty() ? "file" : p("file").replaceAll("[\\\\/\"]", "_");
                f.title = f.name.contains(".") ? f.name.substring(0, f.name.lastIndexOf('.')) : f.name;
                f.type = type(f.name);
                f.share = flag(u, "share_" + (f.type.equals("pic") ? "image" : f.type)).equals("1");
                f.path = Files.copy(Paths.get(tmp), dir.resolve("" + f.id));
                files.put(f.id, f);
                CallbackUpload c = new CallbackUpload();
                c.file_id = "" + f.id; c.url = url() + "dl/" + f.id; c.url_short = url() + "s/" + f.code;
                c.file_name = f.name; c.file_type = f.type;
                return res(c, true, "فایل آپلود شد");
            }
            case "saveFile": {
                F f = file(u, num(p("id")));
                String al = p("alias").trim().replaceAll("[\\\\/\"]", "_"), ti = p("title").trim(), pw = p("password_value").trim();
                need(!al.isEmpty(), "نام فایل وارد نشده است");
                need(!ti.isEmpty(), "عنوان فایل وارد نشده است");
                need(!bool("password_st") || !pw.isEmpty(), "رمز فایل وارد نشده است");
                f.alias = al; f.title = ti; f.desc = p("description").trim(); f.watermark = bool("water_mark");
                f.share = bool("social"); f.pub = bool("is_public"); f.password = bool("password_st") ? pw : "";
                f.tags = Arrays.stream(p("tag").split(",")).map(String::trim).filter(x -> !x.isEmpty()).distinct().collect(Collectors.joining(", "));
                return res(new CallbackVerify(), true, "مشخصات فایل ثبت شد");
            }
            case "files": {
                int d = num(p("parent"));
                return page(filesOf(u, f -> f.dir == d), "فایلی در این پوشه وجود ندارد");
            }
            case "filesShare": { // id 0: shared files of every folder
                int d = num(p("id"));
                return page(filesOf(u, f -> f.share && (d <= 0 || f.dir == d)), "فایل اشتراک گذاری شده ای وجود ندارد");
            }
            case "fileQuery": {
                String t = p("type"), v = p("value");
                if (Arrays.asList("active", "edit_comment", "replay_comment").contains(t)) return commentQuery(u, t, v);
                F f = file(u, num(p("id")));
                String msg;
                if (t.equals("remove")) { removeFile(f); msg = "فایل حذف شد"; }
                else if (t.equals("share")) { f.share = v.equals("1"); msg = f.share ? "فایل به اشتراک گذاشته شد" : "اشتراک گذاری فایل لغو شد"; }
                else if (t.equals("public")) { f.pub = v.equals("1"); msg = "ثبت شد"; }
                else if (t.equals("password")) { f.password = v.trim(); msg = f.password.isEmpty() ? "رمز فایل برداشته شد" : "رمز فایل ثبت شد"; }
                else throw new Fail(BAD);
                return res(new CallbackVerify(), true, msg);
            }
            case "comments": {
                CallbackComment c = new CallbackComment();
                c.comments = new ArrayList<>();
                List<Cm> l = new ArrayList<>(comments.values());
                Collections.reverse(l);
                for (Cm x : l) {
                    if (x.file.owner != u) continue;
                    Comment m = new Comment();
                    m.id = x.id; m.name = x.name; m.message = html(x.text); m.date = x.date; m.active = x.active;
                    m.title = x.parent == null ? x.file.title : "پاسخ به " + x.parent.name + " - " + x.file.title;
                    m.type = x.parent == null ? "نظر" : "پاسخ";
                    m.avatar = x.parent == null ? "" : avatar(u);
                    c.comments.add(m);
                }
                return res(c, true, "");
            }
            case "commentQuery": return commentQuery(u, p("type"), p("value"));
            case "supports": {
                CallbackSupport c = new CallbackSupport();
                c.messages = new ArrayList<>();
                for (Tk k : tickets.values())
                    if (k.owner == u) {
                        Message m = message(k, k.msgs.get(0), false);
                        m.id = k.id; m.remove = true; m.answer = true;
                        c.messages.add(0, m);
                    }
                return res(c, true, "");
            }
            case "supportAnswers": {
                Tk k = ticket(u);
                k.unread = false;
                CallbackSupport c = new CallbackSupport();
                c.messages = new ArrayList<>();
                for (Msg x : k.msgs) c.messages.add(message(k, x, x != k.msgs.get(0)));
                return res(c, true, "");
            }
            case "submitAnswer": {
                Tk k = ticket(u);
                need(!p("message").trim().isEmpty(), "متن پیام وارد نشده است");
                k.msgs.add(msg(false, k.name, p("message").trim()));
                return res(new CallbackVerify(), true, "پیام شما ثبت شد");
            }
            case "newSupport": {
                need(!p("title").trim().isEmpty(), "عنوان تیکت وارد نشده است");
                need(!p("name").trim().isEmpty(), "نام وارد نشده است");
                need(!p("message").trim().isEmpty(), "توضیحات وارد نشده است");
                Tk k = new Tk();
                k.id = ++seq; k.owner = u; k.option = p("option").trim(); k.title = p("title").trim(); k.name = p("name").trim();
                k.email = p("email").trim(); k.mobile = p("mobile").trim(); k.date = now();
                k.msgs.add(msg(false, k.name, p("message").trim()));
                tickets.put(k.id, k);
                return res(new CallbackVerify(), true, "تیکت شما ثبت شد، پاسخ پشتیبانی در بخش تیکت ها نمایش داده می شود");
            }
            case "removeSupport": {
                tickets.remove(ticket(u).id);
                return res(new CallbackVerify(), true, "تیکت حذف شد");
            }
            case "setting": {
                CallbackSetting c = new CallbackSetting();
                long used = used(u);
                c.UserName = u.username; c.Name = u.name; c.Mobile = u.mobile; c.Email = u.email; c.HesabType = "رایگان";
                c.LastLogin = u.last; c.SpaceUsage = label(used) + " از " + label(QUOTA);
                c.SpaceUsagePer = String.format(Locale.US, "%.2f", used * 100.0 / QUOTA);
                return res(flags(c, u, SET), true, "");
            }
            case "saveSetting": {
                String n = p("name").trim(), em = p("email").trim();
                need(!n.isEmpty(), "نام وارد نشده است");
                need(em.matches(EMAIL), "آدرس ایمیل وارد شده معتبر نمی باشد");
                U o = find("email", em);
                need(o == null || o == u, "این ایمیل برای حساب دیگری ثبت شده است");
                u.name = n; u.email = em;
                save(u, SET);
                return res(new CallbackVerify(), true, "تنظیمات ذخیره شد");
            }
            case "savePassword": {
                need(u.password.equals(p("password")), "رمز عبور فعلی اشتباه است");
                password(p("new_password"), p("re_password"));
                u.password = p("new_password");
                return res(new CallbackVerify(), true, "رمز عبور تغییر کرد");
            }
            case "profile": {
                CallbackProfile c = new CallbackProfile();
                c.avatar = avatar(u); c.information = u.bio; c.website = u.website;
                return res(flags(c, u, PROF), true, "");
            }
            case "saveProfile": {
                u.website = p("website").trim(); u.bio = p("biography").trim();
                save(u, PROF);
                return res(new CallbackVerify(), true, "پروفایل ذخیره شد");
            }
            case "uploadProfile": {
                String tmp = up.get("file");
                need(tmp != null, "تصویری ارسال نشده است");
                need(Files.size(Paths.get(tmp)) <= MAX_AVATAR, "حجم تصویر بیش از " + label(MAX_AVATAR) + " است");
                BufferedImage img = ImageIO.read(Paths.get(tmp).toFile());
                need(img != null, "فایل انتخاب شده تصویر نیست");
                ByteArrayOutputStream o = new ByteArrayOutputStream();
                ImageIO.write(img, "png", o);
                u.avatar = o.toByteArray(); u.av++;
                CallbackVerify c = new CallbackVerify();
                c.other = avatar(u);
                return res(c, true, "تصویر پروفایل ثبت شد");
            }
            case "shareSetting": return res(flags(new CallbackShareSetting(), u, SHARE), true, "");
            case "saveShareSetting": {
                save(u, SHARE);
                return res(new CallbackVerify(), true, "تنظیمات اشتراک گذاری ذخیره شد");
            }
            case "page": {
                CallbackPage c = new CallbackPage();
                c.result = pages.get(p("name"));
                need(c.result != null, "صفحه مورد نظر یافت نشد");
                return res(c, true, "");
            }
            default: { // pakages
                CallbackSpace c = new CallbackSpace();
                c.spaces = packages;
                return res(c, true, "");
            }
        }
    }

    CallbackVerify commentQuery(U u, String t, String v) {
        need(Arrays.asList("remove", "active", "edit_comment", "replay_comment").contains(t), BAD);
        Cm c = comments.get(num(p("id")));
        need(c != null && c.file.owner == u, "نظر مورد نظر یافت نشد");
        need(t.equals("remove") || t.equals("active") || !v.trim().isEmpty(), "متن نظر وارد نشده است");
        String msg = "نظر تایید شد";
        if (t.equals("remove")) { removeComment(c); msg = "نظر حذف شد"; }
        else if (t.equals("active")) c.active = true;
        else if (t.equals("edit_comment")) { c.text = v.trim(); msg = "نظر ویرایش شد"; }
        else { comment(c.file, c, u.name, v.trim(), true); msg = "پاسخ شما ثبت شد"; }
        return res(new CallbackVerify(), true, msg);
    }

    Object visitor(String what) {
        F f = files.get(num(p("file")));
        need(f != null && f.share, "فایل اشتراک گذاری شده ای با این شناسه وجود ندارد");
        switch (what) {
            case "view": {
                f.views++;
                Map<String, Object> m = map("1", "");
                m.put("name", f.alias); m.put("title", f.title); m.put("description", f.desc); m.put("tags", f.tags); m.put("type", f.type);
                m.put("size", label(f.size)); m.put("date", f.date); m.put("views", f.views); m.put("downloads", f.dl);
                m.put("likes", f.likes); m.put("dislikes", f.dislikes); m.put("password", !f.password.isEmpty()); m.put("watermark", f.watermark); m.put("public", f.pub);
                m.put("url", url() + "dl/" + f.id); m.put("url_short", url() + "s/" + f.code);
                List<Map<String, Object>> cs = new ArrayList<>();
                for (Cm c : comments.values())
                    if (c.file == f && c.active) {
                        Map<String, Object> x = new LinkedHashMap<>();
                        x.put("id", c.id); x.put("name", c.name); x.put("text", c.text); x.put("date", c.date);
                        x.put("reply_to", c.parent == null ? 0 : c.parent.id);
                        cs.add(x);
                    }
                m.put("comments", cs);
                return m;
            }
            case "like": f.likes++; return map("1", "thanks for the like");
            case "dislike": f.dislikes++; return map("1", "thanks for the vote");
            case "comment": {
                need(flag(f.owner, "Commenting").equals("1"), "the owner does not take comments");
                need(!p("name").trim().isEmpty() && !p("text").trim().isEmpty(), "name and text are required");
                Map<String, Object> m = map("1", "your comment waits for the owner's approval");
                m.put("id", comment(f, null, p("name").trim(), p("text").trim(), false).id);
                return m;
            }
        }
        throw new Fail("no such visitor action: " + what);
    }

    Object staff(String what) {
        if (what.equals("version")) {
            need(!p("version").trim().isEmpty(), "version is required");
            ver.put("version", p("version").trim());
            if (!p("url").isEmpty()) ver.put("url", p("url"));
            if (!p("message").isEmpty()) ver.put("message", p("message"));
            return map("1", "version " + ver.get("version") + " published");
        }
        need(what.equals("answer"), "no such staff action: " + what);
        Tk k = tickets.get(num(p("ticket")));
        need(k != null, "no such ticket");
        need(!p("text").trim().isEmpty(), "text is required");
        k.msgs.add(msg(true, p("name").trim().isEmpty() ? "پشتیبانی نورسابکس" : p("name").trim(), p("text").trim()));
        k.unread = true;
        return map("1", "answer sent");
    }

    Response captcha() throws IOException {
        String c = String.format("%05d", rnd.nextInt(100000));
        BufferedImage im = new BufferedImage(140, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = im.createGraphics();
        g.setColor(new Color(0xF1F3F8));
        g.fillRect(0, 0, 140, 48);
        for (int i = 0; i < 10; i++) {
            g.setColor(new Color(rnd.nextInt(0xFFFFFF)));
            g.drawLine(rnd.nextInt(140), rnd.nextInt(48), rnd.nextInt(140), rnd.nextInt(48));
        }
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 30));
        for (int i = 0; i < 5; i++) {
            g.setColor(new Color(rnd.nextInt(110), rnd.nextInt(110), rnd.nextInt(110)));
            g.drawString(c.substring(i, i + 1), 12 + i * 24, 34 + rnd.nextInt(8) - 4);
        }
        g.dispose();
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        ImageIO.write(im, "png", o);
        captcha = c;
        Response r = bytes(Status.OK, "image/png", o.toByteArray());
        r.addHeader("Cache-Control", "no-store");
        return r;
    }

    Response download(F f) throws IOException {
        if (f == null) return text(Status.NOT_FOUND, "file not found");
        if (!f.password.isEmpty() && !f.password.equals(p("password"))) return text(Status.FORBIDDEN, "wrong password for this file");
        f.dl++;
        Response r = resp(Status.OK, NanoHTTPD.getMimeTypeForFile(f.alias), Files.newInputStream(f.path), f.size);
        r.addHeader("Content-Disposition", "attachment; filename*=UTF-8''" + URLEncoder.encode(f.alias, "UTF-8").replace("+", "%20"));
        return r;
    }

    // ---- state helpers

    String p(String k) { String v = q.get(k); return v == null ? "" : v; }

    boolean bool(String k) { return p(k).equalsIgnoreCase("true") || p(k).equals("1"); }

    static int num(String s) { try { return Integer.parseInt(s.trim()); } catch (RuntimeException e) { return -2; } }

    static void need(boolean ok, String why) { if (!ok) throw new Fail(why); }

    U auth() { U u = sessions.get(p("token").trim()); need(u != null, EXPIRED); return u; }

    String session(U u) { String t = token(32); sessions.put(t, u); return t; }

    String token(int n) {
        StringBuilder b = new StringBuilder();
        while (b.length() < n) b.append("abcdefghijklmnopqrstuvwxyz0123456789".charAt(rnd.nextInt(36)));
        return b.toString();
    }

    String code() { return String.format("%05d", rnd.nextInt(100000)); }

    void send(String how, String to, String text, String code) {
        String m = how + " to " + to + ": " + text + " " + code;
        outbox.add(m);
        System.out.println("[outbox] " + m);
    }

    /** The account whose mobile, user name or e-mail (kind; null: any) is v. */
    U find(String kind, String v) {
        for (U x : users.values())
            if ((kind == null || kind.equals("mobile")) && x.mobile.equals(v) || (kind == null || kind.equals("username")) && x.username.equalsIgnoreCase(v)
                    || (kind == null || kind.equals("email")) && x.email.equalsIgnoreCase(v)) return x;
        return null;
    }

    static void password(String a, String b) {
        need(a.length() >= 4, "رمز عبور باید دست کم ۴ کاراکتر باشد");
        need(a.equals(b), "رمز عبور با تکرار آن مطابقت ندارد");
    }

    Dir dir(U u, int id) { Dir d = dirs.get(id); need(d != null && d.owner == u, "پوشه مورد نظر یافت نشد"); return d; }

    F file(U u, int id) { F f = files.get(id); need(f != null && f.owner == u, "فایل مورد نظر یافت نشد"); return f; }

    Tk ticket(U u) { Tk k = tickets.get(num(p("id"))); need(k != null && k.owner == u, "تیکت مورد نظر یافت نشد"); return k; }

    List<F> filesOf(U u, Predicate<F> w) { return files.values().stream().filter(f -> f.owner == u && w.test(f)).collect(Collectors.toList()); }

    List<Cm> received(U u) { return comments.values().stream().filter(c -> c.file.owner == u && c.parent == null).collect(Collectors.toList()); }

    long used(U u) { return files.values().stream().filter(f -> f.owner == u).mapToLong(f -> f.size).sum(); }

    static int sum(List<F> l, ToIntFunction<F> v) { return l.stream().mapToInt(v).sum(); }

    String avatar(U u) { return u.avatar == null ? "" : url() + "avatar/" + u.id + "?v=" + u.av; }

    static Folder folder(int id, String title, int parent) { Folder f = new Folder(); f.id = id; f.title = title; f.parent = parent; return f; }

    List<Folder> folders(U u, int parent) {
        return dirs.values().stream().filter(d -> d.owner == u && d.parent == parent).map(d -> folder(d.id, d.title, d.parent)).collect(Collectors.toList());
    }

    void removeDir(int id) {
        for (Dir d : new ArrayList<>(dirs.values())) if (d.parent == id) removeDir(d.id);
        for (F f : new ArrayList<>(files.values())) if (f.dir == id) removeFile(f); // folder ids are unique, so these are the owner's
        dirs.remove(id);
    }

    void removeFile(F f) {
        files.remove(f.id);
        comments.values().removeIf(c -> c.file == f);
        f.path.toFile().delete();
    }

    void removeComment(Cm c) {
        comments.remove(c.id);
        for (Cm r : new ArrayList<>(comments.values())) if (r.parent == c) removeComment(r);
    }

    Cm comment(F f, Cm parent, String name, String text, boolean active) {
        Cm c = new Cm();
        c.id = ++seq; c.file = f; c.parent = parent; c.name = name; c.text = text; c.active = active; c.date = now();
        comments.put(c.id, c);
        return c;
    }

    Msg msg(boolean admin, String name, String text) {
        Msg m = new Msg();
        m.id = ++seq; m.admin = admin; m.name = name; m.text = text; m.date = now();
        return m;
    }

    Message message(Tk k, Msg x, boolean answer) {
        Message m = new Message();
        m.id = x.id; m.name = x.name; m.title = k.title; m.message = html(x.text); m.date = x.date; m.type = k.option;
        m.avatar = x.admin ? "" : avatar(k.owner); m.admin = x.admin; m.isanswer = answer;
        return m;
    }

    /** One page (field "page", from 1) of the files, newest first; none at all fails with why. */
    CallbackFiles page(List<F> l, String why) {
        need(!l.isEmpty(), why);
        Collections.reverse(l);
        CallbackFiles c = new CallbackFiles();
        c.all = l.size(); c.limit = LIMIT;
        c.files = l.stream().skip((Math.max(1, num(p("page"))) - 1L) * LIMIT).limit(LIMIT).map(f -> {
            File m = new File();
            int votes = f.likes + f.dislikes;
            m.id = f.id; m.title = f.title; m.size = label(f.size); m.date = f.date; m.view = f.views; m.type = f.type;
            m.rate = votes == 0 ? "0" : String.format(Locale.US, "%.1f", 5.0 * f.likes / votes);
            m.comment = (int) comments.values().stream().filter(x -> x.file == f && x.parent == null).count();
            m.share = f.share ? "1" : "0"; m.password = f.password;
            m.fileurl = url() + "dl/" + f.id + (f.password.isEmpty() ? "" : "?password=" + enc(f.password));
            return m;
        }).collect(Collectors.toList());
        return res(c, true, "");
    }

    <T> T flags(T c, U u, String[] names) {
        for (int i = 0; i < names.length; i += 2) set(c, names[i], flag(u, names[i]));
        return c;
    }

    static String flag(U u, String name) { return u.flags.getOrDefault(name, ON.contains(name) ? "1" : "0"); }

    void save(U u, String[] names) { for (int i = 0; i < names.length; i += 2) u.flags.put(names[i], p(names[i + 1]).equals("1") ? "1" : "0"); }

    static boolean older(String a, String b) {
        if (a == null || a.trim().isEmpty() || b == null) return false;
        String[] x = a.trim().split("\\D+"), y = b.trim().split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Math.max(0, num(x[i])) : 0, i < y.length ? Math.max(0, num(y[i])) : 0);
            if (d != 0) return d < 0;
        }
        return false;
    }

    static String[] size(long b) {
        String[] units = {"بایت", "کیلوبایت", "مگابایت", "گیگابایت"};
        double v = b;
        int i = 0;
        while (v >= 1024 && i < 3) { v /= 1024; i++; }
        String n = String.format(Locale.US, "%.1f", v);
        return new String[]{n.endsWith(".0") ? n.substring(0, n.length() - 2) : n, units[i]};
    }

    static String label(long b) { String[] s = size(b); return s[0] + " " + s[1]; }

    static String type(String name) {
        String e = " " + name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT) + " ";
        for (String[] k : KINDS) if (k[1].contains(e)) return k[0];
        return "other";
    }

    static String html(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>"); }

    static String enc(String s) { try { return URLEncoder.encode(s, "UTF-8"); } catch (IOException e) { throw new UncheckedIOException(e); } }

    static String now() { return new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date()); }

    // ---- answers

    /** Sets an answer's status ("1"/1 or "0"/0, as its type is) and message. */
    static <T> T res(T c, boolean ok, String message) {
        set(c, "status", ok ? 1 : 0);
        set(c, "message", message);
        return c;
    }

    static void set(Object o, String field, Object v) {
        try {
            Field f = o.getClass().getField(field);
            f.set(o, f.getType() == String.class ? String.valueOf(v) : v);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, Object> map(String status, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", status);
        m.put("message", message);
        return m;
    }

    Response json(Object o) { return bytes(Status.OK, "application/json; charset=utf-8", gson.toJson(o).getBytes(StandardCharsets.UTF_8)); }

    Response text(Status s, String t) { return bytes(s, "text/plain; charset=utf-8", t.getBytes(StandardCharsets.UTF_8)); }

    Response bytes(Status s, String mime, byte[] b) { return resp(s, mime, new ByteArrayInputStream(b), b.length); }

    /** Every answer goes out through this: NanoHTTPD closes it once sent, which ends the request's busy count. */
    Response resp(Status s, String mime, InputStream in, long length) {
        return new Response(s, mime, in, length) {
            boolean closed;

            @Override public void close() throws IOException {
                super.close();
                if (!closed) { closed = true; busy.decrementAndGet(); }
            }
        };
    }
}
