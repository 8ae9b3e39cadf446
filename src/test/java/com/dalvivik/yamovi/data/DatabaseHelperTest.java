/*
 * Queries DatabaseHelper directly over the imported sample site. The tests cover which events
 * count as finished, which content rows are agendas in each language, and what lookups return when
 * a code, tag or title is missing.
 */
package com.dalvivik.yamovi.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalvivik.yamovi.AppTest;
import com.dalvivik.yamovi.YamoviApplication;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class DatabaseHelperTest extends AppTest {

	private static List<String> codes(List<ContentData> rows) {
		List<String> codes = new ArrayList<String>();
		for (ContentData row : rows)
			codes.add(row.getCode());
		return codes;
	}

	@Test
	public void eventListsLeaveOutFinishedEventsUnlessShowOld() throws Exception {
		importSite();
		DatabaseHelper helper = YamoviApplication.getHelper();
		assertTrue(helper.getUniqueEventDates("Last year's gala").isEmpty());
		assertFalse(helper.getUniqueEvents("gala").size() > 0);
		// SHOW_OLD is a static flag that outlives the test, so finally clears it even when an
		// assertion fails. While it is set, the finished gala appears once with code 408.
		YamoviApplication.SHOW_OLD = true;
		try {
			assertEquals(1, helper.getUniqueEventDates("Last year's gala").size());
			assertEquals("408", helper.getFirstEventByTitle("Last year's gala").getCode());
		} finally {
			YamoviApplication.SHOW_OLD = false;
		}
	}

	@Test
	public void agendasAreTheCurrentLanguagesContentThatParentsEvents() throws Exception {
		importSite();
		DatabaseHelper helper = YamoviApplication.getHelper();
		// In the default language the agenda codes come back in this order. After switching to ca
		// only code 10 remains, titled Teatre.
		assertEquals("[50, 10, 11, 07, 04, 30]", codes(helper.getAgendas()).toString());
		YamoviApplication.setLanguage("ca");
		assertEquals("[10]", codes(helper.getAgendas()).toString());
		assertEquals("Teatre", helper.getContentTitleByCode("10"));
	}

	@Test
	public void lookupsAnswerEmptyForWhatIsMissing() throws Exception {
		importSite();
		DatabaseHelper helper = YamoviApplication.getHelper();
		// A missing title gives an empty string, while a missing tag or event gives null.
		assertEquals("", helper.getContentTitleByCode("999"));
		assertNull(helper.getTagById("none"));
		assertTrue(helper.getHasChildren("20"));
		assertFalse(helper.getHasChildren("10"));
		assertNull(helper.getFirstEventByTitle("No such event"));
	}
}
