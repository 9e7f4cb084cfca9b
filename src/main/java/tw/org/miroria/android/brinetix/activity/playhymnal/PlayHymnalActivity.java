/*
 * Shows one hymn from a numbered category as a scrolling list of verses with chorus text, and
 * drives a playback controller panel through a presenter. onCreate reads settings from shared
 * preferences and the hymn selection from intent extras, then creates the presenter, and
 * applyTheme builds a HymnListAdapter that queries the database for the hymn rows and their chorus
 * ranges. Most controller buttons pass throttled clicks to the presenter. The presenter calls back
 * through the view contract to update labels, enable buttons, scroll the list or step the hymn
 * number. The adapter constructor sets hasHchorus, articleId and firstLyric, which the play-type
 * button and the bookmark action then read.
 */
package tw.org.miroria.android.brinetix.activity.playhymnal;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.jakewharton.rxbinding3.view.RxView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import brinetix.support.BrinetixDatabaseHelper;
import brinetix.support.ThemeUtils;
import app.tint.TintHelper;

import presenter.play.PlayHymnalContract;
import presenter.play.PlayHymnalModel;
import presenter.play.PlayHymnalPresenter;

import tw.org.miroria.android.brinetix.activity.base.BaseActivity;
import tw.org.miroria.android.brinetix.data.bean.AppConfigBean;
import tw.org.miroria.android.brinetix.data.bean.PlayConfigBean;
import tw.org.miroria.android.hymnsdrm.R;

/**
 * Implements the presenter's view contract and listens for preference changes, so theme, language,
 * font, alignment and orientation settings take effect while the screen is open.
 */
