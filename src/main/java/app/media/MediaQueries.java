/*
 * Runs raw SQL against the media, words and translation databases and turns the rows into HTML
 * strings, translations, MediaItem and LetterItem lists for games, and the text of a letter list
 * item view. Stroke and fill path lists come instead from a JSON file, which readJsonFile parses
 * again on every call. The class holds no fields. The only state carried between calls is the
 * per-formula word order that loadGameWords reads from and writes to AppPreferences.
 * splitWordAroundLetters feeds highlightWordHtml, and getLinkedTranslation hands off to
 * getTranslationFromWordsTable, which attaches a words database before it queries it. When nothing
 * matches, the lookup methods return "", -1, null or an empty list.
 */
package app.media;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;

import database.AppDatabase;
import database.DatabaseProvider;
import database.TranslationDatabaseProvider;
import database.WordsDatabaseProvider;

import logging.Logger;

import app.core.ImageLoader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import model.MediaItem;
import model.WordLabel;

import letter.LetterItem;

import app.res.StringIds;
import app.res.ResourceIds;

import drawing.StrokeStyle;

/**
 * Every method gets its database or preference access from the Context it is passed, through
 * singleton providers, so instances can be created freely.
 */
public class MediaQueries {

    /**
     * The subquery takes the children of mediaId, and the join keeps their own children with
     * InfoN1 = 1. For each row, the child's InfoS1 and the grandchild's InfoS2 go to
     * MediaInfoReader.buildLabel. A null or empty cursor yields "".
     */
    public String buildChildLabelsHtml(Context context, int mediaId) {
        final String fontColor = "#000000";
        // Only the highlight color follows dark mode; the text and separator color stays black in
        // both themes.
        final String blueColor = AppUtils.isDarkMode(context) ? "#6BB5FF" : "#3D85EA";

        String query = "Select a.InfoS1, b.InfoS2, b.InfoS1 from " +
                "(Select MediaID, InfoS1 from Media where ParentMediaID = " + mediaId + ")" +
                "as a Join Media as b on a.MediaID = b.ParentMediaID and b.InfoN1 = 1";

        Cursor cursor = DatabaseProvider.getInstance(context).rawQuery(query);
        String html = "";

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    WordLabel label = new MediaInfoReader().buildLabel(cursor.getString(0), cursor.getString(1));
                    // The comma separator is skipped on the last row, so three rows give "L1, L2,
                    // L3" with no trailing comma.
                    html += label.toHtml(blueColor, fontColor, fontColor) +
                            (cursor.isLast() ? "" : "<font color=" + fontColor + ">, </font>");
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return html;
    }

    /**
     * Wraps the three parts from splitWordAroundLetters in font tags, with the middle part bold in
     * theme color 1. For "cat" with 'a' and ' ', the split gives "c", "a", "t", so only "a" is
     * highlighted.
     */
    public String highlightWordHtml(Context context, String word, char letter1, char letter2) {
        String[] wordSlices = splitWordAroundLetters(word, letter1, letter2);
        // A word holding neither letter is shown whole in the word text color, nothing bold.
        if (wordSlices == null)
            wordSlices = new String[]{word, "", ""};
        // The word color comes from a string resource and is inserted into the HTML as text, not
        // as a color int.
        String font = context.getResources().getString(StringIds.wordTextColor);
        return ("<font color='" + font + "'>" + wordSlices[0] + "</font>" + "<font color='"
                + AppUtils.getThemeColor(context, 1) + "'><b>" + wordSlices[1] + "</b></font>" + "<font color='" +
                font + "'>" + wordSlices[2] + "</font>");
    }

