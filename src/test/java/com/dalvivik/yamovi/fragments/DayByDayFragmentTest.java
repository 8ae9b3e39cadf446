/*
 * Exercises the day-by-day screen, which shows one day's events in a child list fragment and swaps
 * that child when the user steps days, picks a date or clears an agenda filter. Tests find the
 * child in agenda_day_frame and read the Calendar it was given under "date", comparing its day of
 * the year with today's.
 */
package com.dalvivik.yamovi.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.Button;

import com.dalvivik.yamovi.AppTest;
import com.dalvivik.yamovi.R;
import com.dalvivik.yamovi.YamoviApplication;
import com.dalvivik.yamovi.app.HomeActivity;
import com.dalvivik.yamovi.helpers.ActionHelper;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class DayByDayFragmentTest extends AppTest {

	/**
	 * Returns the child list for the day on show. A changed day brings a new instance, which tests
	 * detect by identity.
	 */
	private static ListFragment day(Fragment dayByDay) {
		return (ListFragment) dayByDay.getChildFragmentManager().findFragmentById(R.id.agenda_day_frame);
	}

	/**
	 * Idles after the click so the child transaction and its load have run before the test reads
	 * the result.
	 */
	private static void click(Fragment fragment, int id) {
		fragment.getView().findViewById(id).performClick();
		idle();
	}

	@Test
	public void daysMoveForwardAndBackButNeverBeforeToday() {
		importSite();
		HomeActivity home = startHome().get();
		Fragment dayByDay = open(home, YamoviApplication.getRouter().getDayByDayFragment());
		ListFragment today = day(dayByDay);
		assertEquals("[Pottery workshop, Photo exhibition]", rows(today).toString());
		assertEquals(View.GONE, dayByDay.getView().findViewById(R.id.agenda_day_filter).getVisibility());

		// Stepping back from today is refused, so the same child instance stays.
		click(dayByDay, R.id.previous_day);
		assertSame(today, day(dayByDay));

		click(dayByDay, R.id.next_day);
		ListFragment tomorrow = day(dayByDay);
		Calendar next = (Calendar) tomorrow.getArguments().getSerializable("date");
		Calendar expected = Calendar.getInstance();
		expected.add(Calendar.DATE, 1);
		assertEquals(expected.get(Calendar.DAY_OF_YEAR), next.get(Calendar.DAY_OF_YEAR));

		// From tomorrow, the first step back reaches today and the second is refused, so the date
		// stays on today.
		click(dayByDay, R.id.previous_day);
		click(dayByDay, R.id.previous_day);
		Calendar back = (Calendar) day(dayByDay).getArguments().getSerializable("date");
		assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), back.get(Calendar.DAY_OF_YEAR));

		// a day picked in the picker starts at midnight, and the day before it may be today again
		click(dayByDay, R.id.current_day);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Picks tomorrow in the dialog, the same day next_day reached before, then steps back to
		// check that today can be reached from a picked day.
		picker.updateDate(expected.get(Calendar.YEAR), expected.get(Calendar.MONTH), expected.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		click(dayByDay, R.id.previous_day);
		back = (Calendar) day(dayByDay).getArguments().getSerializable("date");
		assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), back.get(Calendar.DAY_OF_YEAR));

		// a new view shows the day last chosen
		click(dayByDay, R.id.next_day);
		ListFragment shownDay = day(dayByDay);
		String shownLabel = ((Button) dayByDay.getView().findViewById(R.id.current_day)).getText().toString();
		// remake gives the fragment a new view; the same child and the same date label must
		// survive it.
		remake(home, dayByDay);
		assertSame(shownDay, day(dayByDay));
		assertEquals(shownLabel, ((Button) dayByDay.getView().findViewById(R.id.current_day)).getText().toString());
	}

	@Test
	public void datePickerShowsThatDayAndTodayResetsThePicker() {
		importSite();
		HomeActivity home = startHome().get();
		Fragment dayByDay = open(home, YamoviApplication.getRouter().getDayByDayFragment());

		click(dayByDay, R.id.current_day);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// On this far date the list has four rows: the two titles shown today plus Hamlet and Jazz
		// night.
		picker.updateDate(2035, Calendar.MARCH, 14);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("[Pottery workshop, Photo exhibition, Hamlet, Jazz night]", rows(day(dayByDay)).toString());

		click(dayByDay, R.id.current_day);
		picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The negative button resets: it moves the picker back to the current year and shows
		// today's two rows again.
		picker.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(Calendar.getInstance().get(Calendar.YEAR), picker.getDatePicker().getYear());
		assertEquals("[Pottery workshop, Photo exhibition]", rows(day(dayByDay)).toString());
	}

	@Test
	public void filterBarShowsTheAgendaAndItsClearButtonRemovesIt() {
		importSite();
		HomeActivity home = startHome().get();
		Fragment dayByDay = YamoviApplication.getRouter().getDayByDayFragment();
		Bundle args = new Bundle();
		// An action for agenda 07 given as argument makes the filter bar visible, labelled
		// Exhibitions, and leaves only the photo exhibition in today's list.
		args.putSerializable("action", new ActionHelper("/agenda/07"));
		dayByDay.setArguments(args);
		open(home, dayByDay);
		View filter = dayByDay.getView().findViewById(R.id.agenda_day_filter);
		assertEquals(View.VISIBLE, filter.getVisibility());
		assertEquals("[Exhibitions]", texts(filter).toString());
		assertEquals("[Photo exhibition]", rows(day(dayByDay)).toString());

		// ivClear hides the bar and reloads today's full list.
		click(dayByDay, R.id.ivClear);
		assertEquals(View.GONE, filter.getVisibility());
		assertEquals("[Pottery workshop, Photo exhibition]", rows(day(dayByDay)).toString());
	}
}
