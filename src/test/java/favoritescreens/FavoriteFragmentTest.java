/*
 * Exercises the favourites screen inside MainActivity end to end through taps and dialogs. open()
 * builds the activity, seeds GroupManager for stage 53 with a Food group of three words and two
 * words at the root, then taps through the dashboard to level 1; each drill-down shows a
 * FavoriteFragment tagged fav_fragment_ plus its level. The helpers tap a view and idle the looper
 * for a second, find list rows by title, pick options by id from the latest options dialog and
 * answer name or yes/no dialogs, so every step sees the screen as the previous one left it.
 * close() winds the activity down and resets shared app state.
 */
package favoritescreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.norvotix.activities.MainActivity;
import com.norvotix.activities.baseGames.wpActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import app.adapter.OptionAdapter;
import app.data.GroupManager;
import app.res.R;
import database.DatabaseProvider;
import favoritedata.FavoriteData;
import models.WordEntry;
import models.WordListParcelable;

/** The favourites screen over the dashboard, driven by taps: Food (pan, agua, manzana) and hola, adiós at the root. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h900dp")
public class FavoriteFragmentTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private GroupManager groups;

    /** Opens the favourites from the dashboard's Tools tab. */
    @Before
    public void open() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Stage 53 matches the StageID of the WordProgress rows the tests insert.
        groups = new GroupManager(activity, 53);
        // Food is created under parent 1, the root, and words 1011 to 1013 go into it through its
        // new id.
        groups.addItems("es", groups.createGroup("es", 1, "Food").getId(), 2, new ArrayList<>(Arrays.asList(1011, 1012, 1013)));
        // Word 1001 is the one the tests see as hola at the root.
        groups.addItems("es", 1, 2, new ArrayList<>(Arrays.asList(1001, 1002)));
        idle();
        tap(activity.findViewById(R.id.dash_menu_tools));
        tap(activity.findViewById(R.id.tools_favorites));
        // Favourites hides the bottom navigation; leaving level 1 must show it again.
        assertFalse(activity.bottomNavVisible);
    }

    @After
    public void close() {
        // The lifecycle is wound down in order before shared app state is reset for the next test.
        controller.pause().stop().destroy();
        app.StandIns.reset();
    }

    private static void idle() {
        // One second of looper time after each step lets fragment transactions, dialogs and posted
        // work finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private FavoriteFragment screen(int level) {
        // Each level is tagged by its depth; null means that level is not shown.
        return (FavoriteFragment) activity.getSupportFragmentManager().findFragmentByTag("fav_fragment_" + level);
    }

    private Fragment tagged(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static void tap(View view) {
        view.performClick();
        idle();
    }

    private static void tap(View root, int id) {
        tap(root.findViewById(id));
    }

    /** The list row of that title, or null. */
    private static View row(View root, int listId, String title) {
        RecyclerView list = root.findViewById(listId);
        // Only attached children are searched, so a row scrolled out of the list reads as null.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (title.equals(text(list.getChildAt(i).findViewById(R.id.fav_item_title)))) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private View row(String title) {
        return row(screen(1).getView(), R.id.fav_list, title);
    }

    /** Taps the row of that id in the options dialog. */
    private static void option(int id) {
        RecyclerView rows = ShadowDialog.getLatestDialog().findViewById(R.id.options_recycler);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Matches by item id in the adapter but taps the child at the same index, which takes
            // every option row to be laid out.
            if (((OptionAdapter) rows.getAdapter()).items.get(i).getId() == id) {
                tap(rows.getChildAt(i));
                return;
            }
        }
        // Fails the test outright instead of tapping nothing when the dialog lacks that option.
        throw new AssertionError("no option " + id);
    }

    /** Types the name into the open name dialog and confirms it. */
    private static void name(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.rename_input)).setText(name);
        tap(dialog.findViewById(R.id.rename_ok));
    }

    private static void answer(boolean confirm) {
        tap(ShadowDialog.getLatestDialog().findViewById(confirm ? R.id.question_positive : R.id.question_negative));
    }

    /** Edit mode (the add dialog's row 5), then the options of the row. */
    private void editRow(String title) {
        // The action button opens a dialog whose option 5 turns on edit mode; a row tapped in edit
        // mode then opens that row's options.
        tap(screen(1).getView(), R.id.action_button);
        option(5);
        tap(row(title));
    }

    @Test
    public void modesAndDrillingIntoAGroupAndBack() {
        View root = screen(1).getView();
        assertEquals(activity.getString(R.string.favorites_title), text(root.findViewById(R.id.page_title)));
        // Tapping a group opens the next level, fav_fragment_2, listing its three words.
        tap(row("Food"));
        FavoriteFragment food = screen(2);
        assertEquals("Food", text(food.getView().findViewById(R.id.page_title)));
        assertEquals(3, food.adapter.getItemCount());

        tap(food.getView(), R.id.action_button);
        option(5);
        assertEquals(activity.getString(R.string.edit_title), text(food.getView().findViewById(R.id.page_title)));
        // A second tap on the action button leaves edit mode, back to adapter mode 1.
        tap(food.getView(), R.id.action_button);
        assertEquals(1, food.adapter.getMode());

        tap(food.getView(), R.id.action_button);
        option(3);
        assertEquals(activity.getString(R.string.remove_title), text(food.getView().findViewById(R.id.page_title)));
        // In remove mode rows are picked; back with a pick asks first, and yes returns to mode 1
        // with nothing selected.
        tap(row(food.getView(), R.id.fav_list, "pan"));
        tap(food.getView(), R.id.fav_back);
        answer(true);
        assertEquals(1, food.adapter.getMode());
        assertTrue(food.adapter.getSelectedItems().getItems().isEmpty());

        // Back pops level 2, then level 1, after which the dashboard's bottom navigation shows
        // again.
        tap(food.getView(), R.id.fav_back);
        assertNull(screen(2));
        tap(screen(1).getView(), R.id.fav_back);
        assertNull(screen(1));
        assertTrue(activity.bottomNavVisible);
    }

    @Test
    public void practiseStartsTheGameWithUnansweredWordsFirstUpToTheWordsPerSession() throws InterruptedException {
        // Parent 2 is the group Practice starts from, as the favoriteParent extra shows; with
        // these six it holds nine words.
        groups.addItems("es", 2, 2, new ArrayList<>(Arrays.asList(1001, 1002, 1003, 1004, 1021, 1022)));
        for (int word : new int[]{1001, 1002, 1003, 1004, 1011, 1012}) {
            // Correct 1 marks six of those nine as answered, leaving 1013, 1021 and 1022
            // unanswered.
            DatabaseProvider.getInstance(activity).execute("Insert into WordProgress (StageID, AppID, WordID, Correct) values (53, 2, ?, 1)", word);
        }
        editRow("Food");
        // Option 12 opens the session settings; the first count choice saves 5 words per session.
        option(12);
        RadioGroup counts = activity.findViewById(R.id.units_counts);
        tap(counts.getChildAt(0));
        tap(activity.findViewById(R.id.units_save));
        assertEquals(5, screen(1).settings.wordsPerSession);

        tap(screen(1).getView(), R.id.action_button);
        tap(row("Food"));
        tap(screen(2).getView(), R.id.fav_practice);
        tap(((LinearLayout) activity.findViewById(R.id.options_games)).getChildAt(1));
        tap(activity.findViewById(R.id.options_start));
        Intent game = null;
        // Polls up to 100 times, idling and sleeping 20 ms, until the launch intent appears; if it
        // never does, game stays null and the next line fails.
        for (int i = 0; i < 100 && game == null; i++) {
            idle();
            Thread.sleep(20);
            game = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(wpActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(10, game.getIntExtra("gameTypeFlag", 0));
        assertEquals(2, game.getIntExtra("favoriteParent", 0));
        assertEquals("es", game.getStringExtra("favoriteTable"));
        ArrayList<WordEntry> words = ((WordListParcelable) game.getParcelableExtra("listWordsID")).getWords();
        // Five words: the three unanswered ones first, then two answered ones, so isAnswered is
        // true from index 3.
        assertEquals(5, words.size());
        for (int i = 0; i < 5; i++) {
            assertEquals(i >= 3, words.get(i).isAnswered());
        }
    }

    @Test
    public void searchingAddsThePickedWords() {
        tap(screen(1).getView(), R.id.fav_menu);
        option(8);
        View search = tagged("fav_search_frag").getView();
        ((EditText) search.findViewById(R.id.search_input)).setText("an");
        LinearLayout found = search.findViewById(R.id.search_results);
        assertEquals(2, found.getChildCount());
        tap(found.getChildAt(1));
        assertTrue(text(found.getChildAt(1)).startsWith("pan"));
        tap(search, R.id.search_add);
        assertNull(tagged("fav_search_frag"));
        assertNotNull(row("pan"));
    }

    @Test
    public void optionsCreateRenameDeleteAndReset() {
        tap(screen(1).getView(), R.id.fav_menu);
        // Option 7 of the menu asks for a name and creates a group with it at this level.
        option(7);
        name("Trips");
        assertNotNull(row("Trips"));

        editRow("Food");
        option(1);
        // The rename dialog opens with the current title filled in.
        assertEquals("Food", text(ShadowDialog.getLatestDialog().findViewById(R.id.rename_input)));
        name("Meals");
        assertEquals("Meals", groups.loadGroups("es", 1).get(0).getTitle());

        tap(row("hola"));
        option(2);
        // Delete asks first: No keeps the row, Yes removes it and word 1001 stops being a
        // favourite.
        answer(false);
        assertNotNull(row("hola"));
        tap(row("hola"));
        option(2);
        answer(true);
        assertNull(row("hola"));
        assertFalse(groups.isFavorite(activity, 2, 1001));

        // Word 1011 is given Correct 2 first, so the reset from option 11 has progress to clear.
        DatabaseProvider.getInstance(activity).execute("Insert into WordProgress (StageID, AppID, WordID, Correct) values (53, 2, 1011, 2)");
        tap(row("Meals"));
        option(11);
        for (int[] word : groups.getWords("es", 1)) {
            assertEquals(0, word[2]);
        }
    }

    @Test
    public void movingPickedRowsIntoANewGroupClosesEveryLevel() {
        // Fruit is nested under parent 2, so the picker must drill two levels to reach it.
        groups.createGroup("es", 2, "Fruit");
        editRow("Food");
        option(10);
        tap(row("hola"));
        tap(screen(1).getView(), R.id.bottom_bar);
        View picker = tagged("fav_group_fragment_1").getView();
        // The group picker lists groups only, so the root word adiós is absent.
        assertNull(row(picker, R.id.recycler_all_items, "adiós"));
        tap(row(picker, R.id.recycler_all_items, "Food"));
        tap(row(tagged("fav_group_fragment_2").getView(), R.id.recycler_all_items, "Fruit"));
        picker = tagged("fav_group_fragment_3").getView();
        // At level 3 a new group, Citrus, is created, then opened as level 4 and confirmed as the
        // target.
        tap(picker, R.id.dialog_root_group);
        name("Citrus");
        tap(row(picker, R.id.recycler_all_items, "Citrus"));
        tap(tagged("fav_group_fragment_4").getView(), R.id.group_button);

        for (int level = 1; level <= 4; level++) {
            assertNull(tagged("fav_group_fragment_" + level));
        }
        assertNull(row("hola"));
        assertEquals(1, screen(1).adapter.getMode());
        // Parent 3 holds Citrus, and Citrus in turn holds the moved hola.
        FavoriteData citrus = groups.loadGroups("es", 3).get(0);
        assertEquals("hola", groups.loadGroups("es", citrus.getId()).get(0).getTitle());
    }

    @Test
    public void removingPickedRowsAsksFirstAndCancelKeepsThem() {
        tap(screen(1).getView(), R.id.action_button);
        option(3);
        tap(row("hola"));
        // With hola picked, the bottom bar asks before removing; No leaves it listed, Yes removes
        // it and clears the favourite.
        tap(screen(1).getView(), R.id.bottom_bar);
        answer(false);
        assertNotNull(row("hola"));
        tap(screen(1).getView(), R.id.bottom_bar);
        answer(true);
        assertNull(row("hola"));
        assertFalse(groups.isFavorite(activity, 2, 1001));
        assertEquals(1, screen(1).adapter.getMode());
    }
}
