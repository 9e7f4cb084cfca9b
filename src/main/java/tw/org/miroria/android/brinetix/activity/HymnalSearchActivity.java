/*
 * Searches hymns by keyword through BrinetixDatabaseHelper.searchBrinetix and lists each hit with
 * its catalog name, number, serial and lyric. The search button and the keyboard's search, done or
 * Enter action both go through performSearch, which builds a new HymnalSearchAdapter from the
 * cursor and saves the keyword. onCreate also calls performSearch with the saved keyword. Tapping
 * a hit opens PlayHymnalActivity with that row's catalog, number and serial.
 */
package tw.org.miroria.android.brinetix.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.ArrayList;

import brinetix.support.BrinetixDatabaseHelper;
import brinetix.support.ThemeUtils;

import tw.org.miroria.android.brinetix.activity.base.BaseActivity;
import tw.org.miroria.android.brinetix.activity.playhymnal.PlayHymnalActivity;
import tw.org.miroria.android.hymnsdrm.R;

/**
 * Searches brinetix by keyword. The last non-empty query is kept in the "SearchData" preference and
 * run again when the screen opens.
 */
public class HymnalSearchActivity extends BaseActivity
{
	EditText contentInput;
	ListView resultList;

	HymnalSearchAdapter adapter;
	/**
	 * Default shared preferences, holding the language, the theme and the saved keyword.
	 */
	SharedPreferences preferences;

	private String language;
	private int theme;
	private TextView titleView;
	private ViewGroup titleBackground;
	private ViewGroup mainLayer;
	private ImageView showMenuButton;
	private ViewGroup searchLayout;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		language = preferences.getString("language", "big5");

		theme = Integer.parseInt(preferences.getString("theme", "1"));

		// The theme has to be set before super.onCreate builds the views, or it would not apply to
		// them.
		setTheme(ThemeUtils.getThemeStyle(theme));
		super.onCreate(savedInstanceState);

		// 設定標題列文字
		titleView = (TextView) this.findViewById(R.id.title);
		titleView.setText(getString(R.string.search));

		// 設定主色
		titleBackground = (ViewGroup) this.findViewById(R.id.title_background);
		titleBackground.setBackgroundDrawable(ThemeUtils.getHeaderDrawable(getResources(), theme));

		searchLayout = (ViewGroup) this.findViewById(R.id.search_layout);
		// 設定主色
		mainLayer = (ViewGroup) this.findViewById(R.id.mainLayer);
		mainLayer.setBackgroundDrawable(ThemeUtils.getBackgroundDrawable(getResources(), theme));

		showMenuButton = (ImageView) this.findViewById(R.id.show_menu);
		showMenuButton.setVisibility(View.GONE);

		// 是否直接跳到上次查詢結果
		String searchData = preferences.getString("SearchData", "");


		contentInput = (EditText) this.findViewById(R.id.content);
		contentInput.setTextColor(ThemeUtils.getTextColor(getResources(), theme, 2));

		resultList = (ListView) this.findViewById(R.id.list);
		resultList.setOnItemClickListener(itemClickListener);

		// Same R.id.content view as contentInput, held under the AppCompatEditText type for focus
		// and the editor listener.
		AppCompatEditText contentEdit = (AppCompatEditText) this.findViewById(R.id.content);
		final Button searchButton = (Button) this.findViewById(R.id.btn_search);


