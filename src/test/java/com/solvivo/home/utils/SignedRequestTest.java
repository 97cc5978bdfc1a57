/*
 * Checks that URLUtils.create drops parameters whose value is empty or null, form-encodes the rest
 * in insertion order after the base URL, and appends wirelesscode last as the hex MD5 of that
 * encoded query plus the sign salt.
 */
package com.solvivo.home.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignedRequestTest {

	@Test
	public void emptyValuesAreDroppedAndTheQueryIsSignedLast() throws Exception {
		// A LinkedHashMap keeps insertion order, which the expected query string depends on.
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("messagename", "SearchPic");
		map.put("empty", "");
		map.put("none", null);
		map.put("city", "北京 A");
		String url = URLUtils.create(map);

		String base = URLUtils.getBaseUrl() + "/sfhomeservice.jsp?";
		assertTrue(url, url.startsWith(base));
		String query = url.substring(base.length());
		String signed = "messagename=SearchPic&city=%E5%8C%97%E4%BA%AC+A";
		assertTrue(query, query.startsWith(signed + "&wirelesscode="));
		// %032x left-pads to 32 hex digits, so a digest that starts with zero bytes still compares
		// equal.
		String md5 = String.format("%032x", new BigInteger(1,
				MessageDigest.getInstance("MD5").digest((signed + "YOUR_SIGN_SALT").getBytes("UTF-8"))));
		assertEquals(signed + "&wirelesscode=" + md5, query);
	}
}
