/*
 * Checks the agenda fragment in Home. It lists coming events by day, with a date header only on
 * each day's first row, and a tap opens the event's content. The date picker moves the agenda to a
 * chosen date, and its negative button resets both the picker and the list. The filter dialog
 * narrows the agenda to one category or back to All.
 */
package com.dalvivik.yamovi.tac.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dalvivik.yamovi.AppTest;
import com.dalvivik.yamovi.R;
import com.dalvivik.yamovi.YamoviApplication;
import com.dalvivik.yamovi.app.ContentActivity;
import com.dalvivik.yamovi.app.HomeActivity;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class TACAgendaFragmentTest extends AppTest {

	/**
	 * Builds the row afresh from the adapter, with no recycled view, and reads the visibility of
	 * its date header.
	 */
	private static int headerVisibility(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		return row.findViewById(R.id.date).getVisibility();
	}

	@Test
	public void agendaListsComingEventsByDayAndOpensTheTappedOne() {
		importSite();
		HomeActivity home = startHome().get();
		TACAgendaFragment agenda = (TACAgendaFragment) open(home, YamoviApplication.getRouter().getAgendaFragment());

		// Exhibitions (07), workshops (04) and past events are left out
		assertEquals("[Hamlet, Jazz night, Clowns, Hamlet, Choir concert, Guided visit]", rows(agenda).toString());
		ListView list = agenda.getListView();
		// A header shows only on each day's first row: rows 0 and 1 share a day, rows 2 and 3
		// share another, and rows 4 and 5 each start a day of their own.
		int[] headers = { View.VISIBLE, View.GONE, View.VISIBLE, View.GONE, View.VISIBLE, View.VISIBLE };
		for (int i = 0; i < headers.length; i++)
			assertEquals("row " + i, headers[i], headerVisibility(list, i));

		// Row 1 is Jazz night, content 403.
		tap(agenda, 1);
		Intent intent = nextStarted(home);
		assertEquals(ContentActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("403", intent.getStringExtra("code_content"));
	}

	@Test
	public void datePickerMovesTheAgendaAndRemoveFilterResetsThePicker() {
		importSite();
		HomeActivity home = startHome().get();
		TACAgendaFragment agenda = (TACAgendaFragment) open(home, YamoviApplication.getRouter().getAgendaFragment());

		shadowOf(home).clickMenuItem(R.id.menu_datepicker);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Moving the agenda to 16 March 2035 keeps only Choir concert and Guided visit of the six.
		picker.updateDate(2035, Calendar.MARCH, 16);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("[Choir concert, Guided visit]", rows(agenda).toString());

		shadowOf(home).clickMenuItem(R.id.menu_datepicker);
		picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		assertEquals(2035, picker.getDatePicker().getYear());
		// The negative button drops the date: the picker goes back to the current year and all six
		// rows return.
		picker.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(Calendar.getInstance().get(Calendar.YEAR), picker.getDatePicker().getYear());
		assertEquals(6, rows(agenda).size());
	}

	@Test
	public void filterDialogShowsTheChosenAgendasEvents() {
		importSite();
		HomeActivity home = startHome().get();
		TACAgendaFragment agenda = (TACAgendaFragment) open(home, YamoviApplication.getRouter().getAgendaFragment());

		shadowOf(home).clickMenuItem(R.id.menu_filter);
		idle();
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("All", dialog.getItems()[0].toString());
		assertEquals("Music", dialog.getItems()[3].toString());
		// Item 3 is Music, and its agenda keeps Jazz night and Choir concert.
		dialog.clickOnItem(3);
		// the shown list keeps its rows until the load hands the new ones over
		assertEquals(6, agenda.getListAdapter().getCount());
		idle();
		assertEquals("[Jazz night, Choir concert]", rows(agenda).toString());

		shadowOf(home).clickMenuItem(R.id.menu_filter);
		idle();
		// Item 0, All, brings back all six rows.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle();
		assertEquals(6, rows(agenda).size());
	}
}
