/*
 * Parses a link or path into one of the Action values plus a small map of parameters. The
 * constructor stores the raw string and runs init at once. init strips an http or https scheme, a
 * leading "//", the host domain, the default site name and the current language prefix, then reads
 * the first path segment as the action and the remaining segments as parameters. getAction and
 * getParameters re-run init when their field is still null, and setParameterCode and
 * removeParameterCode edit the parsed map afterwards.
 */
package com.dalvivik.yamovi.helpers;

import android.annotation.SuppressLint;

import com.dalvivik.yamovi.YamoviApplication;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

@SuppressLint("DefaultLocale")
public class ActionHelper implements Serializable {

	private static final long serialVersionUID = 1L;
	private Action _action = null;
	private Map<String, String> _parameters = null;
	private String rawAction;
	
	/**
	 * Matches a segment of one to ten digits; such a segment is stored under KEY_CODE, and any
	 * other non-empty segment under KEY_EXTRA.
	 */
	private static final String CODE_PATTERN = "[0-9]{1,10}";
	public static final String KEY_CODE = "code";
	public static final String KEY_EXTRA = "extra";

	public static enum Action {
		HOME, AGENDA, AGENDASLIST, EVENTSLIST, CONTENT, SECTIONLIST, SUBSECTIONLIST, MAP, CONTACT, KEYPAD, TAGSLIST
	};

	public ActionHelper() {
		// An empty raw action parses to HOME and creates no parameter map.
		this("");
	}
	
	public ActionHelper(String rawAction) {
		this.rawAction = rawAction;
		init();
	}

	// Strips scheme, host, site name and language prefix, then maps the first path segment to an action
	private void init() {
		String auxAction = rawAction;
		if (auxAction.startsWith("http:") || auxAction.startsWith("https:")) {
			int coincidence = auxAction.indexOf(":");
			if (coincidence >= 0) {
				auxAction = auxAction.substring(coincidence + (":").length());
			}
		}
		if (auxAction.startsWith("//")) {
			int coincidence = auxAction.indexOf("//");
			if (coincidence >= 0) {
				auxAction = auxAction.substring(coincidence + ("//").length());
			}
		}
		if (auxAction.startsWith(YamoviApplication.HOST_DOMAIN)) {
			int coincidence = auxAction.indexOf(YamoviApplication.HOST_DOMAIN);
			if (coincidence >= 0) {
				auxAction = auxAction.substring(coincidence + YamoviApplication.HOST_DOMAIN.length());
			}
		}
		String sitename = "/" + YamoviApplication.DEFAULT_SITENAME;
		if (auxAction.startsWith(sitename)) {
			int coincidence = auxAction.indexOf(sitename);
			if (coincidence >= 0) {
				auxAction = auxAction.substring(coincidence + sitename.length());
			}
		}
		String auxLanguage = "/" + YamoviApplication.getLanguage();
		// The language prefix is removed only as a whole segment, so with language "en" the path
		// "/en/map" becomes "/map" while "/english" is kept as it is.
		if (auxAction.equals(auxLanguage) || auxAction.startsWith(auxLanguage + "/")) {
			int coincidence = auxAction.indexOf(auxLanguage);
			if (coincidence >= 0) {
				auxAction = auxAction.substring(coincidence + auxLanguage.length());
			}
		}

		auxAction = auxAction.trim();
		if (auxAction.startsWith("/")) {
			auxAction = auxAction.replaceFirst("/", "");
		}

		// For example "agenda/123" splits into ["agenda", "123"]; an empty string gives [""],
		// which selects HOME.
		String[] auxActionArray = auxAction.split("/");
		
		int paramStartPosition = 1;
		if (auxActionArray.length > 0) {
			auxAction = auxActionArray[0];
		}
		
		// Lowercasing makes the match case-insensitive, so "Agenda" also selects AGENDA.
		auxAction = auxAction.toLowerCase();
		
		if (auxAction.equals("")) {
			_action = Action.HOME;
		} else if (auxAction.equals("agenda")) {
			_action = Action.AGENDA;
		} else if (auxAction.equals("agendalist")) {
			_action = Action.AGENDASLIST;
		} else if (auxAction.equals("eventlist")) {
			_action = Action.EVENTSLIST;
		} else if (auxAction.equals("taglist")) {
			_action = Action.TAGSLIST;
		} else if (auxAction.equals("map")) {
			_action = Action.MAP;
		} else if (auxAction.equals("contact")) {
			_action = Action.CONTACT;
		} else if (auxAction.equals("keypad")) {
			_action = Action.KEYPAD;
		} else {
			_action = Action.CONTENT;
			paramStartPosition = 0;
		}
			
		// When no segments follow the action, the map is left untouched, which means it stays null
		// on a first parse.
		if (auxActionArray.length > paramStartPosition) {
			if (_parameters == null) {
				_parameters = new HashMap<String, String>();				
			} else {
				_parameters.clear();
			}
			// Each key holds one value, so a later segment replaces an earlier one of the same
			// kind: the content path "a/1/2" ends with code="2".
			for (int i = paramStartPosition; i < auxActionArray.length; i++) {
				String parameter = auxActionArray[i].trim();
				if (!parameter.equals("")) {
					if (Pattern.matches(CODE_PATTERN, parameter)) {
						_parameters.put(KEY_CODE, parameter);
					} else {
						_parameters.put(KEY_EXTRA, parameter);
					}
				}
			}
		}
	}

	public Action getAction() {
		if (_action == null) {
			init();
		}
		return _action;
	}

	public Map<String, String> getParameters() {
		// init leaves the map null when no parameters follow the action, so this can still return
		// null after re-parsing.
		if (_parameters == null) {
			init();
		}
		return _parameters;
	}
	
	public boolean hasAction() {
		return (_action != null);
	}
	
	public boolean hasParameters() {
		return (_parameters != null && _parameters.size() > 0);
	}
	
	public void setParameterCode(String code) {
		if (_parameters == null) {
			_parameters = new HashMap<String, String>();				
		}
		_parameters.put(KEY_CODE, code);
	}

	public void removeParameterCode() {
		if (_parameters != null && _parameters.containsKey(KEY_CODE)) {
			_parameters.remove(KEY_CODE);
		}
	}

	public String getRawAction() {
		return rawAction;
	}

	/**
	 * Setting the raw action does not re-parse; the new value is read only if a later getter finds
	 * its field null.
	 */
	public void setRawAction(String rawAction) {
		this.rawAction = rawAction;
	}	

}
