/*
 * Shows the user's saved play list for the language chosen in preferences, loading each entry's
 * row id, catalog, number and title from BrinetixDatabaseHelper into an inner adapter. Tapping a
 * row opens PlayHymnalActivity for that catalog and number. Long-pressing a row offers a context
 * menu whose delete item removes the entry by its row id and then rebuilds the adapter from the
 * database. Theme and font-scale preferences read in onCreate set the header, background and row
 * text styling, so they must be read before the adapter makes its first row.
 */
package tw.org.miroria.android.brinetix.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnCreateContextMenuListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import brinetix.support.BrinetixDatabaseHelper;
import brinetix.support.ThemeUtils;

import tw.org.miroria.android.brinetix.activity.base.BaseActivity;
import tw.org.miroria.android.brinetix.activity.playhymnal.PlayHymnalActivity;
import tw.org.miroria.android.hymnsdrm.R;

public class PlayListActivity extends BaseActivity {

	SharedPreferences preferences;
    private TextView titleView;
    private ImageView showMenuButton;
    private ViewGroup titleBackground;
    private ViewGroup mainLayer;

    /**
     * Theme number parsed from the "theme" preference; ThemeUtils uses it to pick the header,
     * background and text colors.
     */
    private int themeIndex;
    private float fontScale = 1.0f;
    /**
     * Pixel size for 15dp. Each row's text size is baseTextSize × fontScale, so the default scale
     * of 1.4 gives 21dp worth of pixels.
     */
    private float baseTextSize;

	PlayListAdapter adapter; 
	ListView listView;
	/**
	 * Language code from preferences, "big5" if unset. The adapter passes it to getPlayList, so
	 * only entries for that language are listed.
	 */
	private String language;
	
