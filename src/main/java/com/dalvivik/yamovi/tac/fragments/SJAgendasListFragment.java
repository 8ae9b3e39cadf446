/*
 * Replaces the base list's click handling: a row with a non-empty code either swaps an agenda
 * fragment into the host activity or starts the content activity, and both paths then report the
 * position to _callback when one is set.
 */
package com.dalvivik.yamovi.tac.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.dalvivik.yamovi.YamoviApplication;
import com.dalvivik.yamovi.data.ContentData;
import com.dalvivik.yamovi.fragments.AgendasListFragment;
import com.dalvivik.yamovi.helpers.ActionHelper;
import com.dalvivik.yamovi.interfaces.Yamovi;
import com.dalvivik.yamovi.tac.R;

public class SJAgendasListFragment extends AgendasListFragment {

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		
		ContentData section = _items.get(position);
		String code = section.getCode();		
		if (!code.equals("")) {
			// Types 1 and 3 stay in the host: code "12" becomes the action "/Agenda/12" in the new
			// fragment's arguments, and the host must implement ContentSwitchable or the cast
			// throws.
			if(section.getType() == 1  || section.getType() == 3){
				Fragment fragment = YamoviApplication.getRouter().getAgendaFragment();
				Bundle bdl = new Bundle();
				bdl.putSerializable("action", new ActionHelper("/Agenda/" + code));
				fragment.setArguments(bdl);
				((Yamovi.ContentSwitchable) _context).switchContent(fragment, "");
				if (_callback != null) {
					_callback.onSectionSelected(position);
				}
			}
			else{
				Bundle sb = new Bundle();
				// Other types pass the raw code as the action and also as "code_content", with the
				// title under "code_title".
				sb.putSerializable("action", new ActionHelper(code));
				sb.putString("code_content", code);
				sb.putString("code_title", section.getTitle());
				Intent i = YamoviApplication.getRouter().getContentActivityIntent(_context);
				i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				i.putExtras(sb);
				startActivity(i);
				// Animation for next activity on section selected
				_context.overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
				if (_callback != null) {
					_callback.onSectionSelected(position);
				}
			}
		}
	}
	
}
