/*
 * Parses XML text into a tree of Node with parse(), then copies leaf text into an object's public,
 * non-static String fields by reflection. The getBean variants fill one object from a chosen part
 * of the tree. getBeanList and getQueryResult walk the tree with collect, creating one object per
 * item element and, for getQueryResult, filling the result from the other leaves. A seen set per
 * object keeps only the first value for each tag name. Model classes need a public no-argument
 * constructor, because newInstance creates them.
 */
package com.solvivo.home.net;

import android.util.Xml;

import com.solvivo.home.model.QueryResult;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 把服务器返回的XML填入模型类的 public String 字段。
 * <p>
 * 只有不含子元素的元素（叶子）才填值；标签先按字段名精确匹配，找不到再忽略大小写匹配；
 * 同名标签只取第一次出现的值。文档根元素本身不当作字段。
 */
public class XmlParserManager {

	/** 解析后的元素 */
	private static class Node {
		String name;
		/**
		 * Text from several events is appended, so text split by the parser is joined back
		 * together.
		 */
		StringBuilder text = new StringBuilder();
		List<Node> children = new ArrayList<Node>();

		Node(String name) {
			this.name = name;
		}
	}

	private static Node parse(String xml) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));
		List<Node> stack = new ArrayList<Node>();
		Node root = null;
		for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
			if (type == XmlPullParser.START_TAG) {
				Node node = new Node(parser.getName());
				// The first start tag becomes the root; each later tag becomes a child of the
				// innermost open element.
				if (stack.isEmpty()) {
					root = node;
				} else {
					stack.get(stack.size() - 1).children.add(node);
				}
				stack.add(node);
			} else if (type == XmlPullParser.END_TAG) {
				stack.remove(stack.size() - 1);
			} else if (type == XmlPullParser.TEXT && !stack.isEmpty()) {
				stack.get(stack.size() - 1).text.append(parser.getText());
			}
		}
		return root;
	}

	/**
	 * Returns an exact name match first; otherwise the first case-insensitive match in getFields
	 * order, which includes inherited public fields. Only public, non-static String fields
	 * qualify.
	 */
	private static Field findField(Class<?> cls, String tag) {
		Field nocase = null;
		for (Field field : cls.getFields()) {
			if (field.getType() != String.class || Modifier.isStatic(field.getModifiers())) {
				continue;
			}
			if (field.getName().equals(tag)) {
				return field;
			}
			if (nocase == null && field.getName().equalsIgnoreCase(tag)) {
				nocase = field;
			}
		}
		return nocase;
	}

	/**
	 * 填入一个叶子元素；返回是否填了字段。
	 */
	private static boolean fill(Object bean, Node leaf, Set<String> seen) throws Exception {
		// Marked as seen even when no field matches. Names are compared case-sensitively here, so
		// <title> then <Title> both pass, and the later one overwrites the field both match.
		if (!seen.add(leaf.name)) {
			return false;
		}
		Field field = findField(bean.getClass(), leaf.name);
		if (field == null) {
			return false;
		}
		// The text is trimmed; an empty element sets the field to "".
		field.set(bean, leaf.text.toString().trim());
		return true;
	}

	/**
	 * 用 node 的全部叶子后代填 bean，返回填了几个字段。
	 */
	private static int fillTree(Object bean, Node node, Set<String> seen) throws Exception {
		int count = 0;
		for (Node child : node.children) {
			// seen is shared across the whole subtree, so the first occurrence in document order
			// wins at any depth: <a><title>x</title><b><title>y</title></b></a> gives title "x".
			count += child.children.isEmpty() ? (fill(bean, child, seen) ? 1 : 0) : fillTree(bean, child, seen);
		}
		return count;
	}

	private static Node find(Node node, String name) {
		// Depth-first and pre-order, checking the node itself first, so the outermost and earliest
		// match is returned.
		if (node.name.equalsIgnoreCase(name)) {
			return node;
		}
		for (Node child : node.children) {
			Node found = find(child, name);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * 整个文档中每个标签第一次出现的值；一个字段都没填时为 null。
	 */
	public static <T> T getBean(String xml, Class<T> cls) throws Exception {
		Node root = parse(xml);
		T bean = cls.newInstance();
		Set<String> seen = new HashSet<String>();
		// A root with no children is filled as the only leaf: the document <title>x</title> sets
		// title to "x".
		int count = root.children.isEmpty() ? (fill(bean, root, seen) ? 1 : 0) : fillTree(bean, root, seen);
		return count == 0 ? null : bean;
	}

	/**
	 * 从第一个名为 root（忽略大小写）的元素中取值；没有该元素或一个字段都没填时为 null。
	 */
	public static <T> T getBean(String xml, String root, Class<T> cls) throws Exception {
		Node node = find(parse(xml), root);
		if (node == null) {
			return null;
		}
		T bean = cls.newInstance();
		// Only leaves below the found element are used, at any depth.
		return fillTree(bean, node, new HashSet<String>()) == 0 ? null : bean;
	}

	/**
	 * 只取文档根元素的直接子元素（不进入下层条目）；一个字段都没填时为 null。
	 */
	public static <T> T getBeanNoRoot(String xml, Class<T> cls) throws Exception {
		Node root = parse(xml);
		T bean = cls.newInstance();
		Set<String> seen = new HashSet<String>();
		int count = 0;
		for (Node child : root.children) {
			// Nested elements are skipped entirely; only leaves directly under the root count.
			if (child.children.isEmpty() && fill(bean, child, seen)) {
				count++;
			}
		}
		return count == 0 ? null : bean;
	}

	/**
	 * 每个名为 itemTag（忽略大小写）的元素为一个条目；没有条目时为空列表。
	 */
	public static <T> ArrayList<T> getBeanList(String xml, String itemTag, Class<T> cls) throws Exception {
		ArrayList<T> list = new ArrayList<T>();
		collect(parse(xml), itemTag, cls, list, null);
		return list;
	}

	/**
	 * 条目同 getBeanList；条目以外的叶子元素填入 QueryResult 的计数、结果字段。
	 */
	public static <T> QueryResult<T> getQueryResult(String xml, String itemTag, Class<T> cls) throws Exception {
		QueryResult<T> result = new QueryResult<T>();
		collect(parse(xml), itemTag, cls, result.getList(), result);
		return result;
	}

	private static <T> void collect(Node node, String itemTag, Class<T> cls, List<T> list, QueryResult<T> result)
			throws Exception {
		collect(node, itemTag, cls, list, result, new HashSet<String>());
	}

	private static <T> void collect(Node node, String itemTag, Class<T> cls, List<T> list, QueryResult<T> result,
			Set<String> seen) throws Exception {
		// With itemTag "Community",
		// <r><count>2</count><Community><title>A</title></Community><Community><title>B</title></Community></r>
		// gives the items A and B, and result.count is "2".
		for (Node child : node.children) {
			if (child.name.equalsIgnoreCase(itemTag)) {
				T bean = cls.newInstance();
				// Each item gets its own seen set, so item values never suppress each other; item
				// elements nested inside an item become its fields, not separate entries.
				fillTree(bean, child, new HashSet<String>());
				list.add(bean);
			} else if (!child.children.isEmpty()) {
				collect(child, itemTag, cls, list, result, seen);
			} else if (result != null) {
				// Leaves outside items fill the result, sharing one seen set across the document;
				// when result is null (getBeanList), they are ignored.
				fill(result, child, seen);
			}
		}
	}
}
