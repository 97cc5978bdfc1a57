/*
 * Maps XML text onto the public fields of a bean class by reflection, using XmlPullParser. Each
 * reader walks the parse events, lowercases each start-tag name, looks up a public field of that
 * name on the current object and stores the element's text there, counting each field it sets. If
 * nothing was set, the result is null. The getBean readers fill one object, while the getBeanList
 * readers start a fresh object at each root start tag and append it at the matching end tag. Parse
 * errors are printed and swallowed, so a partly filled result can come back.
 */
package com.solvivo.home.utils;

import android.util.Xml;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XMLParser {
	/**
	 * Charset used by getString and createXmlPullParser.
	 */
	protected static final String ENCODING = "UTF-8";

	private static XmlPullParserFactory sFactory;

	static {
		try {
			// The factory is built once per class load and shared by createXmlPullParser and the
			// string form of getBeanList.
			sFactory = XmlPullParserFactory.newInstance();
		} catch (XmlPullParserException e) {
			// Thrown from a static initializer, this surfaces as ExceptionInInitializerError when
			// the class first loads.
			throw new IllegalStateException("Could not create a factory");
		}
	}

	/**
	 * The bean is created at START_DOCUMENT, so the root element itself is also tried as a field.
	 * Only the first occurrence of a tag name is mapped. For example,
	 * <u><name>Ann</name><name>Bob</name></u> sets name to "Ann".
	 */
	public static <T> T getBean(String in, Class<T> clazz) throws Exception {
		int nodecount = 0;
		Object o = null;
		List<String> nodeNames = new ArrayList<String>();
		try {

			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(in));

			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:

					String tagName = parser.getName().toLowerCase();
					if (o != null) {
						try {

							if (!nodeNames.contains(tagName)) {
								nodeNames.add(tagName);
								// getField throws NoSuchFieldException for names with no public
								// field, and the empty catch below skips such tags; the name is
								// still recorded.
								Field field = o.getClass().getField(tagName);
								if (field != null) {
									nodecount++;
									try {
										// nextText gives the element's text only when it has no
										// child elements; otherwise it throws, and the fallback
										// getText is used instead.
										field.set(o, parser.nextText());
									} catch (Exception e) {
										field.set(o, parser.getText());
									}
								}
							}
						} catch (Exception e) {
						}
					}
					break;
				case XmlPullParser.START_DOCUMENT:
					o = clazz.newInstance();
					break;

				}
				eventType = parser.next();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		if (nodecount == 0) {
			o = null;
		}
		return (T) o;
	}

	public static <T> T getBean(InputStream in, String root, Class<T> clazz) throws Exception {
		int nodecount = 0;
		Object o = null;
		List<String> nodeNames = new ArrayList<String>();
		// The root is pre-listed so its own start tag is never mapped to a field.
		nodeNames.add(root);
		try {

			XmlPullParser parser = createXmlPullParser(in);

			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:

					String tagName = parser.getName().toLowerCase();
					if (o != null) {
						try {

							if (!nodeNames.contains(tagName)) {
								nodeNames.add(tagName);
								Field field = o.getClass().getField(tagName);
								if (field != null) {
									nodecount++;
									try {
										field.set(o, parser.nextText());
									} catch (Exception e) {
										field.set(o, parser.getText());
									}
								}
							}
						} catch (Exception e) {
						}
					}
					// This runs after field mapping and compares against the lowercased name, so
					// root must be passed in lowercase for any bean to be created.
					if (tagName.equals(root) && o == null) {
						o = clazz.newInstance();
					}
					break;

				}
				eventType = parser.next();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(in!=null)
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		if (nodecount == 0) {
			o = null;
		}
		return (T) o;
	}

	/**
	 * No duplicate filtering is done here, so a repeated tag inside one record overwrites the
	 * earlier value. For example, <l><item><id>1</id></item><item><id>2</id></item></l> with root
	 * "item" yields two beans, with ids "1" and "2".
	 */
	public static <T> ArrayList<T> getBeanList(InputStream in, String root, Class<T> clazz) throws Exception {
		int nodecount = 0;
		ArrayList<T> list = null;
		Object o = null;
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");

			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.END_TAG:
					// The end tag is matched ignoring case, while the start tag at 180 needs a
					// lowercase root.
					if (root.equalsIgnoreCase(parser.getName()) && o != null) {
						// A record with no mapped fields is still appended, but if no field was
						// set across all records the whole list becomes null instead of empty.
						list.add((T) o);
						o = null;
					}
					break;
				case XmlPullParser.START_TAG:
					String tagName = parser.getName().toLowerCase();
					if (o != null) {
						try {
							Field field = o.getClass().getField(tagName);
							if (field != null) {
								nodecount++;
								try {
									field.set(o, parser.nextText());
								} catch (Exception e) {
									field.set(o, parser.getText());
								}
							}
						} catch (Exception e) {
						}
					}
					if (tagName.equals(root)) {
						o = clazz.newInstance();
					}
					break;
				case XmlPullParser.START_DOCUMENT:
					list = new ArrayList<T>();
					break;

				}
				eventType = parser.next();

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (nodecount == 0) {
			list = null;
		}
		return list;
	}
	public static <T> ArrayList<T> getBeanList(String xml, String root, Class<T> clazz) throws Exception {
		int nodecount = 0;
		ArrayList<T> list = null;
		Object o = null;
		try {
			XmlPullParser parser = sFactory.newPullParser();
			parser.setInput(new StringReader(xml));

			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.END_TAG:
					if (root.equalsIgnoreCase(parser.getName()) && o != null) {
						list.add((T) o);
						o = null;
					}
					break;
				case XmlPullParser.START_TAG:
					String tagName = parser.getName().toLowerCase();
					if (o != null) {
						try {
							Field field = o.getClass().getField(tagName);
							if (field != null) {
								nodecount++;
								try {
									field.set(o, parser.nextText());
								} catch (Exception e) {
									field.set(o, parser.getText());
								}
							}
						} catch (Exception e) {
						}
					}
					if (tagName.equals(root)) {
						o = clazz.newInstance();
					}
					break;
				case XmlPullParser.START_DOCUMENT:
					list = new ArrayList<T>();
					break;

				}
				eventType = parser.next();

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		if (nodecount == 0) {
			list = null;
		}
		return list;
	}

	/**
	 * readLine strips line terminators, so lines are joined with no separator; "a\nb" becomes
	 * "ab".
	 */
	public static String getString(InputStream is) throws Exception {

		BufferedReader in = new BufferedReader(new InputStreamReader(is, ENCODING));
	 
		StringBuffer s = new StringBuffer("");
		String str = "";
		while ((str = in.readLine()) != null) {
			s.append(str);
		}
		try {
			is.close();
		} catch (Exception e) {

		}
	 
		return s.toString();
	}

	public static final XmlPullParser createXmlPullParser(InputStream is) {
		try {
			XmlPullParser parser = sFactory.newPullParser();
			parser.setInput(is, ENCODING);
			return parser;
		} catch (XmlPullParserException e) {
			// The checked parser exception is turned into an unchecked one, so callers need no
			// catch.
			throw new IllegalArgumentException();
		}
	}

	/**
	 * The break at 311 only leaves the switch, so scanning continues and the last matching element
	 * wins. nodeName must be lowercase to match. For "<a><v>1</v><v>2</v></a>" and nodeName "v",
	 * the result is "2". If nothing matches, the result is the empty string.
	 */
	public static String getNodeValue(String in, String nodeName) throws Exception {

		String nodeValue = "";
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(in));

			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String tagName = parser.getName().toLowerCase();
					try {

						if (tagName.equals(nodeName)) {

							try {
								nodeValue = parser.nextText();
							} catch (Exception e) {
							}
							break;
						}

					} catch (Exception e) {
					}

					break;

				}
				eventType = parser.next();
			}
			return nodeValue;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return nodeValue;
	}
}
