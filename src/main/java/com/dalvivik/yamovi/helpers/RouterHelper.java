/*
 * Creates the dialogs, fragments and activity intents that the app navigates between. Each method
 * builds a new object on every call and keeps no state. The one exception is the content-switch
 * lookup, which reads HomeActivity's static instance. The extra slots and the content slot all
 * resolve to the same content screen.
 */
package com.dalvivik.yamovi.helpers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import com.dalvivik.yamovi.app.ContentActivity;
import com.dalvivik.yamovi.app.HomeActivity;
import com.dalvivik.yamovi.app.UniqueEventActivity;
import com.dalvivik.yamovi.fragments.AddressListFragment;
import com.dalvivik.yamovi.fragments.AgendaDayFragment;
import com.dalvivik.yamovi.fragments.AgendaDialogFragment;
import com.dalvivik.yamovi.fragments.AgendaFragment;
import com.dalvivik.yamovi.fragments.AgendasListFragment;
import com.dalvivik.yamovi.fragments.ContentFragment;
import com.dalvivik.yamovi.fragments.DayByDayFragment;
import com.dalvivik.yamovi.fragments.EventsListFragment;
import com.dalvivik.yamovi.fragments.LanguageDialogFragment;
import com.dalvivik.yamovi.fragments.LocationListFragment;
import com.dalvivik.yamovi.fragments.MapFragment;
import com.dalvivik.yamovi.fragments.MenuFragment;
import com.dalvivik.yamovi.fragments.OrganizationFragment;
import com.dalvivik.yamovi.fragments.SubsectionListFragment;
import com.dalvivik.yamovi.fragments.TagsListFragment;
import com.dalvivik.yamovi.fragments.UniqueEventDateListFragment;
import com.dalvivik.yamovi.fragments.UniqueEventFragment;
import com.dalvivik.yamovi.interfaces.Yamovi;

public class RouterHelper {

    /**
     * Dialog Fragments
     */

    public DialogFragment getLanguageDialogFragment(){
        return new LanguageDialogFragment();
    }

    public DialogFragment getAgendaDialogFragment(AgendaDialogFragment.OnAgendaSelectedListener caller){
        // The caller is passed to the dialog's constructor as its selection listener, so the
        // dialog can report back to whoever opened it.
        return new AgendaDialogFragment(caller);
    }

    /**
     * Fragments
     */

    public MenuFragment getMenuFragment() {
        // Returns the concrete MenuFragment type rather than Fragment, so callers can use its own
        // members without a cast.
        return new MenuFragment();
    }

    public Fragment getOrganizationFragment(){
        return new OrganizationFragment();
    }

    public Fragment getContentFragment() {
        return new ContentFragment();
    }

    public Fragment getAgendaFragment() {
        return new AgendaFragment();
    }

    public Fragment getDayByDayFragment() {
        return new DayByDayFragment();
    }

    public Fragment getAgendasListFragment() {
        return new AgendasListFragment();
    }

    public Fragment getEventsListFragment() {
        return new EventsListFragment();
    }

    public Fragment getAddressListFragment() {
        return new AddressListFragment();
    }

    public Fragment getLocationListFragment() {
        return new LocationListFragment();
    }

    public Fragment getTagsListFragment() {
        return new TagsListFragment();
    }



    public Fragment getUniqueEventFragment() {
        return new UniqueEventFragment();
    }

    public Fragment getSubsectionListFragment() {
        return new SubsectionListFragment();
    }

    public Fragment getAgendaDayFragment() {
        return new AgendaDayFragment();
    }

    public Fragment getUniqueEventDateListFragment() {
        return new UniqueEventDateListFragment();
    }

    public Fragment getMapFragment() {
        return new MapFragment();
    }

    /**
     * All three extra slots return a new ContentFragment, the same type that getContentFragment
     * returns.
     */
    public Fragment getExtra1Fragment() {
        return new ContentFragment();
    }

    public Fragment getExtra2Fragment() {
        return new ContentFragment();
    }

    public Fragment getExtra3Fragment() {
        return new ContentFragment();
    }


    /**
     * Activities Intent
     */

    public Intent getExtra1ActivityIntent(Context context) {
        // Targets the same ContentActivity as getContentActivityIntent. Both intents carry no
        // extras, so callers add any data they pass along.
        return new Intent(context, ContentActivity.class);
    }

    public Intent getContentActivityIntent(Context context) {
        return new Intent(context, ContentActivity.class);
    }

    public Intent getUniqueEventActivityIntent(Context context) {
        // Returned without extras, like the other intents here. The caller adds any flags or data
        // before starting it.
        return new Intent(context, UniqueEventActivity.class);
    }

    /**
     * Interfaces
     */

    public Yamovi.ContentSwitchable getContentSwitchable() {
        // Reads HomeActivity's static instance field at call time instead of keeping a reference
        // in this class. The result always reflects the current value of that field.
        return HomeActivity.instance;
    }

    public Fragment getContentAgendaActionFragment(){
        // Delegates to getAgendaFragment, so a subclass that overrides that method also changes
        // what this one returns.
        return getAgendaFragment();
    }

}