    /**
     * Looks up the entry keyed by mediaId as a string in the strokes JSON file, then the array
     * under keys. Each string in that array becomes one StrokeStyle in STROKE mode. A missing file
     * or id returns an empty list. A JSONException is printed, and the paths added before it are
     * returned.
     */
    public List loadStrokePaths(Context context, int mediaId, String keys) {
        List paths = new ArrayList<>();

        File folder = new File(ImageLoader.getStrokesFilePath(context));
        JSONObject database = readJsonFile(folder);

        // isNull is true both for an absent key and for an explicit JSON null, so getJSONObject
        // below only runs on a present value.
        if (database != null && !database.isNull(String.valueOf(mediaId))) {
            try {
                JSONObject letter = database.getJSONObject(String.valueOf(mediaId));
                JSONArray d = letter.getJSONArray(keys);

                for (int i = 0; i < d.length(); i++) {
                    d.getString(i);
                    StrokeStyle stroke = new StrokeStyle();
                    stroke.setPath(d.getString(i));
                    stroke.setStyle(Paint.Style.STROKE);
                    paths.add(stroke);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return paths;
    }

    /**
     * The inner query reads InfoN2 of the row letterID. The outer query fetches the row with that
     * id in the current language. Its InfoS1 and InfoS2 are joined with no separator, so "A" and
     * "a" give "Aa". No match leaves "".
     */
    public String getMediaTitle(Context context, int letterID) {
        String title = "";

        Cursor cursor = DatabaseProvider.getInstance(context).rawQuery("Select InfoS1, InfoS2 from Media where LanguageID = "
                + AppUtils.getLanguageId(context) + " and MediaId = (Select InfoN2 from Media where MediaID = " + letterID + ")");

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                title = cursor.getString(0) + cursor.getString(1);
            }
            cursor.close();
        }
        return title;
    }

    /**
     * Same lookup as loadStrokePaths on the same file, but each path is set to FILL mode so it is
     * painted solid.
     */
    public List loadFillPaths(Context context, int mediaId, String keys) {
        List paths = new ArrayList<>();

        File folder = new File(ImageLoader.getStrokesFilePath(context));
        JSONObject database = readJsonFile(folder);

        if (database != null && !database.isNull(String.valueOf(mediaId))) {
            try {
                JSONObject letter = database.getJSONObject(String.valueOf(mediaId));
                JSONArray d = letter.getJSONArray(keys);

                for (int i = 0; i < d.length(); i++) {
                    StrokeStyle stroke = new StrokeStyle();
                    stroke.setPath(d.getString(i));
                    stroke.setStyle(Paint.Style.FILL);
                    paths.add(stroke);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return paths;
    }

    /**
     * Reads InfoN4 of the word in the current language. Zero means no linked entry, and "" is
     * returned. Otherwise that value is used as the WordID in the words database numbered by
     * getWordsDatabaseId.
     */
    public String getLinkedTranslation(Context context, int wordID) {
        String translation = "";
        int langID = AppUtils.getLanguageId(context);
        int groupID = AppUtils.getWordsDatabaseId(context);

        String query = "Select InfoN4 from Media where LanguageID = " + langID + " and MediaID = " + wordID;

        Cursor cursor = DatabaseProvider.getInstance(context).rawQuery(query);

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                if (cursor.getInt(0) != 0)
                    translation = getTranslationFromWordsTable(context, groupID, cursor.getInt(0));
            }
            cursor.close();
        }
        return translation;
    }

    /**
     * The table is named through the attached schema, so the attach must run first. With groupID
     * 3, the query reads Words_3.WordTranslations. No row leaves "".
     */
    public String getTranslationFromWordsTable(Context context, int groupID, int wordID) {
        String translation = "";
        AppDatabase mDb = TranslationDatabaseProvider.getInstance(context);
        String dbName = "Words_" + groupID;
        mDb.attachDatabase(context, dbName);
        String query = "Select LanguageTranslation from " + dbName + ".WordTranslations where WordID = " + wordID;

        Cursor cursor = mDb.rawQuery(query);

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                translation = cursor.getString(0);
            }
            cursor.close();
        }
        return translation;
    }

