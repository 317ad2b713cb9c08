// Stand-in for the app's backend: the in-memory state (seeded from seed.json) and every app.do / upload method.
package stub.server;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.stream.*;

final class Store {
    static final DateTimeFormatter TF = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final List<String> BASE = List.of("method", "maptype", "ostype", "version", "softtype", "tempid", "x", "y");

    /** One stored record (a station, user, post, ...) or reply object. */
    static final class Row extends LinkedHashMap<String, Object> {
        private static final long serialVersionUID = 1L;
        Row() {}
        Row(Map<String, ?> m) { super(m); }
    }

    /** An uploaded or stored file. */
    record Blob(byte[] data, String type) {}

    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        Fail(String m) { super(m, null, false, false); }
    }

    private final Map<String, List<Row>> db = new HashMap<>();
    final Map<String, String> captchas = new HashMap<>();
    private final Map<String, String[]> sms = new HashMap<>();
    final Map<String, Blob> files = new java.util.concurrent.ConcurrentHashMap<>(), avatars = new java.util.concurrent.ConcurrentHashMap<>();
    private final Random rnd = new Random();
    private int seq = 100;
    private Map<String, String> params = Map.of(); // the call being served (calls are synchronized)

    @SuppressWarnings("unchecked")
    Store(String seedJson) {
        ((Map<String, Object>) Json.parse(seedJson)).forEach((k, v) -> {
            if (v instanceof List) db.put(k, ((List<Object>) v).stream().map(o -> new Row((Map<String, Object>) o)).collect(toL()));
        });
    }

    // ---------- helpers ----------
    static <T> Collector<T, ?, List<T>> toL() { return Collectors.toCollection(ArrayList::new); }
    List<Row> t(String name) { return db.computeIfAbsent(name, k -> new ArrayList<>()); }
    Stream<Row> all(String name) { return t(name).stream(); }
    String q(String k) { return params.getOrDefault(k, ""); }
    static String s(Map<String, ?> m, String k) { Object v = m == null ? null : m.get(k); return v == null ? "" : String.valueOf(v); }
    static double n(Map<String, ?> m, String k) { return d(s(m, k), 0); }
    static boolean is(Map<String, ?> m, String k, String v) { return s(m, k).equals(v); }
    static boolean empty(String v) { return v == null || v.isEmpty() || v.equals("null"); }
    static double d(String v, double def) { try { return Double.parseDouble(v.trim()); } catch (Exception e) { return def; } }
    static String now() { return LocalDateTime.now().format(TF); }
    static String money(double v) { return String.format(Locale.ROOT, "%.2f", v); }
    static List<String> csv(String v) { return empty(v) ? List.of() : Arrays.stream(v.split(",")).map(String::trim).filter(x -> !x.isEmpty()).toList(); }
    static Row map(Object... kv) {
        Row m = new Row();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
    String id(String prefix) { return prefix + (++seq); }
    static void need(boolean ok, String msg) { if (!ok) throw new Fail(msg); }
    Row find(String table, String key, String val) { return all(table).filter(m -> is(m, key, val)).findFirst().orElse(null); }
    Row user(String uid) { return empty(uid) ? null : find("users", "uid", uid); }
    String yhm(String uid) { return s(user(uid), "yhm"); }
    Row login() { Row u = user(q("uid")); need(u != null, "请先登录!"); return u; }
    Row station(String id) { Row st = find("stations", "id", id); need(st != null, "未找到加油站!"); return st; }
    String dict(String type, String code) { return all("dicts").filter(m -> is(m, "visiontype", type) && is(m, "code", code)).map(m -> s(m, "codename")).findFirst().orElse(""); }
    String dictNames(String type, String codes) { return csv(codes).stream().map(c -> dict(type, c)).collect(Collectors.joining(",")); }
    String dictCodes(String type) { return all("dicts").filter(m -> is(m, "visiontype", type)).map(m -> s(m, "code")).collect(Collectors.joining(",")); }
    List<Row> mine(String table) { return all(table).filter(r -> is(r, "uid", q("uid"))).map(Row::new).collect(toL()); }
    boolean follows(String uid, String gz) { return !empty(uid) && all("follows").anyMatch(f -> is(f, "uid", uid) && is(f, "gzuid", gz)); }

    static double dist(double x1, double y1, double x2, double y2) {
        double la1 = Math.toRadians(y1), la2 = Math.toRadians(y2), dl = Math.toRadians(x2 - x1), dp = la2 - la1;
        double a = Math.pow(Math.sin(dp / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dl / 2), 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(a)));
    }
    static double dist(double x, double y, Row m, String kx, String ky) { return dist(x, y, n(m, kx), n(m, ky)); }

    static Row ok(List<?> list, int total) { return map("success", true, "totalCount", total, "list", list, "message", ""); }
    static Row ok(List<?> list) { return ok(list, list.size()); }
    static Row ok(Object... items) { return ok(List.of(items)); }
    static Row fail(String msg) { return map("success", false, "message", msg); }
    Row page(List<?> l) {
        int from = Math.min(l.size(), (Math.max(1, (int) d(q("pageIndex"), 1)) - 1) * 10);
        return ok(new ArrayList<>(l.subList(from, Math.min(l.size(), from + 10))), l.size());
    }
    static List<Row> newest(List<Row> l, String key) {
        Collections.reverse(l); // stable sort: among equal times the later-added comes first
        l.sort((a, b) -> s(b, key).compareTo(s(a, key)));
        return l;
    }

    // ---------- station views ----------
    double plpf(String jyzid) {
        DoubleSummaryStatistics st = all("reviews").filter(r -> is(r, "jyzid", jyzid)).mapToDouble(r -> n(r, "zpf")).summaryStatistics();
        return st.getCount() == 0 ? 0 : Math.round(st.getAverage() * 10) / 10.0;
    }

    @SuppressWarnings("unchecked")
    Row item(Row st, double x, double y) {
        var o = new Row(st);
        o.remove("yhhd");
        String id = s(st, "id"), def = s(st, "defgastype"), uid = q("uid");
        List<String> g = csv(s(st, "gastype")), pr = csv(s(st, "price")), gp = csv(s(st, "guidingprice"));
        int di = Math.max(0, g.indexOf(def));
        String defprice = di < pr.size() ? pr.get(di) : "";
        List<Map<String, Object>> jg = (List<Map<String, Object>>) st.getOrDefault("jgyhjson2", List.of());
        double yh = jg.stream().filter(j -> is(j, "yqzl", def)).mapToDouble(j -> n(j, "yhje")).max().orElse(0);
        o.putAll(map("brandname", dict("YZPP", s(st, "brand")), "paytypename", dictNames("JYZ_PAYTYPE", s(st, "paytype")),
                "fwlsmc", dictNames("JYZFWLX", s(st, "service")), "defprice", defprice, "app_defjg", defprice, "app_yhje", yh > 0 ? money(yh) : "",
                "jgyhstr", jg.stream().map(j -> s(j, "yqzl") + " " + s(j, "yhsm")).collect(Collectors.joining("；")), "jgyhjson2", Json.write(jg),
                "app_jryj_bm", def, "app_jryj_jg", di < gp.size() ? "¥" + gp.get(di) : "", "zzyqzl", dictCodes("YQZL"), "plpf", plpf(id),
                "user_yhjl_flag", all("fuelRecords").anyMatch(r -> is(r, "uid", uid) && is(r, "jyzid", id)) ? "1" : "0",
                "position", s(st, "baidux") + "," + s(st, "baiduy")));
        if (!empty(s(st, "user_lsyh_jssj")) && s(st, "user_lsyh_jssj").compareTo(now()) < 0) o.keySet().removeIf(k -> k.startsWith("user_lsyh"));
        for (String pre : List.of("user_cqyh", "user_lsyh")) {
            for (String suf : List.of("", "_uid", "_readcount", "_tjsj", "_jssj")) o.putIfAbsent(pre + suf, "");
            o.put(pre + "_yhm", yhm(s(o, pre + "_uid")));
        }
        if (x != 0 || y != 0) o.put("distance", Math.round(dist(x, y, st, "baidux", "baiduy")));
        return o;
    }

    String pauses(String jyzid) {
        long now = System.currentTimeMillis();
        Map<String, Long> left = new LinkedHashMap<>();
        all("pauses").filter(z -> is(z, "jyzid", jyzid) && (long) z.get("until") > now)
                .forEach(z -> left.merge(s(z, "yqbm"), ((long) z.get("until") - now + 59999) / 60000, Math::max));
        return left.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining(";"));
    }

    // ---------- dispatch ----------
    synchronized Row call(String method, Map<String, String> p, Map<String, Blob> up, String base) {
        params = p;
        try {
            return run(method == null ? "" : method, up, base);
        } catch (Fail f) {
            return fail(f.getMessage());
        }
    }

    private Row run(String m, Map<String, Blob> up, String base) {
        String uid = q("uid");
        switch (m) {
            case "YBG_saveSearchFjJyz": return search();
            case "queryJyzById": {
                Row st = station(q("jyzid")), o = item(st, d(q("x"), 0), d(q("y"), 0));
                String all = dictCodes("JYZFWLX");
                o.putAll(map("pause_yqbm", pauses(s(st, "id")), "yhhdjson", Json.write(st.getOrDefault("yhhd", List.of())), "allfwlx", all, "allfwlx_name", dictNames("JYZFWLX", all)));
                return ok(o);
            }
            case "queryDict": {
                var types = csv(q("versiontype"));
                return ok(all("dicts").filter(x -> types.isEmpty() || types.contains(s(x, "visiontype"))).toList());
            }
            case "YBG_saveLszReadCount": {
                var st = station(q("jyzid"));
                need(List.of("cq", "ls", "jgyh").contains(q("yhtype")), "yhtype错误!");
                String k = q("yhtype").equals("jgyh") ? "jgyh_readcount" : "user_" + q("yhtype") + "yh_readcount";
                st.put(k, String.valueOf((long) n(st, k) + 1));
                return ok(map("readcount", st.get(k)));
            }
            case "YBG_queryDqhdPage": {
                String n = now();
                return page(all("activities").filter(a -> (empty(q("hdid")) || is(a, "hdid", q("hdid"))) && s(a, "kssj").compareTo(n) <= 0
                        && s(a, "jssj").compareTo(n) >= 0).map(Row::new).toList());
            }
            case "postInfo": {
                double x = d(q("x"), 0), y = d(q("y"), 0);
                Row u = user(uid), r = all("regions").filter(g -> dist(x, y, g, "x", "y") < 100000)
                        .min(Comparator.comparingDouble(g -> dist(x, y, g, "x", "y"))).orElse(null);
                if (u != null) u.putAll(map("x", x, "y", y));
                int dow = LocalDateTime.now().getDayOfWeek().getValue();
                String tip = r == null ? "" : dow > 5 ? "今日不限行" : "今日限行尾号" + dow + "和" + (dow + 5) % 10;
                return ok(map("dqbm", s(r, "dqbm"), "bm", s(r, "bm"), "dqmc", s(r, "dqmc"), "xxtip", tip, "xxweek", LocalDateTime.now().getDayOfWeek().getDisplayName(java.time.format.TextStyle.FULL, Locale.CHINA)));
            }
            case "YBG_getJYZHDJL": return ok(5000);
            case "YBG_saveAppLog": {
                t("appLogs").add(map("uid", uid, "gnbm", q("gnbm"), "gnmc", q("gnmc"), "sj", now()));
                return ok();
            }
            case "YBGHD_createJyzjc": return correction(up);
            case "YBG_updateJcByGetHB": {
                Row u = login(), log = find("jcLogs", "logid", q("jc_logid"));
                need(log != null && is(log, "uid", uid), "未找到纠错记录!");
                need(is(log, "jctype", "1"), "该纠错没有红包!");
                need(!is(log, "hbflag", "1"), "红包已领取!");
                var st = station(s(log, "yzid"));
                double je = d(s(find("activities", "hdid", s(log, "hdid")), "hbje"), 1);
                log.put("hbflag", "1");
                u.put("ye", n(u, "ye") + je);
                t("yeLogs").add(map("uid", uid, "bdlxmc", "纠错红包", "gxsj", now(), "je", money(je)));
                return ok(map("name", s(st, "name"), "brand", s(st, "brand"), "hbje", money(je), "msg", "红包已存入余额，可在余额明细中查看"));
            }
            case "YBG_deleteJyyRole": {
                login();
                need(t("jyyRoles").removeIf(r -> is(r, "uid", uid) && is(r, "jyzid", q("jyzid"))), "您不是该加油站的加油员!");
                return ok();
            }
            case "YBG_createApplyHdjyy": {
                login();
                String yzid = s(station(q("yzid")), "id");
                need(!empty(q("apply_name")) && !empty(q("apply_sjhm")), "请填写姓名和手机号!");
                need(all("applies").noneMatch(a -> is(a, "uid", uid) && is(a, "yzid", yzid)), "您已提交过申请，请等待审核!");
                var a = map("applyid", id("a"), "uid", uid, "yzid", yzid, "sqsj", now(), "zt", "0");
                for (String k : List.of("apply_jyz_sjhm", "apply_sjhm", "apply_name", "apply_invite_code")) a.put(k, q(k));
                t("applies").add(a);
                return ok(a);
            }
            case "YBG_createYqjgZtLog": {
                login();
                var st = station(q("jyzid"));
                need(csv(s(st, "gastype")).contains(q("yqbm")), "该加油站没有此油品!");
                int min = (int) d(q("zt_minute"), 0);
                need(min > 0, "请选择暂停时间!");
                t("pauses").add(map("uid", uid, "jyzid", s(st, "id"), "yqbm", q("yqbm"), "zt_minute", min, "cjsj", now(), "until", System.currentTimeMillis() + min * 60000L));
                return ok(map("pause_yqbm", pauses(s(st, "id"))));
            }
            case "YBG_getVipYe": return ok(map("ye", money(n(login(), "ye"))));
            case "YBG_queryYeLogPage": login(); return page(newest(mine("yeLogs"), "gxsj"));
            case "YBG_queryHbtxjlPage": login(); return page(newest(mine("hbtx"), "sqsj"));
            case "YBG_saveDzqb": {
                login();
                need(!empty(q("px")) && !empty(q("py")), "请选择加油站位置!");
                Row r = new Row(params);
                r.keySet().removeAll(BASE);
                r.putAll(map("id", id("d"), "tgsj", now(), "sfcl", "0", "clnr", "", "yzmc", empty(q("yzmc")) ? "未填写名称" : q("yzmc")));
                t("dzqb").add(r);
                return ok(map("id", r.get("id")));
            }
            case "YBG_queryDzqb": login(); return page(newest(mine("dzqb"), "tgsj"));
            case "YBG_queryZjjyz": {
                double x = d(q("px"), 0), y = d(q("py"), 0);
                String jyzid = q("jyzid");
                return ok(all("stations").filter(st -> is(st, "id", jyzid) || dist(x, y, st, "baidux", "baiduy") <= 5000).map(st -> item(st, x, y))
                        .peek(o -> o.put("zzyqzl", s(o, "gastype"))) // here the station's own fuels, parallel to price
                        .sorted(Comparator.comparing((Row o) -> !is(o, "id", jyzid)).thenComparingDouble(o -> n(o, "distance"))).limit(10).toList());
            }
            case "YBG_queryWdyhjlById": {
                var r = find("fuelRecords", "jlid", q("jlid"));
                need(r != null, "未找到加油记录!");
                return ok(new Row(r));
            }
            case "YBG_saveWdyhjl": return saveFuel();
            case "YBG_queryJyztalk_type": return ok(all("talkTypes").map(ty -> {
                var o = new Row(ty);
                String code = s(ty, "typecode"), since = q("readdate_" + code);
                o.put("htcount", all("talks").filter(x -> is(x, "type", code) && (empty(since) || s(x, "createTime").compareTo(since) > 0)).count());
                return o;
            }).toList());
            case "YBG_queryJyzTalkPage": return talkPage();
            case "YBG_saveJyzTalkUp": {
                login();
                var tk = find("talks", "id", q("talkid"));
                need(tk != null, "未找到话题!");
                List<Object> ups = ups(tk);
                boolean on = !ups.remove(uid);
                if (on) ups.add(uid);
                return ok(map("isup", on ? "1" : "0", "upnum", ups.size()));
            }
            case "YBG_queryJyzTalkPl": return page(newest(all("reviews").filter(r -> is(r, "jyzid", q("ywid"))).map(r -> {
                var o = new Row(r);
                o.put("yhm", yhm(s(r, "uid")));
                return o;
            }).collect(toL()), "createTime"));
            case "YBG_getYhjlph": return ok(map("wdph", ranking(uid), "zbph", ranking(null)));
            case "YBG_queryUserAttentionPage": return followPage();
            case "YBG_saveAttention": {
                login();
                String gz = q("gzuid");
                need(user(gz) != null, "未找到该用户!");
                need(!gz.equals(uid), "不能关注自己!");
                if (!follows(uid, gz)) t("follows").add(map("uid", uid, "gzuid", gz, "gzsj", now()));
                return ok(map("gzid", uid + "_" + gz));
            }
            case "YBG_deleteAttention": login(); t("follows").removeIf(f -> is(f, "uid", uid) && is(f, "gzuid", q("gzuid"))); return ok();
            case "YBG_tjsms": return ok("你的好友" + s(login(), "yhm") + "邀请你一起查附近油价、记加油账，下载地址：" + base + "util/upfile?downsoft=YBG&ostype=android&kp=100");
            case "sendYzm_JYQB": {
                String sjhm = q("sjhm").trim(), cap = captchas.get(q("kk"));
                need(sjhm.matches("1\\d{10}"), "请输入正确的手机号!");
                need(cap != null, "图形验证码已失效，请点击图片刷新!");
                need(cap.equalsIgnoreCase(q("yzm").trim()), "图形验证码错误!");
                String code = String.format("%06d", rnd.nextInt(1000000));
                sms.put(sjhm, new String[]{code, "" + System.currentTimeMillis()});
                System.out.println("sms sjhm=" + sjhm + " code=" + code);
                return ok();
            }
            case "login_JYQB": {
                String sjhm = q("sjhm").trim();
                String[] c = sms.get(sjhm);
                need(c != null && System.currentTimeMillis() - Long.parseLong(c[1]) < 600000, "请先获取短信验证码!");
                need(c[0].equals(q("yzm").trim()), "短信验证码错误!");
                sms.remove(sjhm);
                var u = find("users", "sjhm", sjhm);
                if (u == null) t("users").add(u = map("uid", id("u"), "yhm", "用户" + sjhm.substring(7), "sjhm", sjhm, "ye", 0.0));
                return ok(map("uid", s(u, "uid"), "yhm", s(u, "yhm"), "sjhm", sjhm));
            }
            case "YBG_getShareContent": return ok(map("title", "邀请你成为加油员", "content", s(login(), "yhm") + "邀请你一起维护附近加油站的油价信息，纠错还有红包。",
                    "url", base + "app/ybg/ybg-index-yh.jsp?share=" + uid + "&share_type=" + q("share_type")));
            case "YBG_saveUserYhhd": {
                Row u = login(), st = station(q("jyzid"));
                String ty = q("yhtype"), jssj = q("jssj").trim(), pre = "user_" + ty + "yh";
                need(ty.equals("cq") || ty.equals("ls"), "请选择优惠类型!");
                need(!empty(q("content")), "请输入优惠内容!");
                if (ty.equals("ls")) {
                    need(!jssj.isEmpty(), "请选择结束日期!");
                    jssj += jssj.length() == 10 ? " 23:59:59" : jssj.length() == 16 ? ":00" : "";
                    need(jssj.compareTo(now()) > 0, "结束日期不能早于今天!");
                } else jssj = "";
                var o = map(pre, q("content"), pre + "_uid", uid, pre + "_readcount", "0", pre + "_tjsj", now(), pre + "_jssj", jssj);
                st.putAll(o);
                o.put(pre + "_yhm", s(u, "yhm"));
                return ok(o);
            }
            case "YBG_queryUserBySjhm": {
                List<Row> l = new ArrayList<>();
                for (String sj : csv(q("sjhms"))) {
                    String digits = sj.replaceAll("\\D", "");
                    var u = find("users", "sjhm", digits.substring(Math.max(0, digits.length() - 11)));
                    if (u != null) l.add(map("sjhm", sj, "gzuid", s(u, "uid"), "gzyhm", s(u, "yhm"), "attentioned", follows(uid, s(u, "uid")) ? "1" : "0"));
                }
                return ok(l);
            }
            case "saveJyzTalk": return ok(map("id", newTalk(up, "talkimg", q("type")).get("id")));
            case "saveJyzPl": {
                login();
                String jyzid = s(station(q("jyzid")), "id");
                need(!empty(q("content")) || up.keySet().stream().anyMatch(k -> k.startsWith("plimg") || k.equals("voice")), "请输入评论内容!");
                var r = map("id", id("p"), "jyzid", jyzid, "uid", uid, "content", q("content"), "createTime", now());
                for (String k : List.of("cd", "fw", "xl", "yz", "zpf", "dqbm")) r.put(k, q(k));
                images(r, up, "plimg");
                t("reviews").add(r);
                if ("1".equals(q("sendtotalk"))) newTalk(up, "plimg", "1");
                return ok(map("id", r.get("id"), "plpf", plpf(jyzid)));
            }
            case "saveImg": {
                need(up.get("file") != null, "未收到图片!");
                return ok(saveFile(up.get("file")));
            }
            case "updateYhtx": {
                login();
                need(up.get("pic") != null, "未收到头像!");
                avatars.put(uid, up.get("pic"));
                return ok("util/upfile?downyhtx=1&txid=" + uid);
            }
            default: return fail("unknown method");
        }
    }

    String saveFile(Blob b) {
        String fid = id("f");
        files.put(fid, b);
        return "util/upfile?downimg=" + fid;
    }
    void images(Row r, Map<String, Blob> up, String prefix) {
        for (int i = 1; i <= 3; i++) r.put(prefix + i, up.containsKey(prefix + i) ? saveFile(up.get(prefix + i)) : "");
        r.put("voice", up.containsKey("voice") ? saveFile(up.get("voice")) : "");
    }
    @SuppressWarnings("unchecked")
    static List<Object> ups(Row tk) { return (List<Object>) tk.computeIfAbsent("ups", k -> new ArrayList<>()); }

    // ---------- larger methods ----------
    private Row search() {
        double x = d(q("x"), 0), y = d(q("y"), 0), r = d(q("r"), 5) * 1000;
        String qs = q("query").trim(), hs = q("hsdztype");
        List<String> xs = csv(q("xstr")), ys = csv(q("ystr")), yq = csv(q("yqbm")), fw = csv(q("fwbm")), pp = csv(q("pp")), zf = csv(q("zffs"));
        boolean route = !xs.isEmpty() && !ys.isEmpty();
        need(!qs.isEmpty() || route || x != 0 || y != 0, "缺少位置参数!");
        var out = all("stations").filter(st -> {
            if (!qs.isEmpty()) { if (!s(st, "name").contains(qs) && !s(st, "addr").contains(qs)) return false; }
            else if (route) { if (IntStream.range(0, Math.min(xs.size(), ys.size())).noneMatch(i -> dist(d(xs.get(i), 0), d(ys.get(i), 0), st, "baidux", "baiduy") <= 2000)) return false; }
            else if (dist(x, y, st, "baidux", "baiduy") > r) return false;
            List<String> g = csv(s(st, "gastype")), pt = csv(s(st, "paytype"));
            return (yq.isEmpty() || yq.stream().anyMatch(g::contains)) && csv(s(st, "service")).containsAll(fw)
                    && (pp.isEmpty() || pp.contains(s(st, "brand"))) && (zf.isEmpty() || zf.stream().anyMatch(pt::contains)) && (empty(hs) || is(st, "hsdztype", hs));
        }).map(st -> item(st, x, y)).sorted(Comparator.comparingDouble(o -> n(o, "distance"))).toList();
        var res = ok(out);
        if (route) res.put("message", out.isEmpty() ? "沿途未找到符合条件的加油站" : "沿途找到" + out.size() + "个加油站");
        return res;
    }

    /** A correction is logged and applied to the station at once. */
    private Row correction(Map<String, Blob> up) {
        login();
        Row st = station(q("yzid")), log = new Row(params);
        log.keySet().removeAll(BASE);
        log.putAll(map("logid", id("jc"), "hdid", s(st, "hdid"), "tjsj", now(), "jctype", empty(s(st, "hdid")) ? "0" : "1"));
        for (String k : List.of("yyzp", "ydtp")) if (up.containsKey(k)) log.put(k, saveFile(up.get(k)));
        boolean changed = false;
        for (String[] kv : new String[][]{{"jyzzt", "jyzzt"}, {"yzmc", "name"}, {"pp", "brand"}, {"dh", "dh"}, {"addr", "addr"}, {"zffs", "paytype"}, {"fwlx", "service"}, {"ydzt", "ydzt"}})
            if (!empty(q(kv[0]))) { st.put(kv[1], q(kv[0])); changed = true; }
        var pos = csv(q("pxpy"));
        if (pos.size() == 2) { // sent as "lat,lon"; also accepted as "lon,lat"
            double a = d(pos.get(0), 0), b = d(pos.get(1), 0);
            st.putAll(map("baidux", Math.abs(a) > 90 ? a : b, "baiduy", Math.abs(a) > 90 ? b : a));
            changed = true;
        }
        if (!empty(q("yj"))) {
            List<String> g = new ArrayList<>(csv(s(st, "gastype"))), pr = new ArrayList<>(csv(s(st, "price"))), gp = new ArrayList<>(csv(s(st, "guidingprice")));
            for (String pair : q("yj").split("&")) {
                String[] kv = pair.split("=");
                if (kv.length != 2 || d(kv[1], -1) <= 0) continue;
                int i = g.indexOf(kv[0].trim());
                if (i >= 0) pr.set(i, kv[1].trim());
                else { g.add(kv[0].trim()); pr.add(kv[1].trim()); gp.add(kv[1].trim()); }
            }
            st.putAll(map("gastype", String.join(",", g), "price", String.join(",", pr), "guidingprice", String.join(",", gp)));
            changed = true;
        }
        need(changed || !empty(q("other")) || log.containsKey("yyzp") || log.containsKey("ydtp"), "未修改任何信息!");
        t("jcLogs").add(log);
        return ok(map("jctype", log.get("jctype"), "logid", log.get("logid")));
    }

    private Row saveFuel() {
        login();
        need(!empty(q("yqbm")), "请选择油号!");
        need(d(q("zje"), 0) > 0, "请输入加油金额!");
        need(d(q("dj"), 0) > 0, "请输入油价!");
        station(q("jyzid"));
        var r = find("fuelRecords", "jlid", q("jlid"));
        if (r == null) t("fuelRecords").add(r = map("jlid", id("j"), "uid", q("uid"), "czyh", "", "czyhlcs", "", "yhlk", "", "scyhbz", "0"));
        else need(is(r, "uid", q("uid")), "只能修改自己的记录!");
        for (String k : List.of("jyzid", "clxh", "lcds", "yqbm", "zje", "dj", "hjbm", "bz")) r.put(k, q(k));
        String jyrq = q("jyrq").trim();
        r.put("jyrq", jyrq.length() == 16 ? jyrq + ":00" : jyrq.isEmpty() ? now() : jyrq);
        if ("1".equals(q("saveall"))) for (String k : List.of("yhlk", "scyhbz", "czyh", "czyhlcs")) r.put(k, q(k));
        return ok(map("jlid", r.get("jlid")));
    }

    /** Average consumption (L/100km) per station: a fill's litres over the km since the previous fill of that car go to the previous fill's station. */
    private List<Row> ranking(String uid) {
        Map<String, double[]> acc = new LinkedHashMap<>();
        for (List<Row> l : all("fuelRecords").filter(r -> uid == null || is(r, "uid", uid)).collect(Collectors.groupingBy(r -> s(r, "uid") + "|" + s(r, "clxh"))).values()) {
            l.sort(Comparator.comparingDouble(r -> n(r, "lcds")));
            for (int i = 1; i < l.size(); i++) {
                double km = n(l.get(i), "lcds") - n(l.get(i - 1), "lcds"), litres = n(l.get(i), "zje") / Math.max(0.01, n(l.get(i), "dj"));
                double yh = km > 0 ? litres / km * 100 : n(l.get(i), "czyh");
                if (yh <= 0) continue;
                double[] a = acc.computeIfAbsent(s(l.get(i - 1), "jyzid"), k -> new double[2]);
                a[0] += yh;
                a[1]++;
            }
        }
        List<Row> out = new ArrayList<>();
        acc.forEach((id, a) -> {
            var st = find("stations", "id", id);
            if (st != null) out.add(map("id", id, "name", s(st, "name"), "brand", s(st, "brand"), "pjyh", Math.round(a[0] / a[1] * 100) / 100.0, "jlnum", (int) a[1]));
        });
        out.sort(Comparator.comparingDouble(o -> n(o, "pjyh")));
        return out;
    }

    private Row newTalk(Map<String, Blob> up, String prefix, String type) {
        login();
        need(!empty(q("content")) || up.keySet().stream().anyMatch(k -> k.startsWith(prefix) || k.equals("voice")), "请输入内容!");
        need(find("talkTypes", "typecode", type) != null, "请选择话题类型!");
        if (!empty(q("jyzid"))) station(q("jyzid"));
        Row tk = map("id", id("t"), "uid", q("uid"), "type", type, "content", q("content"), "createTime", now(),
                "dqbm", q("dqbm"), "jyzid", q("jyzid"), "ups", new ArrayList<>()), imgs = new Row();
        images(imgs, up, prefix);
        for (int i = 1; i <= 3; i++) tk.put("talkimg" + i, imgs.get(prefix + i));
        tk.put("voice", imgs.get("voice"));
        t("talks").add(tk);
        return tk;
    }

    Row talkItem(Row tk, String uid) {
        var talk = new Row(tk);
        talk.remove("ups");
        for (String k : List.of("talkimg1", "talkimg2", "talkimg3", "voice")) talk.putIfAbsent(k, "");
        talk.putAll(map("yhm", yhm(s(tk, "uid")), "dqmc", s(find("regions", "dqbm", s(tk, "dqbm")), "dqmc"),
                "jyzmc", empty(s(tk, "jyzid")) ? "" : s(find("stations", "id", s(tk, "jyzid")), "name"), "upnum", ups(tk).size()));
        return map("talk", talk, "isup", ups(tk).contains(uid) ? "1" : "0");
    }

    private Row talkPage() {
        String uid = q("uid"), type = q("type"), gz = q("gzuid");
        var res = page(newest(all("talks").filter(x -> (empty(type) || is(x, "type", type)) && (empty(gz) || is(x, "uid", gz))
                && (!"1".equals(q("attention")) || follows(uid, s(x, "uid")))).collect(toL()), "createTime").stream().map(x -> talkItem(x, uid)).toList());
        @SuppressWarnings("unchecked") List<Row> items = (List<Row>) res.get("list");
        if (!empty(gz) && !items.isEmpty()) items.get(0).putAll(map("other", map("talknum", all("talks").filter(x -> is(x, "uid", gz)).count(),
                "gznum", all("follows").filter(f -> is(f, "uid", gz)).count(), "bgznum", all("follows").filter(f -> is(f, "gzuid", gz)).count(),
                "yhm", yhm(gz), "uid", gz), "attention", map("gzid", follows(uid, gz) ? uid + "_" + gz : "")));
        res.put("resptime", System.currentTimeMillis());
        return res;
    }

    /** uid alone: whom uid follows. gzuid given: the fans of gzuid (rows' uid/yhm are the fans). attentioned: whether the viewer follows the listed person. */
    private Row followPage() {
        String uid = q("uid"), gz = q("gzuid");
        boolean fans = !empty(gz);
        need(fans || user(uid) != null, "请先登录!");
        String viewer = fans && empty(uid) ? gz : uid;
        return page(newest(all("follows").filter(f -> fans ? is(f, "gzuid", gz) : is(f, "uid", uid)).collect(toL()), "gzsj").stream()
                .map(f -> map("gzid", s(f, "uid") + "_" + s(f, "gzuid"), "uid", s(f, "uid"), "yhm", yhm(s(f, "uid")), "gzuid", s(f, "gzuid"), "gzyhm", yhm(s(f, "gzuid")),
                        "gzsj", s(f, "gzsj"), "attentioned", follows(viewer, s(f, fans ? "uid" : "gzuid")) ? "1" : "0")).toList());
    }

    synchronized String newCaptcha(String kk) {
        String abc = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789", code = "";
        for (int i = 0; i < 4; i++) code += abc.charAt(rnd.nextInt(abc.length()));
        captchas.put(kk, code);
        System.out.println("captcha kk=" + kk + " code=" + code);
        return code;
    }

    // ---------- read-only views for the pages ----------
    synchronized Row talkView(String id, String uid) { Row tk = find("talks", "id", id); return tk == null ? null : talkItem(tk, uid); }
    @SuppressWarnings("unchecked")
    synchronized List<Row> nearby(double x, double y, String qs) {
        var r = call("YBG_saveSearchFjJyz", Map.of("x", "" + x, "y", "" + y, "r", "20", "query", qs == null ? "" : qs), Map.of(), "");
        return (List<Row>) r.getOrDefault("list", List.of());
    }
    synchronized Row row(String table, String key, String val) { Row m = find(table, key, val); return m == null ? null : new Row(m); }
    synchronized List<Row> rows(String table, String key, String val) { return all(table).filter(m -> is(m, key, val)).map(Row::new).collect(toL()); }
}
