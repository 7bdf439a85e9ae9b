/*
 * Checks that DalveVio_Unity.testConnection logs "Connect to sdk" as the first entry under the
 * DalveVioConnect tag.
 */
package com.dalvevio;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DalveVioUnityTest {

	@Test
	public void testConnectionAnswersFromThePlugin() {
		DalveVio_Unity.testConnection();
		assertEquals("Connect to sdk", ShadowLog.getLogsForTag("DalveVioConnect").get(0).msg);
	}
}
