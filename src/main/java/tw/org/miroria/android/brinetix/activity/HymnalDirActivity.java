/*
 * Shows a drill-down hymnal directory in one list whose rows depend on step. At step 0 it lists
 * three catalogs from R.array.brinetix; at steps 1 and 2 it lists directory rows read from
 * BrinetixDatabaseHelper for the chosen catalog and group; above 2 it lists one row per number in
 * the chosen range. A tap copies the row's group, range and attach flag into the activity fields,
 * raises step and calls updateList. updateList either starts PlayHymnalActivity for a single
 * number or builds a new HymnalDirAdapter from those fields. Back lowers step, clears the fields
 * the lower level does not use and rebuilds the list the same way.
 */
package tw.org.miroria.android.brinetix.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import brinetix.support.BrinetixDatabaseHelper;
import brinetix.support.ThemeUtils;
import tw.org.miroria.android.brinetix.activity.base.BaseActivity;
import tw.org.miroria.android.brinetix.activity.playhymnal.PlayHymnalActivity;
import tw.org.miroria.android.hymnsdrm.R;

public class HymnalDirActivity extends BaseActivity
{
	/**
	 * Rebuilt on every level change; onItemClick reads its parallel lists by position, so it must
	 * always match the list currently shown.
	 */
	private HymnalDirAdapter adapter;
	private ListView listView;
	private float fontScale = 1f;

	private int catalog = 0; // 曲庫編號
	private int step = 0; // 紀錄點進去的次數
	private int groupId = 0;
	/**
	 * True when the tapped row's numbers carry the R.string.attach prefix; the number rows above
	 * step 2 and the played number both reuse it.
	 */
	private Boolean attachFlag = false;
	private String language;
	private float baseTextSize;
	private int theme;
	private TextView titleView;
	private ViewGroup titleBackground;
	private ViewGroup mainLayer;
	private ImageView showMenuButton;

	/**
	 * Number range of the tapped row: begin equal to end and non-zero means a single hymn, and
	 * both 0 means no range.
	 */
	private int beginNumber = 0;
	private int endNumber = 0;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		language = sp.getString("language", "big5");

		// Pixel size of 15 dp; row titles use it times fontScale, so the default 1.4 gives the
		// pixel value of 21 dp.
		baseTextSize = ThemeUtils.dpToPx(getResources(), getWindowManager(), 15);

		theme = Integer.parseInt(sp.getString("theme", "1"));

		fontScale = Float.parseFloat(sp.getString("book_fontsize", "1.4"));

		// 設定標題列文字
		titleView = (TextView) this.findViewById(R.id.title);
		titleView.setText(getString(R.string.hymnal_dir));

		// 設定主色
		titleBackground = (ViewGroup) this.findViewById(R.id.title_background);
		titleBackground.setBackgroundDrawable(ThemeUtils.getHeaderDrawable(getResources(), theme));

		showMenuButton = (ImageView) this.findViewById(R.id.show_menu);
		showMenuButton.setVisibility(View.INVISIBLE);

		// 設定主色
		mainLayer = (ViewGroup) this.findViewById(R.id.mainLayer);
		mainLayer.setBackgroundDrawable(ThemeUtils.getBackgroundDrawable(getResources(), theme));

		listView = (ListView) this.findViewById(R.id.list);
		adapter = new HymnalDirAdapter(this, catalog, step, 0, 0, 0);
		listView.setAdapter(adapter);


		// 讓ListView 裡的project name 有連結功能
		listView.setOnItemClickListener(itemClickListener);