public class PlayHymnalActivity extends BaseActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener,
                   PlayHymnalContract.PlayHymnalView {

    private TextView        noteTitle;
    private ViewGroup       controllerLayout;
    private ViewGroup       titleBackground;

    private ImageView       menuIcon;

    private ImageButton     prevButton;
    private TextView        volumeTitle;
    private ViewGroup       controllerBody;
    private Button          noteMinusButton;
    private Button          notePlusButton;
    private TextView        programTitle;
    private Button          resetButton;
    /**
     * Settings built by loadAppConfig. They are reloaded on every preference change and read by
     * applyTheme, the adapter rows and the orientation lock.
     */
    private AppConfigBean   appConfig;

    private ListView        listView;
    private RelativeLayout  footnoteLayout;
    private TextView        titleView;
    private ImageView       actionIcon;
    private TextView        tempoTitle;
    private Button          programButton;
    private TextView        controllerTitle;
    private ViewGroup       mainLayer;
    private ImageButton     playButton;
    private TextView        tempoStatusText;
    private TextView        noteStatusText;
    private ViewGroup       darkBackground;
    private ImageButton     nextButton;
    private ImageView       nextIcon;
    private ImageButton     stopButton;
    private ImageButton     jumpButton;
    private SeekBar         volumeSeekBar;
    private SwitchCompat preludeSwitch;
    private ImageView       prevIcon;
    private ImageButton     changePlayTypeButton;
    private Button          tempoPlusButton;
    private Button          tempoMinusButton;
    private SwitchCompat    loopSwitch;

    public final String logTag = getClass().getSimpleName();

    private ClipboardManager                   clipboard;

    /**
     * Replaced on every applyTheme call. Its lyric lists are also read by the context-menu copy
     * actions, and its row count bounds the jump dialog.
     */
    private HymnListAdapter   listAdapter;

    /**
     * Hymn selection from the launching intent. The step methods change its number in place, and
     * loadPlayParameters copies it into the fields below.
     */
    private PlayConfigBean    playConfig;
    /**
     * Set by the adapter constructor when the chorus query returns rows. While false, the
     * play-type cycle skips type 2 and the play button refuses it.
     */
    private boolean           hasHchorus = false;
    /**
     * Integer from the first column of the hymn cursor, stored by the adapter constructor and
     * written with the bookmark.
     */
    private long              articleId = 0;

    /**
     * 1-based category copied from playConfig. Category 3 never allows play type 2, and categories
     * 1 to 3 each have their own numbering rules in the step methods.
     */
    private int               categoryIndex = 0;
    /**
     * Cycles through 1, 2 and 3 via the change-play-type button. Type 2 is the one tied to chorus
     * availability.
     */
    private int               playType = 1;
    private boolean           playLoop = false;
    /**
     * Hymn number as text, which in category 1 may start with the attach string. It feeds the
     * title, the adapter query and the per-hymn layout cases in getView.
     */
    private String            playNumber = "";
    /**
     * First line of the first hymn row, saved by the adapter constructor for the bookmark action.
     */
    private String            firstLyric = "";

    private PlayHymnalContract.PlayHymnalAction presenter;

    /**
     * Holds the value ThemeUtils.dpToPx returns for 20. Each row's text size is this times the
     * font-size preference, so a return of 40 with the default 1.2 gives 48.
     */
    private float      fontScale;

    /**
     * Shared by the four footer buttons wired in initListViews, and dispatches on the clicked
     * view's id.
     */
    private View.OnClickListener playerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch(view.getId()) {
                case R.id.button_change_play_type:
                    // Steps the play type 1, 2, 3 and back to 1. For example, starting from 1 with
                    // hasHchorus false, the value becomes 2 and the next check bumps it to 3, so
                    // type 2 is passed over when there is no chorus.
                    playType += 1;
                    if (playType > 3)
                        playType = 1;
                    if (playType == 2 && (!hasHchorus || categoryIndex == 3))
                        playType = 3;
                    updateTitle();
                    break;
                case R.id.button_jump:
                    // Builds a jump list of verse entries. The loop starts at 1 because list row 0
                    // is the title row, so a list of 5 rows offers 4 entries.
                    final Dialog list_dialog = new Dialog(PlayHymnalActivity.this, R.style.TANCStyle);
                    list_dialog.setContentView(R.layout.hymnal_dialog);
                    list_dialog.setCancelable(true);
                    ListView list_dialog_list = list_dialog.findViewById(R.id.list);
                    ArrayAdapter adapter = new ArrayAdapter(PlayHymnalActivity.this, R.layout.my_simple_list_item_single_choice);
                    for (int i = 1; i < listAdapter.getCount(); i++) {
                        adapter.add(getString(R.string.first) + i + getString(R.string.section));
                    }
                    list_dialog_list.setAdapter(adapter);
                    list_dialog_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Dialog position 0 maps to list row 1, which keeps the offset for the
                            // title row.
                            listView.setSelection(position + 1);
                            list_dialog.cancel();
                        }
                    });
                    list_dialog.show();
                    break;
                case R.id.button_play:
                    // Both buttons are disabled while the request is checked and are re-enabled on
                    // every path, including the early exit.
                    playButton.setEnabled(false);
                    stopButton.setEnabled(false);
                    if (playType == 2) {
                        // Play type 2 needs a chorus, and category 3 never offers it. In that case
                        // a long toast explains, and the case breaks out before the start toast.
                        if (!hasHchorus || categoryIndex == 3) {
                            Toast.makeText(getApplicationContext(), getString(R.string.hchorus_not_extst), Toast.LENGTH_LONG).show();
                            playButton.setEnabled(true);
                            stopButton.setEnabled(true);
                            break;
                        }
                    }
                    playButton.setEnabled(true);
                    stopButton.setEnabled(true);
                    Toast.makeText(getApplicationContext(), getString(R.string.play_begin), Toast.LENGTH_LONG).show();
                    break;
                case R.id.button_stop:
                    playButton.setEnabled(false);
                    stopButton.setEnabled(false);
                    playButton.setEnabled(true);
                    stopButton.setEnabled(true);
                    break;
            }

        }
    };

    /**
     * Inflates the same menu for every long-pressed list row. onContextItemSelected then reads
     * which row was pressed from the menu info.
     */
    private void populateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.context_menu, menu);
    }

    /**
     * Forwards the tapped instrument index to the presenter and closes the dialog, so one tap both
     * selects and dismisses.
     */
    private void onInstrumentPicked(DialogInterface dialog, int which) {
        presenter.selectProgram(which);
        dialog.dismiss();
    }

    /**
     * Handler for the cancel button. The AlertDialog button dismisses the dialog by itself, so
     * nothing more is done here.
     */
    private static void ignoreDialogClick(DialogInterface dialog, int which) {
        // Ignore
    }

    /**
     * Forwards the tapped position, a 0-based index into the list given to showVerseDialog, to the
     * presenter.
     */
    private void onVersePicked(DialogInterface dialog, int which) {
        presenter.selectVerse(which);
        dialog.dismiss();
    }

    private static void ignoreVerseDialogClick(DialogInterface dialog, int which) {
        // Ignore
    }

    /**
     * Paints the backgrounds for the current theme id and tints icons and text unless the theme is
     * 4. It then refreshes the title and builds a new HymnListAdapter, which runs the database
     * queries again. The step methods therefore call it to reload after a number change, as well
     * as using it for theme changes. When first_time is false it also calls notifyDataSetChanged
     * on the new adapter.
     */
    private void applyTheme(boolean first_time) {
        titleBackground.setBackgroundDrawable(ThemeUtils.getHeaderDrawable(getResources(), appConfig.getThemeId()));
        mainLayer.setBackgroundDrawable(ThemeUtils.getBackgroundDrawable(getResources(), appConfig.getThemeId()));
        footnoteLayout.setBackgroundDrawable(ThemeUtils.getBackgroundDrawable(getResources(), appConfig.getThemeId()));
        prevButton.setBackgroundDrawable(ThemeUtils.getBackgroundDrawable(getResources(), appConfig.getThemeId()));
        nextButton.setBackgroundDrawable(ThemeUtils.getBackgroundDrawable(getResources(), appConfig.getThemeId()));

        // Theme 4 keeps the footer buttons' own backgrounds, and the block below skips all tinting
        // for it.
        if(appConfig.getThemeId() != 4) {
            playButton.setBackgroundDrawable(ThemeUtils.getBackgroundDrawable(getResources(), appConfig.getThemeId()));
            stopButton.setBackgroundDrawable(ThemeUtils.getBackgroundDrawable(getResources(), appConfig.getThemeId()));
            jumpButton.setBackgroundDrawable(ThemeUtils.getBackgroundDrawable(getResources(), appConfig.getThemeId()));
            changePlayTypeButton.setBackgroundDrawable(ThemeUtils.getBackgroundDrawable(getResources(), appConfig.getThemeId()));
        }
        // controllerLayout is assigned only in initViews, hence the null check.
        if (controllerLayout != null) {
            controllerLayout.setBackground(ThemeUtils.getDividerDrawable(getResources(), appConfig.getThemeId()));
        }
        if (appConfig.getThemeId() != 4) {

            TintHelper.tintImageView(actionIcon, appConfig.getThemeId());
            TintHelper.tintImageView(menuIcon, appConfig.getThemeId());

            TintHelper.tintImageView(prevIcon, appConfig.getThemeId());
            TintHelper.tintImageView(nextIcon, appConfig.getThemeId());
            TintHelper.tintText(controllerTitle, appConfig.getThemeId());
            TintHelper.tintText(noteTitle, appConfig.getThemeId());
            TintHelper.tintText(tempoTitle, appConfig.getThemeId());
            TintHelper.tintText(volumeTitle, appConfig.getThemeId());
            TintHelper.tintText(programTitle, appConfig.getThemeId());
            TintHelper.tintText(noteStatusText, appConfig.getThemeId());
            TintHelper.tintText(tempoStatusText, appConfig.getThemeId());
            TintHelper.tintText(preludeSwitch, appConfig.getThemeId());
            TintHelper.tintText(loopSwitch, appConfig.getThemeId());
        }

        updateTitle();
        // Reads categoryIndex and playNumber, so loadPlayParameters must run first. The
        // constructor also resets hasHchorus and sets articleId and firstLyric.
        listAdapter = new HymnListAdapter(this, categoryIndex, playNumber);
        listView.setAdapter(listAdapter);
        if (!first_time) {
            listAdapter.notifyDataSetChanged();
        }
    }

    private void updateTitle() {
        Resources res = getResources();
        String[] brinetix = res.getStringArray(R.array.brinetix);
        // categoryIndex is 1-based and must lie within the brinetix array. For example, category 2
        // uses brinetix[1] and a number "12" gives "<name> 第12首".
        titleView.setText(brinetix[categoryIndex - 1] + " 第" + playNumber + "首");
    }

    /**
     * Copies playConfig into the fields used by the title, the adapter and the click handlers.
     * Call it after any change to playConfig and before applyTheme.
     */
    private void loadPlayParameters() {
        categoryIndex = playConfig.getCategoryNumber();
        playType = playConfig.getPlayType();
        playLoop = playConfig.getPlayLoop();
        playNumber = playConfig.getPlayNumber();
        System.out.println(logTag + " updateParameter catalog: " + categoryIndex);
        System.out.println(logTag + " updateParameter play_type: " + playType);
        System.out.println(logTag + " updateParameter play_loop: " + playLoop);
        System.out.println(logTag + " updateParameter number: " + playNumber);
    }

    /**
     * Builds the settings bean with these defaults: language big5, theme 1, font scale 1.2, no
     * center alignment, no auto-play and the portrait lock on. Theme and font size are stored as
     * strings, so a stored theme of "2" gives 2. Text that is not a number makes parseInt or
     * parseFloat throw NumberFormatException.
     */
    private AppConfigBean loadAppConfig(SharedPreferences preferences) {
        String language = preferences.getString("language", "big5");
        if (language == null) {
            language = "big5";
        }
        String theme_str = preferences.getString("theme", "1");
        int theme_int = 1;
        if (theme_str != null) {
            theme_int = Integer.parseInt(theme_str);
        }

        String fontSize = preferences.getString("book_fontsize", "1.2");
        float fontScale = 1.2f;
        if (fontSize != null) {
            fontScale = Float.parseFloat(fontSize);
        }
        boolean textAlign = preferences.getBoolean("align_center", false);
        boolean autoPlay = preferences.getBoolean("auto_play_next", false);
        boolean lockPortrait = preferences.getBoolean("check_box_preference_1", true);
        return new AppConfigBean(language, theme_int, fontScale, textAlign, autoPlay, lockPortrait);
    }

    /**
     * Reads the hymn selection from the launching intent's extras. Missing values fall back to -1
     * for catalog, type and serial, false for loop and an empty number.
     */
    private PlayConfigBean loadPlayConfig() {
        int catalog = -1;
        String number = "";
        int type = -1;
        boolean loop = false;
        int serial = -1;
        if (getIntent() != null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                catalog = extras.getInt("catalog", -1);
                number = extras.getString("number");
                if (number == null) {
                    number = "";
                }
                type = extras.getInt("play_type", -1);
                loop = extras.getBoolean("play_loop", false);
                serial = extras.getInt("serial", -1);
            }
        }
        return new PlayConfigBean(catalog, number, type, loop, serial);
    }

    /**
     * Only the action icon changes. postActionEnabled calls this through runOnUiThread.
     */
    private void setActionEnabled(boolean enable) {
        actionIcon.setEnabled(enable);
    }

    /**
     * Shows the controller panel and its dimming layer when the body is GONE, and hides both
     * otherwise. A body that is INVISIBLE therefore counts as shown, and a tap hides it.
     */
    private void toggleController(View v) {
        if (controllerBody.getVisibility() == View.GONE) {
            setControllerVisible(true);
        } else {
            setControllerVisible(false);
        }
    }

    /**
     * Error consumer for a throttled click stream. Supplying one keeps RxJava from sending the
     * error to its global error handler.
     */
    private static void swallowNotePlusError(Throwable error) {
        // Ignore
    }

    /**
     * The Unit argument is the click event from RxView and carries no data.
     */
    private void onNotePlusClick(Unit click) {
        presenter.increaseNote();
    }

    private static void swallowNoteMinusError(Throwable error) {
        // Ignore
    }

    private void onNoteMinusClick(Unit click) {
        presenter.decreaseNote();
    }

    private void onTempoPlusClick(Unit click) {
        presenter.increaseTempo();
    }

    private static void swallowTempoPlusError(Throwable error) {
        // Ignore
    }

    private void onTempoMinusClick(Unit click) {
        presenter.decreaseTempo();
    }

    private static void swallowTempoMinusError(Throwable error) {
        // Ignore
    }

    private void onResetClick(Unit click) {
        presenter.resetPlayback();
    }

    private static void swallowResetError(Throwable error) {
        // Ignore
    }

    /**
     * Touching the dimmed area hides the panel. Returning false leaves the touch unconsumed.
     */
    private boolean onDarkBackgroundTouch(View v, MotionEvent event) {
        setControllerVisible(false);
        return false;
    }

    private void onProgramClick(Unit click) {
        presenter.chooseProgram();
    }

    private static void swallowProgramError(Throwable error) {
        // Ignore
    }

    private void onControllerTitleClick(Unit click) {
        presenter.chooseVerse();
    }

    private static void swallowControllerTitleError(Throwable error) {
        // Ignore
    }

    /**
     * The listener does not check where the change came from, so setPreludeChecked with a new
     * value also reaches the presenter.
     */
    private void onPreludeToggled(CompoundButton compoundButton, boolean b) {
        presenter.setPrelude(b);
    }

    private void onLoopToggled(CompoundButton compoundButton, boolean b) {
        presenter.setLoopEnabled(b);
    }

    private void onActionClick(Unit click) {
        presenter.play();
    }

    private static void swallowActionError(Throwable error) {
        // Ignore
    }

    /**
     * Asks the presenter to step back, then reloads with the same playConfig object. Any number
     * change made through previousPlayNumber in the meantime is therefore included.
     */
    private void onPrevClick(Unit click) {
        presenter.previousHymnal();
        presenter.playHymnal(playConfig, false);
    }

    private static void swallowPrevError(Throwable error) {
        // Ignore
    }

    /**
     * Mirrors onPrevClick for the next hymn.
     */
    private void onNextClick(Unit click) {
        presenter.nextHymnal();
        presenter.playHymnal(playConfig, false);
    }

    private static void swallowNextError(Throwable error) {
        // Ignore
    }

    /**
     * A long press stops playback. Returning true consumes it, so no click follows it.
     */
    private boolean onActionLongClick(View v) {
        presenter.stop();
        return true;
    }

    /**
     * Steps playConfig's number to the next hymn in its category. The attach string is stripped
     * before parsing, and a number that is still not an integer makes Integer.parseInt throw.
     */
    @Override
    public void advancePlayNumber() {
        String str = playConfig.getPlayNumber();
        int category = playConfig.getCategoryNumber();
        int num;
        boolean attach = false;
        if (str.lastIndexOf(getString(R.string.attach)) >= 0) {
            attach = true;
            num = Integer.parseInt(str.replaceAll(getString(R.string.attach), ""));
        } else {
            attach = false;
            num = Integer.parseInt(str);
        }
        // Category 1 runs from 1 to 780 and then through an attach series from 1 to 6. "780"
        // becomes the attach string plus "1". Attach numbers of 6 or more do not move, nor do
        // plain numbers above 780.
        if (category == 1) {
            if (num == 780) {
                attach = true;
                num = 1;
            } else if ((attach && num < 6) || (!attach && num < 780)) {
                num += 1;
            }
        } else if (category == 2) {
            if (num == 37) {
                num = 101;
            } else if (num == 150) {
                num = 201;
            } else if (num == 258) {
                num = 301;
            } else if (num == 349) {
                num = 401;
            } else if (num == 470) {
                num = 501;
            } else if (num == 543) {
                num = 601;
            } else if (num == 629) {
                num = 701;
            } else if (num == 762) {
                num = 801;
            } else if (num == 880) {
                num = 901;
            } else if (num == 930) {
                num = 1001;
            } else if (num < 1005) {
                num += 1;
            }
        } else if (category == 3) {
            if (num == 17) {
                num = 101;
            } else if (num == 124) {
                num = 201;
            } else if (num == 212) {
                num = 301;
            } else if (num == 323) {
                num = 401;
            } else if (num == 445) {
                num = 501;
            } else if (num == 524) {
                num = 601;
            } else if (num == 621) {
                num = 701;
            } else if (num == 719) {
                num = 801;
            } else if (num == 836) {
                num = 901;
            } else if (num == 920) {
                num = 1001;
            } else if (num == 1039) {
                num = 1101;
            } else if (num == 1118) {
                num = 1201;
            } else if (num < 1232) {
                num += 1;
            }
        }
        // Puts the attach prefix back, so attach 5 is written as the attach string plus "6".
        String n = num + "";
        if (attach) {
            n = getString(R.string.attach) + n;
        }
        // Updates the shared playConfig in place. loadPlayParameters and applyTheme(true) then
        // refresh the title and rebuild the list for the new number.
        playConfig.setPlayNumber(n);
        loadPlayParameters();
        applyTheme(true);
    }

    @Override
    public void setNoteStatus(final String status) {
        if (noteStatusText != null) {
            noteStatusText.setText(status);
        }
    }

    /**
     * Tinting is reapplied after each image change, as in applyTheme, and skipped for theme 4.
     */
    @Override
    public void setActionIcon(final int resId) {
        if (actionIcon != null) {
            actionIcon.setImageResource(resId);
            if(appConfig.getThemeId() != 4) {
                TintHelper.tintImageView(actionIcon, appConfig.getThemeId());
            }
        }
    }

    /**
     * Moves the work to the UI thread so the presenter can call this from any thread. The null
     * check covers calls made before initViews.
     */
    @Override
    public void postActionEnabled(final boolean enable) {
        if (actionIcon != null) {
            runOnUiThread(() -> setActionEnabled(enable));
        }
    }

    /**
     * Shows or hides the controller body and the dimming layer together, and does nothing until
     * both views exist.
     */
    public void setControllerVisible(boolean show) {
        if (controllerBody != null && darkBackground != null) {
            if (show) {
                controllerBody.setVisibility(View.VISIBLE);
                darkBackground.setVisibility(View.VISIBLE);
            } else {
                controllerBody.setVisibility(View.GONE);
                darkBackground.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows a single-choice list of instrument names with the given index checked. A tap goes to
     * onInstrumentPicked.
     */
    @Override
    public void showInstrumentDialog(final List instrumentList,
                                           final int selected) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("選擇樂器");
        builder.setSingleChoiceItems(
                new ArrayAdapter<String>(this,
                        android.R.layout.simple_list_item_single_choice,
                        instrumentList), selected, (dialog, which) -> onInstrumentPicked(dialog, which));
        builder.setPositiveButton("取消", (dialog, which) -> ignoreDialogClick(dialog, which));
        builder.create();
        builder.show();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_play_hymnal;
    }

    /**
     * Scrolls so the row sits 30 pixels below the list's top edge.
     */
    @Override
    public void scrollToPositionFromTop(int position) {
        listView.smoothScrollToPositionFromTop(position, 30);
    }

    @Override
    public int getMenuResId() {
        return R.menu.playhymnal_menu;
    }

    @Override
    public void setNoteMinusEnabled(boolean enable) {
        if (noteMinusButton != null) {
            noteMinusButton.setEnabled(enable);
        }
    }

    @Override
    public void setTempoMinusEnabled(boolean enable) {
        if (tempoMinusButton != null) {
            tempoMinusButton.setEnabled(enable);
        }
    }

    /**
     * Advances through nextHymnal and plays again, passing true where the prev and next icons pass
     * false.
     */
    @Override
    public void restartPlayback() {
        presenter.nextHymnal();
        presenter.playHymnal(playConfig, true);
    }

    /**
     * Passing -1 leaves no entry checked. The chosen position goes to onVersePicked.
     */
    @Override
    public void showVerseDialog(final List verseNumbers) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("選擇節數");
        builder.setSingleChoiceItems(
                new ArrayAdapter<String>(this,
                        android.R.layout.simple_list_item_1,
                        verseNumbers), -1, (dialog, which) -> onVersePicked(dialog, which));
        builder.setPositiveButton("取消",
                (dialog, which) -> ignoreVerseDialogClick(dialog, which));
        builder.create();
        builder.show();
    }

    /**
     * Finds the controller panel's views and wires their listeners. It reads appConfig for the
     * divider background, so appConfig must be loaded before this runs.
     */
    @Override
    public void initViews() {
        controllerLayout = findViewById(R.id.player_controller_layout);
        controllerLayout.setBackground(ThemeUtils.getDividerDrawable(getResources(), appConfig.getThemeId()));
        controllerTitle = findViewById(R.id.player_controller_title);
        noteStatusText = findViewById(R.id.player_note_status_text);
        tempoStatusText = findViewById(R.id.player_tempo_status_text);
        actionIcon = findViewById(R.id.player_controller_action);
        menuIcon = findViewById(R.id.player_controller_menu);
        controllerBody = findViewById(R.id.player_controller_body);
        darkBackground = findViewById(R.id.dark_background_layout);
        prevIcon = findViewById(R.id.player_controller_prev);
        nextIcon = findViewById(R.id.player_controller_next);
        noteTitle = findViewById(R.id.player_note_title);
        tempoTitle = findViewById(R.id.player_tempo_title);
        volumeTitle = findViewById(R.id.player_volume_track_2_title);
        programTitle = findViewById(R.id.player_program_title);

        notePlusButton = findViewById(R.id.player_note_plus);
        noteMinusButton = findViewById(R.id.player_note_minus);
        tempoMinusButton = findViewById(R.id.player_tempo_minus);
        tempoPlusButton = findViewById(R.id.player_tempo_plus);
        programButton = findViewById(R.id.player_program);
        preludeSwitch = findViewById(R.id.player_prelude);
        loopSwitch = findViewById(R.id.player_loop_deputy);
        resetButton = findViewById(R.id.player_reset);
        volumeSeekBar = findViewById(R.id.player_volume_track_2);
        // Fixes the volume range at 0 to 120, which also bounds the values shown by setVolume.
        volumeSeekBar.setMax(120);

        menuIcon.setOnClickListener(v -> toggleController(v));
        darkBackground.setOnTouchListener((v, event) -> onDarkBackgroundTouch(v, event));

        // Clicks are throttled to one per second
        RxView.clicks(actionIcon).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(click -> onActionClick(click), throwable -> swallowActionError(throwable));
        // The prev icon calls presenter.previousHymnal and the next icon presenter.nextHymnal. Both
        // then reload with playHymnal(playConfig, false), whereas restartPlayback passes true.
        RxView.clicks(prevIcon).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(click -> onPrevClick(click), throwable -> swallowPrevError(throwable));
        RxView.clicks(nextIcon).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(click -> onNextClick(click), throwable -> swallowNextError(throwable));
        actionIcon.setOnLongClickListener(v -> onActionLongClick(v));

        RxView.clicks(notePlusButton).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(click -> onNotePlusClick(click), throwable -> swallowNotePlusError(throwable));
        RxView.clicks(noteMinusButton).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(click -> onNoteMinusClick(click), throwable -> swallowNoteMinusError(throwable));
        RxView.clicks(tempoPlusButton).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(click -> onTempoPlusClick(click), throwable -> swallowTempoPlusError(throwable));
        RxView.clicks(tempoMinusButton).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(click -> onTempoMinusClick(click), throwable -> swallowTempoMinusError(throwable));
        RxView.clicks(resetButton).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(click -> onResetClick(click), throwable -> swallowResetError(throwable));
        RxView.clicks(programButton).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(click -> onProgramClick(click), throwable -> swallowProgramError(throwable));
        RxView.clicks(controllerTitle).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(click -> onControllerTitleClick(click), throwable -> swallowControllerTitleError(throwable));

        // Volume reaches the presenter only when a drag ends, as one value. setVolume moves the
        // bar without calling setVelocity because onProgressChanged is empty.
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
               presenter.setVelocity(seekBar.getProgress());
            }
        });
        preludeSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onPreludeToggled(buttonView, isChecked));
        loopSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onLoopToggled(buttonView, isChecked));
    }

    @Override
    public void setControllerTitle(String title) {
        if (controllerTitle != null) {
            controllerTitle.setText(title);
        }
    }

    @Override
    public void setPreludeChecked(boolean checked) {
        if (preludeSwitch != null) {
            preludeSwitch.setChecked(checked);
        }
    }

    /**
     * Back first closes an open controller panel, and only leaves the activity when the panel is
     * hidden.
     */
    @Override
    public void onBackPressed() {
        Log.d(logTag,  "onBackPressed ---*");
        if (darkBackground.getVisibility() != View.GONE) {
            setControllerVisible(false);
        } else {
           super.onBackPressed();
        }
    }

    /**
     * Closes the controller panel if it is open, then opens the options menu.
     */
    public void onClickShowMenu(View v) {
        if (darkBackground.getVisibility() != View.GONE) {
            setControllerVisible(false);
        }
        openOptionsMenu();
    }

    /**
     * Reapplies either the portrait lock or full-user rotation from the settings after each
     * configuration change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(logTag,  "onConfigurationChanged ---*");
        if (appConfig.getOrientation()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
        }
    }

    /**
     * Copy items build plain text from the adapter's lyric and chorus lists and put it on the
     * clipboard. The bookmark item saves the hymn to the play list. The per-row actions use the
     * long-pressed row's position from the menu info, and the method always returns the superclass
     * result.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            case R.id.copy_all:
                // Removes the space before the number marker in the title, so the copied heading
                // runs the name and number together.
                String text = titleView.getText().toString() + "\n";
                text = text.replace(" " + "第", "第");
                // Rows containing the note marker are copied whole. Row 0 gives only its first
                // line plus a blank line. Every other row gets a verse header with index i, its
                // lyric and its chorus. For example, rows title, verse and note give the title
                // line, header 1 with its text, then the note.
                for (int i = 0; i < listAdapter.lyrics.size(); i++) {
                    if (!((String) listAdapter.lyrics.get(i)).contains("註：")) {
                        if (i != 0) {
                            text = text + "＜第" + i + "節＞\n";
                        }
                        if (i == 0) {
                            text = text + ((String) listAdapter.lyrics.get(i)).split("\n")[0];
                        } else {
                            text = text + (String) listAdapter.lyrics.get(i) + (String) listAdapter.hchorusLyrics.get(i) + "\n";
                        }
                        if (i == 0) {
                            text = text + "\n\n";
                        }
                    } else {
                        text = text + (String) listAdapter.lyrics.get(i) + "\n";
                    }
                }
                // Turns the parenthesized chorus markers into angle-bracketed labels. replaceAll
                // treats each marker as a regex, which works because full-width parentheses are
                // not regex metacharacters.
                text = text.replaceAll("（副）", "＜副歌＞");
                text = text.replaceAll("（副一）", "＜副1＞");
                text = text.replaceAll("（副二）", "＜副2＞");
                text = text.replaceAll("（副三）", "＜副3＞");
                // Appends a fixed attribution footer after the copied text.
                text = text + "從《Android電子詩歌》轉貼\nhttp://publisher.example";
                clipboard.setText(text);
                Toast.makeText(getApplicationContext(), getString(R.string.copy_ok), Toast.LENGTH_SHORT).show();
                break;
            case R.id.bookmark:
                // Opens a helper for a single insert and closes it right away. The row uses the
                // articleId and firstLyric set by the adapter constructor.
                BrinetixDatabaseHelper db = new BrinetixDatabaseHelper(PlayHymnalActivity.this);
                db.open();
                db.addToPlayList(articleId, appConfig.getLanguage(), categoryIndex, playNumber, firstLyric);
                db.close();
                Toast.makeText(getApplicationContext(), getString(R.string.add_playlist_ok), Toast.LENGTH_SHORT).show();
                break;
            case R.id.copy_hymnal_and_hchoru:
                String text1 = titleView.getText().toString() + "\n\n";
                text1 = text1.replace(" " + "第", "第");
                // A note row gets no verse header. The header number is the row position itself,
                // so row 2 is headed as verse 2.
                if (!((String) listAdapter.lyrics.get(info.position)).contains("註：")) {
                    text1 = text1 + "＜第" + info.position + "節＞\n";
                }
                text1 = text1 + (String) listAdapter.lyrics.get(info.position) + (String) listAdapter.hchorusLyrics.get(info.position);
                text1 = text1.replaceAll("（副）", "＜副歌＞");
                text1 = text1.replaceAll("（副一）", "＜副1＞");
                text1 = text1.replaceAll("（副二）", "＜副2＞");
                text1 = text1.replaceAll("（副三）", "＜副3＞");
                text1 = text1 + "\n從《Android電子詩歌》轉貼\nhttp://publisher.example";
                clipboard.setText(text1);
                Toast.makeText(getApplicationContext(), getString(R.string.copy_ok), Toast.LENGTH_SHORT).show();
                break;
            case R.id.copy_hchoru:
                String text2 = titleView.getText().toString() + "\n\n";
                text2 = text2.replace(" " + "第", "第");
                // Copies only the chorus attached to the pressed row, which is an empty string
                // when no chorus range covered that row.
                text2 = text2 + (String) listAdapter.hchorusLyrics.get(info.position);
                text2 = text2.replaceAll("（副）", "＜副歌＞");
                text2 = text2.replaceAll("（副一）", "＜副1＞");
                text2 = text2.replaceAll("（副二）", "＜副2＞");
                text2 = text2.replaceAll("（副三）", "＜副3＞");
                text2 = text2 + "\n從《Android電子詩歌》轉貼\nhttp://publisher.example";
                clipboard.setText(text2);
                Toast.makeText(getApplicationContext(), getString(R.string.copy_ok), Toast.LENGTH_SHORT).show();
                break;

            default:
                break;
        }
        return super.onContextItemSelected(item);

    }

    /**
     * Settings are read and setTheme applied before super.onCreate, so the theme is set before any
     * view is built. playConfig and its fields are loaded before the presenter starts and before
     * applyTheme builds the list.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(logTag, "onCreate ---*");
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferences.registerOnSharedPreferenceChangeListener(this);
        appConfig = loadAppConfig(preferences);
        int theme_id = ThemeUtils.getThemeStyle(appConfig.getThemeId());
        setTheme(theme_id); // set the chosen theme
        super.onCreate(savedInstanceState);
        playConfig = loadPlayConfig();
        loadPlayParameters();
        // The presenter gets this activity as its view, and playHymnal receives the same
        // playConfig object that the step methods later change.
        presenter = new PlayHymnalPresenter(this, new PlayHymnalModel(this));
        presenter.onStart();
        presenter.playHymnal(playConfig, false);
        presenter.applyAppConfig(appConfig);

        if (appConfig.getOrientation()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
        }
        // Must be set before the first rows are drawn, because getView multiplies it by the
        // font-size preference.
        fontScale = ThemeUtils.dpToPx(getResources(), getWindowManager(), 20);
        applyTheme(true);
        // A serial of 0, or the -1 default, leaves the list at the top. Any other serial selects
        // that row, after the adapter has been attached.
        if (playConfig.getSerial() > 0) {
            listView.setSelection(playConfig.getSerial());
        }
        clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /**
     * Unregisters the preference listener added in onCreate so changes no longer call into this
     * activity, then notifies the presenter.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(logTag, "onDestroy ---*");
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        presenter.onDestroy();
    }

    /**
     * Forwards the pause to the presenter after the framework call.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.d(logTag, "onPause ---*");
        presenter.onPause();
    }

    /**
     * Forwards the resume to the presenter after the framework call.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d(logTag, "onResume ---*");
        presenter.onResume();
    }

    /**
     * Reloads all settings whenever any key changes. A theme change schedules recreate, but the
     * remaining steps still run on this instance first: applying the config to the presenter,
     * setting the orientation lock and rebuilding the list.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        Log.d(logTag, "onSharedPreferenceChanged ---*");
        appConfig = loadAppConfig(prefs);
        int theme_id = ThemeUtils.getThemeStyle(appConfig.getThemeId());
        setTheme(theme_id); // set the chosen theme
        if (key.equals("theme")) {
            recreate();
        }
        presenter.applyAppConfig(appConfig);
        if (appConfig.getOrientation()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
        }
        applyTheme(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(logTag, "onStart ---*");
        ThemeUtils.loadAnalytics(getBaseContext());
    }

    /**
     * Finds the hymn list, header and footer buttons, registers the list for context menus and
     * routes the four footer buttons to playerClickListener.
     */
    @Override
    public void initListViews() {
        titleView = findViewById(R.id.title);
        titleBackground = findViewById(R.id.title_background);
        mainLayer = findViewById(R.id.mainLayer);
        footnoteLayout = findViewById(R.id.footnote_rl);
        listView = findViewById(R.id.list);
        changePlayTypeButton = findViewById(R.id.button_change_play_type);
        prevButton = findViewById(R.id.button_prev);
        nextButton = findViewById(R.id.button_next);

        playButton = findViewById(R.id.button_play);
        stopButton = findViewById(R.id.button_stop);
        jumpButton = findViewById(R.id.button_jump);
        listView.setOnCreateContextMenuListener((menu, view, info) -> populateContextMenu(menu, view, info));
        playButton.setOnClickListener(playerClickListener);
        stopButton.setOnClickListener(playerClickListener);
        jumpButton.setOnClickListener(playerClickListener);
        changePlayTypeButton.setOnClickListener(playerClickListener);

    }

    @Override
    public void scrollToPosition(int position) {
        listView.smoothScrollToPosition(position);
    }

    @Override
    public void setNotePlusEnabled(boolean enable) {
        if (notePlusButton != null) {
            notePlusButton.setEnabled(enable);
        }
    }

    /**
     * Inverse of advancePlayNumber. The first number of each block steps back to the last number
     * of the previous block, and any other number above 1 drops by one.
     */
    @Override
    public void previousPlayNumber() {
        String str = playConfig.getPlayNumber();
        int category = playConfig.getCategoryNumber();
        int num;
        boolean attach = false;
        if (str.lastIndexOf(getString(R.string.attach)) >= 0) {
            attach = true;
            num = Integer.parseInt(str.replaceAll(getString(R.string.attach), ""));
        } else {
            attach = false;
            num = Integer.parseInt(str);
        }

        // Attach 1 goes back to plain 780. Plain 1 stays at 1.
        if (category == 1) {
            if (attach && num == 1) {
                attach = false;
                num = 780;
            } else if (num > 1) {
                num -= 1;
            }
        } else if (category == 2) {
            if (num == 101) {
                num = 37;
            } else if (num == 201) {
                num = 150;
            } else if (num == 301) {
                num = 258;
            } else if (num == 401) {
                num = 349;
            } else if (num == 501) {
                num = 470;
            } else if (num == 601) {
                num = 543;
            } else if (num == 701) {
                num = 629;
            } else if (num == 801) {
                num = 762;
            } else if (num == 901) {
                num = 880;
            } else if (num == 1001) {
                num = 930;
            } else if (num > 1) {
                num -= 1;
            }
        } else if (category == 3) {
            if (num == 101) {
                num = 17;
            } else if (num == 201) {
                num = 124;
            } else if (num == 301) {
                num = 212;
            } else if (num == 401) {
                num = 323;
            } else if (num == 501) {
                num = 445;
            } else if (num == 601) {
                num = 524;
            } else if (num == 701) {
                num = 621;
            } else if (num == 801) {
                num = 719;
            } else if (num == 901) {
                num = 836;
            } else if (num == 1001) {
                num = 920;
            } else if (num == 1101) {
                num = 1039;
            } else if (num == 1201) {
                num = 1118;
            } else if (num > 1) {
                num -= 1;
            }
        }
        String n = num + "";
        if (attach) {
            n = getString(R.string.attach) + n;
        }
        playConfig.setPlayNumber(n);
        loadPlayParameters();
        applyTheme(true);
    }

    @Override
    public void setTempoStatus(final String status) {
        if (tempoStatusText != null) {
            tempoStatusText.setText(status);
        }
    }

    @Override
    public void setProgramText(final String text) {
        if (programButton != null) {
            programButton.setText(text);
        }
    }

    /**
     * SeekBar clamps values outside the 0 to 120 range set in initViews.
     */
    @Override
    public void setVolume(final int volume) {
        if (volumeSeekBar != null) {
            volumeSeekBar.setProgress(volume);
        }
    }

    @Override
    public void setTempoPlusEnabled(final boolean enable) {
        if (tempoPlusButton != null) {
            tempoPlusButton.setEnabled(enable);
        }
    }

    // The HymnListAdapter
    private class HymnListAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        /**
         * Parallel lists indexed by row position. ids holds the position, serials the verse number
         * (0 for title and note rows) and lyrics the row text. hchorusLyrics holds the chorus
         * covering that verse or an empty string, and hchorusFlags records whether the chorus is
         * drawn before the lyric.
         */
        private ArrayList ids = new ArrayList();
        private ArrayList serials = new ArrayList();
        private ArrayList lyrics = new ArrayList();
        private ArrayList hchorusLyrics = new ArrayList();
        private ArrayList hchorusFlags = new ArrayList();

        /**
         * Loads the hymn rows and their chorus rows in one pass at construction, so showing
         * another hymn needs a new adapter. Both cursors are read before any move, so it expects
         * each to start on its first row. It also writes the activity fields hasHchorus, articleId
         * and firstLyric.
         */
        public HymnListAdapter(Context context, int catalog, String number) {
            this.inflater = LayoutInflater.from(context);
            // Reset first, so a hymn without chorus rows does not keep the previous hymn's true.
            hasHchorus = false;
            BrinetixDatabaseHelper db = new BrinetixDatabaseHelper(PlayHymnalActivity.this);
            db.open();
            Cursor cursor = db.getHymnal(appConfig.getLanguage(), catalog, number);
            if (cursor != null) {
                // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing,
                // so the hymn query must return article, serial and lyric.
                int articleColumn = cursor.getColumnIndexOrThrow("article");
                int serialColumn = cursor.getColumnIndexOrThrow("serial");
                int lyricColumn = cursor.getColumnIndexOrThrow("lyric");
                Cursor chorusCursor = db.getChorus(appConfig.getLanguage(), catalog, number);
                // hasHchorus depends only on the chorus query returning at least one row, not on
                // any verse matching a range.
                if (chorusCursor != null && chorusCursor.getCount() > 0) {
                    hasHchorus = true;
                    System.out.println(number + " - HchorusIsExist");
                } else {
                    System.out.println(number + " - NotExist");
                }
                articleId = cursor.getInt(0);
                if (cursor.getCount() > 0) {
                    int chorusIndex = 1;
                    for (int i = 0; i < cursor.getCount(); i++) {
                        int article = cursor.getInt(articleColumn);
                        int serial = cursor.getInt(serialColumn);
                        ids.add(i);
                        serials.add(serial);
                        // The stored text marks line breaks with a literal backslash-n. The regex
                        // matches that two-character sequence and turns it into a real newline.
                        String lyric = cursor.getString(lyricColumn).replaceAll("\\\\n", "\n");
                        if (i == 0) {
                            // Only the first line of the title row is kept (a note row may also have
                            // serial 0). The bookmark action writes it to the play list.
                            firstLyric = cursor.getString(lyricColumn).split("\\\\n")[0];
                        }
                        String hchorus;
                        boolean hchorus_flag;
                        // Advance the chorus cursor until it covers this verse or runs out
                        while (true) {
                            if (chorusCursor != null && chorusCursor.getCount() > 0) {
                                int hchorus_article = chorusCursor.getInt(0);
                                int hchorus_from = chorusCursor.getInt(1);
                                int hchorus_end = chorusCursor.getInt(2);
                                // A chorus row covers a verse when it has the same article and the
                                // serial lies in its from-to range. With ranges [1,2] and [3,4],
                                // serial 3 fails the first, the cursor moves once because 3 > 2,
                                // and the second matches. The cursor never moves back, so rows
                                // must be sorted by range.
                                if (article == hchorus_article) {
                                    if (serial >= hchorus_from && serial <= hchorus_end) {
                                        hchorus = chorusCursor.getString(3).replaceAll("\\\\n", "\n");
                                        // Set only in category 2, for serial 1 of hymns 317, 614
                                        // and 801. The flag makes getView place the chorus before
                                        // that verse's lyric.
                                        hchorus_flag = catalog == 2 && serial == 1 && (number.compareTo("317") == 0 || number.compareTo("614") == 0 || number.compareTo("801") == 0);
                                        if (catalog == 2) {
                                            number.compareTo("258");
                                        }
                                        break;
                                    }
                                    cursor.getCount();
                                    chorusCursor.getCount();
                                    // chorusIndex counts the chorus row the cursor is on, starting
                                    // at 1, so the cursor stops at the last row instead of moving
                                    // past it.
                                    if (serial > hchorus_end && chorusIndex < chorusCursor.getCount()) {
                                        chorusCursor.moveToNext();
                                        chorusIndex += 1;
                                        continue;
                                    }
                                }
                            }
                            // With no covering row, the verse gets an empty chorus and no flag,
                            // and the chorus cursor stays where it is for the next verse.
                            hchorus = "";
                            hchorus_flag = false;
                            break;
                        }
                        hchorusFlags.add(hchorus_flag);
                        lyrics.add(lyric);
                        hchorusLyrics.add(hchorus);
                        cursor.moveToNext();
                    }
                }
                if (chorusCursor != null) {
                    chorusCursor.close();
                }
                cursor.close();
            }
            db.close();
        }

        @Override
        public int getCount() {
            return ids.size();
        }

        @Override
        public Object getItem(int position) {
            return getView(position, null, null);
        }

        /**
         * Ids are the 0-based row positions, so the id always equals the position.
         */
        @Override
        public long getItemId(int position) {
            return (Integer) ids.get(position);
        }

        /**
         * Builds each row's text from the parallel lists: a verse number line unless the serial is
         * 0, the flagged chorus, the lyric, then the chorus. Styling is applied only when a view
         * is first inflated, so recycled views keep the theme and size they were created with.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder;
            if (convertView == null) {
                holder = new ItemViewHolder();
                convertView = inflater.inflate(R.layout.playhymnal_item, null);
                LinearLayout l = convertView.findViewById(R.id.ll);
                l.setBackgroundDrawable(ThemeUtils.getBackgroundDrawable(getResources(), appConfig.getThemeId()));
                holder.titleView = convertView.findViewById(R.id.item);
                convertView.setTag(holder);
                holder.titleView.setTextColor(ThemeUtils.getTextColor(getResources(), appConfig.getThemeId(), 2));
                holder.titleView.setTextSize(fontScale * appConfig.getFontSize());
                if (appConfig.getTextAlignCenter()) {
                    holder.titleView.setGravity(Gravity.CENTER);
                }
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }
            String item = "";
            if ((Integer) serials.get(position) != 0) {
                // Per-hymn exceptions in category 2. Hymn 833 shows "1" at position 3 in place of
                // its serial. Hymns 317, 614 and 801 omit the number at position 1 and write it
                // further down, after the chorus.
                if (categoryIndex == 2 && playNumber.equals("833")) {
                    if (position == 3) {
                        item += "1" + "\n";
                    } else {
                        item += serials.get(position) + "\n";
                    }
                } else if (categoryIndex == 2 && playNumber.equals("317")) {
                    if (position != 1) {
                        item += serials.get(position) + "\n";
                    }
                } else if (categoryIndex == 2 && playNumber.equals("614")) {
                    if (position != 1) {
                        item += serials.get(position) + "\n";
                    }
                } else if (categoryIndex == 2 && playNumber.equals("801")) {
                    if (position != 1) {
                        item += serials.get(position) + "\n";
                    }
                } else {
                    item += serials.get(position) + "\n";
                }
            }
            if ((Boolean) hchorusFlags.get(position)) {
                item = item + (String) hchorusLyrics.get(position);
            }
            // For those three hymns, position 1 reads chorus, newline, "1", newline, lyric. The
            // next step then appends the chorus after the lyric as well.
            if (position == 1 && categoryIndex == 2 && playNumber.equals("317")) {
                item = item + "\n1\n" + lyrics.get(position);
            } else if (position == 1 && categoryIndex == 2 && playNumber.equals("614")) {
                item = item + "\n1\n" + lyrics.get(position);
            } else if (position == 1 && categoryIndex == 2 && playNumber.equals("801")) {
                item = item + "\n1\n" + lyrics.get(position);
            } else {
                item = item + lyrics.get(position);
            }
            item = item + hchorusLyrics.get(position);
            // Adds two extra newlines after the final row only.
            if (position == getCount() - 1) {
                item = item + "\n\n";
            }
            holder.titleView.setText(item);
            return convertView;
        }
    }

    /**
     * Caches the row's text view in the inflated view's tag, so recycled rows skip findViewById.
     */
    public static class ItemViewHolder {
        public TextView titleView;
    }
}
