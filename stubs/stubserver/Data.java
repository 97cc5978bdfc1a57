// Replacement for the real server that cannot be had: the data it keeps. The seed rows come from
// data/data.xml (blocks with copies="n" are repeated here); what clients add is kept in memory.
package stubserver;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

final class Data {

	static final class Item {
		String id, name;
		double min, max;
	}

	static final class Tag {
		String id, name, parent;
		int level;
		boolean leaf = true;
		Tag up;
	}

	static final class Designer {
		int id, star, years;
		String name, real, company, cityId, score, price, area, address, works, face;
		List<String> services, styles;
		boolean online;
		final List<Comment> comments = new ArrayList<Comment>();
		final List<Case> cases = new ArrayList<Case>();
	}

	static final class Case {
		int id;
		String name;
		Designer d;
		final List<Pic> pics = new ArrayList<Pic>();
	}

	static final class Pic {
		int id, w, h, fav, today;
		String style, room, file, text, lastTime;
		Designer d;
		Case c;
		final List<Point> points = new ArrayList<Point>();
	}

	static final class Point {
		int id, x, y;
		String title, text, price, old;
		Pic pic;
		Dealer dealer;
	}

	static final class Comment {
		int id;
		String user, userId, text, time, logo, star, pics;
	}

	static final class Foreman {
		int id, star, years;
		String name, real, city, koubei, team, ability, experience, works, face;
		boolean online;
	}

	static final class Dealer {
		int id;
		String name, linkman, city, score, account;
	}

	static final class Album {
		int id;
		String name, ownerId, ownerName, ownerLogo, job, recommend, text, time;
		Set<String> tags = new HashSet<String>();
		final List<Entry> entries = new ArrayList<Entry>();
		final List<Comment> comments = new ArrayList<Comment>();
	}

	static final class Entry {
		Pic pic;
		String picId, url, text, time;
	}

	static final class Question {
		int id;
		Pic pic;
		String picId, title, text, pics, time, user, userId, logo;
		final List<Comment> answers = new ArrayList<Comment>();
	}

	static final class Account {
		String id, phone, username = "", pwd = "", city, cookie, time;
	}

	static final class Task {
		int id;
		String phone, userId, name, estate, city, rooms, area, budget, request, time;
		final List<Dealer> replies = new ArrayList<Dealer>();
	}

	static final class Booking {
		String userId, phone, name, city, time;
		Designer d;
		Foreman f;
	}

	static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	final List<Item> cities = new ArrayList<Item>(), rooms = new ArrayList<Item>(), styles = new ArrayList<Item>(),
			services = new ArrayList<Item>(), workYears = new ArrayList<Item>(), koubei = new ArrayList<Item>();
	final List<Tag> tags = new ArrayList<Tag>();
	final List<Designer> designers = new ArrayList<Designer>();
	final List<Pic> pics = new ArrayList<Pic>();
	final List<Foreman> foremen = new ArrayList<Foreman>();
	final List<Dealer> dealers = new ArrayList<Dealer>();
	final List<Album> albums = new ArrayList<Album>();
	final List<Question> questions = new ArrayList<Question>();
	final List<Map<String, String>> estates = new ArrayList<Map<String, String>>();
	final List<Account> accounts = new ArrayList<Account>();
	final List<Task> tasks = new ArrayList<Task>();
	final List<Booking> bookings = new ArrayList<Booking>();
	final Map<String, Element> single = new LinkedHashMap<String, Element>();
	int seq = 100;

	static String time(long hoursAgo) {
		synchronized (TIME) {
			return TIME.format(new Date(System.currentTimeMillis() - hoursAgo * 3600000L));
		}
	}

