// Stand-in replacement of the app's HTTP backend (the real one cannot be had): one method per
// endpoint of the app's server contract, computing each answer from the request and the data held
// by BackendServer. Called under the server's lock.
package childtravel.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import childtravel.backend.BackendServer.Req;
import childtravel.backend.BackendServer.Upload;
import childtravel.backend.Model.Act;
import childtravel.backend.Model.Message;
import childtravel.backend.Model.Photo;
import childtravel.backend.Model.User;

final class Handlers {

    static final String NOT_LOGGED = "{\"status\":3,\"message\":\"未登录\"}";
    static final String NO_DATA = "暂无数据";
    private static final Set<String> PUBLIC = Set.of("sms/sendcode", "public/register", "public/login",
            "public/w_thirdload", "public/retrievepwd", "public/version_check", "public/actcate",
            "public/babyage", "public/actlist", "public/actpic");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final BackendServer s;

    Handlers(BackendServer s) {
        this.s = s;
    }

    String handle(String route, Req r) {
        if (!PUBLIC.contains(route) && r.user == null) {
            return NOT_LOGGED;
        }
        switch (route) {
            case "sms/sendcode": return sendCode(r);
            case "public/register": return register(r);
            case "public/login": return login(r);
            case "public/w_thirdload": return thirdLoad(r);
            case "public/retrievepwd": return retrievePwd(r);
            case "public/version_check": return versionCheck();
            case "public/feedback": return feedback(r);
            case "public/actcate": return ok("", Map.of("cate", table(Model.CATES)));
            case "public/babyage": return ok("", table(Model.AGES));
            case "user/bind_phone": return bindPhone(r);
            case "user/userinfo": return userInfo(r.user);
            case "user/updateuserinfo": return updateUserInfo(r);
            case "user/mycode": return myCode(r.user);
            case "user/applyfriend": return applyFriend(r.user, r.p("friendId"));
            case "user/telapplyfriend": return applyFriend(r.user, r.p("mobile"));
            case "user/myfriends": return myFriends(r.user);
            case "user/userlist": return userList(r);
            case "user/detail": return detail(r);
            case "user/approve": return approve(r);
            case "user/footmark": return list("", acts(a -> a.members.contains(r.user.id), false));
            case "user/myact": return list("", acts(a -> a.owner == r.user.id, false));
            case "systemmessage/lists": return messageList(r.user);
            case "systemmessage/apply": return apply(r);
            case "systemmessage/reply": return reply(r);
            case "act/edit": return edit(r);
            case "public/actlist": return actList(r);
            case "act/actdetail": return actDetail(r);
            case "act/endact": return endAct(r);
            case "act/del": return delAct(r);
            case "act/myactlist": return myActList(r);
            case "act/friendact": return list("", acts(a -> r.user.friends.contains(a.owner), true));
            case "public/actpic": return actPic(r);
            case "actalbum/myalbum": return myAlbum(r.user);
            case "actalbum/albumlist": return albumList(r);
            case "actalbum/add": return addPhoto(r);
            case "actalbum/del": return delPhoto(r);
            default: return refuse("接口不存在: " + route);
        }
    }

    // ---- answers ----

    private static String ok(String message, Object data) {
        return BackendServer.envelope(1, message, data);
    }

    private static String refuse(String message) {
        return BackendServer.envelope(0, message, null);
    }

    /** status 1 with the list, or status 2 "暂无数据" with [] when it is empty. */
    private static String list(String message, List<?> items) {
        return items.isEmpty() ? BackendServer.envelope(2, NO_DATA, items) : ok(message, items);
    }

