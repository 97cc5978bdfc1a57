/*
 * Parses the R.java that aapt wrote under target/aapt-r and, for each int field of each nested
 * class, reads the same field of the compiled com.norvevel.R by reflection and compares the
 * values.
 */
package com.norvevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * Every resource that aapt compiled must carry the id that the hand-kept R.java gives it, or view
 * look-ups fail silently.
 */
public class ResourceIdsTest {

	@Test
	public void handKeptRMatchesAaptOutput() throws Exception {
		String generated = new String(Files.readAllBytes(Paths.get("target/aapt-r/R.java")),
				StandardCharsets.UTF_8);
		// A class body runs to the first newline followed by four spaces and }, so the match
		// relies on nested classes being indented by four spaces.
		Matcher cls = Pattern.compile("public static final class (\\w+) \\{(.*?)\\n    \\}", Pattern.DOTALL).matcher(generated);
		int checked = 0;
		while (cls.find()) {
			// A class or field missing from the kept R throws here and fails the test.
			Class<?> kept = Class.forName("com.norvevel.R$" + cls.group(1));
			Matcher field = Pattern.compile("public static final int (\\w+)=(0x[0-9a-f]+);").matcher(cls.group(2));
			while (field.find()) {
				Field f = kept.getField(field.group(1));
				assertEquals(cls.group(1) + "." + field.group(1), Integer.decode(field.group(2)).intValue(), f.getInt(null));
				checked++;
			}
		}
		// Stops a file the patterns no longer match from passing with no checks at all.
		assertTrue(checked > 0);
	}
}
