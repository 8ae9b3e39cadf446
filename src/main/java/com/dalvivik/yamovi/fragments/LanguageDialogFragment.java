/*
 * Shows a dialog listing language names from the database; picking a language whose code differs
 * from the current app language stores that code and asks the host activity to reload. The list
 * and the name array are static, so the table is queried only on the first dialog in the process
 * and every later instance reuses that same list, even if the table changes. The host activity
 * must implement Yamovi.Reloadable or the cast in the click handler throws.
 */
package com.dalvivik.yamovi.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.dalvivik.yamovi.R;
import com.dalvivik.yamovi.YamoviApplication;
import com.dalvivik.yamovi.data.LanguageData;
import com.dalvivik.yamovi.interfaces.Yamovi;

import java.util.List;

public class LanguageDialogFragment extends SherlockDialogFragment {
    
	private static List<LanguageData> _languages;
	private static String[] _languagesArray;
	
	public Dialog onCreateDialog(Bundle savedInstanceState) {
    	
		// Index i of the array matches index i of _languages, which lets the click's which value
		// pick the right LanguageData.
		if (_languagesArray == null){
	        RuntimeExceptionDao<LanguageData, String> dao = YamoviApplication.getHelper().getLanguageDao();
	        _languages = dao.queryForAll();
	        _languagesArray = new String[_languages.size()];
	        for (int i = 0; i < _languages.size(); i++){
	    		_languagesArray[i] = _languages.get(i).getName();
	        }
		}
    	
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dialogLanguage_title)
               .setItems(_languagesArray, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int which) {
                	   
                	   LanguageData lang = _languages.get(which);
                	   // Picking the language already in use does nothing, so no reload happens.
                	   if (!lang.getCode().equals(YamoviApplication.getLanguage())){
                		   YamoviApplication.setLanguage(lang.getCode());
                		   ((Yamovi.Reloadable)getSherlockActivity()).Reload();
                	   }
                   }
               });
        // Create the AlertDialog object and return it
        return builder.create();
    }
}