	@Override
	public int getLayoutId() {
		return R.layout.activity_play_list;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// info.position is the long-pressed row. The adapter's itemIds list maps it to the
		// database row id.
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
		long id = adapter.getItemId(info.position);
		
		if (item.getItemId() == R.id.delete) {
			BrinetixDatabaseHelper mDbHelper = new BrinetixDatabaseHelper(PlayListActivity.this);
			
			mDbHelper.open();
			mDbHelper.removeFromPlayList(id);
			mDbHelper.close();

			// A fresh adapter reads the play list from the database again. The old adapter filled
			// its lists only once, in its constructor, so it would still show the removed row.
			adapter = new PlayListAdapter(PlayListActivity.this);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			Toast.makeText(getApplicationContext(), getString(R.string.playlist_has_del), Toast.LENGTH_SHORT).show();
		}
		
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

		preferences = PreferenceManager.getDefaultSharedPreferences(this);
        language = preferences.getString("language", "big5");

        baseTextSize = ThemeUtils.dpToPx(this.getResources(), this.getWindowManager(), 15);

        String themeStr = preferences.getString("theme", "1");
        // If the stored theme or font size is not numeric, these parses throw
        // NumberFormatException and onCreate stops.
        themeIndex = Integer.parseInt(themeStr);

        String fontScaleStr = preferences.getString("book_fontsize", "1.4");
        fontScale = Float.parseFloat(fontScaleStr);

        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(this.getString(R.string.play_list));

        showMenuButton = (ImageView) findViewById(R.id.show_menu);
        showMenuButton.setVisibility(View.INVISIBLE);

        titleBackground = (ViewGroup) findViewById(R.id.title_background);
        titleBackground.setBackgroundDrawable(ThemeUtils.getHeaderDrawable(this.getResources(), themeIndex));

        mainLayer = (ViewGroup) findViewById(R.id.mainLayer);
        mainLayer.setBackgroundDrawable(ThemeUtils.getBackgroundDrawable(this.getResources(), themeIndex));

		listView = (ListView) findViewById(R.id.list);
		adapter = new PlayListAdapter(this);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(itemClickListener);

		// Long-pressing a row inflates playlist_menu. The chosen item reaches
		// onContextItemSelected with the row's position in its AdapterContextMenuInfo.
		listView.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
				getMenuInflater().inflate(R.menu.playlist_menu, menu);
			}
		});

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		boolean lock_screen_orientation = settings.getBoolean("check_box_preference_1", false);
		// When check_box_preference_1 is set, the screen is held in portrait; otherwise it may
		// take any orientation the user's rotation setting allows.
		if(lock_screen_orientation == true)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
	}

	/**
	 * Opens PlayHymnalActivity for the tapped row. Its catalog is passed as an int under "catalog"
	 * and its number as a String under "number".
	 */
	private OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView view, View v, int position, long id) {
			Intent intent = new Intent();
			intent.setClass(PlayListActivity.this, PlayHymnalActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("catalog", (Integer) adapter.catalogs.get(position));
			bundle.putString("number", String.valueOf(adapter.numbers.get(position)));
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};

	/**
	 * Holds the play list as four parallel lists filled once by the constructor. Index i in each
	 * list describes row i, so the lists must stay the same length.
	 */
	private class PlayListAdapter extends BaseAdapter {
		private ArrayList itemIds;
		private ArrayList catalogs;
		private ArrayList numbers;
		private ArrayList titles;
		private LayoutInflater inflater;

		public PlayListAdapter(Context context) {

			itemIds = new ArrayList();
			catalogs = new ArrayList();
			numbers = new ArrayList();
			titles = new ArrayList();

			inflater = LayoutInflater.from(context);
			BrinetixDatabaseHelper mDbHelper = new BrinetixDatabaseHelper(PlayListActivity.this);

			mDbHelper.open();
			Cursor notesCursor = mDbHelper.getPlayList(language);

			int catalogIndex = notesCursor.getColumnIndexOrThrow("catalog");
			int numberIndex = notesCursor.getColumnIndexOrThrow("number");
			int titleIndex = notesCursor.getColumnIndexOrThrow("title");

			// Walks the cursor row by row. An empty play list has getCount() 0, so the loop adds
			// nothing and the list shows no rows.
			notesCursor.moveToFirst();
			for (int i = 0; i < notesCursor.getCount(); i++) {
				// Column 0 is taken as the row id. getItemId returns it, and removeFromPlayList
				// receives it on delete.
				itemIds.add(notesCursor.getLong(0));
				catalogs.add(notesCursor.getInt(catalogIndex));
				numbers.add(notesCursor.getString(numberIndex));
				titles.add(notesCursor.getString(titleIndex));
				notesCursor.moveToNext(); 
			}
			notesCursor.close();
			mDbHelper.close();
		}

		@Override
		public int getCount() {
			return itemIds.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns a newly built row view for the position, not the stored values.
			return getView(position, null, null);
		}

		@Override
		public long getItemId(int position) {
			return (Long) itemIds.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Colors and text size are set only when a row is inflated. They do not depend on
			// position, so recycled rows keep them.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.hymnalsearch_item, null);
				holder.hymnNumberView = (TextView) convertView.findViewById(R.id.item1);
				holder.hymnTitleView = (TextView) convertView.findViewById(R.id.item3);
				convertView.setTag(holder);

				holder.hymnNumberView.setTextColor(ThemeUtils.getTextColor(
                        getResources(), themeIndex, 2));
				holder.hymnNumberView.setTextSize(baseTextSize * fontScale);
				holder.hymnTitleView.setTextColor(ThemeUtils.getTextColor(
                        getResources(), themeIndex, 1));
				holder.hymnTitleView.setTextSize(baseTextSize * fontScale);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}

			// catalogs holds 1-based positions in R.array.brinetix. For example, catalog 2 with
			// number "15" shows the array's second entry followed by " 第 15 首".
			holder.hymnNumberView.setText(getResources().getStringArray(R.array.brinetix)[((Integer) catalogs.get(position)) - 1] + " 第 " + (String) numbers.get(position) + " 首");
			holder.hymnTitleView.setText((String) titles.get(position));

			return convertView;
		}
	}

	/**
	 * Keeps a row's two TextViews in its tag, so recycled rows skip findViewById.
	 */
	public static class ViewHolder {
		public TextView hymnNumberView;
		public TextView hymnTitleView;
	}
}