    /**
     * Returns -1 when the media id has no row in the current language, so callers can tell that
     * case apart from a stored 0.
     */
    public int getMediaInfoN1(Context context, int mediaId) {
        int type = -1;

        String query = "Select InfoN1 from Media where MediaID = " + mediaId
                + " and LanguageID = " + AppUtils.getLanguageId(context);

        Cursor cursor = DatabaseProvider.getInstance(context).rawQuery(query);

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                type = cursor.getInt(0);
            }
            cursor.close();
        }
        return type;
    }

    /**
     * Passes a null match, so only single letters are searched, and the middle part is exactly one
     * character.
     */
    public String[] splitWordAroundLetters(String w, char let1, char let2) {
        return splitWordAtMatch(w, null, let1, let2);
    }

    // Splits the word into the part before the match, the match itself and the part after it.
    public String[] splitWordAtMatch(String w, String match, char let1, char let2) {
        // A space counts as "no letter". The test is true when the word holds either non-space
        // letter, and it is case-sensitive. If neither is present, null is returned and no split
        // is made.
        boolean containsLetter = w.contains(String.valueOf(let2 != ' ' ? let2 : let1)) || w.contains(String.valueOf(let1 != ' ' ? let1 : let2));

        if (!containsLetter)
            return null;

        // matchLength is the offset of the match's last character. With a null match it is 0, so
        // part_2 covers just the index firstMatchIndex.
        int matchLength = (match != null) ? match.length() - 1 : 0;

        int firstMatchIndex = -1;
        int firstLetterMatchIndex = -1;

        // This branch is taken only for a match of two or more characters. It compares
        // case-insensitively, and match.length() + index < w.length() accepts a match only if at
        // least one character follows it. In "shop" with "op" at index 2, 2 + 2 is not below 4, so
        // it is skipped.
        if (match != null && match.length() > 1) {
            for (int index = 0; index < w.length(); index++) {
                if (Character.toLowerCase(w.charAt(index)) == Character.toLowerCase(match.charAt(0))) {
                    if (match.length() + index < w.length()) {
                        boolean isMatch = true;
                        for (int i = 0; i < match.length(); i++) {
                            if (Character.toLowerCase(w.charAt(index + i)) != Character.toLowerCase(match.charAt(i))) {
                                isMatch = false;
                            }
                        }
                        if (isMatch) {
                            firstMatchIndex = index;
                            // Setting index to the word length ends the outer scan, which keeps
                            // the first match.
                            index = w.length();
                        }
                    }
                }
            }
        } else {
            // For a single letter, the first position of let1 is used, then that of let2, and -1
            // when let2 is a space and let1 is absent.
            firstMatchIndex = w.contains(String.valueOf(let1)) ? w.indexOf(String.valueOf(let1)) : (let2 == ' ') ? -1 : w.indexOf(String.valueOf(let2));
        }

        // Despite its name, this holds the last position of either letter, or of let1 alone when
        // let2 is a space.
        firstLetterMatchIndex = (let2 != ' ') ? Math.max(w.lastIndexOf(String.valueOf(let1)), w.lastIndexOf(String.valueOf(let2))) : w.lastIndexOf(String.valueOf(let1));

        // A match at index 0 pins the letter index to 0 as well, so the next check cannot move the
        // split to a later occurrence.
        if (firstMatchIndex == 0)
            firstLetterMatchIndex = firstMatchIndex;

        // When the last occurrence is the word's final character, or no first match was found, the
        // split moves to the last occurrence. "mama" with 'a' gives first 1 and last 3, which is
        // the final index, so the parts are "mam", "a", "". "anna" stays at 0 and gives "", "a",
        // "nna".
        if (firstLetterMatchIndex == w.length() - 1 || firstMatchIndex == -1) {
            firstMatchIndex = firstLetterMatchIndex;
        }

        StringBuilder part_1 = new StringBuilder();
        StringBuilder part_2 = new StringBuilder();
        StringBuilder part_3 = new StringBuilder();

        // Each character goes to exactly one part: before the start index, within
        // start..start+matchLength, or after it.
        for (int i = 0; i < w.length(); i++) {
            if (i < firstMatchIndex)
                part_1.append(w.charAt(i));

            if (i >= firstMatchIndex && i <= firstMatchIndex + matchLength)
                part_2.append(w.charAt(i));

            if (i > firstMatchIndex + matchLength)
                part_3.append(w.charAt(i));

        }
        return new String[]{String.valueOf(part_1), String.valueOf(part_2), String.valueOf(part_3)};
    }

    // Collects up to six words per formula: most-missed words first, then the next ones by stored order.
    public ArrayList loadGameWords(Context context, int wordsGameID, int topicID) {
        // Words are collected across all formulas of the topic into one flat list, with no
        // grouping per formula.
        ArrayList loadedWords = new ArrayList<>();
        AppDatabase wordsDb = WordsDatabaseProvider.getInstance(context);
        // addedWords holds MediaIDs across every formula, so a word already taken as missed is not
        // added again by the ordered queries. A skipped duplicate still uses one slot of that
        // query's Limit.
        ArrayList addedWords = new ArrayList<>();
        int LangID = AppUtils.getLanguageId(context);
        // Lists the formulas (TypeID 11) under the topic that have at least one TypeID 14 child in
        // the current language.
        String query = "Select MediaID FROM Media WHERE TypeID = 11 AND ParentMediaID = " + topicID + " and MediaID IN(select ParentMediaID from Media where LanguageID = " + LangID + " and TypeID = 14 and ParentMediaID IN(Select MediaID from Media where LanguageID = " + LangID + " and TypeID = 11 and ParentMediaID = " + topicID + "))";
        AppDatabase mDb = DatabaseProvider.getInstance(context);

        Cursor cursor = mDb.rawQuery(query);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                int formulaID = cursor.getInt(0);
                // Each missed word taken lowers the quota of this formula's ordered query. With two
                // missed words, it asks for four ordered words.
                int wordsRemaining = 6;

                // The inner query picks the two rows with the most Wrong for this formula whose
                // LastType is -1. The outer random() only shuffles those two; it does not change
                // which ones are picked.
                query = "Select * from (SELECT WordID FROM alphabetWordsState WHERE GameID = " + wordsGameID + " and LastType = -1 and TopicID = " + topicID + " and FormulaID = " + formulaID + " order by Wrong DESC Limit 2)order by  random()";
                Cursor cursor2 = wordsDb.rawQuery(query);

                if (cursor2 != null && cursor2.getCount() > 0) {
                    cursor2.moveToFirst();

                    while (!cursor2.isAfterLast()) {
                        // Resolves the missed WordID to its Media row, and the LEFT JOIN adds its
                        // parent's InfoS1, MediaID and ParentMediaID. Column 7, OrderID, is not
                        // used for these items.
                        query = "Select m.MediaID as MediaID, m.ParentMediaID as ParentMediaID, m.InfoS1 as InfoS1, m.InfoS2 as InfoS2, f.InfoS1 as fInfoS1, f.MediaID as fMediaID, f.ParentMediaID as fParentMediaID, m.OrderID as OrderID from (Select MediaID, ParentMediaID, InfoS1, InfoS2, OrderID FROM Media WHERE MediaID = " + cursor2.getInt(0) + ") as m LEFT JOIN Media AS f ON m.ParentMediaID = f.MediaID ";
                        Cursor cursor3 = mDb.rawQuery(query);

                        if (cursor3 != null && cursor3.getCount() > 0) {
                            cursor3.moveToFirst();

                            while (!cursor3.isAfterLast()) {
                                loadedWords.add(new MediaItem(cursor3.getInt(0), cursor3.getInt(1), cursor3.getString(2),
                                        cursor3.getString(3), cursor3.getString(4), cursor3.getInt(5), cursor3.getInt(6)));
                                addedWords.add(cursor3.getInt(0));
                                // The quota drops only when the word's Media row is found, so a
                                // stale WordID leaves the slot for the ordered query.
                                wordsRemaining--;
                                cursor3.moveToNext();
                            }
                        }
                        if (cursor3 != null)
                            cursor3.close();
                        cursor2.moveToNext();
                    }
                }
                if (cursor2 != null)
                    cursor2.close();

                // cursor.getInt(0) is the formula id. The query takes the next wordsRemaining
                // words whose OrderID is above the one stored for this formula, in ascending
                // order.
                query = "Select m.MediaID as MediaID, m.ParentMediaID as ParentMediaID, m.InfoS1 as InfoS1, m.InfoS2 as InfoS2, f.InfoS1 as fInfoS1, f.MediaID as fMediaID, f.ParentMediaID as fParentMediaID, m.OrderID as OrderID from (Select MediaID, ParentMediaID, InfoS1, InfoS2, OrderID FROM Media WHERE TypeID = 14 and LanguageID = " + LangID + " AND  ParentMediaID = " + cursor.getInt(0) + " and OrderID > " + AppPreferences.getWordsOrder(context, cursor.getInt(0)) + " order by OrderID Limit " + wordsRemaining + ") as m LEFT JOIN Media AS f ON m.ParentMediaID = f.MediaID ";
                cursor2 = mDb.rawQuery(query);

                if (cursor2 != null && cursor2.getCount() > 0) {
                    cursor2.moveToFirst();

                    while (!cursor2.isAfterLast()) {
                        if (!(addedWords.size() > 0 && addedWords.contains(cursor2.getInt(0)))) {
                            loadedWords.add(new MediaItem(cursor2.getInt(0), cursor2.getInt(1), cursor2.getString(2),
                                    cursor2.getString(3), cursor2.getString(4), cursor2.getInt(5), cursor2.getInt(6)));
                            addedWords.add(cursor2.getInt(0));
                        }
                        cursor2.moveToNext();
                    }

                    // Wraps around to the start when too few words follow the stored order. With a
                    // quota of 6 and 2 rows found, the first 4 words by OrderID are asked for.
                    if (cursor2.getCount() < wordsRemaining) {
                        // Not enough words after the stored order: start again from the beginning.
                        query = "Select m.MediaID as MediaID, m.ParentMediaID as ParentMediaID, m.InfoS1 as InfoS1, m.InfoS2 as InfoS2, f.InfoS1 as fInfoS1, f.MediaID as fMediaID, f.ParentMediaID as fParentMediaID, m.OrderID as OrderID from (Select MediaID, ParentMediaID, InfoS1, InfoS2, OrderID FROM Media WHERE TypeID = 14 and LanguageID = " + LangID +
                                " AND  ParentMediaID = " + cursor.getInt(0) + " and OrderID > 0 order by OrderID Limit " + (wordsRemaining - cursor2.getCount()) + ") as m LEFT JOIN Media AS f ON m.ParentMediaID = f.MediaID ";
                        cursor2.close();
                        cursor2 = mDb.rawQuery(query);

                        if (cursor2 != null && cursor2.getCount() > 0) {
                            cursor2.moveToFirst();

                            while (!cursor2.isAfterLast()) {
                                if (!(addedWords.size() > 0 && addedWords.contains(cursor2.getInt(0)))) {
                                    loadedWords.add(new MediaItem(cursor2.getInt(0), cursor2.getInt(1), cursor2.getString(2),
                                            cursor2.getString(3), cursor2.getString(4), cursor2.getInt(5), cursor2.getInt(6)));
                                    addedWords.add(cursor2.getInt(0));
                                }
                                cursor2.moveToNext();
                            }
                            // Rows are in ascending OrderID, so the last row's OrderID becomes the
                            // stored start for the next call. If the wrap-around query returns
                            // nothing, the stored order is left unchanged.
                            cursor2.moveToLast();
                            AppPreferences.setWordsOrder(context, cursor.getInt(0), cursor2.getInt(7));
                        }
                        if (cursor2 != null)
                            cursor2.close();
                    } else {
                        // With a full batch, the stored order advances to the highest OrderID just
                        // read.
                        cursor2.moveToLast();
                        AppPreferences.setWordsOrder(context, cursor.getInt(0), cursor2.getInt(7));
                        cursor2.close();
                    }
                } else {
                    // Nothing lies after the stored order, for example after the last word was
                    // reached, so the full quota is taken from the start.
                    query = "Select m.MediaID as MediaID, m.ParentMediaID as ParentMediaID, m.InfoS1 as InfoS1, m.InfoS2 as InfoS2, f.InfoS1 as fInfoS1, f.MediaID as fMediaID, f.ParentMediaID as fParentMediaID, m.OrderID as OrderID from (Select MediaID, ParentMediaID, InfoS1, InfoS2, OrderID FROM Media WHERE TypeID = 14 and LanguageID = " + LangID +
                            " AND  ParentMediaID = " + cursor.getInt(0) + " and OrderID > 0 order by OrderID Limit " + wordsRemaining + ") as m LEFT JOIN Media AS f ON m.ParentMediaID = f.MediaID ";
                    // cursor2 may still be open with zero rows from the query above, so it is
                    // closed before it is reassigned.
                    if (cursor2 != null)
                        cursor2.close();
                    cursor2 = mDb.rawQuery(query);

                    if (cursor2 != null && cursor2.getCount() > 0) {
                        cursor2.moveToFirst();

                        while (!cursor2.isAfterLast()) {
                            if (!(addedWords.size() > 0 && addedWords.contains(cursor2.getInt(0)))) {
                                loadedWords.add(new MediaItem(cursor2.getInt(0), cursor2.getInt(1), cursor2.getString(2),
                                        cursor2.getString(3), cursor2.getString(4), cursor2.getInt(5), cursor2.getInt(6)));
                                addedWords.add(cursor2.getInt(0));
                            }
                            cursor2.moveToNext();
                        }
                        cursor2.moveToLast();
                        AppPreferences.setWordsOrder(context, cursor.getInt(0), cursor2.getInt(7));
                    }
                    if (cursor2 != null)
                        cursor2.close();
                }
                cursor.moveToNext();
            }
        }
        if (cursor != null)
            cursor.close();
        return loadedWords;
    }

    /**
     * Every element of parentIDs must be a String. Arrays.toString turns ["4", "7"] into "[4, 7]",
     * and the bracket replacement turns that into "(4, 7)" for the IN clause. toArray into a
     * String[] throws ArrayStoreException for any other element type.
     */
    public ArrayList loadRandomChildMedia(Context context, ArrayList parentIDs) {
        ArrayList loadedWords = new ArrayList<>();

        String parentIdsArray = Arrays.toString((String[]) parentIDs.toArray(new String[parentIDs.size()])).replace("[", "(").replace("]", ")");

        // Goes two levels down: it takes the grandchildren of the listed ids that exist in Media.
        String query = "Select MediaID from Media where ParentMediaID in (Select MediaID from Media where ParentMediaId in (Select MediaID from Media where MediaID in " + parentIdsArray + "))";

        Cursor cursor = DatabaseProvider.getInstance(context).rawQuery(query);

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    // Up to three TypeID 14 children per grandchild. The limit is applied inside
                    // the subquery before random() orders them, so which three are taken does not
                    // depend on random().
                    query = "Select m.MediaID as MediaID, m.ParentMediaID as ParentMediaID, m.InfoS1 as InfoS1, m.InfoS2 as InfoS2, f.InfoS1 as fInfoS1, f.MediaID as fMediaID, f.ParentMediaID as fParentMediaID " +
                            "from (Select MediaID, ParentMediaID, InfoS1, InfoS2 FROM Media WHERE TypeID = 14 AND  ParentMediaID = " + cursor.getInt(0) + " limit 3" +
                            ") as m LEFT JOIN Media AS f ON m.ParentMediaID = f.MediaID order by random()";

                    Cursor cursor1 = DatabaseProvider.getInstance(context).rawQuery(query);

                    if (cursor1 != null) {
                        if (cursor1.getCount() > 0) {
                            cursor1.moveToFirst();

                            while (!cursor1.isAfterLast()) {
                                loadedWords.add(new MediaItem(cursor1.getInt(0), cursor1.getInt(1), cursor1.getString(2),
                                        cursor1.getString(3), cursor1.getString(4), cursor1.getInt(5), cursor1.getInt(6)));
                                cursor1.moveToNext();
                            }
                        }
                        cursor1.close();
                    }
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        // The final shuffle mixes words from different grandchildren, which are otherwise grouped
        // in cursor order.
        Collections.shuffle(loadedWords);
        return loadedWords;
    }

    /**
     * Returns up to count random letters from the current language that are neither the given item
     * nor share its first or second character. On an empty result, moveToFirst leaves the cursor
     * past the last row, so the loop body does not run.
     */
    public ArrayList loadWrongLetters(Context context, LetterItem skipedLetterItem, int count) {
        ArrayList loadedLetters = new ArrayList<>();
        AppDatabase mDb = DatabaseProvider.getInstance(context);

        // A space means the letter is unset, and then no InfoS1 or InfoS2 filter is added.
        String excludeLetters = (skipedLetterItem.getLetter() != ' ') ? " And InfoS1 != '" + skipedLetterItem.getLetter() + "'" : "";
        excludeLetters += (skipedLetterItem.getSecondLetter() != ' ') ? " And InfoS2 != '" + skipedLetterItem.getSecondLetter() + "'" : "";

        String query = "Select MediaID, InfoS1, InfoS2, InfoS4, InfoS6, ParentMediaID from Media " +
                "where MediaID in " +
                "(Select MediaID from Media where ParentMediaID in(Select MediaID from Media where ParentMediaID in " +
                "(Select MediaID from Media where TypeID = 5 and InfoN1 = 1)" +
                ")) and MediaID != " + skipedLetterItem.getId() + " and languageID = " + AppUtils.getLanguageId(context) + excludeLetters + " order by random() Limit " + count;

        Cursor cursor = mDb.rawQuery(query);

        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // The second character is the first character of InfoS2, or a space when InfoS2 is
                // empty.
                LetterItem wLetterItem = new LetterItem(cursor.getInt(0), cursor.getString(1),
                        AppUtils.toLetterChar(cursor.getString(1)),
                        (!cursor.getString(2).isEmpty()) ? cursor.getString(2).charAt(0) : ' ', cursor.getString(3), cursor.getString(4),
                        cursor.getInt(5));
                loadedLetters.add(wLetterItem);
                cursor.moveToNext();
            }
            cursor.close();
        }

        Collections.shuffle(loadedLetters);
        return loadedLetters;
    }

    /**
     * excludeLetters must hold at least one item. With an empty list, ids.length() - 2 is -2, and
     * StringBuilder.replace throws. The language filter sits on the TypeID 5 ancestor here, not on
     * the letter row as in loadWrongLetters.
     */
    public ArrayList loadWrongLettersAbc(Context context, ArrayList<LetterItem> excludeLetters, int count) {
        StringBuilder ids = new StringBuilder();

        for (LetterItem exclItem : excludeLetters) {
            ids.append(exclItem.getId());
            ids.append(", ");
        }
        // Cuts the trailing ", " so that ids 3 and 9 give "3, 9".
        ids.replace(ids.length() - 2, ids.length(), "");
        ArrayList loadedLetters = new ArrayList<>();
        AppDatabase mDb = DatabaseProvider.getInstance(context);

        String query = "Select MediaID, InfoS1, InfoS2, InfoS4, InfoS6, ParentMediaID from Media " +
                "where ParentMediaID in " +
                "(Select MediaID from Media where ParentMediaID in " +
                "(Select MediaID from Media where LanguageID = " + AppUtils.getLanguageId(context) + " and TypeID = 5 and InfoN1 = 1)" +
                ") and MediaID not in (" + ids + ") order by random() Limit " + count;

        Cursor cursor = mDb.rawQuery(query);

        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                LetterItem wLetterItem = new LetterItem(cursor.getInt(0), cursor.getString(1),
                        AppUtils.toLetterChar(cursor.getString(1)),
                        (!cursor.getString(2).isEmpty()) ? cursor.getString(2).charAt(0) : ' ', cursor.getString(3), cursor.getString(4),
                        cursor.getInt(5));
                loadedLetters.add(wLetterItem);
                cursor.moveToNext();
            }
            cursor.close();
        }

        Collections.shuffle(loadedLetters);
        return loadedLetters;
    }

    /**
     * Picks one random TypeID 14 word whose InfoS3 does not contain letter and whose InfoS1
     * differs from orgWord. Its parent's parent must be a TypeID 9 row in the current language
     * whose InfoS1 is not letter. The result is [MediaID, InfoS1].
     */
    public String[] findRandomWordPair(Context context, int topicID, String orgWord, int formulaID, String formula, String letter) {
        String[] pair = new String[2];

        // Single quotes in orgWord are doubled for the SQL literal, so "it's" becomes "it''s".
        String query = "Select MediaID, InfoS1, InfoS2, InfoS3 from Media where TypeID = 14 and InfoS3 " +
                "NOT LIKE '%" + letter + "%' and (InfoS1 != '" + orgWord.replace("'", "''") + "' and ParentMediaID " +
                "in (Select MediaID from Media where ParentMediaID in (Select MediaID from Media where " +
                "TypeID = 9 and InfoS1 != '" + letter + "' and LanguageID = " + AppUtils.getLanguageId(context) + "))) order by Random() limit 1";
        Logger.getInstance().log("frewfrewfe", "query_1: " + query);
        Cursor cursor = DatabaseProvider.getInstance(context).rawQuery(query);

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                pair[0] = cursor.getString(0);
                pair[1] = cursor.getString(1);
                String str = "1: phoneme: " + letter + " formula: " + formula + " wordF: " + " formuleID: " + formulaID + " topicID: " + topicID + cursor.getString(2) + " pron: " + cursor.getString(3);
                Logger.getInstance().log("spGet", str);
            }
            cursor.close();
        }
        // No row leaves pair[0] null, and the method then returns null instead of an array holding
        // nulls.
        if (pair[0] == null)
            pair = null;
        return pair;
    }

    /**
     * Each view lookup may fail independently, and every step below checks its own view before
     * using it. If the context, view or item is null, nothing is changed.
     */
    public void bindLetterView(Context context, View recyclerViewLetterItem, LetterItem lItem) {
        if (context == null || recyclerViewLetterItem == null || lItem == null)
            return;

        TextView letterTrsc = (TextView) recyclerViewLetterItem.findViewById(ResourceIds.letterTranscription);
        View letterUnderline = recyclerViewLetterItem.findViewById(ResourceIds.letterUnderline);
        LinearLayout linlaHeaderLives = (LinearLayout) recyclerViewLetterItem.findViewById(ResourceIds.letterInfoLayout);
        TextView shortInfo = (TextView) recyclerViewLetterItem.findViewById(ResourceIds.letterShortInfo);
        TextView fullInfo = (TextView) recyclerViewLetterItem.findViewById(ResourceIds.letterFullInfo);


        if (letterTrsc != null) {
            // A non-empty transcription "a" is shown as "/a/". A null or empty one clears the
            // text.
            String trsc = (lItem.getTranscription() != null) && (!lItem.getTranscription().isEmpty()) ? "/" + lItem.getTranscription() + "/" : "";
            letterTrsc.setText(trsc);
        }

        // The underline is only ever set to GONE here, when there is no transcription.
        if (letterUnderline != null && (lItem.getTranscription() == null || lItem.getTranscription().isEmpty()))
            letterUnderline.setVisibility(View.GONE);

        // Info texts are set only when both text views exist. The "vowel" and "cons" types pick
        // localized strings 56 and 55 in their short, bracketed form and their full form. Any
        // other type hides the info layout instead.
        if (shortInfo != null && fullInfo != null) {

            String info_cons_short = "[" + AppUtils.getLocalizedString(context, "InfoShort", 55) + "]";
            String info_vow_short = "[" + AppUtils.getLocalizedString(context, "InfoShort", 56) + "]";

            String info_cons_full = AppUtils.getLocalizedString(context, "Info", 55);
            String info_vow_full = AppUtils.getLocalizedString(context, "Info", 56);

            if (lItem.getType().trim().equals("vowel")) {
                shortInfo.setText(info_vow_short);
                fullInfo.setText(info_vow_full);
            } else if (lItem.getType().trim().equals("cons")) {
                shortInfo.setText(info_cons_short);
                fullInfo.setText(info_cons_full);
            } else if (linlaHeaderLives != null)
                linlaHeaderLives.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the whole file into a buffer sized by available(), decodes it as UTF-8 and parses it
     * as one JSON object. A missing file returns null, as does any read or parse error, which is
     * printed.
     */
    public final JSONObject readJsonFile(File location) {
        JSONObject res = null;

        if (location.exists()) {
            try {
                InputStream fis = new BufferedInputStream(new FileInputStream(location));
                byte[] data = new byte[fis.available()];
                fis.read(data);
                fis.close();

                res = new JSONObject(new String(data, StandardCharsets.UTF_8));

            } catch (Exception ex) {
                ex.printStackTrace();
                ex.getMessage();
            }
        }
        return res;
    }
}
