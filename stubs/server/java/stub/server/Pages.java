// Stand-in for the app's backend: plain HTML stand-ins for the .jsp pages the app's WebView loads, holding the
// links the app intercepts and the calls of its "ybg" JavaScript bridge, filled from the stand-in's state.
package stub.server;

import java.util.*;
import static stub.server.Store.*;

final class Pages {
    private static final String JS = "function call(f){var a=[].slice.call(arguments,1);if(window.ybg&&ybg[f]){return ybg[f].apply(ybg,a);}"
            + "console.log('ybg.'+f+'('+a.join(',')+')');return '';}\nfunction post(m,d,cb){var x=new XMLHttpRequest();x.open('POST','/app.do');"
            + "x.setRequestHeader('Content-Type','application/x-www-form-urlencoded');x.onload=function(){cb(JSON.parse(x.responseText));};"
            + "var s='method='+m;for(var k in d){s+='&'+k+'='+encodeURIComponent(d[k]);}x.send(s);}\n";

    static String render(String name, Map<String, String> p, Store store, String base) {
        String uid = p.getOrDefault("uid", ""), title, js = "";
        var user = store.row("users", "uid", uid);
        double[] c = user == null || n(user, "x") == 0 ? new double[]{116.40, 39.91} : new double[]{n(user, "x"), n(user, "y")};
        StringBuilder b = new StringBuilder();
        switch (name) {
            case "ybg-index-yh.jsp": {
                title = "优惠";
                b.append(links("ybg-map-list.jsp", "附近加油站", "GOINDEXMAP", "回到地图", "ybg-yhphb.jsp", "油耗排行", "add-record-jd.jsp", "记一笔加油",
                        "ATTENTION", "我的关注", "NEWTALK", "发话题", "ybg-oil-item.jsp?type=4", "反馈中心", "JYYSHARE", "邀请加油员")).append("<h3>附近优惠</h3><ul>");
                for (Row st : store.nearby(c[0], c[1], null)) {
                    String yh = String.join(" ", s(st, "jgyhstr"), s(st, "user_cqyh"), s(st, "user_lsyh")).trim();
                    if (!yh.isEmpty()) b.append("<li>").append(a("ybg-jyzinfo.jsp?jyzid=" + s(st, "id"), s(st, "name"))).append(' ').append(s(st, "distance")).append("米<br><small>").append(esc(yh)).append("</small></li>");
                }
                b.append("</ul>");
                break;
            }
            case "ybg-ok619.jsp": {
                title = "我的";
                if (user == null) b.append("<p>未登录 ").append(a("login.jsp", "登录")).append("</p>");
                else b.append("<p><img id='tx' width='48' height='48' src='/util/upfile?downyhtx=1&amp;txid=").append(esc(uid)).append("'> ").append(esc(s(user, "yhm") + " " + s(user, "sjhm")))
                        .append(" 余额:").append(money(n(user, "ye"))).append("</p>").append(links("PHOTOUPLOAD1", "拍照换头像", "PHOTOUPLOAD0", "相册换头像", "weixin/yeindex.jsp", "我的钱包",
                                "ATTENTION", "我的关注", "ybg-yhphb.jsp", "油耗排行", "add-record-jd.jsp", "记一笔加油", "add-record-fz.jsp", "记一笔加油(详细)", "JYYSHARE", "邀请加油员"));
                if (user != null) { // each stored record opens its edit, the detailed form where it has car readings
                    b.append("<h3>我的加油记录</h3><ul>");
                    for (Row r : newest(store.rows("fuelRecords", "uid", uid), "jyrq"))
                        b.append("<li>").append(a((empty(s(r, "czyh")) ? "add-record-jd.jsp" : "add-record-fz.jsp") + "?jlid=" + s(r, "jlid") + "&jyzid=" + s(r, "jyzid")
                                + "&_lastyqbm=" + s(r, "yqbm"), s(r, "jyrq") + " " + s(r, "yqbm") + " " + s(r, "zje") + "元")).append("</li>");
                    b.append("</ul>");
                }
                b.append("<p>缓存: <span id='cache'></span> <button onclick=\"call('clearWebCache');show()\">清除缓存</button></p><p id='app'></p>")
                        .append(links("ybg-privite-user.jsp?type=0&app=ybg", "用户协议", "ybg-privite.jsp?type=0&app=ybg", "隐私政策"));
                js = "function show(){document.getElementById('cache').innerText=call('getCacheSize');document.getElementById('app').innerText='app: '+call('getAppInfo')+' user: '+call('getUser');}\nshow();\n"
                        + "window.setUserPhoto=function(u){var t=document.getElementById('tx');if(t)t.src=u+'&_t='+new Date().getTime();};\nwindow.windowFocus=show;\n";
                break;
            }
            case "login.jsp": {
                title = "登录";
                String kk = UUID.randomUUID().toString().substring(0, 8);
                b.append("<p>手机号 <input id='sjhm'></p><p>图形码 <input id='img' size='6'> <img src='/zcyzm.jsp?type=2&amp;name=sendyzm&amp;kk=").append(kk)
                        .append("' onclick=\"this.src=this.src.split('&_')[0]+'&_'+new Date().getTime()\"></p><p><button onclick='sms()'>获取短信验证码</button></p>")
                        .append("<p>短信码 <input id='yzm' size='8'> <button onclick='login()'>登录</button></p><p id='msg'></p>");
                js = "function v(i){return document.getElementById(i).value;}function msg(t){document.getElementById('msg').innerText=t;}\n"
                        + "function sms(){post('sendYzm_JYQB',{yzmtype:'3',sjhm:v('sjhm'),yzm:v('img'),kk:'" + kk + "'},function(r){msg(r.success?'已发送':r.message);});}\n"
                        + "function login(){post('login_JYQB',{yzmtype:'3',sjhm:v('sjhm'),yzm:v('yzm')},function(r){if(!r.success){msg(r.message);return;}"
                        + "call('saveLoginInfo',JSON.stringify(r.list[0]));msg('登录成功');call('onBack','{}');});}\n";
                break;
            }
            case "ybg-map-list.jsp": {
                title = "选择加油站";
                boolean select = "select".equals(p.get("model"));
                b.append("<p><button onclick=\"call('requestDw','1')\">重新定位</button> <button onclick='fromMap()'>地图上的加油站</button></p><ul id='list'>");
                for (Row st : store.nearby(d(p.getOrDefault("x", ""), c[0]), d(p.getOrDefault("y", ""), c[1]), p.get("query")))
                    b.append("<li>").append(select ? "<button onclick=\"call('selectJyz','" + js(s(st, "id")) + "','" + js(s(st, "name")) + "')\">" + esc(s(st, "name")) + "</button>"
                            : a("ybg-jyzinfo.jsp?jyzid=" + s(st, "id"), s(st, "name"))).append(' ').append(s(st, "distance")).append("米 ").append(esc(s(st, "addr"))).append("</li>");
                b.append("</ul>");
                js = "window.setLocaiton=function(j){var o=JSON.parse(j);location.href=location.pathname+'?model=" + (select ? "select" : "") + "&uid=" + uid.replaceAll("[^\\w-]", "")
                        + "&x='+o.px+'&y='+o.py;};\nfunction fromMap(){var l=JSON.parse(call('getMapJyz')||'[]'),h='';"
                        + "for(var i=0;i<l.length;i++){h+='<li><button data-id=\"'+l[i].id+'\" data-name=\"'+l[i].name+'\" onclick=\"call(\\'selectJyz\\',this.dataset.id,this.dataset.name)\">'+l[i].name+'</button></li>';}"
                        + "if(h)document.getElementById('list').innerHTML=h;}\n";
                break;
            }
            case "ybg-oil-message.jsp": {
                title = "话题";
                b.append(links("NEWTALK", "发话题", "ybg-oil-item.jsp?type=4", "反馈中心", "ATTENTION", "我的关注")).append("<ul>");
                for (Object o : list(store.call("YBG_queryJyzTalkPage", Map.of("uid", uid, "pageIndex", "1"), Map.of(), base))) {
                    var t = talk(o);
                    b.append("<li>").append(a("ybg-oil-info.jsp?isclose=1&id=" + s(t, "id"), s(t, "yhm") + ": " + s(t, "content"))).append(" <small>").append(s(t, "createTime")).append("</small></li>");
                }
                b.append("</ul>");
                break;
            }
            case "ybg-oil-info.jsp": {
                title = "话题详情";
                Row v = store.talkView(p.getOrDefault("id", ""), uid), t = v == null ? null : talk(v);
                if (t == null) { b.append("<p>话题不存在</p>"); break; }
                b.append("<p><b>").append(esc(s(t, "yhm"))).append("</b> ").append(s(t, "createTime")).append(' ').append(esc(s(t, "dqmc"))).append("</p><p>").append(esc(s(t, "content"))).append("</p>");
                for (String k : List.of("talkimg1", "talkimg2", "talkimg3"))
                    if (!s(t, k).isEmpty()) b.append("<img width='80' src='/").append(esc(s(t, k))).append("' onclick=\"call('previewimg','").append(js(base + s(t, k))).append("')\"> ");
                if (!s(t, "jyzid").isEmpty()) b.append("<p>加油站: ").append(a("ybg-jyzinfo.jsp?jyzid=" + s(t, "jyzid"), s(t, "jyzmc"))).append("</p>");
                b.append("<p>赞 ").append(s(t, "upnum")).append(" | ").append(a("ATTENTION", "关注")).append("</p>");
                break;
            }
            case "ybg-traffic-index.jsp": {
                title = "限行";
                var r = store.row("regions", "dqbm", p.getOrDefault("dqbm", "")); // the region asked for, else the user's last position
                var info = first(store.call("postInfo", Map.of("x", "" + (r == null ? c[0] : n(r, "x")), "y", "" + (r == null ? c[1] : n(r, "y"))), Map.of(), base));
                b.append("<p>").append(esc(s(info, "dqmc") + " " + s(info, "xxweek") + " " + s(info, "xxtip"))).append("</p>").append(links("GOINDEXMAP", "回到地图"));
                break;
            }
            case "ybg-jyzinfo.jsp": {
                title = "加油站详情";
                Row r = store.call("queryJyzById", Map.of("jyzid", p.getOrDefault("jyzid", ""), "uid", uid), Map.of(), base), st = first(r);
                if (st.isEmpty()) { b.append("<p>").append(esc(s(r, "message"))).append("</p>"); break; }
                b.append("<h3>").append(esc(s(st, "name"))).append("</h3><p>").append(esc(s(st, "brandname") + " | " + s(st, "addr") + " | 评分 " + s(st, "plpf") + " | 营业时间 " + s(st, "yysj")))
                        .append(" | ").append(a("tel:" + s(st, "dh"), s(st, "dh"))).append("</p><table border='1'>");
                List<String> g = csv(s(st, "gastype")), pr = csv(s(st, "price")), gp = csv(s(st, "guidingprice"));
                for (int i = 0; i < g.size(); i++)
                    b.append("<tr><td>").append(esc(g.get(i))).append("</td><td>").append(i < pr.size() ? pr.get(i) : "").append("</td><td>指导价 ").append(i < gp.size() ? gp.get(i) : "").append("</td></tr>");
                b.append("</table>").append(links("JYZINFOPAGE", "详细信息", "JYZJCPAGE", "纠错", "JYZJYYJCPAGE", "加油员纠错", "YBG_JYZPL", "写点评", "GOINDEDNAVI", "导航",
                        "add-record-jd.jsp?jyzid=" + s(st, "id"), "记一笔加油"));
                js = "var JYZ=" + Json.write(st).replace("</", "<\\/") + ";\nfunction jyz(s){var o=JSON.parse(JSON.stringify(JYZ));if(s)o.str=s;return JSON.stringify(o);}\n"
                        + "window.getJyzinfo=function(s){call('getJyzinfo',jyz(s));};\nwindow.setJyzinfo=function(){call('setJyzinfo',jyz());};\n"
                        + "window.getNaviData=function(){call('getNaviData',jyz());};\nwindow.queryJyzpl=function(n){location.reload();};\n";
                break;
            }
            case "weixin/yeindex.jsp": {
                title = "我的钱包";
                if (user == null) b.append("<p>未登录 ").append(a("../login.jsp", "登录")).append("</p>");
                else b.append("<p>余额: ").append(money(n(user, "ye"))).append(" 元</p>").append(links("tx.jsp", "提现", "txlog.jsp", "提现记录", "yelog.jsp", "余额明细", "JYYSHARE", "邀请好友"));
                break;
            }
            default:
                if (!name.matches("ybg-privite[^/]*\\.jsp")) return null;
                title = name.contains("user") ? "用户协议" : "隐私政策";
                b.append("<p>本页为").append(title).append("的示例文本。</p>");
        }
        return "<!DOCTYPE html><html><head><meta charset='UTF-8'><meta name='viewport' content='width=device-width'><title>" + title + "</title></head><body><h2>" + title + "</h2>"
                + b + "<p>" + a("YBG/RETURN", "关闭") + " <button onclick=\"call('onBack','{}')\">返回</button></p><script>" + JS + js + "</script></body></html>";
    }

    private static String a(String href, String text) { return "<a href='" + esc(href) + "'>" + esc(text) + "</a>"; }

    private static String links(String... hrefText) {
        StringJoiner j = new StringJoiner(" | ", "<p>", "</p>");
        for (int i = 0; i < hrefText.length; i += 2) j.add(a(hrefText[i], hrefText[i + 1]));
        return j.toString();
    }

    private static List<?> list(Row reply) { return reply.get("list") instanceof List<?> l ? l : List.of(); }

    private static Row first(Row reply) { List<?> l = list(reply); return l.isEmpty() ? new Row() : (Row) l.get(0); }

    private static Row talk(Object item) { return (Row) ((Row) item).get("talk"); }

    static String js(String s) { return esc(s.replace("\\", "\\\\").replace("'", "\\'")); }

    static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;"); }
}
