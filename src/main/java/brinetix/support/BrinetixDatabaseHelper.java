/*
 * Serves lyric, chorus, directory and play-list queries from a database file copied out of the app
 * assets into the app's database directory. open() deletes a file under 1 MB, copies the asset
 * when the file is missing, lets SQLiteOpenHelper run onCreate or onUpgrade through
 * getReadableDatabase(), and then opens the file read-write into the database field that the query
 * methods use. Most query methods hand back cursors moved to their first row, which the caller
 * closes; getSerial instead opens and closes the helper itself. The language-filtered queries map
 * the code "eng" to a fixed code before filtering.
 */
package brinetix.support;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Serves a prebuilt database copied from assets. Queries use the database field, which stays null
 * until open() has run.
 */
public class BrinetixDatabaseHelper extends SQLiteOpenHelper {
    private static String databasePath;
	private SQLiteDatabase database;
	private final Context context;

	public BrinetixDatabaseHelper(Context context){
		// Version 6 is compared with the version stored in the file; a lower stored version makes
		// getReadableDatabase() call onUpgrade, which replaces the file.
		super(context, "brinetix.db", null, 6);
		this.context = context;
        databasePath = context.getDatabasePath("brinetix.db").getAbsolutePath();
	}

    private void deleteCorruptDatabase(){
        //要判斷是否不存在或者存在但損壞(大小不足MB)
        File databaseFile = context.getDatabasePath("brinetix.db");
        // Integer division by 1024 gives whole kilobytes, so any file shorter than 1,048,576 bytes
        // is deleted; e.g. 1,048,575 bytes gives 1023 and is removed, while 1,048,576 gives 1024
        // and is kept.
        if(databaseFile.exists() && ((databaseFile.length() / 1024) < 1024)){
            databaseFile.delete();
        }
    }

