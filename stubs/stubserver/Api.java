// Replacement for the real server that cannot be had: the XML API behind sfhomeservice.jsp, one
// branch per messagename. Each reply is UTF-8 XML with the single document element <root>; count and
// result tags are its first children, then the items, flat, whose child tags are spelled like the
// public fields of the app's model classes.
package stubserver;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.w3c.dom.Element;

import stubserver.Data.Account;
import stubserver.Data.Album;
import stubserver.Data.Booking;
import stubserver.Data.Case;
import stubserver.Data.Comment;
import stubserver.Data.Dealer;
import stubserver.Data.Designer;
import stubserver.Data.Entry;
import stubserver.Data.Foreman;
import stubserver.Data.Item;
import stubserver.Data.Pic;
import stubserver.Data.Point;
import stubserver.Data.Question;
import stubserver.Data.Tag;
import stubserver.Data.Task;

final class Api {
	private static final int CODES_PER_DAY = 5;
	private final Data db;
	private final StubServer server;
	private final Random random = new Random();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Map<String, Integer> sentToday = new HashMap<String, Integer>();
	private final Set<String> verified = new HashSet<String>();
	private final Map<String, Integer> contacts = new HashMap<String, Integer>();
	private final List<String[]> shortMessages = new ArrayList<String[]>();
	private int answerSeq = 9601;
	private boolean pushSent;

	Api(Data db, StubServer server) {
		this.db = db;
		this.server = server;
	}

	/** A reply under construction: t() adds a tag, item() an element of tag/value pairs. */
	private static final class Out {
		final StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><root>");

		Out t(String name, Object value) {
			b.append('<').append(name).append('>');
			String s = value == null ? "" : String.valueOf(value);
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				b.append(c == '<' ? "&lt;" : c == '>' ? "&gt;" : c == '&' ? "&amp;" : String.valueOf(c));
			}
			b.append("</").append(name).append('>');
			return this;
		}

		Out item(String name, Object... pairs) {
			b.append('<').append(name).append('>');
			for (int i = 0; i < pairs.length; i += 2)
				t((String) pairs[i], pairs[i + 1]);
			b.append("</").append(name).append('>');
			return this;
		}

