/*
 * Checks that every public field of each nested class of R resolves, in the app's resources, to
 * the type and entry named by that class and field. Dots in entry names become underscores to
 * match R field names.
 */
package com.jallalia.ftalk;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** Every id of the committed R.java names the same resource in the packaged apk. */
@RunWith(AppTestRunner.class)
public class ResourceIdsTest {
	@Test
	public void everyRJavaIdNamesItsResource() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		int checked = 0;
		for (Class<?> type : R.class.getClasses()) {
			for (Field field : type.getFields()) {
				int id = field.getInt(null);
				assertEquals(field.toString(), type.getSimpleName() + "/" + field.getName(),
						res.getResourceTypeName(id) + "/" + res.getResourceEntryName(id).replace('.', '_'));
				checked++;
			}
		}
		// A field added to or dropped from R changes this total, so the count must be updated with
		// it.
		assertEquals(404, checked);
	}
}
