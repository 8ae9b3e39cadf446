/*
 * Checks that ActionHelper maps a full https link and a bare path to their action, and reads the
 * link's parameters.
 */
package com.dalvivik.yamovi.helpers;

import static org.junit.Assert.assertEquals;

import com.dalvivik.yamovi.AppTest;
import com.dalvivik.yamovi.helpers.ActionHelper.Action;

import org.junit.Test;

public class ActionHelperTest extends AppTest {

	@Test
	public void linksMapToTheirActionWordAndParameters() {
		ActionHelper secure = new ActionHelper("https://localhost:8087/tac/en/agenda/11");
		assertEquals(Action.AGENDA, secure.getAction());
		// The trailing 11 of the link becomes the code parameter.
		assertEquals("{code=11}", secure.getParameters().toString());

		assertEquals(Action.KEYPAD, new ActionHelper("/keypad").getAction());
	}
}
