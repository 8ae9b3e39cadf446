/*
 * Supplies the app's fragment for each router slot, building a new instance on every call so no
 * fragment object is shared between screens. Both extra slots reuse TACAgendaFragment and differ
 * only in the ActionHelper path put into its arguments.
 */
package com.dalvivik.yamovi.tac;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.dalvivik.yamovi.helpers.ActionHelper;
import com.dalvivik.yamovi.helpers.RouterHelper;
import com.dalvivik.yamovi.tac.fragments.EventsListFragment;
import com.dalvivik.yamovi.tac.fragments.SJAgendasListFragment;
import com.dalvivik.yamovi.tac.fragments.TACAgendaFragment;
import com.dalvivik.yamovi.tac.fragments.TACContentFragment;
import com.dalvivik.yamovi.tac.fragments.TACLocationListFragment;

public class DefaultRouterHelper extends RouterHelper {

	@Override
	public Fragment getAgendaFragment() {		
		return new TACAgendaFragment();
	}

	@Override
	public Fragment getContentFragment() {		
		return new TACContentFragment();
	}
	
	@Override
	public Fragment getAgendasListFragment(){
		return new SJAgendasListFragment();
	}	

	@Override
	public Fragment getEventsListFragment(){
		return new EventsListFragment();
	}
	
	@Override
	public Fragment getLocationListFragment(){
		return new TACLocationListFragment();
	}
	
	@Override
	public Fragment getExtra1Fragment() {
		Bundle arg = new Bundle();
		// The "action" key matches the one SJAgendasListFragment uses when it opens an agenda
		// fragment for a list row, so both routes hand the fragment its path the same way.
		arg.putSerializable("action", new ActionHelper("/07"));
		Fragment fragment = new TACAgendaFragment();
		fragment.setArguments(arg);
		return fragment;
	}
	
	@Override
	public Fragment getExtra2Fragment() {
		Bundle arg = new Bundle();
		arg.putSerializable("action", new ActionHelper("/04"));
		Fragment fragment = new TACAgendaFragment();
		fragment.setArguments(arg);
		return fragment;
	}
}
