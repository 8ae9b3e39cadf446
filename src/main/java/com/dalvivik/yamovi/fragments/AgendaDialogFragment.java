/*
 * Shows a dialog listing agendas, with an "all" entry first, and reports the chosen agenda's code,
 * or an empty string for "all", to the listener given to the constructor. The titles and agenda
 * objects are static, filled by the first onCreateDialog and reused by every later instance, so
 * entry i maps to _agendas.get(i - 1).
 */
package com.dalvivik.yamovi.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.dalvivik.yamovi.R;
import com.dalvivik.yamovi.YamoviApplication;
import com.dalvivik.yamovi.data.ContentData;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class AgendaDialogFragment extends SherlockDialogFragment {
	/**
	 * Only the one-argument constructor sets it; with the empty constructor it stays null and taps
	 * do nothing.
	 */
	OnAgendaSelectedListener _callback;

	/**
	 * Static cache shared by all instances; once filled it is never reloaded.
	 */
	private static String[] _agendasArray;
	private static List<ContentData> _agendas;
    
    public interface OnAgendaSelectedListener {
        void onAgendaFilterSelected(String code);
    }
    
    public AgendaDialogFragment() { }
    
	public AgendaDialogFragment(OnAgendaSelectedListener caller) {
		this._callback = caller;
	}
	
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	// Load the list of agendas once and cache it
		if(_agendasArray == null) {
			try {
				// If loading fails only the "all" entry is offered.
				_agendas = YamoviApplication.getHelper().getAgendas();
			} catch (SQLException e) {
				e.printStackTrace();
				_agendas = new ArrayList<ContentData>();
			}	
			// One extra slot for "all"; three agendas give four entries, with index 0 reserved.
			_agendasArray = new String[_agendas.size() + 1];  			
			_agendasArray[0] = getString(R.string.dialogAgendas_all);
			for (int i = 1; i <= _agendas.size(); i++) {
				_agendasArray[i] = _agendas.get(i - 1).getTitle();
		    }
		}		
		
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dialogAgendas_title)
        	   .setItems(_agendasArray, new DialogInterface.OnClickListener() {
        		   public void onClick(DialogInterface dialog, int which) {
        			   if(_callback != null) {
        				   if(which == 0) _callback.onAgendaFilterSelected("");
        				   else {
        					   // Shifts by one to skip the "all" entry, so entry 2 maps to agenda
        					   // index 1.
        					   ContentData agenda = _agendas.get(which - 1);
                    		   _callback.onAgendaFilterSelected(agenda.getCode());
        				   }
        			   }
        		   }
        	   });
        // Create the AlertDialog object and return it
        return builder.create();
    }

}
