/*
 * Checks that the resource ids aapt wrote to R.txt, in the folder named by the garnetia.gen
 * property, equal the constants of the committed R class, compared as "type.name" to id maps.
 */
package com.garnetia;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.TreeMap;

import org.junit.Test;

/** aapt's R.txt for res/ equals the committed R.java, so no resource drifts from its id. */
public class RTxtTest {
	@Test
	public void aaptIdsEqualCommittedR() throws Exception {
		TreeMap<String, Integer> built = new TreeMap<String, Integer>();
		for (String line : Files.readAllLines(new File(System.getProperty("garnetia.gen"), "R.txt").toPath())) {
			String[] f = line.split(" ");
			// Fields 1 to 3 are type, name and value; Integer.decode reads the value's 0x prefix
			// as hex.
			built.put(f[1] + "." + f[2], Integer.decode(f[3]));
		}
		TreeMap<String, Integer> committed = new TreeMap<String, Integer>();
		for (Class<?> c : R.class.getClasses())
			for (Field field : c.getFields())
				committed.put(c.getSimpleName() + "." + field.getName(), field.getInt(null));
		// Sorted maps make any failure message list entries in key order.
		assertEquals(committed, built);
	}
}