    private void copyDatabaseFromAssets(){
        //是否存在此資料庫檔
        File databaseFile = context.getDatabasePath("brinetix.db");
        //已存在則不做動作
        if(databaseFile.exists()) return;
        //否則複製assets目錄中的資料庫
        OutputStream fos = null;
        try {
            fos = new FileOutputStream(databaseFile);
            byte[] buffer = new byte[1024];
            int count = 0;
            InputStream is = context.getAssets().open("brinetix.db");
            // Copies in 1 KB chunks until read() returns 0 or -1. An IOException is only printed,
            // and a partial file under 1 MB is removed by deleteCorruptDatabase() on the next
            // open().
            while((count = is.read(buffer)) > 0){
                fos.write(buffer, 0, count);
            }
            is.close();
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

	@Override
	public void onCreate(SQLiteDatabase db) {
        // Runs when the helper finds no schema version in the file: a file under the size limit is
        // deleted and replaced by the asset copy.
        deleteCorruptDatabase();
        copyDatabaseFromAssets();
	}
	
	private void deleteDatabase(){
		File databaseFile= context.getDatabasePath("brinetix.db");
		if(!databaseFile.exists()) return;
  		databaseFile.delete();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Unlike onCreate, this removes the file whatever its size, so an upgrade always swaps in
		// the current asset.
		deleteDatabase();
        copyDatabaseFromAssets();
	}
	
	//Search Brinetix
	public Cursor searchBrinetix(String language, String content){
		// Joins each lyric line to the chorus covering it: same language, catalog, number and
		// article, with the line's serial inside the chorus's begin..end range; lines with no
		// chorus keep null chorus columns.
		String table = "hymnal as h left join hchorus as c on (h.language=c.language and h.catalog=c.catalog and h.number=c.number and h.article=c.article and h.serial BETWEEN c.begin AND c.end)";
		String[] columns = {"h._id", "h.catalog", "h.number", "h.serial", "h.lyric"};
		String language_eng = "big5";
		if(language.compareTo("eng")==0) language = language_eng;
		// Spaces become wildcards, so "a b" yields the pattern "%a%b%", matching both words in
		// that order with anything between.
		String content_space = content.replace(' ', '%');
		String pattern = "%"+content_space+"%";
		String having = "(c.chorus like ? and c.begin =h.serial) or (h.lyric like ?)";
		String selection = "h.language=? and (h.lyric like ? or c.chorus like ?)";
		// the arguments are bound in order: three for the selection, then two for the having clause
		String[] args = {language, pattern, pattern, pattern, pattern};
		// Returns distinct rows grouped per hymn line. The having clause keeps a line when its
		// lyric matches, or when its chorus matches and begins at that line, and at most 500 rows
		// come back.
		Cursor c = database.query(true, table, columns, selection , args, "h.catalog,h.number,h.serial", having, null, "500");
		if(c != null){
			c.moveToFirst();
		}
		return c;
	}
	
	
	//Add to Play List
	public void addToPlayList(long id, String language, int catalog, String number, String title){
		String language_eng = "big5";
		if(language.compareTo("eng")==0) language = language_eng;

		//看看播放清單裏有沒有
		String selection = "_id="+id;
		// An existing entry with this id is deleted and re-inserted with datetime('now'), so
		// adding a hymn again moves it to the top of getPlayList(), which sorts by time
		// descending.
		Cursor c = database.query(true, "hplay_list", new String[] {"_id"}, selection, null, null, null, null, null);
		if(c !=null && c.getCount()>0){
			//播放清單存在, 刪除以便更新時間
			String sql_delete = "delete from hplay_list where _id="+id;
			database.execSQL(sql_delete);
		}
		if(c != null) c.close();
		String sql_insert = "insert into hplay_list(_id,language,catalog,number,title,time) values("+id+",?,"+catalog+",?,?,"+"datetime('now')"+")";
		database.execSQL(sql_insert, new Object[] {language, String.valueOf(number), String.valueOf(title)});
		

	}

	@Override
	public void close(){
		// Closes the directly opened database and the helper's own; query methods need open()
		// again afterwards.
		database.close();
		super.close();
	}


	// Check does the hymnal exist
	public boolean hymnalExists(String language, int catalog, String number){
		System.out.println("checkHymnal");		
		Boolean result = false;
		boolean distinct = false;		

		// A null or empty number returns false without querying.
		if(number != null && number.length() != 0){
			String language_default = "big5";
			if(language.compareTo("eng")==0) language = language_default;
			String table = "hymnal";
			String[] columns = {"_id"};
			String selection = "language=? and catalog="+catalog+" and number=?";
			Cursor c = database.query(distinct, table, columns, selection, new String[] {language, number}, null, null, null, null);
			if(c != null){
				if(c.getCount() > 0){
					result = true;
				}
				c.close();
			}
		}
		
		return result;		
	}
	
	//Remove from Play List
	public void removeFromPlayList(long id){
		String sql = "delete from hplay_list where _id="+id;
		database.execSQL(sql);
	}
	
	//get hchorus
	public Cursor getChorus(String language, int catalog, String number){
		System.out.println("getHchorus");
		Cursor result = null;
		boolean distinct = false;
		String language_default = "big5";
		if(language.compareTo("eng")==0) language = language_default;
		String table = "hchorus";
		String[] columns = {"article", "begin", "end", "chorus"}; 
		String selection = "language=? and catalog="+catalog+" and number=?";
		String orderBy = "begin";
		
		result = database.query(distinct, table, columns, selection, new String[] {language, String.valueOf(number)}, null, null, orderBy, null);

		if(result != null){
			result.moveToLast();
			int end = result.getColumnIndexOrThrow("end");
		}
		
		// Rows are ordered by begin, so the cursor is returned positioned on the chorus that
		// starts earliest.
		if(result != null){
			result.moveToFirst();
		}
		
		return result;
	}
	//get hymn
	public Cursor getHymnal(String language, int catalog, String number){
		System.out.println("getHymnal");
		Cursor result = null;
		boolean distinct = false;
		String language_default = "big5";
		if(language.compareTo("eng")==0) language = language_default;
		String table = "hymnal";
		String[] columns = {"_id", "article", "lyric", "serial"}; 
		String selection = "language=? and catalog="+catalog+" and number=?";
		String orderBy = "_id";		
		// Ordered by _id, so lines come back in stored order together with their serial and
		// article.
		result = database.query(distinct, table, columns, selection, new String[] {language, String.valueOf(number)}, null, null, orderBy, null);
		
		if(result != null){
			result.moveToFirst();
		}
		
		return result;
	}
	
	//get directory
	public Cursor getDirectory(String language, int catalog, int level, int group_id){
		Cursor result = null;
		boolean distinct = true;
		String language_default = "big5";
		if(language.compareTo("eng")==0){
			language = language_default;
		}
		String table = "hdir";
		String[] columns = {"_id", "dir", "begin", "end", "group_id"};
		// Filters by language, catalog and directory level. A group_id of 0 or less leaves groups
		// unfiltered; e.g. level 2 with group_id 0 returns every level-2 entry of the catalog.
		String selection = "language="+"'"+language+"'"+" and catalog="+catalog+" and level="+level;
		if(group_id > 0){
			selection = selection+" and group_id="+group_id;
		}
		String orderBy = "_id";
		
		result = database.query(distinct, table, columns, selection, null, null,  null, orderBy, null);
		
		if(result != null){
			result.moveToFirst();
		}
		
		return result;
	}
	
	//getPlay List
	public Cursor getPlayList(String language){
		Cursor result = null;
		boolean distinct = false;
		String language_default = "big5";
		if(language.compareTo("eng")==0){
			language = language_default;
		}
		String table = "hplay_list";
		String[] columns = {"_id", "catalog", "number", "title"};
		String selection = "language="+"'"+language+"'";
		String orderBy = "time desc";
		// Returns the newest entries first, since addToPlayList() stamps each insert with the
		// current time.
		result = database.query(distinct, table, columns, selection, null, null, null, orderBy, null);
		if(result != null){
			result.moveToFirst();
		}
		
		return result;
	}
	//get serial
	public int getSerial(int catalog, String number){
		// Opens its own connection and closes the helper before returning, so other query methods
		// need open() again afterwards. Unlike the other queries, it reads a fixed language code
		// rather than a parameter.
		open();
		Cursor cursor = null;
		int result = 0;
		boolean distinct = false;
		String language = "big5";
		String table = "hymnal";
		String[] columns = {"_id", "article", "lyric", "serial"};
		String selection = "language=? and catalog="+catalog+" and number=?";
		String orderBy = "_id";
		cursor = database.query(distinct, table, columns, selection, new String[] {language, String.valueOf(number)}, null, null, orderBy, null);
		if(cursor != null){
			// Takes the serial of the last row, stepping back up to two rows while it is zero;
			// e.g. serials 1, 2, 0 give 2. No rows, or no row before a zero, leave 0.
			if(cursor.moveToLast()){
				result = cursor.getInt(cursor.getColumnIndexOrThrow("serial"));
			}
			
			if(result == 0 && cursor.moveToPrevious()){
				result = cursor.getInt(cursor.getColumnIndexOrThrow("serial"));
			}
			if(result == 0 && cursor.moveToPrevious()){
				result = cursor.getInt(cursor.getColumnIndexOrThrow("serial"));
			}
			cursor.close();
		}
		
		close();
		return result;		
	}	
	
	public BrinetixDatabaseHelper open(){
		File databaseFile= context.getDatabasePath("brinetix.db");
		// The hymn screen opens the database on the UI thread and on a worker at once: one copies
		// while the other waits, so neither deletes the other's half-written copy.
		synchronized (BrinetixDatabaseHelper.class) {
		//判斷超有不存在或者存在但損壞(大小不足MB)
        deleteCorruptDatabase();
        //資料庫檔是否有被刪除
        copyDatabaseFromAssets();
		}

			// Triggers onCreate or onUpgrade when the file has no version or an older one. The
			// database it returns is not kept; queries go through the separate handle opened
			// below.
			getReadableDatabase();

		//有可能就這樣跳出去了
        if(!databaseFile.exists()) return this;

		// Opened read-write because addToPlayList() and removeFromPlayList() write to the play
		// list.
		database = SQLiteDatabase.openDatabase(databaseFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);

		// Returning this lets new BrinetixDatabaseHelper(context).open() be chained.
		return this;
	}
	
}