		@Override
		public String toString() {
			return b + "</root>";
		}
	}

	synchronized String checkCode(String phone) {
		return codes.get(phone);
	}

	/** The reply for one request, or null for an unknown command. */
	synchronized String handle(Map<String, String> p, String version) {
		String cmd = v(p, "messagename");
		Out o = new Out();
		switch (cmd) {
		case "userlogin": {
			Account a = account(v(p, "username"));
			if (a == null || a.pwd.length() == 0 || !a.pwd.equals(v(p, "password")))
				return fail(o, "用户名或密码错误");
			return user(o, a, "登录成功");
		}
		case "getCheckCode": {
			String phone = v(p, "phone");
			return o.t("args", !phone.matches("1\\d{10}") ? "0" : sendCode(phone) == null ? "2" : "1").toString();
		}
		case "loginByPhone": {
			String phone = v(p, "phone");
			if (!checkOk(phone, v(p, "checkcode")))
				return fail(o, "验证码错误");
			Account a = byPhone(phone);
			return user(o, a != null ? a : newAccount(phone, "北京"), "登录成功");
		}
		case "sfuser_reg": {
			String phone = v(p, "phone");
			if (!checkOk(phone, v(p, "checkcode")))
				return fail(o, "验证码错误");
			// a phone that already has an account gets it back (RegistFragment logs it in when it has a name)
			Account a = byPhone(phone);
			return user(o, a != null ? a : newAccount(phone, v(p, "city")), "注册成功");
		}
		case "bind_username": {
			String phone = v(p, "phone"), name = v(p, "username");
			Account a = byPhone(phone);
			if (a == null || !verified.contains(phone))
				return fail(o, "手机号未验证");
			if (name.length() == 0 || name.length() > 20 || !name.matches("\\S+"))
				return fail(o, "用户名格式有误");
			Account other = account(name);
			if (other != null && other != a)
				return fail(o, "用户名已存在");
			if (a.username.length() > 0 && !a.username.equals(name))
				return fail(o, "此用户已经绑定了手机.");
			a.username = name;
			return user(o, a, "绑定成功");
		}
		case "getUserResetpwd": {
			Account a = byPhone(v(p, "phone"));
			if (a == null)
				return fail(o, "手机号未注册");
			if (!checkOk(a.phone, v(p, "checkcode")))
				return fail(o, "验证码错误");
			if (v(p, "newpassword").length() == 0)
				return fail(o, "密码不能为空");
			a.pwd = md5(v(p, "newpassword")).toUpperCase();
			return user(o, a, "密码修改成功");
		}
		case "getCityApp":
			StubServer.log("city from a client: " + v(p, "city"));
			return o.t("args", "1").toString();
		case "mapbar_baidu":
			StubServer.log("position from a client: X1=" + v(p, "X1") + " Y1=" + v(p, "Y1"));
			return o.t("result", "1").toString();
		case "NewClientUpdate": {
			Element e = db.single.get("version");
			String latest = e.getAttribute("name");
			if (compareVersions(version, latest) >= 0)
				return o.t("code", "100").t("isupdate", "0").t("newversion", "").t("url", "").t("size", "")
						.t("describe", "已是最新版本").toString();
			return o.t("code", "100").t("isupdate", e.getAttribute("force")).t("newversion", latest)
					.t("url", server.apkUrl()).t("size", String.format("%.1fKB", server.apkSize() / 1024.0))
					.t("describe", e.getAttribute("describe")).toString();
		}
		case "tuisongclient_android": {
			// The client polls every 10 s; a push is delivered once, later polls get nothing new.
			String m = pushSent ? "" : db.single.get("push").getAttribute("message");
			pushSent = true;
			return o.t("result", m.length() > 0 ? "1" : "0").t("message", m).toString();
		}
		case "ConditionSearchPic":
			for (Item i : db.styles)
				o.item("CaseStyle", "StyleID", i.id, "StyleName", i.name);
			for (Item i : db.rooms)
				o.item("RoomType", "RoomTypeID", i.id, "RoomTypeName", i.name);
			for (Item i : db.cities)
				o.item("City", "CityID", i.id, "CityName", i.name);
			return o.toString();
		case "DesignService":
			for (Item i : db.services)
				o.item("Service", "ID", i.id, "Name", i.name);
			return o.toString();
		case "Styles":
			for (Item i : db.styles)
				o.item("Styles", "ID", i.id, "Name", i.name);
			return o.toString();
		case "getForemanSearchTypeList":
			for (Item i : db.workYears)
				o.item("WorkYears", "WorkYearsID", i.id, "WorkYearsName", i.name);
			for (Item i : db.koubei)
				o.item("Koubei", "KoubeiID", i.id, "KoubeiName", i.name);
			o.item("City", "CityName", "全部");
			for (Item i : db.cities)
				if (!"0".equals(i.id))
					o.item("City", "CityName", i.name);
			return o.toString();
		case "AlbumTagFilter":
			for (Tag t : db.tags) {
				String[] chain = new String[6];
				for (Tag u = t; u != null; u = u.up) {
					chain[(u.level - 1) * 2] = u.id;
					chain[(u.level - 1) * 2 + 1] = u.name;
				}
				o.item("tag", "tagid", t.id, "tagname", t.name, "level", t.level, "islast", t.leaf ? "1" : "0",
						"ParentTagID", t.parent, "tagid1", chain[0], "tagname1", chain[1], "tagid2", chain[2],
						"tagname2", chain[3], "tagid3", chain[4], "tagname3", chain[5]);
			}
			return o.toString();
		case "SearchPic":
			return searchPic(o, p);
		case "GetPointList":
			for (String id : v(p, "picids").split(",")) {
				Pic pic = pic(id.trim());
				if (pic != null)
					for (Point t : pic.points)
						o.item("point", "picid", pic.id, "pintid", t.id, "x", t.x, "y", t.y, "PicWidth", pic.w,
								"PicHeight", pic.h, "PicURL", img(pic.file), "httpurl", server.base() + "/page/tag/" + t.id,
								"titel", t.title, "description", t.text, "newprice", t.price, "oldprice", t.old,
								"DealerName", t.dealer.name, "DealerCityName", t.dealer.city, "PointType", "1");
			}
			return o.toString();
		case "DetailPic":
			return detailPic(o, pic(v(p, "picid")));
		case "renovationpic": {
			List<Pic> l = new ArrayList<Pic>();
			for (Pic pic : db.pics)
				if (String.valueOf(pic.d.id).equals(v(p, "soufunid")))
					l.add(pic);
			o.t("count", l.size());
			for (Pic pic : page(l, num(p, "start", 0), num(p, "limit", 20)))
				picItem(o, "pic", pic);
			return o.toString();
		}
		case "GetPicturesByCaseId": {
			List<Pic> l = new ArrayList<Pic>();
			for (Designer d : db.designers)
				for (Case c : d.cases)
					if (String.valueOf(c.id).equals(v(p, "caseid")))
						l.addAll(c.pics);
			o.t("count", l.size());
			for (Pic pic : page(l, num(p, "start", 0), num(p, "limit", 20)))
				o.item("CasesPicture", "PicID", pic.id, "PicUrl", img(pic.file), "Description", pic.text, "DesigerName",
						pic.d.real, "FavariteNumApp", pic.fav, "ShareUrl", share(pic));
			return o.toString();
		}
		case "getChatORPhone": {
			String key = ("1".equals(v(p, "flag")) ? "phone:" : "chat:") + v(p, "designerid");
			Integer n = contacts.get(key);
			contacts.put(key, n = n == null ? 1 : n + 1);
			StubServer.log("contact " + key + " (picture " + v(p, "picid") + "): " + n);
			return o.t("result", "1").t("count", n).toString();
		}
		case "AlbumSearchList":
			return albumSearch(o, p);
		case "DetailAlbum":
			return detailAlbum(o, album(v(p, "specialid")));
		case "AddComment": {
			Album a = album(v(p, "specialid"));
			if (a == null || v(p, "pcontent").trim().length() == 0)
				return o.t("result", "1").t("message", a == null ? "专辑不存在" : "评论内容不能为空").toString();
			Comment c = new Comment();
			c.user = v(p, "soufunname");
			c.userId = v(p, "soufunid");
			c.text = v(p, "pcontent");
			c.time = Data.time(0);
			c.logo = "";
			a.comments.add(c);
			return o.t("result", "0").t("message", "评论成功").toString();
		}
		case "MyAlbum": {
			List<Album> l = new ArrayList<Album>();
			for (Album a : db.albums)
				if (a.ownerName.equals(v(p, "soufunname")) && v(p, "soufunname").length() > 0)
					l.add(0, a);
			o.t("count", l.size());
			for (Album a : l)
				o.item("special", "specialid", a.id, "specialname", a.name, "picurl", cover(a), "soufunid", a.ownerId,
						"soufunname", a.ownerName, "picnum", a.entries.size(), "commentnum", a.comments.size(), "orderid",
						a.id, "CreateTime", a.time);
			return o.toString();
		}
		case "ImageCaiji":
			return collect(o, p);
		case "CreateAlbum": {
			String name = v(p, "specialname").trim(), owner = v(p, "soufunname");
			if (name.length() == 0 || owner.length() == 0)
				return o.t("result", "0").t("SpecialID", "").t("message", "专辑名称不能为空").toString();
			for (Album a : db.albums)
				if (a.ownerName.equals(owner) && a.name.equals(name))
					return o.t("result", "0").t("SpecialID", a.id).t("message", "专辑已存在").toString();
			Album a = newAlbum(name, v(p, "soufunid"), owner);
			return o.t("result", "1").t("SpecialID", a.id).t("message", "创建成功").toString();
		}
		case "QuestionDetail": {
			Question q = question(v(p, "qid"));
			if (q == null)
				return o.t("Msg", "问题不存在").toString();
			o.t("Qid", q.id).t("QTitle", q.title).t("QContent", q.text).t("QPics", q.pics).t("CreateTime", q.time)
					.t("CreateUserId", q.userId).t("CreateUserName", q.user).t("CreateUserLogoUrl", img(q.logo))
					.t("PicId", q.picId).t("AnswerCount", q.answers.size());
			for (Comment a : q.answers)
				o.item("answer", "AID", a.id, "QID", q.id, "AContent", a.text, "APics", a.pics, "CreateTime", a.time,
						"CreateUserId", a.userId, "CreateUserName", a.user, "CreateUserLogoUrl", img(a.logo));
			return o.toString();
		}
		case "SubmitQuestion": {
			Pic pic = pic(v(p, "picid"));
			String text = v(p, "content").trim(), msg = v(p, "soufunid").length() == 0 ? "请先登录"
					: text.length() == 0 ? "问题内容不能为空" : pic == null ? "图片不存在" : null;
			int id = 0;
			if (msg == null) {
				Question q = new Question();
				q.id = id = 9001 + db.questions.size();
				q.pic = pic;
				q.picId = String.valueOf(pic.id);
				q.title = v(p, "title").length() > 0 ? v(p, "title") : text.substring(0, Math.min(20, text.length()));
				q.text = text;
				q.pics = v(p, "qpics");
				q.time = Data.time(0);
				q.user = v(p, "soufunusername");
				q.userId = v(p, "soufunid");
				q.logo = "";
				db.questions.add(q);
				msg = "提问成功";
			}
			return o.item("question", "qid", id, "msg", msg, "picid", v(p, "picid"), "pictype", v(p, "pictype")).toString();
		}
		case "QuestionAnswer": {
			Question q = question(v(p, "qid"));
			String text = v(p, "content").trim();
			if (q == null || text.length() == 0 || v(p, "soufunid").length() == 0)
				return o.t("QID", "0").t("Aid", "0").t("Msg", q == null ? "问题不存在" : text.length() == 0 ? "回答内容不能为空"
						: "请先登录").toString();
			Comment a = new Comment();
			a.id = answerSeq++;
			a.user = v(p, "soufunusername");
			a.userId = v(p, "soufunid");
			a.text = text;
			a.pics = v(p, "qpics");
			a.time = Data.time(0);
			a.logo = "";
			q.answers.add(a);
			return o.t("QID", q.id).t("Aid", a.id).t("Msg", "回答成功").toString();
		}
		case "GetDesignerList": {
			List<Designer> l = new ArrayList<Designer>();
			for (Designer d : db.designers)
				if (all(p, "cityid", d.cityId) && (all(p, "serviceid", null) || d.services.contains(v(p, "serviceid")))
						&& (all(p, "styleid", null) || d.styles.contains(v(p, "styleid"))))
					l.add(d);
			o.t("totalCount", l.size());
			for (Designer d : page(l, num(p, "start", 0), num(p, "limit", 20)))
				o.item("DesignerInfo", "SolvivoID", d.id, "SolvivoName", d.name, "RealName", d.real, "CompanyName",
						d.company, "CityID", d.cityId, "CityName", name(db.cities, d.cityId), "ExtTel", tel(d.id),
						"MemberLogo", img(d.face), "pjscore", d.score, "CasePicNum", casePics(d), "Start", d.star,
						"CommentNum", d.comments.size(), "ServiceTypeName", names(db.services, d.services), "Style",
						names(db.styles, d.styles), "DesigExperience", d.years, "price", d.price, "area", d.area);
			return o.toString();
		}
		case "getdesignerinfo": {
			Designer d = designer(v(p, "soufunid"));
			if (d == null)
				return o.toString();
			o.item("designer", "soufunid", d.id, "soufunname", d.name, "desigername", d.real, "cityname",
					name(db.cities, d.cityId), "exttel", tel(d.id), "mobile", "", "memlogo", img(d.face), "pjscore",
					d.score, "levelname", d.star + "星设计师", "commentnum", d.comments.size(), "starnum", d.star,
					"servicetypename", names(db.services, d.services), "desigexperience", d.years, "style",
					names(db.styles, d.styles), "area", d.area, "price", d.price, "companyname", d.company, "address",
					d.address, "repworks", d.works);
			int n = num(p, "count", 5);
			for (Comment c : d.comments.subList(0, Math.min(n, d.comments.size())))
				o.item("comment", "soufunname", c.user, "content", c.text, "starnum", c.star, "soufunid", c.userId);
			return o.toString();
		}
		case "GetDesigerCase": {
			Designer d = designer(v(p, "soufunid"));
			List<Case> l = d == null ? new ArrayList<Case>() : d.cases;
			int size = num(p, "pagesize", 20);
			o.t("FirstPic", l.isEmpty() ? "" : img(l.get(0).pics.get(0).file)).t("count", l.size());
			for (Case c : page(l, (num(p, "page", 1) - 1) * size, size))
				o.item("CasesInfo", "CaseID", c.id, "CaseName", c.name, "PicUrl", img(c.pics.get(0).file));
			return o.toString();
		}
		case "getForemanList":
			return foremen(o, p);
		case "getForemanInfo": {
			Foreman f = foreman(v(p, "soufunid"));
			if (f == null)
				return o.toString();
			return o.t("Soufunid", f.id).t("Soufunname", f.name).t("Name", f.real).t("City", f.city).t("Star", f.star)
					.t("Koubei", f.koubei).t("MemberLogo", img(f.face)).t("WorkAge", f.years).t("Team", f.team)
					.t("Ability", f.ability).t("WorkExperience", f.experience).t("RepresentativeWorks", f.works)
					.t("Qualification", "").t("App400", tel(f.id)).t("Wap400", tel(f.id))
					.t("IsOnline", online("h:" + f.name, f.online)).toString();
		}
		case "getFavouriteDealers": {
			List<Dealer> l = new ArrayList<Dealer>();
			for (Dealer d : db.dealers)
				if (d.city.equals(v(p, "cityname")))
					l.add(d);
			Collections.sort(l, new Comparator<Dealer>() {
				public int compare(Dealer a, Dealer b) {
					return Double.compare(Double.parseDouble(b.score), Double.parseDouble(a.score));
				}
			});
			for (Dealer d : page(l, 0, num(p, "shownum", 10)))
				o.item("Dealer", "DealerID", d.id, "DealerName", d.name, "LinkMan", d.linkman, "RealName", d.linkman,
						"Score", d.score, "Logo", img("logo1.png"), "SolvivoName", d.account);
			return o.toString();
		}
		case "getFavouriteForeman": {
			List<Foreman> l = new ArrayList<Foreman>();
			for (Foreman f : db.foremen)
				if (f.city.equals(v(p, "cityname")))
					l.add(f);
			Collections.sort(l, new Comparator<Foreman>() {
				public int compare(Foreman a, Foreman b) {
					return Double.compare(Double.parseDouble(b.koubei), Double.parseDouble(a.koubei));
				}
			});
			for (Foreman f : page(l, 0, num(p, "shownum", 10)))
				o.item("GongZhang", "SolvivoID", f.id, "SolvivoName", f.name, "RealName", f.real, "WorkYear", f.years,
						"Score", f.koubei, "Logo", img(f.face));
			return o.toString();
		}
		case "getAppointment":
			return appointment(o, p);
		case "getAppointmentList":
			return appointments(o, p);
		case "getBidding":
			return bidding(o, p);
		case "getBiddingCount": {
			int n = 0;
			for (Task t : db.tasks)
				if (v(p, "cityname").length() == 0 || t.city.equals(v(p, "cityname")))
					n++;
			return o.t("TotalCount", n).toString();
		}
		case "getMyBidding": {
			List<Task> l = new ArrayList<Task>();
			for (Task t : db.tasks)
				if (t.phone.equals(v(p, "phone")))
					l.add(0, t);
			int size = num(p, "pagesize", 20);
			o.t("TotalCount", l.size());
			for (Task t : page(l, (num(p, "pageindex", 1) - 1) * size, size))
				o.item("Task", "TaskID", t.id, "EstateID", "", "EstateName", t.estate, "City", t.city, "ReplyNum",
						t.replies.size(), "CreateTime", t.time);
			return o.toString();
		}
		case "getMyBiddingCompany": {
			List<Dealer> l = new ArrayList<Dealer>();
			for (Task t : db.tasks)
				if (String.valueOf(t.id).equals(v(p, "taskid")))
					l = t.replies;
			int size = num(p, "pagesize", 20);
			o.t("TotalCount", l.size());
			for (Dealer d : page(l, (num(p, "pageindex", 1) - 1) * size, size))
				o.item("Reply", "DealerID", d.id, "DealerName", d.name, "LinkMan", d.linkman, "Logo", img("logo1.png"),
						"City", d.city);
			return o.toString();
		}
		case "sendmobilevalid_Login":
		case "sendmobilevalid_notLogin": {
			String phone = v(p, "phone");
			boolean good = phone.matches("1\\d{10}");
			String code = good ? sendCode(phone) : null;
			return o.t("return_result", code != null ? "100" : "0").t("interfacename", cmd)
					.t("islimited", good && code == null ? "1" : "0").t("mobilephone", phone)
					.t("error_reason", code != null ? "发送成功" : good ? "今日验证码已发送5次" : "手机号格式有误").toString();
		}
		case "getPropertyInfo": {
			Element e = db.single.get("property");
			int n = 0;
			for (Foreman f : db.foremen)
				if (v(p, "cityname").length() == 0 || f.city.equals(v(p, "cityname")))
					n++;
			return o.t("ServicePhone", e.getAttribute("phone")).t("WorkTime", e.getAttribute("hours"))
					.t("CustomerLimit", e.getAttribute("limit")).t("ForemanCount", n).t("DesignerCount", db.designers.size())
					.toString();
		}
		case "getCommunityList": {
			String city = name(db.cities, v(p, "city")), key = v(p, "keyword");
			List<Map<String, String>> l = new ArrayList<Map<String, String>>();
			for (Map<String, String> e : db.estates)
				if ((city.length() == 0 || e.get("city").equals(city)) && (e.get("title").contains(key)
						|| e.get("address").contains(key) || e.get("district").contains(key)))
					l.add(e);
			o.t("count", l.size());
			for (Map<String, String> e : l)
				o.item("Community", "title", e.get("title"), "city", e.get("city"), "district", e.get("district"),
						"address", e.get("address"), "purpose", e.get("purpose"), "roundstation", e.get("station"),
						"developer", e.get("developer"), "newCode", e.get("code"));
			return o.toString();
		}
		case "SendShortMessage": {
			String from = v(p, "fromuser"), to = v(p, "touser"), text = v(p, "content");
			if (from.length() == 0 || to.length() == 0 || text.trim().length() == 0)
				return o.t("return_result", "0").t("message", "发送失败").toString();
			shortMessages.add(new String[] { from, to, text, Data.time(0) });
			StubServer.log("site message " + from + " -> " + to + ": " + text);
			return o.t("return_result", "100").t("message", "发送成功").toString();
		}
		default:
			return null;
		}
	}

	private String searchPic(Out o, Map<String, String> p) {
		List<Pic> l = new ArrayList<Pic>();
		for (Pic pic : db.pics)
			if (all(p, "casestyle", pic.style) && all(p, "casepictypeid", pic.room) && all(p, "cityid", pic.d.cityId))
				l.add(pic);
		final String sort = v(p, "sortid");
		Collections.sort(l, new Comparator<Pic>() {
			public int compare(Pic a, Pic b) {
				int c = sort.equals("11") ? b.lastTime.compareTo(a.lastTime) : sort.equals("12") ? b.today - a.today
						: sort.equals("13") ? albumsWith(b).size() - albumsWith(a).size() : sort.equals("14") ? b.fav - a.fav
						: sort.equals("15") ? questionsOn(b).size() - questionsOn(a).size() : 0;
				return c != 0 ? c : a.id - b.id;
			}
		});
		o.t("count", l.size());
		for (Pic pic : page(l, num(p, "start", 0), num(p, "limit", 20)))
			picItem(o, "pic", pic);
		return o.toString();
	}

	private void picItem(Out o, String tag, Pic p) {
		Designer d = p.d;
		o.item(tag, "picid", p.id, "picurl", img(p.file), "IsDesigner", "2", "SolvivoID", d.id, "SolvivoName", d.name,
				"RealName", d.real, "DesigerName", d.real, "companyname", d.company, "CompanyName", d.company,
				"MemberLogo", img(d.face), "pjScore", d.score, "isonline", online(d), "ExtTel", tel(d.id), "Description",
				p.text, "description", p.text, "ShareUrl", share(p), "FavariteNumApp", p.fav, "CollectNum",
				albumsWith(p).size(), "AskNum", questionsOn(p).size(), "PicWidth", p.w, "PicHeight", p.h, "style",
				name(db.styles, p.style), "roomtype", name(db.rooms, p.room), "LastOprateTime", p.lastTime);
	}

	private String detailPic(Out o, Pic p) {
		if (p == null)
			return o.toString();
		Designer d = p.d;
		List<Album> in = albumsWith(p);
		o.item("picinfo", "picid", p.id, "picurl", img(p.file), "shareurl", share(p), "description", p.text,
				"IsDesigner", "2", "isonline", online(d), "MemLogo", img(d.face), "CompanyName", d.company,
				"DesigerName", d.real, "ReaName", d.real, "solvivoId", d.id, "solvivoName", d.name, "pjscore", d.score,
				"PjStar", d.star, "PjCount", d.comments.size(), "IsNewDesigner", d.years < 5 ? "1" : "0", "CollectNum",
				in.size(), "ExtTel", tel(d.id), "PicWidth", p.w, "PicHeight", p.h);
		for (Pic q : p.c.pics)
			if (q != p)
				o.item("UserOtherPic", "picid", q.id, "picurl", img(q.file), "description", q.text, "desigerName",
						d.real, "FavariteNumApp", q.fav, "ShareUrl", share(q), "PicWidth", q.w, "PicHeight", q.h);
		int n = 0;
		for (Pic q : db.pics)
			if (q.style.equals(p.style) && q.d != d && n++ < 6)
				o.item("FavaritePic", "picid", q.id, "picurl", img(q.file), "description", q.text, "desigerName",
						q.d.real, "companyname", q.d.company, "FavariteNumApp", q.fav, "ShareUrl", share(q), "PicWidth",
						q.w, "PicHeight", q.h, "SolvivoID", q.d.id, "SolvivoName", q.d.name, "RealName", q.d.real,
						"MemberLogo", img(q.d.face), "pjScore", q.d.score, "IsDesigner", "2", "ExtTel", tel(q.d.id),
						"isonline", online(q.d));
		for (Question q : questionsOn(p))
			o.item("Question", "Qid", q.id, "QTitle", q.title, "QContent", q.text, "QPics", q.pics, "CreateTime",
					q.time, "CreateUserName", q.user, "AnswerCount", q.answers.size());
		for (Album a : in)
			for (Entry e : a.entries)
				if (e.pic == p)
					o.item("SpecialPic", "SpecialID", a.id, "SpecialName", a.name, "SolvivoID", a.ownerId, "SolvivoName",
							a.ownerName, "MemLogo", img(a.ownerLogo), "CreateTime", e.time);
		return o.toString();
	}

	private String albumSearch(Out o, Map<String, String> p) {
		String tag = v(p, "tagname");
		List<Album> l = new ArrayList<Album>();
		for (Album a : db.albums)
			if (!a.entries.isEmpty() && (tag.length() == 0 || tagged(a, tag)))
				l.add(0, a);
		o.t("count", l.size());
		for (Album a : page(l, num(p, "start", 0), num(p, "limit", 20)))
			o.item("hit", "specialid", a.id, "specialname", a.name, "picurl", cover(a), "soufunid", a.ownerId,
					"soufunname", a.ownerName, "memlogo", img(a.ownerLogo), "picnum", a.entries.size(), "commentnum",
					a.comments.size(), "orderid", a.id);
		return o.toString();
	}

	private boolean tagged(Album a, String name) {
		for (Tag t : db.tags)
			if (a.tags.contains(t.id))
				for (Tag u = t; u != null; u = u.up)
					if (u.name.equals(name))
						return true;
		return false;
	}

	private String detailAlbum(Out o, Album a) {
		if (a == null)
			return o.t("count", 0).toString();
		o.t("count", a.entries.size());
		o.item("Common", "SpecialID", a.id, "SpecialName", a.name, "RecommendDes", a.recommend, "CreateTime", a.time,
				"CreateType", "1", "solvivoName", a.ownerName, "soufunid", a.ownerId, "Job", a.job, "Logo",
				img(a.ownerLogo), "Description", a.text);
		for (int i = a.entries.size() - 1; i >= 0; i--) {
			Entry e = a.entries.get(i);
			Pic p = e.pic;
			Designer d = p == null ? null : p.d;
			o.item("Pics", "id", e.picId, "PicUrl", entryUrl(e), "PContent", e.text, "CreateTime", e.time, "FavariteNum",
					p == null ? 0 : p.fav, "description", p == null ? e.text : p.text, "desigerName", d == null ? "" : d.real,
					"ShareUrl", p == null ? entryUrl(e) : share(p), "companyname", d == null ? "" : d.company, "IsDesigner",
					d == null ? "3" : "2", "pjScore", d == null ? "" : d.score, "MemberLogo", d == null ? "" : img(d.face),
					"SolvivoID", d == null ? "" : d.id, "SolvivoName", d == null ? "" : d.name, "RealName", d == null ? ""
					: d.real, "ExtTel", d == null ? "" : tel(d.id), "isonline", d == null ? "0" : online(d));
		}
		for (int i = a.comments.size() - 1; i >= 0; i--) {
			Comment c = a.comments.get(i);
			o.item("Comments", "CContent", c.text, "UserName", c.user, "CreateTime", c.time, "Logo", img(c.logo));
		}
		return o.toString();
	}

	private String collect(Out o, Map<String, String> p) {
		String owner = v(p, "soufunname"), name = v(p, "specialname");
		Album a = album(v(p, "specialid"));
		if (a == null && v(p, "specialid").length() == 0 && name.length() > 0 && owner.length() > 0) {
			for (Album b : db.albums)
				if (b.ownerName.equals(owner) && b.name.equals(name))
					a = b;
			if (a == null)
				a = newAlbum(name, v(p, "soufunid"), owner);
		}
		if (a == null || !a.ownerName.equals(owner))
			return o.t("result", "1").t("message", a == null ? "专辑不存在" : "只能采集到自己的专辑").t("SpecialID", "").toString();
		Pic pic = pic(v(p, "pictureid"));
		String url = v(p, "imgurl");
		if (pic == null && url.length() == 0)
			return o.t("result", "1").t("message", "缺少图片").t("SpecialID", a.id).toString();
		if (Data.contains(a, pic != null ? String.valueOf(pic.id) : v(p, "pictureid"), url))
			return o.t("result", "2").t("message", "美图已经在此灵感专辑里").t("SpecialID", a.id).toString();
		Entry e = new Entry();
		e.pic = pic;
		e.picId = pic != null ? String.valueOf(pic.id) : v(p, "pictureid");
		e.url = url;
		e.text = v(p, "pcontent").length() > 0 ? v(p, "pcontent") : pic != null ? pic.text : "";
		e.time = Data.time(0);
		a.entries.add(e);
		return o.t("result", "0").t("message", "采集成功").t("SpecialID", a.id).toString();
	}

	private Album newAlbum(String name, String ownerId, String owner) {
		Album a = new Album();
		a.id = 8001 + db.albums.size();
		a.name = name;
		a.ownerId = ownerId;
		a.ownerName = owner;
		a.ownerLogo = "";
		a.job = "业主";
		a.recommend = "";
		a.text = "";
		a.time = Data.time(0);
		db.albums.add(a);
		return a;
	}

	private String foremen(Out o, Map<String, String> p) {
		String city = v(p, "cityName");
		boolean anyCity = city.length() == 0 || city.equals("全部") || city.equals("全国") || city.equals("城市");
		Item years = item(db.workYears, v(p, "workYearsID")), score = item(db.koubei, v(p, "koubeiId"));
		List<Foreman> l = new ArrayList<Foreman>();
		for (Foreman f : db.foremen) {
			double k = Double.parseDouble(f.koubei);
			if ((anyCity || f.city.equals(city)) && (years == null || f.years >= years.min && f.years <= years.max)
					&& (score == null || k >= score.min && k <= score.max))
				l.add(f);
		}
		int size = num(p, "pagesize", 20);
		o.t("Count", l.size());
		for (Foreman f : page(l, (num(p, "page", 1) - 1) * size, size))
			o.item("List", "Soufunid", f.id, "Soufunname", f.name, "RealName", f.real, "MemberLogo", img(f.face), "Star",
					f.star, "Koubei", f.koubei, "WorkAge", f.years, "City", f.city);
		return o.toString();
	}

	/** Whether the request is backed by a login, a code just given, or a phone verified before. */
	private String authorize(Map<String, String> p, String phone, String userId) {
		if (!phone.matches("1\\d{10}"))
			return "手机号格式有误";
		String code = v(p, "code").length() > 0 ? v(p, "code") : v(p, "checkcode");
		if (code.length() > 0)
			return checkOk(phone, code) ? null : "验证码错误";
		if (userId.length() > 0 && byId(userId) != null || verified.contains(phone))
			return null;
		return "请输入验证码";
	}

	private String appointment(Out o, Map<String, String> p) {
		String phone = v(p, "phone"), userId = v(p, "userid");
		Designer d = designer(v(p, "soufunid"));
		Foreman f = d == null ? foreman(v(p, "soufunid")) : null;
		String error = d == null && f == null ? "预约对象不存在" : authorize(p, phone, userId);
		if (error != null)
			return o.t("Result", "0").t("Message", error).t("IsSend", "0").toString();
		Account a = userId.length() > 0 ? byId(userId) : byPhone(phone);
		Booking b = new Booking();
		b.userId = a == null ? "" : a.id;
		b.phone = phone;
		b.name = v(p, "uname");
		b.city = v(p, "cityname");
		b.time = Data.time(0);
		b.d = d;
		b.f = f;
		db.bookings.add(b);
		String sent = "0";
		for (Task t : db.tasks)
			if (t.phone.equals(phone))
				sent = "1";
		StubServer.log("booking of " + (d != null ? d.name : f.name) + " by " + phone);
		return o.t("Result", "1").t("Message", "预约成功").t("IsSend", sent).toString();
	}

	private String appointments(Out o, Map<String, String> p) {
		Account a = byId(v(p, "soufunid"));
		boolean foremen = "3".equals(v(p, "usertype"));
		List<Booking> l = new ArrayList<Booking>();
		Set<Object> seen = new HashSet<Object>();
		for (int i = db.bookings.size() - 1; i >= 0; i--) {
			Booking b = db.bookings.get(i);
			Object who = b.d != null ? b.d : b.f;
			if (a != null && (a.id.equals(b.userId) || a.phone.equals(b.phone)) && (b.f != null) == foremen && seen.add(who))
				l.add(b);
		}
		int size = num(p, "pagesize", 20);
		o.t("TotalCount", l.size());
		for (Booking b : page(l, (num(p, "page", 1) - 1) * size, size)) {
			Designer d = b.d;
			Foreman f = b.f;
			if (d != null)
				o.item("list", "solvivoID", d.id, "solvivoName", d.name, "realName", d.real, "isDesigner", "2",
						"memberLogo", img(d.face), "company", d.company, "workyear", d.years + "年", "star", d.star,
						"pjScore", d.score, "extTel", tel(d.id), "serviceType", names(db.services, d.services));
			else
				o.item("list", "solvivoID", f.id, "solvivoName", f.name, "realName", f.real, "isDesigner", "3",
						"memberLogo", img(f.face), "company", "", "workyear", f.years + "年", "star", f.star, "pjScore",
						f.koubei, "extTel", tel(f.id), "serviceType", "");
		}
		return o.toString();
	}

	private String bidding(Out o, Map<String, String> p) {
		String phone = v(p, "phone"), userId = v(p, "soufunid");
		String error = authorize(p, phone, userId);
		if (error != null)
			return o.t("Result", "0").t("Message", error).t("return_result", "0").t("error_reason", error).toString();
		Account a = userId.length() > 0 ? byId(userId) : byPhone(phone);
		if (a == null) {
			// an account made for a bid gets the phone as its user name (ReleaseBiddingData logs it in)
			a = newAccount(phone, v(p, "cityname"));
			a.username = phone;
		}
		Task t = new Task();
		t.id = 60001 + db.tasks.size();
		t.phone = phone;
		t.userId = a.id;
		t.name = v(p, "uname");
		t.estate = v(p, "ename");
		t.city = v(p, "cityname").length() > 0 ? v(p, "cityname") : "北京";
		t.rooms = v(p, "rooms");
		t.area = v(p, "area");
		t.budget = v(p, "budget");
		t.request = v(p, "request");
		t.time = Data.time(0);
		db.replies(t);
		db.tasks.add(t);
		StubServer.log("bid " + t.id + " by " + phone + " for " + t.estate + ", " + t.replies.size() + " replies");
		a.cookie = token();
		return o.t("Result", "1").t("Message", "发布成功").t("TaskID", t.id).t("return_result", "100")
				.t("error_reason", "").t("userid", a.id).t("username", a.username).t("mobilephone", a.phone)
				.t("ismobilevalid", "1").t("isvalid", "1").t("cookie_passport_password", a.cookie).toString();
	}

	// ---- accounts and codes

	private String user(Out o, Account a, String reason) {
		a.cookie = token();
		return o.t("return_result", "100").t("error_reason", reason).t("userid", a.id).t("username", a.username)
				.t("mobilephone", a.phone).t("userphone", a.phone).t("city", a.city).t("usertype", "1")
				.t("isvalid", "1").t("ismobilevalid", "1").t("registerdate", a.time)
				.t("cookie_passport_password", a.cookie).toString();
	}

	private static String fail(Out o, String reason) {
		return o.t("return_result", "0").t("error_reason", reason).toString();
	}

	private Account newAccount(String phone, String city) {
		Account a = new Account();
		a.id = String.valueOf(20001 + db.accounts.size());
		a.phone = phone;
		a.city = city.length() > 0 ? city : "北京";
		a.time = Data.time(0);
		db.accounts.add(a);
		return a;
	}

	private Account account(String nameOrPhone) {
		for (Account a : db.accounts)
			if (nameOrPhone.length() > 0 && (nameOrPhone.equals(a.username) || nameOrPhone.equals(a.phone)))
				return a;
		return null;
	}

	private Account byPhone(String phone) {
		for (Account a : db.accounts)
			if (a.phone.equals(phone))
				return a;
		return null;
	}

	private Account byId(String id) {
		for (Account a : db.accounts)
			if (a.id.equals(id))
				return a;
		return null;
	}

	/** Records and "sends" a new code (printed to the log), or null past the daily limit. */
	private String sendCode(String phone) {
		String key = phone + "@" + Data.time(0).substring(0, 10);
		Integer n = sentToday.get(key);
		if (n != null && n >= CODES_PER_DAY) {
			StubServer.log("SMS to " + phone + " refused: " + CODES_PER_DAY + " codes sent today");
			return null;
		}
		sentToday.put(key, n == null ? 1 : n + 1);
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, code);
		StubServer.log("SMS to " + phone + ": verification code " + code);
		return code;
	}

	private boolean checkOk(String phone, String code) {
		boolean ok = code.length() > 0 && code.equals(codes.get(phone));
		if (ok)
			verified.add(phone);
		return ok;
	}

	private String token() {
		return Long.toHexString(random.nextLong() & Long.MAX_VALUE).toUpperCase();
	}

	static String md5(String s) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8")))
				b.append(String.format("%02x", x & 255));
			return b.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** -1, 0 or 1 as dotted version a is older, the same or newer than b; a missing one is oldest. */
	static int compareVersions(String a, String b) {
		String[] x = (a == null ? "" : a).split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int m = i < x.length ? num(x[i]) : 0, n = i < y.length ? num(y[i]) : 0;
			if (m != n)
				return m < n ? -1 : 1;
		}
		return 0;
	}

	// ---- look-ups

	/** A small web page for a picture's share link or a tag's link, or null. */
	synchronized String page(String kind, String id) {
		if (kind.equals("pic") && pic(id) != null) {
			Pic p = pic(id);
			return "<html><body><h1>" + p.d.real + "</h1><img src=\"" + img(p.file) + "\"><p>" + p.text + "</p></body></html>";
		}
		for (Pic p : db.pics)
			for (Point t : p.points)
				if (kind.equals("tag") && String.valueOf(t.id).equals(id))
					return "<html><body><h1>" + t.title + "</h1><p>" + t.text + "</p><p>￥" + t.price + "（原价￥" + t.old
							+ "）</p><p>" + t.dealer.name + " · " + t.dealer.city + "</p></body></html>";
		return null;
	}

	private List<Album> albumsWith(Pic p) {
		List<Album> l = new ArrayList<Album>();
		for (Album a : db.albums)
			for (Entry e : a.entries)
				if (e.pic == p && !l.contains(a))
					l.add(a);
		return l;
	}

	private List<Question> questionsOn(Pic p) {
		List<Question> l = new ArrayList<Question>();
		for (Question q : db.questions)
			if (q.pic == p)
				l.add(q);
		return l;
	}

	private Pic pic(String id) {
		for (Pic p : db.pics)
			if (String.valueOf(p.id).equals(id))
				return p;
		return null;
	}

	private Designer designer(String id) {
		for (Designer d : db.designers)
			if (String.valueOf(d.id).equals(id))
				return d;
		return null;
	}

	private Foreman foreman(String id) {
		for (Foreman f : db.foremen)
			if (String.valueOf(f.id).equals(id))
				return f;
		return null;
	}

	private Album album(String id) {
		for (Album a : db.albums)
			if (String.valueOf(a.id).equals(id))
				return a;
		return null;
	}

	private Question question(String id) {
		for (Question q : db.questions)
			if (String.valueOf(q.id).equals(id))
				return q;
		return null;
	}

	private static Item item(List<Item> l, String id) {
		for (Item i : l)
			if (i.id.equals(id) && !"0".equals(id))
				return i;
		return null;
	}

	/** The name for an id, or the value itself when it is already a name (or unknown). */
	private static String name(List<Item> l, String id) {
		for (Item i : l)
			if (i.id.equals(id))
				return "0".equals(id) ? "" : i.name;
		return id;
	}

	private static String names(List<Item> l, List<String> ids) {
		StringBuilder b = new StringBuilder();
		for (String id : ids)
			b.append(b.length() > 0 ? " " : "").append(name(l, id));
		return b.toString();
	}

	private static int casePics(Designer d) {
		int n = 0;
		for (Case c : d.cases)
			n += c.pics.size();
		return n;
	}

	private String online(Designer d) {
		return online("h:" + d.name, d.online);
	}

	/** "1" when the data marks the person online or the chat name is connected now. */
	private String online(String chatName, boolean flag) {
		return flag || server.chatOnline(chatName) ? "1" : "0";
	}

	private String img(String file) {
		return file == null || file.length() == 0 ? "" : server.base() + "/img/" + file;
	}

	private String share(Pic p) {
		return server.base() + "/page/pic/" + p.id;
	}

	private String tel(int ext) {
		return db.single.get("property").getAttribute("phone") + "," + ext;
	}

	private String cover(Album a) {
		return a.entries.isEmpty() ? "" : entryUrl(a.entries.get(a.entries.size() - 1));
	}

	private String entryUrl(Entry e) {
		return e.pic != null ? img(e.pic.file) : e.url;
	}

	private static <T> List<T> page(List<T> l, int start, int limit) {
		start = Math.max(0, start);
		return start >= l.size() ? new ArrayList<T>() : l.subList(start, Math.min(l.size(), start + Math.max(0, limit)));
	}

	/** True when the filter param is missing or "0" (all), or equals the row's value. */
	private static boolean all(Map<String, String> p, String key, String value) {
		String s = v(p, key);
		return s.length() == 0 || s.equals("0") || s.equals(value);
	}

	private static String v(Map<String, String> p, String key) {
		String s = p.get(key);
		return s == null ? "" : s;
	}

	private static int num(Map<String, String> p, String key, int def) {
		String s = v(p, key);
		return s.matches("-?\\d{1,9}") ? Integer.parseInt(s) : def;
	}

	private static int num(String s) {
		return s.matches("\\d{1,9}") ? Integer.parseInt(s) : 0;
	}
}