		// When the preference is set the screen is locked to portrait; otherwise it follows the
		// sensor.
		if (sp.getBoolean("check_box_preference_1", false))
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		else
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
		}

	}

	@Override
	public void onBackPressed()
	{
		if (step == 0)
		{
			super.onBackPressed();
		}
		else
		{
			step--;
			// Level 1 is queried with group 0, so the group chosen there is dropped.
			if (step <= 1) groupId = 0;
			// Without clearing the range, a single number left over from a played hymn would make
			// updateList start playback again instead of showing level 2.
			if (step <= 2)
			{
				beginNumber = 0;
				endNumber = 0;
			}
			updateList();
		}
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView parent, View v, int position, long id)
		{
			// Cleared first so a level 0 tap, which only sets catalog, carries no range, group or
			// flag from an earlier tap.
			groupId = 0;
			beginNumber = 0;
			endNumber = 0;
			attachFlag = false;

			if (step == 0)
			{
				// Step 0 ids are 1 to 3, so catalog is 1-based and later indexes R.array.brinetix at
				// catalog - 1.
				catalog = (int) id;
			}
			else
			{
				groupId = (Integer) adapter.groupIds.get(position);
				beginNumber = (Integer) adapter.beginNumbers.get(position);
				endNumber = (Integer) adapter.endNumbers.get(position);
				attachFlag = (Boolean) adapter.attachFlags.get(position);
			}
			// Raised before updateList, which decides from the new level whether to play or to
			// list.
			step++;
			updateList();
		}
	};

	private void updateList()
	{
		// 選到單一首詩歌時直接播放
		if (step >= 2)
		{
			// E.g. a number row for 7 has begin and end 7, so it plays 7; a range row 1 to 10, or
			// a row with 0 from level 0, is listed instead.
			if (beginNumber == endNumber && beginNumber != 0)
			{
				Intent intent = new Intent();
				intent.setClass(this, PlayHymnalActivity.class);
				Bundle bundle = new Bundle();// 建立Bundle物件
				bundle.putInt("catalog", catalog);
				String n = String.valueOf(beginNumber);
				// The attach prefix goes in front of the number, the same way the directory rows
				// store it.
				if (attachFlag) n = getString(R.string.attach) + n;
				bundle.putString("number", n);
				bundle.putInt("serial", 0);
				bundle.putInt("play_type", 1);
				bundle.putBoolean("play_loop", false);
				intent.putExtras(bundle);
				startActivity(intent);
				// The list stays as it is, so the step goes back to its level.
				step--;
				return;
			}
		}

		/* 重新讀入DATA */
		adapter = new HymnalDirAdapter(this, catalog, step, groupId, beginNumber, endNumber);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Holds six parallel lists with one entry per row at the same index, filled once in the
	 * constructor from one of three sources chosen by step.
	 */
	private class HymnalDirAdapter extends BaseAdapter
	{
		private ArrayList ids = new ArrayList();
		private ArrayList titles = new ArrayList();
		private ArrayList beginNumbers = new ArrayList();
		private ArrayList endNumbers = new ArrayList();
		private ArrayList groupIds = new ArrayList();
		private ArrayList attachFlags = new ArrayList();
		private LayoutInflater inflater;

		////////////////////////////////////////////////////////////////////
		// 因為這是內部定義的class，BaseAdapter的其他method都是由ArrayList
		// 來實作，所以只要重新定義ArrayList中的資料即可
		//
		// 將資料來源存入ArrayList中
		////////////////////////////////////////////////////////////////////
		public HymnalDirAdapter(Context context, int catalog, int step, int groupId, int beginNumber, int endNumber)
		{

			inflater = LayoutInflater.from(context);

			// 先填入project的名稱和id方便讀出
			if (step == 0)
			{
				// This needs R.array.brinetix to hold at least three entries, since ids 1 to 3 map to
				// indices 0 to 2.
				for (int i = 1; i <= 3; i++)
				{
					ids.add(new Long(i));
					titles.add(getResources().getStringArray(R.array.brinetix)[i - 1]);

					beginNumbers.add(0);
					endNumbers.add(0);
					groupIds.add(0);
					attachFlags.add(false);
				}
			}
			else if (step > 2)
			{
				for (int number = beginNumber; number <= endNumber; number++)
				{
					ids.add(new Long(number));

					String n = "" + number;
					if (attachFlag) n = getString(R.string.attach) + n;
					titles.add(getResources().getStringArray(R.array.brinetix)[catalog - 1] + " " + n);

					beginNumbers.add(number);
					endNumbers.add(number);
					groupIds.add(groupId);
					attachFlags.add(attachFlag);
				}
			}
			else
			{
				// 開啟database
				BrinetixDatabaseHelper db = new BrinetixDatabaseHelper(HymnalDirActivity.this);
				db.open();

				// 由指定篇章id取得該篇章目錄
				Cursor cursor = db.getDirectory(language, catalog, step, groupId);

				// 取出資料庫此行項目名稱
				int iTitle = cursor.getColumnIndexOrThrow("dir");
				int iBegin = cursor.getColumnIndexOrThrow("begin");
				int iEnd = cursor.getColumnIndexOrThrow("end");
				int iGid = cursor.getColumnIndexOrThrow("group_id");

				cursor.moveToFirst();

				// 將每項目存入arrayList以便讀出
				for (int i = 0; i < cursor.getCount(); i++)
				{
					ids.add(cursor.getLong(0));
					titles.add(cursor.getString(iTitle));
					groupIds.add(cursor.getInt(iGid));
					// This local flag hides the activity field, so each row gets its own flag,
					// starting false.
					Boolean attachFlag = false;

					String begin = cursor.getString(iBegin);
					int rowBegin = 0;
					// If the begin text contains the attach string it is removed before parsing,
					// e.g. the attach string followed by 12 gives 12 with the flag set; text that
					// is still not a number makes Integer.parseInt throw.
					if (begin.lastIndexOf(getString(R.string.attach)) >= 0)
					{
						attachFlag = true;
						rowBegin = Integer.parseInt(begin.replaceAll(getString(R.string.attach), ""));
					}
					else
					{
						rowBegin = Integer.parseInt(begin);
					}

					String end = cursor.getString(iEnd);
					int rowEnd = 0;
					// The row's flag is set if either end carries the prefix.
					if (end.lastIndexOf(getString(R.string.attach)) >= 0)
					{
						attachFlag = true;
						rowEnd = Integer.parseInt(end.replaceAll(getString(R.string.attach), ""));
					}
					else
					{
						rowEnd = Integer.parseInt(end);
					}

					beginNumbers.add(rowBegin);
					endNumbers.add(rowEnd);
					attachFlags.add(attachFlag);

					// 將指標移至下一項
					cursor.moveToNext();
				}

				// 關閉
				cursor.close();
				db.close();
			}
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
		 * Reuses a recycled row through its tagged holder and only inflates and styles a new one
		 * when convertView is null.
		 */
		public View getView(int position, View convertView, ViewGroup parent)
		{
			HymnalDirViewHolder holder;

			// 第一次時讀入畫面(只會用一次)
			if (convertView == null)
			{
				holder = new HymnalDirViewHolder();
				convertView = inflater.inflate(R.layout.hymnaldir_item, null);

				RelativeLayout rl = (RelativeLayout) convertView.findViewById(R.id.rl);
				rl.setBackgroundDrawable(ThemeUtils.getBackgroundDrawable(getResources(), theme));

				holder.titleView = (TextView) convertView.findViewById(R.id.item);
				holder.subtitleView = (TextView) convertView.findViewById(R.id.item2);

				convertView.setTag(holder);

				holder.titleView.setTextColor(ThemeUtils.getTextColor(getResources(), theme, 2));
				holder.titleView.setTextSize(baseTextSize * fontScale);
				holder.subtitleView.setTextColor(ThemeUtils.getTextColor(getResources(), theme, 1));

			}
			// 已經讀入畫面,只需更新資料
			else
			{
				holder = (HymnalDirViewHolder) convertView.getTag();
			}

			////////////////////////////
			// 將資料寫入物件
			////////////////////////////
			holder.titleView.setText((String) titles.get(position));
			System.out.println("position:[" + position + "] begin:[" + beginNumbers.get(position) + "] end:[" + endNumbers.get(position) + "] ");
			// intValue compares the numbers; comparing the two Integer objects with != would test
			// identity.
			if (((Integer) beginNumbers.get(position)).intValue() != ((Integer) endNumbers.get(position)).intValue())
			{
				if ((Boolean) attachFlags.get(position))
				{
					holder.subtitleView.setText(getString(R.string.attach) + beginNumbers.get(position) + " - " + getString(R.string.attach) + endNumbers.get(position));
				}
				else
				{
					holder.subtitleView.setText(beginNumbers.get(position) + " - " + endNumbers.get(position));
				}
			}
			else
			{
				if ((Boolean) attachFlags.get(position))
				{
					holder.subtitleView.setText(getString(R.string.attach) + beginNumbers.get(position));
				}
				else if ((Integer) beginNumbers.get(position) != 0)
					holder.subtitleView.setText("" + beginNumbers.get(position));
				else
					holder.subtitleView.setText(" - ");
			}

			return convertView;
		}
	}

	public static class HymnalDirViewHolder
	{
		public TextView titleView;
		public TextView subtitleView;
	}

	
	@Override
	public int getLayoutId(){
		return R.layout.activity_hymnal_dir;
	};

}
