/*
 * Groups four callback interfaces for a host activity; fragments cast their activity to them to
 * swap fragments, reload, fetch a header image or report the active menu position.
 */
package com.dalvivik.yamovi.interfaces;

import android.support.v4.app.Fragment;
import android.widget.ImageView;

public class Yamovi {

	
	 public interface ContentSwitchable{
		 public void switchContentDelayed(Fragment fragment);
	     public void switchContent(Fragment fragment);
	     public void switchContent(Fragment fragment, String tag);
	 }
	 
	 public interface Reloadable{
		 public void Reload();
	 }
	 
	 public interface Headerable {
		public ImageView getHeader();
	 }
	 
	 public interface OnMenuListener {
	        public void onMenuActivatedPosition(int position);
    }
}
