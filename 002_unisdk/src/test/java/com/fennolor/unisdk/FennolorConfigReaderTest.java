package com.fennolor.unisdk;

import static org.junit.Assert.*;


import com.fennolor.sdk.core.param.Param;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FennolorConfigReaderTest {

	@Test
	public void shippedConfigFillsTheStaticsAndMaps() {
		FennolorConfigReader reader = new FennolorConfigReader(RuntimeEnvironment.getApplication());
		Map<String, Param> init = reader.getInitParams();
		assertEquals("10001", init.get("appId").getStringValue());
		assertEquals("10001", FennolorConfigReader.CHANNEL_APP_ID);
		assertEquals(init.get("appKey").getStringValue(), FennolorConfigReader.CHANNEL_APP_KEY);
		assertTrue(FennolorConfigReader.CHANNEL_OAUTH_URL.startsWith("http://127.0.0.1:"));
		assertTrue(FennolorConfigReader.CHANNEL_BACK_URL.startsWith("http://127.0.0.1:"));
		assertEquals("landscape", FennolorConfigReader.CHANNEL_ORIENTATION);
		assertEquals("fennolor", FennolorConfigReader.CHANNEL_NAME);
		assertTrue(FennolorConfigReader.CHANNEL_IS_ANDROID);
		assertTrue(reader.getLoginParams().isEmpty());
	}
}