		contentEdit.requestFocus();
		contentEdit.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// Reacts to the keyboard's search or done action, or to a hardware Enter; only the
				// key-down event counts, so one press does not search twice.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN))
				{
					// performClick sends the action through the button's listener, so both paths
					// search and hide the keyboard the same way.
					searchButton.performClick();
					// Returning true consumes the action so the editor does not also handle it.
					return true;
				}
				return false;
			}
		});

		searchButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String keyword = contentInput.getText().toString();

				performSearch(keyword);

				// 搜尋後隱藏鍵盤
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
			}
		});

		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("check_box_preference_1", false))
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		else
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
		}


		// Reruns the saved query on open; with nothing saved the keyword is empty, performSearch
		// does nothing and the list has no adapter.
		contentInput.setText(searchData);
		performSearch(searchData);
	}

	private void performSearch(String keyword)
	{
		// An empty or null keyword leaves the current results and the saved keyword untouched.
		if (keyword != null && keyword.length() > 0)
		{
			adapter = new HymnalSearchAdapter(this, keyword);
			resultList.setAdapter(adapter);
			adapter.notifyDataSetChanged();

			// 設定預設值,搜尋數據
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("SearchData", keyword);
			// commit writes synchronously, so the keyword is stored before the method returns.
			editor.commit();
		}
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView parent, View v, int position, long id)
		{
			Intent intent = new Intent();
			intent.setClass(HymnalSearchActivity.this, PlayHymnalActivity.class);
			Bundle bundle = new Bundle();// 建立Bundle物件
			// All three values come from the adapter's parallel lists at the tapped position; the
			// number is passed as text.
			bundle.putInt("catalog", (Integer) adapter.catalogs.get(position));
			bundle.putString("number", String.valueOf(adapter.numbers.get(position)));
			bundle.putInt("serial", (Integer) adapter.serials.get(position));
			bundle.putInt("play_type", 1);
			bundle.putBoolean("play_loop", false);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};

	/**
	 * Copies every cursor row into five parallel lists in the constructor; the click listener and
	 * getView read them by position.
	 */
	private class HymnalSearchAdapter extends BaseAdapter
	{
		private ArrayList ids = new ArrayList();
		private ArrayList catalogs = new ArrayList();
		private ArrayList numbers = new ArrayList();
		private ArrayList serials = new ArrayList();
		private ArrayList lyrics = new ArrayList();
		private LayoutInflater inflater;

		////////////////////////////////////////////////////////////////////
		// 因為這是內部定義的class，BaseAdapter的其他method都是由ArrayList
		// 來實作，所以只要重新定義ArrayList中的資料即可
		//
		// 將資料來源存入ArrayList中
		////////////////////////////////////////////////////////////////////
		public HymnalSearchAdapter(Context context, String keyword)
		{
			inflater = LayoutInflater.from(context);

			// 開啟database
			BrinetixDatabaseHelper db = new BrinetixDatabaseHelper(HymnalSearchActivity.this);
			db.open();

			// 依關鍵字搜尋詩歌
			Cursor cursor = db.searchBrinetix(language, keyword);

			// 取出資料庫此行項目名稱
			int iCatalog = cursor.getColumnIndexOrThrow("catalog");
			int iNo = cursor.getColumnIndexOrThrow("number");
			int iSerial = cursor.getColumnIndexOrThrow("serial");
			int iLyric = cursor.getColumnIndexOrThrow("lyric");

			cursor.moveToFirst();

			// 將每項目存入arrayList以便讀出
			for (int i = 0; i < cursor.getCount(); i++)
			{
				// Column 0 of the search result becomes the row id.
				ids.add(cursor.getLong(0));
				catalogs.add(cursor.getInt(iCatalog));
				numbers.add(cursor.getString(iNo));
				serials.add(cursor.getInt(iSerial));
				// The regex matches a backslash followed by n, so those two-character marks in the
				// stored lyric are removed and the text around them joins without a space.
				lyrics.add(cursor.getString(iLyric).replaceAll("\\\\n", ""));

				// 將指標移至下一項
				cursor.moveToNext();
			}

			// 關閉
			cursor.close();
			db.close();
		}

		public int getCount()
		{
			return ids.size();
		}

		/**
		 * Returns a newly inflated row view rather than the stored data.
		 */
		public Object getItem(int position)
		{
			return getView(position, null, null);
		}

		public long getItemId(int position)
		{
			return (Long) ids.get(position);
		}

		/**
		 * Reuses a recycled row through its tagged holder and inflates and colours a new one only
		 * when convertView is null.
		 */
		public View getView(int position, View convertView, ViewGroup parent)
		{
			HymnalSearchViewHolder holder;

			// 第一次時讀入畫面(只會用一次)
			if (convertView == null)
			{
				holder = new HymnalSearchViewHolder();
				convertView = inflater.inflate(R.layout.hymnalsearch_item, null);
				holder.titleView = (TextView) convertView.findViewById(R.id.item1);
				holder.lyricView = (TextView) convertView.findViewById(R.id.item3);

				convertView.setTag(holder);
				holder.titleView.setTextColor(ThemeUtils.getTextColor(getResources(), theme, 2));

				holder.lyricView.setTextColor(ThemeUtils.getTextColor(getResources(), theme, 1));

			}
			// 已經讀入畫面,只需更新資料
			else
			{
				holder = (HymnalSearchViewHolder) convertView.getTag();
			}

			////////////////////////////
			// 將資料寫入物件
			////////////////////////////

			holder.titleView.setText(getResources().getStringArray(R.array.brinetix2)[(Integer) catalogs.get(position) - 1] + " " + numbers.get(position) + ":" + serials.get(position));

			holder.lyricView.setText((String) lyrics.get(position));

			return convertView;
		}

	}




	@Override
	public int getLayoutId()
	{
		return R.layout.activity_hymnal_search;
	}

	;

	/**
	 * Caches a row's title and lyric views so reused rows skip findViewById.
	 */
	public static class HymnalSearchViewHolder
	{
		public TextView titleView;
		public TextView lyricView;
	}
}
