/*
 * Reads every type/name/id entry of public.xml with a regex and checks each hex id twice: against
 * the id the built resources resolve for that name, and against the matching field of the app's R
 * class. It then checks that every field of the library's R classes equals the id resolved under
 * the app's package.
 */
package com.fenbevia.fenbevia;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The committed R ints (pinned in public.xml) are the ids the built resources carry. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

	@Test
	public void committedRIntsMatchBuiltResources() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		// The \A delimiter makes next() return the whole file as one token; the path is relative,
		// so the test must run from the module directory.
		String xml = new Scanner(new File("src/main/res/values/public.xml"), "UTF-8").useDelimiter("\\A").next();
		Matcher m = Pattern.compile("type=\"(\\w+)\" name=\"(\\w+)\" id=\"0x(\\w+)\"").matcher(xml);
		int count = 0;
		while (m.find()) {
			String what = m.group(1) + "/" + m.group(2);
			int built = res.getIdentifier(m.group(2), m.group(1), "com.fenbevia.fenbevia");
			// Parsed as a long and narrowed, so a hex value with the top bit set still yields its
			// int bit pattern.
			assertEquals(what, (int) Long.parseLong(m.group(3), 16), built);
			assertEquals(what, built, Class.forName("com.fenbevia.fenbevia.R$" + m.group(1)).getField(m.group(2)).getInt(null));
			count++;
		}
		// The fixed count fails the test if the regex matches fewer entries, for example after an
		// attribute order change.
		assertEquals(179, count);
		for (Class<?> type : com.example.lchaobase.R.class.getClasses()) {
			for (Field f : type.getFields()) {
				assertEquals(f.toString(), res.getIdentifier(f.getName(), type.getSimpleName(), "com.fenbevia.fenbevia"), f.getInt(null));
			}
		}
	}
}
