/*
 * Checks the sync bookkeeping. A download that fails, or a snapshot whose date cannot be read,
 * leaves neither a sync date nor content rows. An update that brings nothing new keeps the row
 * count and moves the sync date forward.
 */
package com.dalvivik.yamovi.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dalvivik.yamovi.AppTest;
import com.dalvivik.yamovi.TestSite;
import com.dalvivik.yamovi.YamoviApplication;

import java.util.Date;

import org.junit.Test;

public class SyncTest extends AppTest {

	@Test
	public void failedDownloadLeavesTheDatabaseUnsynced() throws Exception {
		// Nothing is expected to answer on port 1, so this download fails.
		new DownloadTask(new YamoviInitializer()).execute("http://localhost:1/json/tac/whole");
		idle();
		assertNull(YamoviApplication.getHelper().getLastSynchroDate());
		assertEquals(0, YamoviApplication.getHelper().getContentDao().countOf());
	}

	@Test
	public void snapshotWithAnUnreadableDateLeavesTheDatabaseUnsynced() throws Exception {
		TestSite.edit("2035-03-17T11:00:00", "17 March 2035");
		try {
			importSite();
			assertNull(YamoviApplication.getHelper().getLastSynchroDate());
			assertEquals(0, YamoviApplication.getHelper().getContentDao().countOf());
		} finally {
			TestSite.edit("17 March 2035", "2035-03-17T11:00:00");
		}
	}

	@Test
	public void updateWithNothingChangedKeepsTheRowsAndMarksTheSync() throws Exception {
		importSite();
		long rows = YamoviApplication.getHelper().getContentDao().countOf();
		Date first = YamoviApplication.getHelper().getLastSynchroDate();
		// The 5 ms pause lets the second sync time fall strictly after the first, which after()
		// needs.
		Thread.sleep(5);

		new DownloadTask(new YamoviUpdater()).execute(YamoviHelper.GetUpdateUrl(first.getTime()));
		idle();
		assertEquals(rows, YamoviApplication.getHelper().getContentDao().countOf());
		assertEquals(true, YamoviApplication.getHelper().getLastSynchroDate().after(first));
	}
}
