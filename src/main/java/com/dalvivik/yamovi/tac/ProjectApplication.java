/*
 * Installs DefaultRouterHelper as the shared static router before the base onCreate runs;
 * getRouter creates one lazily if called before onCreate has set it.
 */
package com.dalvivik.yamovi.tac;

import android.graphics.Typeface;

import com.dalvivik.yamovi.YamoviApplication;
import com.dalvivik.yamovi.helpers.RouterHelper;

public class ProjectApplication extends YamoviApplication {

	@Override
	public void onCreate(){
		_routerHelper = new DefaultRouterHelper();
		super.onCreate();		
	}
	
	public static Typeface getListTypeFace(){
		return _listTypeFace;
	}
	
	public static RouterHelper getRouter(){
		if(_routerHelper == null) _routerHelper = new DefaultRouterHelper();
		return _routerHelper;
	}
	
}