	Data(InputStream in) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
		items(root, "city", cities);
		items(root, "room", rooms);
		items(root, "style", styles);
		items(root, "service", services);
		items(root, "workyears", workYears);
		items(root, "koubei", koubei);
		for (Element t : kids(root, "tag"))
			tag(t, null);
		for (String s : new String[] { "version", "property", "push" })
			single.put(s, kids(root, s).get(0));
		List<Element> caseT = kids(root, "case"), picT = kids(root, "picture"), pointT = kids(root, "point"),
				commentT = kids(root, "comment");
		Element block = kids(root, "dealers").get(0);
		List<Element> ts = kids(block, "dealer");
		for (int k = 0; k < n(block, "copies"); k++)
			for (Element t : ts) {
				Dealer d = new Dealer();
				d.id = 4001 + dealers.size();
				d.name = t.getAttribute("name") + suffix(k);
				d.linkman = t.getAttribute("linkman");
				d.city = t.getAttribute("city");
				d.score = t.getAttribute("score");
				d.account = t.getAttribute("account") + suffix(k);
				dealers.add(d);
			}
		block = kids(root, "designers").get(0);
		ts = kids(block, "designer");
		int copies = n(block, "copies");
		for (int k = 0; k < copies; k++)
			for (Element t : ts) {
				Designer d = new Designer();
				d.id = 1001 + designers.size();
				d.name = t.getAttribute("name") + suffix(k);
				d.real = t.getAttribute("real") + suffix(k);
				d.company = t.getAttribute("company");
				d.cityId = String.valueOf((n(t, "city") - 1 + k) % (cities.size() - 1) + 1);
				d.services = Arrays.asList(t.getAttribute("services").split(","));
				d.styles = Arrays.asList(t.getAttribute("styles").split(","));
				d.score = String.format("%.1f", Math.max(3.0, Double.parseDouble(t.getAttribute("score")) - 0.1 * k));
				d.star = n(t, "star");
				d.years = n(t, "years") + k;
				d.price = t.getAttribute("price");
				d.area = t.getAttribute("area");
				d.address = t.getAttribute("address");
				d.works = t.getAttribute("works");
				d.face = t.getAttribute("face");
				d.online = "1".equals(t.getAttribute("online")) ^ (k % 2 == 1);
				for (int c = 0; c < 27; c++) {
					Element ct = commentT.get((c + k) % commentT.size());
					Comment m = new Comment();
					m.user = ct.getAttribute("user");
					m.userId = String.valueOf(21000 + c);
					m.star = ct.getAttribute("star");
					m.text = ct.getAttribute("text");
					d.comments.add(m);
				}
				designers.add(d);
			}
		int di = 0;
		for (Designer d : designers) {
			for (int c = 0; c < 2; c++) {
				Case cs = new Case();
				cs.id = 5001 + di * 2 + c;
				cs.d = d;
				cs.name = caseT.get((di * 2 + c) % caseT.size()).getAttribute("name");
				d.cases.add(cs);
				for (int j = 0; j < 2; j++) {
					int i = pics.size();
					Element pt = picT.get(i % picT.size());
					Pic p = new Pic();
					p.id = 100001 + i;
					p.d = d;
					p.c = cs;
					p.style = d.styles.get((c + j) % d.styles.size());
					p.room = String.valueOf(i % (rooms.size() - 1) + 1);
					p.file = pt.getAttribute("file");
					p.text = pt.getAttribute("text");
					p.fav = (i * 37) % 200;
					p.today = (i * 13) % 17;
					p.lastTime = time((i * 7) % 240);
					int[] wh = size(p.file);
					p.w = wh[0];
					p.h = wh[1];
					for (int q = 0; q <= i % 2; q++) {
						Element o = pointT.get((i + q) % pointT.size());
						Point pp = new Point();
						pp.id = 7001 + i * 2 + q;
						pp.pic = p;
						pp.x = p.w * (1 + 2 * q) / 4;
						pp.y = p.h * (2 + q) / 5;
						pp.title = o.getAttribute("title");
						pp.text = o.getAttribute("text");
						pp.price = o.getAttribute("price");
						pp.old = o.getAttribute("old");
						pp.dealer = dealers.get((i + q) % dealers.size());
						p.points.add(pp);
					}
					cs.pics.add(p);
					pics.add(p);
				}
			}
			di++;
		}
		block = kids(root, "foremen").get(0);
		ts = kids(block, "foreman");
		for (int k = 0; k < n(block, "copies"); k++)
			for (Element t : ts) {
				Foreman f = new Foreman();
				f.id = 3001 + foremen.size();
				f.name = t.getAttribute("name") + suffix(k);
				f.real = t.getAttribute("real") + suffix(k);
				f.city = k % 3 == 2 ? cities.get(k % (cities.size() - 1) + 1).name : t.getAttribute("city");
				f.years = (n(t, "years") + 4 * k) % 18 + 1;
				f.koubei = String.format("%.1f", Math.max(3.0, Double.parseDouble(t.getAttribute("koubei")) - 0.1 * (k % 4)));
				f.star = n(t, "star");
				f.team = t.getAttribute("team");
				f.ability = t.getAttribute("ability");
				f.experience = t.getAttribute("experience");
				f.works = t.getAttribute("works");
				f.face = t.getAttribute("face");
				f.online = "1".equals(t.getAttribute("online")) ^ (k % 2 == 1);
				foremen.add(f);
			}
		block = kids(root, "albums").get(0);
		ts = kids(block, "album");
		for (int k = 0; k < n(block, "copies"); k++)
			for (Element t : ts) {
				int i = albums.size();
				Designer o = designers.get(i % designers.size());
				Album a = new Album();
				a.id = 8001 + i;
				a.name = t.getAttribute("name") + suffix(k);
				a.ownerId = String.valueOf(o.id);
				a.ownerName = o.name;
				a.ownerLogo = o.face;
				a.job = "设计师";
				a.recommend = t.getAttribute("recommend");
				a.text = t.getAttribute("text");
				a.time = time(48 + i * 5);
				a.tags.addAll(Arrays.asList(t.getAttribute("tags").split(",")));
				for (int j = 0; j < 4; j++) {
					Entry e = new Entry();
					e.pic = pics.get((i * 7 + j * 13) % pics.size());
					e.picId = String.valueOf(e.pic.id);
					e.text = e.pic.text;
					e.time = time(40 + i * 5 - j);
					if (!contains(a, e.picId, null))
						a.entries.add(e);
				}
				for (int j = 0; j < 2; j++) {
					Element ct = commentT.get((i + j) % commentT.size());
					Comment m = new Comment();
					m.user = ct.getAttribute("user");
					m.text = ct.getAttribute("text");
					m.time = time(30 + i - j);
					m.logo = "";
					a.comments.add(m);
				}
				albums.add(a);
			}
		List<Element> qs = kids(root, "question");
		for (int i = 0; i < 6; i++) {
			Element t = qs.get(i % qs.size());
			Pic p = pics.get(i);
			Question q = new Question();
			q.id = 9001 + i;
			q.pic = p;
			q.picId = String.valueOf(p.id);
			q.title = t.getAttribute("title");
			q.text = t.getAttribute("text");
			q.pics = "";
			q.time = time(100 - i);
			q.user = commentT.get(i % commentT.size()).getAttribute("user");
			q.userId = String.valueOf(21000 + i);
			q.logo = "";
			Comment a = new Comment();
			a.id = 9501 + i;
			a.user = p.d.name;
			a.userId = String.valueOf(p.d.id);
			a.text = t.getAttribute("answer");
			a.time = time(90 - i);
			a.logo = p.d.face;
			a.pics = "";
			q.answers.add(a);
			questions.add(q);
		}
		for (Element t : kids(root, "estate")) {
			Map<String, String> m = new LinkedHashMap<String, String>();
			for (String s : new String[] { "title", "city", "district", "address", "purpose", "station", "developer", "code" })
				m.put(s, t.getAttribute(s));
			estates.add(m);
		}
		for (Element t : kids(root, "user")) {
			Account a = new Account();
			a.id = t.getAttribute("id");
			a.phone = t.getAttribute("phone");
			a.username = t.getAttribute("name");
			a.pwd = Api.md5(t.getAttribute("password")).toUpperCase();
			a.city = t.getAttribute("city");
			a.time = time(2000);
			accounts.add(a);
			for (int i = 0; i < n(t, "bookings"); i++) {
				Booking b = new Booking();
				b.userId = a.id;
				b.phone = a.phone;
				b.name = a.username;
				b.city = a.city;
				b.time = time(500 - i);
				b.d = designers.get(i % designers.size());
				bookings.add(b);
				Booking g = new Booking();
				g.userId = a.id;
				g.phone = a.phone;
				g.name = a.username;
				g.city = a.city;
				g.time = time(500 - i);
				g.f = foremen.get(i % foremen.size());
				bookings.add(g);
			}
			for (int i = 0; i < n(t, "bids"); i++) {
				Map<String, String> e = estates.get(i % estates.size());
				Task k = new Task();
				k.id = 60001 + tasks.size();
				k.phone = a.phone;
				k.userId = a.id;
				k.name = a.username;
				k.estate = e.get("title");
				k.city = e.get("city");
				k.rooms = (i % 4 + 1) + "室";
				k.area = String.valueOf(60 + i * 5);
				k.budget = (8 + i) + "万";
				k.request = "";
				k.time = time(600 - i * 3);
				replies(k);
				tasks.add(k);
			}
		}
	}

	/** Every dealer of the bid's city answers it. */
	void replies(Task k) {
		for (Dealer d : dealers)
			if (d.city.equals(k.city))
				k.replies.add(d);
	}

	static boolean contains(Album a, String picId, String url) {
		for (Entry e : a.entries)
			if (!isEmpty(picId) ? picId.equals(e.picId) : url != null && url.equals(e.url))
				return true;
		return false;
	}

	static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	private void tag(Element e, Tag up) {
		Tag t = new Tag();
		t.id = e.getAttribute("id");
		t.name = e.getAttribute("name");
		t.up = up;
		t.parent = up == null ? "0" : up.id;
		t.level = up == null ? 1 : up.level + 1;
		if (up != null)
			up.leaf = false;
		tags.add(t);
		for (Element c : kids(e, "tag"))
			tag(c, t);
	}

	private static void items(Element root, String name, List<Item> out) {
		for (Element e : kids(root, name)) {
			Item i = new Item();
			i.id = e.getAttribute("id");
			i.name = e.getAttribute("name");
			if (e.hasAttribute("min")) {
				i.min = Double.parseDouble(e.getAttribute("min"));
				i.max = Double.parseDouble(e.getAttribute("max"));
			}
			out.add(i);
		}
	}

	static List<Element> kids(Element e, String name) {
		List<Element> l = new ArrayList<Element>();
		NodeList nl = e.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			Node n = nl.item(i);
			if (n instanceof Element && n.getNodeName().equals(name))
				l.add((Element) n);
		}
		return l;
	}

	private static int n(Element e, String attr) {
		return Integer.parseInt(e.getAttribute(attr));
	}

	private static String suffix(int k) {
		return k == 0 ? "" : String.valueOf(k);
	}

	/** Width and height from the PNG header of a shipped image. */
	static int[] size(String file) throws Exception {
		InputStream in = StubServer.resource("img/" + file);
		byte[] b = in.readAllBytes();
		in.close();
		return new int[] { (b[16] & 255) << 24 | (b[17] & 255) << 16 | (b[18] & 255) << 8 | (b[19] & 255),
				(b[20] & 255) << 24 | (b[21] & 255) << 16 | (b[22] & 255) << 8 | (b[23] & 255) };
	}
}
