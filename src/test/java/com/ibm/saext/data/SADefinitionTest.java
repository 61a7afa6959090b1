package com.ibm.saext.data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SADefinitionTest {

	private static SADefinition parsed(String message) {
		SADefinition def = new SADefinition();
		def.setMessage(message);
		def.parseMessage();
		return def;
	}

	@Test
	public void messageTagsOverrideTheSystemDefaults() {
		SADefinition def = parsed("no tags here");
		assertEquals(100.0, def.getHardFail(), 0);
		assertEquals("CORE", def.getNetworkDomain());
		// A definition whose message is null keeps the defaults too.
		assertEquals(100.0, parsed(null).getHardFail(), 0);

		// Literal \r and \n separate tokens, names match in any case, a token that is not exactly
		// name:value is skipped and a later tag wins.
		def = parsed("TAG_HARDFAIL:2.5\\rtag_networkdomain:ran\\nTAG_HARDFAIL:b:c TAG_HARDFAIL: TAG_NETWORKDOMAIN TAG_HARDFAIL:7");
		assertEquals(7.0, def.getHardFail(), 0);
		assertEquals("ran", def.getNetworkDomain());
	}
}