    private static List<Map<String, Object>> table(Object[][] rows) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object[] row : rows) {
            out.add(map("id", row[0], "title", row[1]));
        }
        return out;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static String nz(String v) {
        return v == null ? "" : v;
    }

    // ---- accounts ----

    private boolean checkCode(String mobile, String type, String code) {
        String key = mobile + "|" + type;
        if (code.isEmpty() || !code.equals(s.codes.get(key))) {
            return false;
        }
        s.codes.remove(key);
        return true;
    }

    private String session(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        s.sessions.put(token, u.id);
        return token;
    }

    private static Map<String, Object> userData(User u, String token) {
        return map("TSKSESSID", token, "uid", u.id, "im", nz(u.im), "mobile", nz(u.mobile),
                "nickname", nz(u.nickname), "image", nz(u.image), "integral", u.integral);
    }

    private User newUser() {
        User u = new User();
        u.id = s.nextUser++;
        s.users.put(u.id, u);
        return u;
    }

    private String sendCode(Req r) {
        String mobile = r.p("mobile");
        String type = r.p("type").isEmpty() ? "0" : r.p("type");
        if (mobile.isEmpty()) {
            return refuse("请输入手机号");
        }
        boolean known = s.user(mobile) != null;
        if (type.equals("0") && known) {
            return refuse("该手机号已注册");
        }
        if (type.equals("1") && !known) {
            return refuse("该手机号未注册");
        }
        s.newCode(mobile, type);
        return ok("验证码已发送", null);
    }

    private String register(Req r) {
        String mobile = r.p("username");
        if (mobile.isEmpty() || r.p("password").isEmpty()) {
            return refuse("请输入手机号和密码");
        }
        if (s.user(mobile) != null) {
            return refuse("该手机号已注册");
        }
        if (!checkCode(mobile, "0", r.p("code"))) {
            return refuse("验证码错误");
        }
        User u = newUser();
        u.mobile = mobile;
        u.im = mobile;
        u.password = r.p("password");
        u.registrationID = r.p("registrationID");
        u.nickname = "用户" + mobile.substring(Math.max(0, mobile.length() - 4));
        return ok("注册成功", userData(u, session(u)));
    }

    private String login(Req r) {
        User u = s.user(r.p("username"));
        if (u == null) {
            return refuse("用户不存在");
        }
        if (u.password == null || !u.password.equals(r.p("password"))) {
            return refuse("密码错误");
        }
        u.registrationID = r.p("registrationID");
        return ok("登录成功", userData(u, session(u)));
    }

    /** Third-party login: the account is found by its token, or made on first use. */
    private String thirdLoad(Req r) {
        String token = r.p("token");
        if (token.isEmpty()) {
            return refuse("授权失败");
        }
        User u = s.users.values().stream().filter(x -> token.equals(x.token)).findFirst().orElse(null);
        if (u == null) {
            u = newUser();
            u.token = token;
            u.im = "tp" + u.id;
            u.nickname = r.p("nickname");
            u.sex = r.p("sex").equals("1") ? 0 : 1; // third parties send 1 = male; profile 0 = male
        }
        return ok("登录成功", userData(u, session(u)));
    }

    private String retrievePwd(Req r) {
        String mobile = r.p("mobile");
        User u = s.user(mobile);
        if (u == null) {
            return refuse("该手机号未注册");
        }
        if (r.p("password").isEmpty()) {
            return refuse("请输入密码");
        }
        if (!checkCode(mobile, "1", r.p("code"))) {
            return refuse("验证码错误");
        }
        u.password = r.p("password");
        return ok("密码修改成功", null);
    }

    private String versionCheck() {
        return ok("", map("version", s.releaseVersion, "apkurl", s.baseUrl() + s.releaseApk, "update", "0",
                "title", "发现新版本 " + s.releaseVersion, "content", "亲子游 " + s.releaseVersion + " 版"));
    }

    private String feedback(Req r) {
        if (r.p("content").isEmpty()) {
            return refuse("请填写反馈内容");
        }
        Model.Feedback f = new Model.Feedback();
        f.uid = r.user.id;
        f.content = r.p("content");
        f.telephone = r.p("telephone");
        s.feedback.add(f);
        return ok("感谢您的反馈", null);
    }

    // ---- profile ----

    private String bindPhone(Req r) {
        String mobile = r.p("mobile");
        User other = s.user(mobile);
        if (mobile.isEmpty() || other != null && other != r.user) {
            return refuse(mobile.isEmpty() ? "请输入手机号" : "该手机号已被绑定");
        }
        if (!checkCode(mobile, "0", r.p("code"))) {
            return refuse("验证码错误");
        }
        r.user.mobile = mobile;
        r.user.im = mobile;
        return ok("绑定成功", userData(r.user, r.session));
    }

    private String userInfo(User u) {
        return ok("", map("id", u.id, "nickname", u.nickname, "mobile", u.mobile, "sex", u.sex,
                "address", u.address, "babySex", u.babySex, "babyBirthday", u.babyBirthday,
                "babyCondition", u.babyCondition, "actRange", u.actRange, "image", u.image,
                "latitude", u.latitude, "longitude", u.longitude));
    }

    /** Applies the non-null fields of `data`; stores the `image` file, or keeps a given path. */
    private String updateUserInfo(Req r) {
        JSONObject d = parse(r.p("data"));
        if (d == null) {
            return refuse("资料格式错误");
        }
        User u = r.user;
        String mobile = d.getString("mobile");
        if (mobile != null && !mobile.trim().isEmpty() && !mobile.trim().equals(u.mobile)) {
            if (s.user(mobile.trim()) != null) {
                return refuse("该手机号已被使用");
            }
            u.mobile = mobile.trim();
        }
        String birthday = nz(d.getString("babyBirthday")).trim();
        if (!birthday.isEmpty() && Model.date(birthday) == null) {
            return refuse("生日格式错误");
        }
        u.nickname = d.containsKey("nickname") ? d.getString("nickname") : u.nickname;
        u.sex = d.containsKey("sex") ? d.getInteger("sex") : u.sex;
        u.babySex = d.containsKey("babySex") ? d.getInteger("babySex") : u.babySex;
        u.address = d.containsKey("address") ? d.getString("address") : u.address;
        u.longitude = d.containsKey("longitude") ? d.getString("longitude") : u.longitude;
        u.latitude = d.containsKey("latitude") ? d.getString("latitude") : u.latitude;
        u.babyCondition = d.containsKey("babyCondition") ? d.getString("babyCondition") : u.babyCondition;
        u.babyBirthday = d.containsKey("babyBirthday") ? birthday : u.babyBirthday;
        u.actRange = d.containsKey("actRange") ? d.getString("actRange") : u.actRange;
        Upload img = r.uploads.get("image");
        if (img != null) {
            u.image = store("Uploads/avatar/" + u.id + "_" + s.nextUpload++, img);
        } else if (!r.p("image").isEmpty()) {
            u.image = r.p("image");
        }
        return ok("保存成功", null);
    }

    private static JSONObject parse(String json) {
        try {
            return json.isEmpty() ? null : JSON.parseObject(json);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Stores an upload under base + its file's extension and returns that relative path. */
    private String store(String base, Upload up) {
        String name = nz(up.filename);
        int dot = name.lastIndexOf('.');
        String ext = dot >= 0 && dot < name.length() - 1 ? name.substring(dot + 1).toLowerCase() : "jpg";
        String path = base + "." + ext;
        s.files.put(path, up.bytes);
        return path;
    }

    /** A PNG QR code of the user's mobile, stored and served at the returned path. */
    private String myCode(User u) {
        if (u.mobile.isEmpty()) {
            return refuse("请先绑定手机号");
        }
        try {
            BitMatrix m = new QRCodeWriter().encode(u.mobile, BarcodeFormat.QR_CODE, 300, 300,
                    Map.of(EncodeHintType.MARGIN, 1));
            BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < m.getWidth(); x++) {
                for (int y = 0; y < m.getHeight(); y++) {
                    img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(img, "png", png);
            String path = "Uploads/qrcode/" + u.id + ".png";
            s.files.put(path, png.toByteArray());
            return ok("", path);
        } catch (WriterException | IOException e) {
            throw new UncheckedIOException(new IOException(e));
        }
    }

    // ---- friends and votes ----

    private Message message(int to, int from, int type, int status, int actId) {
        Message m = new Message();
        m.id = s.nextMessage++;
        m.to = to;
        m.from = from;
        m.type = type;
        m.status = status;
        m.actId = actId;
        s.messages.add(m);
        return m;
    }

    /** A friend request (type-4 message) from u to the user with this mobile. */
    private String applyFriend(User u, String mobile) {
        User f = s.user(mobile);
        if (f == null) {
            return refuse("该用户不存在");
        }
        if (f == u) {
            return refuse("不能添加自己为好友");
        }
        if (u.friends.contains(f.id)) {
            return refuse("你们已经是好友了");
        }
        for (Message m : s.messages) {
            if (m.type == 4 && m.status == 0 && m.from == u.id && m.to == f.id) {
                return refuse("已发送过好友申请，请等待对方回复");
            }
        }
        message(f.id, u.id, 4, 0, 0);
        return ok("好友申请已发送", null);
    }

    private String myFriends(User u) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (int id : u.friends) {
            User f = s.users.get(id);
            out.add(map("nickname", f.nickname, "mobile", f.mobile, "image", f.image, "im", f.im));
        }
        return list("", out);
    }

    private boolean voted(User voter, int target, int type) {
        LocalDate today = LocalDate.now();
        return s.votes.stream().anyMatch(v -> v.voter == voter.id && v.target == target && v.type == type
                && v.day.equals(today));
    }

    private String userList(Req r) {
        Act a = act(r.p("actId"));
        if (a == null) {
            return refuse("活动不存在");
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (int id : a.members) {
            User m = s.users.get(id);
            out.add(map("id", m.id, "nickname", m.nickname, "mobile", m.mobile, "image", m.image,
                    "babySex", m.babySex, "babyAge", m.babyAge(),
                    "approve_status", voted(r.user, m.id, 1) ? 0 : 1,
                    "disapprove_status", voted(r.user, m.id, 0) ? 0 : 1));
        }
        return list("", out);
    }

    private String detail(Req r) {
        User m = s.user(r.p("mobile"));
        if (m == null) {
            return refuse("该用户不存在");
        }
        long up = s.votes.stream().filter(v -> v.target == m.id && v.type == 1).count();
        long down = s.votes.stream().filter(v -> v.target == m.id && v.type == 0).count();
        return ok("", map("id", m.id, "image", m.image, "nickname", m.nickname, "approve", up,
                "disapprove", down, "approve_status", voted(r.user, m.id, 1) ? 0 : 1,
                "disapprove_status", voted(r.user, m.id, 0) ? 0 : 1,
                "act", acts(a -> a.members.contains(m.id), false)));
    }

    /** One praise (type "1") and one tread (type "0") per voter per member per day. */
    private String approve(Req r) {
        User m = s.users.get(toInt(r.p("id")));
        String t = r.p("type");
        if (m == null) {
            return refuse("该用户不存在");
        }
        if (!t.equals("1") && !t.equals("0")) {
            return refuse("参数错误");
        }
        int type = Integer.parseInt(t);
        if (voted(r.user, m.id, type)) {
            return refuse("今天不能再次操作");
        }
        Model.Vote v = new Model.Vote();
        v.voter = r.user.id;
        v.target = m.id;
        v.type = type;
        v.day = LocalDate.now();
        s.votes.add(v);
        return ok(type == 1 ? "点赞成功" : "踩成功", null);
    }

    private static int toInt(String v) {
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    // ---- system messages ----

    private String messageList(User u) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (int i = s.messages.size() - 1; i >= 0; i--) {
            Message m = s.messages.get(i);
            if (m.to != u.id) {
                continue;
            }
            User f = s.users.get(m.from);
            Act a = s.activities.get(m.actId);
            out.add(map("id", m.id, "type", m.type, "status", m.status, "actId", m.actId,
                    "image", f.image, "nickname", f.nickname, "sex", f.sex, "babyAge", f.babyAge(),
                    "babySex", f.babySex, "destination", a == null ? "" : nz(a.destination),
                    "mobile", f.mobile, "title", a == null ? "" : nz(a.title)));
        }
        return list("", out);
    }

    /** Applying to an activity: a type-1 message to its owner, carrying the applicant. */
    private String apply(Req r) {
        Act a = act(r.p("actId"));
        User u = r.user;
        if (a == null) {
            return refuse("活动不存在");
        }
        if (a.owner == u.id) {
            return refuse("不能申请自己发起的活动");
        }
        if (a.members.contains(u.id)) {
            return refuse("你已参加该活动");
        }
        if (a.over(LocalDate.now())) {
            return refuse("活动已结束");
        }
        if (pending(a, u.id)) {
            return refuse("已提交申请，请等待审核");
        }
        message(a.owner, u.id, 1, 0, a.id);
        return ok("申请已提交，请等待审核", null);
    }

    private boolean pending(Act a, int uid) {
        return s.messages.stream().anyMatch(m -> m.type == 1 && m.status == 0 && m.actId == a.id && m.from == uid);
    }

    /** Answers a type-1 (activity) or type-4 (friend) message addressed to the caller. */
    private String reply(Req r) {
        String st = r.p("status");
        Message m = s.messages.stream().filter(x -> x.id == toInt(r.p("messageId"))).findFirst().orElse(null);
        if (m == null || m.to != r.user.id || m.type != 1 && m.type != 4) {
            return refuse("消息不存在");
        }
        if (m.status != 0) {
            return refuse("该申请已处理");
        }
        if (!st.equals("1") && !st.equals("2")) {
            return refuse("参数错误");
        }
        boolean agree = st.equals("1");
        if (m.type == 1) {
            Act a = s.activities.get(m.actId);
            if (a == null) {
                return refuse("活动不存在");
            }
            if (agree) {
                a.members.add(m.from);
            }
            message(m.from, r.user.id, agree ? 2 : 3, agree ? 1 : 2, a.id);
        } else {
            if (agree) {
                r.user.friends.add(m.from);
                s.users.get(m.from).friends.add(r.user.id);
            }
            message(m.from, r.user.id, agree ? 5 : 6, agree ? 1 : 2, 0);
        }
        m.status = agree ? 1 : 2;
        return ok(agree ? "已同意" : "已拒绝", null);
    }

    // ---- activities ----

    private Act act(String id) {
        return s.activities.get(toInt(id));
    }

    /** The activity item; dotted gives dates as yyyy.MM.dd (the friends' list splits on dots). */
    private Map<String, Object> item(Act a, boolean dotted) {
        DateTimeFormatter f = dotted ? DateTimeFormatter.ofPattern("yyyy.MM.dd") : DAY;
        return map("id", String.valueOf(a.id), "title", a.title, "cateId", a.cateId, "babyageId", a.babyageId,
                "starttime", a.start.format(f), "endtime", a.end.format(f), "departure", a.departure,
                "destination", a.destination, "description", a.description, "dpLongitude", a.dpLongitude,
                "dpLatitude", a.dpLatitude, "desLongitude", a.desLongitude, "desLatitude", a.desLatitude,
                "image", a.image, "im", String.valueOf(a.im), "uid", String.valueOf(a.owner), "hits", a.hits);
    }

    /** Items of the matching activities, newest first. */
    private List<Map<String, Object>> acts(java.util.function.Predicate<Act> which, boolean dotted) {
        return s.activities.values().stream().filter(which).sorted(Comparator.comparingInt((Act a) -> a.id).reversed())
                .map(a -> item(a, dotted)).collect(Collectors.toList());
    }

    private static Double coord(String v) {
        try {
            return v == null || v.trim().isEmpty() ? null : Double.valueOf(v.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Creates an activity from `data` (ReleaseActivityBean JSON) and the `image` cover. */
    private String edit(Req r) {
        JSONObject d = parse(r.p("data"));
        if (d == null) {
            return refuse("活动数据格式错误");
        }
        String title = nz(d.getString("title")).trim();
        LocalDate start = Model.date(d.getString("starttime"));
        LocalDate end = Model.date(d.getString("endtime"));
        if (title.isEmpty()) {
            return refuse("请填写活动标题");
        }
        if (start == null || end == null) {
            return refuse("请选择活动时间");
        }
        if (end.isBefore(start)) {
            return refuse("结束时间不能早于开始时间");
        }
        Act a = new Act();
        a.id = s.nextAct++;
        a.owner = r.user.id;
        a.title = title;
        a.cateId = nz(d.getString("cateId"));
        a.babyageId = nz(d.getString("babyageId")).trim();
        a.start = start;
        a.end = end;
        a.departure = nz(d.getString("departure"));
        a.destination = nz(d.getString("destination"));
        a.description = nz(d.getString("description"));
        a.dpLongitude = coord(d.getString("dpLongitude"));
        a.dpLatitude = coord(d.getString("dpLatitude"));
        a.desLongitude = coord(d.getString("desLongitude"));
        a.desLatitude = coord(d.getString("desLatitude"));
        a.im = 10000 + a.id;
        Upload cover = r.uploads.get("image");
        if (cover != null) {
            a.image = store("Uploads/cover/" + a.id, cover);
        }
        a.members.add(r.user.id);
        s.activities.put(a.id, a);
        return ok("发布成功", null);
    }

    private static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    /** True when no point was sent, or the activity's destination lies within NEAR_KM of it. */
    private static boolean near(Act a, Req r) {
        Double lat = coord(r.params.get("desLatitude"));
        Double lon = coord(r.params.get("desLongitude"));
        if (lat == null || lon == null) {
            return true;
        }
        return a.desLatitude != null && a.desLongitude != null
                && km(lat, lon, a.desLatitude, a.desLongitude) <= BackendServer.NEAR_KM;
    }

    /**
     * Open activities filtered by actcate, babyage, keyword and the point; type "0" (hot) by hits,
     * most first; type "1" (latest) by start date, soonest first.
     */
    private String actList(Req r) {
        LocalDate today = LocalDate.now();
        String cate = r.p("actcate");
        String age = r.p("babyage");
        String kw = r.p("keyword");
        Comparator<Act> order = r.p("type").equals("1")
                ? Comparator.comparing((Act a) -> a.start).thenComparing(a -> -a.id)
                : Comparator.comparingInt((Act a) -> -a.hits).thenComparing(a -> -a.id);
        List<Map<String, Object>> out = s.activities.values().stream()
                .filter(a -> !a.over(today))
                .filter(a -> cate.isEmpty() || cate.equals(a.cateId))
                .filter(a -> age.isEmpty() || age.equals(a.babyageId))
                .filter(a -> kw.isEmpty() || (a.title + " " + a.description + " " + a.destination + " " + a.departure)
                        .contains(kw))
                .filter(a -> near(a, r))
                .sorted(order).map(a -> item(a, false)).collect(Collectors.toList());
        return list("", out);
    }

    private List<Photo> photosOf(int actId) {
        List<Photo> out = new ArrayList<>();
        for (int i = s.photos.size() - 1; i >= 0; i--) {
            if (s.photos.get(i).actId == actId) {
                out.add(s.photos.get(i));
            }
        }
        return out;
    }

    private static List<Map<String, Object>> images(List<Photo> ps) {
        return ps.stream().map(p -> map("image", p.image)).collect(Collectors.toList());
    }

    /** The detail; without album photos `pic` is left out and the body holds no '['. */
    private String actDetail(Req r) {
        Act a = act(r.p("id"));
        if (a == null) {
            return refuse("活动不存在");
        }
        a.hits++;
        User o = s.users.get(a.owner);
        long waiting = s.messages.stream().filter(m -> m.type == 1 && m.status == 0 && m.actId == a.id).count();
        boolean joined = a.members.contains(r.user.id) || pending(a, r.user.id);
        List<Photo> ps = photosOf(a.id);
        Map<String, Object> d = map("id", String.valueOf(a.id), "title", a.title, "nickname", o.nickname,
                "babyAge", o.babyAge(), "babySex", o.babySex == null ? "" : o.babySex == 0 ? "男" : "女",
                "image", a.image, "starttime", a.start.format(DAY), "endtime", a.end.format(DAY),
                "description", a.description, "pic", ps.isEmpty() ? null : images(ps),
                "hits", String.valueOf(a.hits), "total", String.valueOf(a.members.size() + waiting),
                "join", String.valueOf(a.members.size()), "uid", String.valueOf(a.owner),
                "is_join", joined ? "1" : "0", "im", String.valueOf(a.im), "destination", a.destination,
                "ended", a.over(LocalDate.now()) ? "1" : "0");
        String body = ok("", d);
        return ps.isEmpty() ? body.replace("[", "\\u005B") : body;
    }

    private String endAct(Req r) {
        Act a = act(r.p("actId"));
        if (a == null) {
            return refuse("活动不存在");
        }
        if (a.owner != r.user.id) {
            return refuse("只有发起人可以结束活动");
        }
        if (a.ended) {
            return refuse("活动已结束");
        }
        a.ended = true;
        return ok("活动已结束", null);
    }

    private String delAct(Req r) {
        Act a = act(r.p("id"));
        if (a == null) {
            return refuse("活动不存在");
        }
        if (!r.p("type").equals("1")) {
            return refuse("参数错误");
        }
        if (a.owner != r.user.id) {
            return refuse("只有发起人可以删除活动");
        }
        s.activities.remove(a.id);
        for (Photo p : photosOf(a.id)) {
            s.photos.remove(p);
            s.files.remove(p.image);
        }
        return ok("删除成功", null);
    }

    /** type "1" mine, "0" joined; apply = not started, ing = running, end = ended or past. */
    private String myActList(Req r) {
        boolean mine = r.p("type").equals("1");
        int uid = r.user.id;
        LocalDate today = LocalDate.now();
        List<Map<String, Object>> apply = acts(a -> (mine ? a.owner == uid : a.owner != uid && a.members.contains(uid))
                && !a.over(today) && a.start.isAfter(today), false);
        List<Map<String, Object>> ing = acts(a -> (mine ? a.owner == uid : a.owner != uid && a.members.contains(uid))
                && !a.over(today) && !a.start.isAfter(today), false);
        List<Map<String, Object>> end = acts(a -> (mine ? a.owner == uid : a.owner != uid && a.members.contains(uid))
                && a.over(today), false);
        Map<String, Object> d = map("apply", apply, "ing", ing, "end", end);
        return apply.isEmpty() && ing.isEmpty() && end.isEmpty() ? BackendServer.envelope(2, NO_DATA, d) : ok("", d);
    }

    // ---- albums ----

    private String addPhoto(Req r) {
        Act a = act(r.params.containsKey("actid") ? r.p("actid") : r.p("actId"));
        Upload up = r.uploads.get("image");
        if (a == null) {
            return refuse("活动不存在");
        }
        if (up == null || up.bytes.length == 0) {
            return refuse("请选择照片");
        }
        if (!a.members.contains(r.user.id)) {
            return refuse("只有活动成员可以上传照片");
        }
        Photo p = new Photo();
        p.id = s.nextPhoto++;
        p.actId = a.id;
        p.uid = r.user.id;
        p.image = store("Uploads/album/" + a.id + "/" + p.id, up);
        s.photos.add(p);
        return ok("上传成功", null);
    }

    /** Deletes one photo, given by `image` (its path) or `id`; uploader or activity owner only. */
    private String delPhoto(Req r) {
        Photo p = s.photos.stream().filter(x -> x.image.equals(r.p("image")) || x.id == toInt(r.p("id")))
                .findFirst().orElse(null);
        if (p == null) {
            return refuse("照片不存在");
        }
        Act a = s.activities.get(p.actId);
        if (p.uid != r.user.id && (a == null || a.owner != r.user.id)) {
            return refuse("只能删除自己上传的照片");
        }
        s.photos.remove(p);
        s.files.remove(p.image);
        return ok("删除成功", null);
    }

    /** newest: the photos grouped by upload day, newest first; total: every photo. */
    private String albumList(Req r) {
        Act a = act(r.p("actId"));
        if (a == null) {
            return refuse("活动不存在");
        }
        List<Photo> ps = photosOf(a.id);
        Map<String, List<Photo>> byDay = new LinkedHashMap<>();
        for (Photo p : ps) {
            byDay.computeIfAbsent(p.time.format(DAY), k -> new ArrayList<>()).add(p);
        }
        List<Map<String, Object>> newest = new ArrayList<>();
        byDay.forEach((day, list) -> newest.add(map("time", day, "actId", String.valueOf(a.id), "image", images(list))));
        Map<String, Object> d = map("newest", newest, "total", images(ps));
        return ps.isEmpty() ? BackendServer.envelope(2, NO_DATA, d) : ok("", d);
    }

    /** Albums of the caller's activities that have photos, latest upload first. */
    private String myAlbum(User u) {
        List<Map<String, Object>> out = new ArrayList<>();
        List<Act> mine = s.activities.values().stream().filter(a -> a.members.contains(u.id))
                .filter(a -> !photosOf(a.id).isEmpty())
                .sorted(Comparator.comparing((Act a) -> photosOf(a.id).get(0).time).reversed())
                .collect(Collectors.toList());
        for (Act a : mine) {
            List<Photo> ps = photosOf(a.id);
            out.add(map("actId", a.id, "image", ps.stream().map(p -> p.image).collect(Collectors.toList()),
                    "addtime", ps.get(0).time.format(TIME), "title", a.title, "destination", a.destination,
                    "starttime", a.start.format(DAY), "endtime", a.end.format(DAY)));
        }
        return list("", out);
    }

    /** Activities with album photos (near the point when one is sent). */
    private String actPic(Req r) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Act a : s.activities.values()) {
            List<Photo> ps = photosOf(a.id);
            if (ps.isEmpty() || a.desLatitude == null || a.desLongitude == null || !near(a, r)) {
                continue;
            }
            out.add(map("id", String.valueOf(a.id), "image", ps.get(0).image, "count", String.valueOf(ps.size()),
                    "desLatitude", a.desLatitude, "desLongitude", a.desLongitude, "photo", images(ps)));
        }
        return list("", out);
    }
}
