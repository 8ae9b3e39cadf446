/*
 * Lists the home blocks stored for the current language as rows of titles. The constructor queries
 * the organization rows whose language equals YamoviApplication.getLanguage(). It parses each
 * row's blocks text as a JSON array and appends one Block per element. The list is filled once, so
 * data stored later needs a new adapter. getView shows each block's title, in the app's list
 * typeface when one is set.
 */
package com.dalvivik.yamovi.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvivik.yamovi.R;
import com.dalvivik.yamovi.YamoviApplication;
import com.dalvivik.yamovi.data.OrganizationData;

import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The home blocks of the current language's organization, in the order they arrived.
 */
public class OrganizationAdapter extends BaseAdapter {

	private Context mContext;
	private List<Block> _blocks = new ArrayList<Block>();

	public static class Block {
		private String title;
		private String action;

		/**
		 * optString returns "" for a missing key, so a block without a title or action gets an
		 * empty string, not null.
		 */
		public Block(JSONObject json) {
			title = json.optString("title");
			action = json.optString("action");
		}

		public String getTitle() {
			return title;
		}

		public String getAction() {
			return action;
		}
	}

	public OrganizationAdapter(Context context) {
		mContext = context;
		try {
			List<OrganizationData> organizations = YamoviApplication.getHelper().getOrganizationDao().queryBuilder().where()
					.eq("language", new SelectArg(YamoviApplication.getLanguage())).query();
			for (OrganizationData organization : organizations) {
				// A SQL or JSON failure ends the whole loop at that point. It is only printed, so
				// the adapter keeps the blocks added before it, possibly none.
				JSONArray blocks = new JSONArray(organization.getBlocks());
				for (int i = 0; i < blocks.length(); i++)
					_blocks.add(new Block(blocks.getJSONObject(i)));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getCount() {
		return _blocks.size();
	}

	public Block getItem(int position) {
		return _blocks.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is. Only a missing one is inflated, with the parent for
		// layout params but not attached, since the list attaches it.
		View layout = convertView;
		if (layout == null)
			layout = LayoutInflater.from(mContext).inflate(R.layout.row_block_text, parent, false);
		TextView tv = (TextView) layout.findViewById(R.id.tvText);
		tv.setText(getItem(position).getTitle());
		// Without a list typeface the row keeps the layout's own font.
		if (YamoviApplication.getListTypeFace() != null)
			tv.setTypeface(YamoviApplication.getListTypeFace());
		return layout;
	}
}
