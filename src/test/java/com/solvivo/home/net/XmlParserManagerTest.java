/*
 * Checks how XmlParserManager copies child tag text onto same-named fields of model classes. A tag
 * prefers a field with its exact name, falls back to a case-insensitive match, and only its first
 * occurrence counts. The document element itself is never a field, and a document with no matching
 * tag gives null. It also checks lookups by element name that yield one bean, a list, a
 * QueryResult of items with counts, or a bean built without the root.
 */
package com.solvivo.home.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.solvivo.home.model.PhoneCodeStatus;
import com.solvivo.home.model.Picture;
import com.solvivo.home.model.QueryResult;
import com.solvivo.home.model.Question;
import com.solvivo.home.model.QuestionDetails;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XmlParserManagerTest {

	@Test
	public void tagsFillFieldsExactlyFirstThenIgnoringCase() throws Exception {
		// Picture has both pjScore and pjscore: each tag goes to its own twin; PICURL has no exact twin.
		Picture p = XmlParserManager.getBean(
				"<root><pjScore>4.5</pjScore><pjscore>3</pjscore><PICURL>u</PICURL><picid>1</picid><picid>2</picid></root>",
				Picture.class);
		assertEquals("4.5", p.pjScore);
		assertEquals("3", p.pjscore);
		// PICURL has no exact field, so it lands in picurl by the case-insensitive match.
		assertEquals("u", p.picurl);
		assertEquals("first occurrence wins", "1", p.picid);
		assertNull(XmlParserManager.getBean("<root><nothing>1</nothing></root>", Picture.class));
	}

	@Test
	public void documentElementIsNotAFieldSoPhoneCodeStatusKeepsArgs() throws Exception {
		// The root element's own tag does not fill PhoneCodeStatus.root, even though the class has
		// such a field.
		PhoneCodeStatus s = XmlParserManager.getBean("<root><args>2</args></root>", PhoneCodeStatus.class);
		assertEquals("2", s.args);
		assertNull(s.root);
	}

	@Test
	public void rootNoRootListAndQueryResultForms() throws Exception {
		String xml = "<root><count>2</count><TotalCount>7</TotalCount>"
				+ "<picinfo><picid>9</picid></picinfo>"
				+ "<pic><picid>1</picid></pic><Pic><picid>2</picid><tags><x>0.5</x></tags></Pic></root>";
		// "PicInfo" finds the lowercase picinfo element.
		assertEquals("9", XmlParserManager.getBean(xml, "PicInfo", Picture.class).picid);
		assertNull(XmlParserManager.getBean(xml, "missing", Picture.class));

		// Both pic and Pic elements count as items, and tags nested deeper inside an item, like x
		// under tags, still fill its fields.
		ArrayList<Picture> list = XmlParserManager.getBeanList(xml, "pic", Picture.class);
		assertEquals(2, list.size());
		assertEquals("2", list.get(1).picid);
		assertEquals("0.5", list.get(1).x);
		// An absent element name gives an empty list rather than null.
		assertEquals(0, XmlParserManager.getBeanList(xml, "none", Picture.class).size());

		QueryResult<Picture> qr = XmlParserManager.getQueryResult(xml, "pic", Picture.class);
		assertEquals("2", qr.count);
		assertEquals("7", qr.TotalCount);
		assertNull("item tags stay out of the counts", qr.Count);
		assertEquals(2, qr.getList().size());
		// A root with no items still yields an empty list.
		assertEquals(0, XmlParserManager.getQueryResult("<root/>", "pic", Picture.class).getList().size());

		// The question's own fields, not those of its answers, which carry the same names.
		String detail = "<root><answer><CreateUserName>b</CreateUserName></answer><CreateUserName>a</CreateUserName></root>";
		assertEquals("a", XmlParserManager.getBeanNoRoot(detail, QuestionDetails.class).CreateUserName);
		// "question" matches the Question element.
		assertEquals(1, XmlParserManager.getBeanList("<r><Question><Qid>5</Qid></Question></r>", "question", Question.class).size());
	}
}
