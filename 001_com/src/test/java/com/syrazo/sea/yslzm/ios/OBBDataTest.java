package com.syrazo.sea.yslzm.ios;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The OBB versions the engine reads: the main file's version, and 0 as no patch file ships. */
public class OBBDataTest {
	@Test
	public void mainAndPatchVersions() {
		assertEquals(819, OBBData.getMainOBBVersion());
		assertEquals(0, OBBData.getPatchOBBVersion());
	}
}
