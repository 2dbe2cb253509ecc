/*
 * Drives the main screen under Robolectric the way a user would, through its buttons, checkboxes
 * and spinners, and then checks MainActivity's static fields and the texts on screen. launch
 * builds a fully set-up activity, so onCreate has already loaded the word data and built the grid
 * before a test starts. Tests that change static settings such as extended, autoCompose or
 * beatsPerPhrase set them before launching. Background work is awaited with waitFor, which keeps
 * running the main looper until a condition holds. write presses WRITE and blocks until its
 * progress dialog closes, and lyrics reads the text view that most checks compare against.
 */
package com.minevan.poetlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowTextToSpeech;

/** Each feature of the main screen, used through its buttons as a user does. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  /**
   * setup takes the activity through create, start and resume, so the rows, the word maps and the
   * sound and speech objects all exist when it returns.
   */
  static MainActivity launch() {
    return Robolectric.buildActivity(MainActivity.class).setup().get();
  }

  /**
   * Reads the static row list, which onCreate clears and refills, so it returns the rows of the
   * activity launched last.
   */
  static VerseRowView row(int i) {
    return MainActivity.verseRows.get(i);
  }

  /**
   * Up to 3000 rounds, each draining the main looper so that results posted from background tasks
   * are delivered, then sleeping 5 ms: about 15 seconds plus the looper work. The final assert
   * fails the test if the condition never held.
   */
  static void waitFor(BooleanSupplier done) throws InterruptedException {
    for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(5);
    }
    assertTrue(done.getAsBoolean());
  }

  /**
   * True only for a plain ColorDrawable of exactly Color.RED; any other drawable, or no background
   * at all, counts as not red.
   */
  static boolean red(View view) {
    return view.getBackground() instanceof ColorDrawable
        && ((ColorDrawable) view.getBackground()).getColor() == Color.RED;
  }

  /** Ticks rows 1, 3, 5 and 7 of each line. */
  static void tickStrongBeats() {
    // Starts at index 1 and steps by 2 across all rows, so with 8 rows a line it ticks rows 1, 3,
    // 5 and 7 of every line; the test that expects strength i % 2 depends on exactly this pattern.
    for (int i = 1; i < MainActivity.verseRows.size(); i += 2) row(i).highlightCheck.performClick();
  }

  /** Presses WRITE and waits until its progress dialog is gone. */
  static void write(MainActivity activity) throws InterruptedException {
    // The progress dialog must already be showing right after the click, which shows the write
    // started.
    activity.findViewById(R.id.write).performClick();
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog instanceof ProgressDialog && dialog.isShowing());
    // The wait watches this same dialog object, so a dialog opened later does not end it early.
    waitFor(() -> !dialog.isShowing());
  }

  static String lyrics(MainActivity activity) {
    return ((TextView) activity.findViewById(R.id.textView1)).getText().toString();
  }

  /** The texts that the main screen shows, rows aside. */
  static String screen(View view) {
    // Recursive walk of the view tree: verse rows are skipped whole, buttons print as "[caption]
    // ", other non-empty text views start a new line, and groups join their children in order.
    if (view instanceof VerseRowView) return "";
    if (view instanceof TextView) {
      CharSequence text = ((TextView) view).getText();
      // For example, a button reading WRITE and a text view reading "hi" give "[WRITE] \nhi";
      // empty texts add nothing.
      return text.length() > 0 ? (view instanceof Button ? "[" + text + "] " : "\n" + text) : "";
    }
    String text = "";
    if (view instanceof ViewGroup)
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) text += screen(((ViewGroup) view).getChildAt(i));
    return text;
  }

  /**
   * Checks the state right after launch: the grid, the loaded word data, the visible controls, and
   * the status text before and after the sound pool reports that its sample loaded.
   */
  @Test
  public void start() {
    MainActivity activity = launch();
    // Prints the visible texts to the test log for a reader; nothing is asserted on this output.
    System.out.println(screen(activity.findViewById(R.id.write).getRootView()) + "\n"
        + MainActivity.verseRows.size() + " verse rows, "
        + MainActivity.lineLength + " syllables a line: checkbox, word spinner, bar, syllable");

    // With the default 4 lines of 8 syllables there are 32 rows, each numbered by its position and
    // attached directly to the rows layout.
    assertEquals(MainActivity.lineCount * MainActivity.lineLength, MainActivity.verseRows.size());
    for (int i = 0; i < MainActivity.verseRows.size(); i++) {
      assertEquals(i, row(i).startIndex);
      assertSame(activity.findViewById(R.id.rows), row(i).getParent());
    }
    // Only checks that the built-in resources were read: more than 300 words, one known word pair
    // and one known start word.
    assertTrue(MainActivity.wordList.size() > 300 && MainActivity.wordPairs.containsKey("I love")
        && MainActivity.startWords.containsKey("the"));
    for (int id : new int[] {R.id.write, R.id.read, R.id.refresh, R.id.open, R.id.tapToWrite})
      assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
    TextView status = activity.findViewById(R.id.whichFile);
    assertEquals("Loading sounds...", status.getText().toString());
    // The shadow pool does not finish loading by itself; this fires the load-complete callback for
    // the strong click sample, and only then do soundsLoaded and the status text change.
    shadowOf(MainActivity.soundPool).notifyResourceLoaded(R.raw.hitweak_studio_3637, true);
    assertTrue(MainActivity.soundsLoaded);
    assertEquals("© Example Studio", status.getText().toString());
    // A speech engine must already have been created during onCreate.
    assertTrue(ShadowTextToSpeech.getLastTextToSpeechInstance() != null);
  }

  /**
   * Ticking a row twice must leave it at strength 0 with no red bar, and the odd rows ticked once
   * must read strength 1 with a red bar. After WRITE, every placed word's stress must fit the
   * strengths of the rows it spans.
   */
  @Test
  public void tickingSetsTheRhythmAndWriteFillsTheRows() throws Exception {
    MainActivity activity = launch();
    row(0).highlightCheck.performClick();
    row(0).highlightCheck.performClick();
    assertEquals(0, row(0).strength);
    assertFalse(red(row(0).highlightBar));
    tickStrongBeats();
    // 32 is the default 4 by 8 grid; strength alternates 0, 1 along every line.
    for (int i = 0; i < 32; i++) {
      assertEquals(i % 2, row(i).strength);
      assertEquals(i % 2 == 1, red(row(i).highlightBar));
    }

    write(activity);

    String expected = "";
    for (int i = 0; i < 32; i++) {
      // After a write no row may keep the "-" stress or an empty text, so the whole grid is
      // filled.
      assertFalse(row(i).stress.equals("-") || row(i).text.equals(""));
      // A row that starts a word holds it in currentLine. The strengths of the rows the word spans
      // form its pattern: a two-syllable word at row 2 reads rows 2 and 3 and gets "01".
      WordEntry word = row(i).currentLine;
      if (word != null) {
        String pattern = "";
        for (int j = i; j < i + word.syllables.size(); j++) pattern += row(j).strength;
        // Either the strict match or the looser stress match is accepted.
        assertTrue(word.word + " at " + i, word.matchesPattern(pattern) || word.matchesStressLoose(pattern));
        expected += word.word + " ";
      }
      // Mirrors the lyrics layout: each word followed by a space, and a newline after every eighth
      // row.
      if (i % 8 == 7) expected += "\n";
      // The write clears the ticks, but the red bars stay, so the rhythm survives the write.
      assertFalse(row(i).highlightCheck.isChecked());
      assertEquals(i % 2 == 1, red(row(i).highlightBar));
    }
    assertEquals(expected, lyrics(activity));
    assertEquals(4, lyrics(activity).split("\n").length);
    // The write must also save the lyrics under the "lyrics" key of the default preferences.
    assertEquals(MainActivity.lyricsText,
        PreferenceManager.getDefaultSharedPreferences(activity).getString("lyrics", null));
    // A write on a new grid moves the mode to "first".
    assertEquals("first", MainActivity.writeMode);
  }

  /**
   * A first write fills every row. A second write, with the rows of two words ticked, may change
   * only those rows.
   */
  @Test
  public void writeFillsAFreshGridThenRewritesOnlyTheTickedRows() throws Exception {
    MainActivity activity = launch();
    write(activity);
    List<String> before = new ArrayList<String>();
    for (VerseRowView row : MainActivity.verseRows) {
      assertFalse(row.stress.equals("-"));
      before.add(row.stress);
    }
    // the rows of the first word of line 1 and of the last word of line 2
    int last = 23;
    while (row(last).currentLine == null) last--;
    // Collects every row that the two chosen words span; a two-syllable word at row 8, for
    // example, adds rows 8 and 9.
    HashSet<Integer> ticked = new HashSet<Integer>();
    for (int start : new int[] {8, last})
      for (int i = start; i < start + row(start).currentLine.syllables.size(); i++) ticked.add(i);
    // On a written grid these ticks select the rows that the second write may rewrite.
    for (int i : ticked) row(i).highlightCheck.performClick();

    write(activity);

    // editedIndices is a space-padded list of row numbers. It must begin with row 8, the first
    // ticked row, and list only ticked rows.
    assertTrue(MainActivity.editedIndices.startsWith(" 8 "));
    for (String edited : MainActivity.editedIndices.trim().split(" "))
      assertTrue(ticked.contains(Integer.valueOf(edited)));
    for (int i = 0; i < 32; i++) {
      // Unticked rows must keep exactly the stress they had before.
      if (!ticked.contains(i)) assertEquals(before.get(i), row(i).stress);
      assertFalse(row(i).highlightCheck.isChecked());
    }
    assertTrue(lyrics(activity).split("\n")[1].startsWith(row(8).currentLine.word + " "));
  }

  /**
   * Tapping a row runs the edit task. Its spinner fills with a blank first entry and then the
   * dictionary words that fit the row pattern. Picking one spreads its syllables over the rows it
   * covers.
   */
  @Test
  public void tappingARowOffersWordsAndPickingOneSpreadsIt() throws Exception {
    MainActivity activity = launch();
    tickStrongBeats();
    row(0).performClick();
    // The offers are filled in the background, so the test waits until there is more than the
    // blank entry.
    waitFor(() -> row(0).lineSpinner.getAdapter().getCount() > 1);

    Adapter offered = row(0).lineSpinner.getAdapter();
    assertEquals("", offered.getItem(0));
    HashSet<String> fitting = new HashSet<String>();
    // With the strong beats ticked the rows from row 0 read 0101...; the offered words must equal
    // the words whose pattern starts "0101", compared as sets so that order and duplicates don't
    // count.
    for (WordEntry word : MainActivity.wordList) if (word.startsWithPattern("0101")) fitting.add(word.word);
    HashSet<Object> shown = new HashSet<Object>();
    for (int i = 1; i < offered.getCount(); i++) shown.add(offered.getItem(i));
    assertEquals(fitting, shown);
    // The hint stays visible while nothing has been picked yet.
    assertEquals(View.VISIBLE, activity.findViewById(R.id.tapToWrite).getVisibility());

    // Finds the first two-syllable entry in row 0's list and selects the spinner at that same
    // position.
    int pick = 0;
    while (row(0).lines.get(pick).syllables.size() != 2) pick++;
    WordEntry word = row(0).lines.get(pick);
    row(0).lineSpinner.setSelection(pick);
    // The wait ends when row 2, the first row after the picked word, has offers of its own.
    waitFor(() -> row(2).lineSpinner.getAdapter().getCount() > 1);

    // Each covered row shows its own hyphenated syllable, for example "wa-" and "-ter".
    assertEquals(word.syllables.get(0).hyphenated, row(0).text);
    assertEquals(word.syllables.get(1).hyphenated, row(1).text);
    assertTrue(lyrics(activity).startsWith(word.word));
    // After a pick the hint is hidden.
    assertEquals(View.GONE, activity.findViewById(R.id.tapToWrite).getVisibility());
    String scheme = "";
    // rhymeScheme holds one token per row, "1" for a marked row and "-" otherwise, each followed
    // by a space.
    for (VerseRowView each : MainActivity.verseRows) scheme += each.marked ? "1 " : "- ";
    assertEquals(scheme, MainActivity.rhymeScheme);
  }

  /**
   * PLAY must click row after row while the highlight moves along, and STOP must end the task so
   * that no further clicks play.
   */
  @Test
  public void playClicksRowAfterRowAndStopEndsIt() throws Exception {
    // Set before launch. The large beatsPerPhrase keeps a compose step from starting a write
    // during this test.
    MainActivity.extended = true;
    MainActivity.beatsPerPhrase = 100000;
    MainActivity activity = launch();
    tickStrongBeats();
    Button play = activity.findViewById(R.id.refresh);
    play.performClick();
    assertEquals("STOP", play.getText().toString());
    // the highlight moves from row 0 to row 1
    for (int i = 0; i < 2; i++)
      while (!red(row(i).highlightCheck)) {
        shadowOf(Looper.getMainLooper()).runOneTask();
        Thread.sleep(1);
      }
    // Once row 1 is red, row 0 must no longer be.
    assertFalse(red(row(0).highlightCheck));

    play.performClick();
    assertEquals("PLAY", play.getText().toString());
    waitFor(() -> activity.playbackTask.getStatus() == AsyncTask.Status.FINISHED);
    ShadowSoundPool pool = shadowOf(MainActivity.soundPool);
    int played = pool.getResourcePlaybacks(R.raw.hitweak_studio_3637).size();
    // Bounds the clicks played so far. The count must be unchanged 50 ms later, which shows
    // nothing plays after STOP.
    assertTrue(played < 16000);
    Thread.sleep(50);
    assertEquals(played, pool.getResourcePlaybacks(R.raw.hitweak_studio_3637).size());
    // Stopping must clear every highlight.
    for (VerseRowView row : MainActivity.verseRows) assertFalse(red(row.highlightCheck));

    // strong clicks on the ticked rows, weak ones on the others, in row order
    List<ShadowSoundPool.Playback> strong = pool.getResourcePlaybacks(R.raw.hitweak_studio_3637);
    List<ShadowSoundPool.Playback> weak = pool.getResourcePlaybacks(R.raw.hitzerostrength_studio_3639);
    // The test reads the row index from each playback's priority. Strong clicks must come from
    // rows 1, 3, 5 and so on, wrapping after row 31, and weak ones from rows 0, 2, 4. For example,
    // strong click i = 16 gives (2 * 16 + 1) % 32 = 1.
    for (int i = 0; i < strong.size(); i++) assertEquals((2 * i + 1) % 32, strong.get(i).priority);
    for (int i = 0; i < weak.size(); i++) assertEquals(2 * i % 32, weak.get(i).priority);
  }

  @Test
  public void autoComposeRewritesTheLyricsDuringPlayback() throws Exception {
    // Set before launch. beatsPerPhrase is far smaller than in the play test, so compose steps
    // come while the test waits.
    MainActivity.extended = true;
    MainActivity.autoCompose = true;
    MainActivity.beatsPerPhrase = 400;
    MainActivity activity = launch();
    tickStrongBeats();
    write(activity);
    String written = lyrics(activity);

    Button play = activity.findViewById(R.id.refresh);
    play.performClick();
    // Waits until playback has replaced the lyrics that the manual write produced.
    waitFor(() -> !lyrics(activity).equals(written));

    play.performClick();
    // Waits for the playback task to finish and for the latest dialog, the progress dialog of a
    // compose write, to close, so no write is half done when the rows are checked.
    waitFor(() -> activity.playbackTask.getStatus() == AsyncTask.Status.FINISHED
        && !ShadowDialog.getLatestDialog().isShowing());
    // A write started during playback must still leave every row filled.
    for (VerseRowView row : MainActivity.verseRows) assertNotEquals("-", row.stress);
  }

  @Test
  public void readSpeaksTheLyricsAndStopEndsIt() throws Exception {
    MainActivity activity = launch();
    write(activity);
    ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
    // The shadow engine does not initialise itself; reporting SUCCESS here lets the reader speak.
    tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
    Button read = activity.findViewById(R.id.read);

    read.performClick();
    // READ speaks the text shown in the lyrics view.
    assertEquals(lyrics(activity), tts.getLastSpokenText());
    // The caption turns to STOP only once the engine reports that the utterance started.
    tts.getUtteranceProgressListener().onStart("1");
    assertEquals("STOP", read.getText().toString());
    // Pressing again while speaking must stop the engine and bring back READ.
    read.performClick();
    assertTrue(tts.isStopped());
    assertEquals("READ", read.getText().toString());

    read.performClick();
    tts.getUtteranceProgressListener().onStart("1");
    // A finished utterance must restore READ and clear the speaking flag.
    tts.getUtteranceProgressListener().onDone("1");
    assertEquals("READ", read.getText().toString());
    assertFalse(MainActivity.speaking);

    read.performClick();
    tts.getUtteranceProgressListener().onStart("1");
    // An utterance error must also restore READ.
    tts.getUtteranceProgressListener().onError("1");
    assertEquals("READ", read.getText().toString());
    // Clears the last spoken text so the next check proves that READ speaks again after an error.
    tts.clearLastSpokenText();
    read.performClick();
    assertEquals(lyrics(activity), tts.getLastSpokenText());
  }

  @Test
  public void openWalksTheFoldersAndPicksTheDictionary() throws Exception {
    // Prepares external storage with one empty folder and one dictionary file of six words,
    // including the two-syllable "summer".
    File storage = Environment.getExternalStorageDirectory();
    new File(storage, "lyrics").mkdirs();
    File words = new File(storage, "words.txt");
    FileWriter out = new FileWriter(words);
    out.write("sun sun 1 N\nrain rain 1 N\nfalls falls 1 i\nin in 0 P\nthe the 0 D\nsummer sum:mer 1:0 N\n");
    out.close();
    MainActivity activity = launch();

    activity.findViewById(R.id.open).performClick();
    AlertDialog browser = ShadowAlertDialog.getLatestAlertDialog();
    Adapter entries = shadowOf(browser).getAdapter();
    // Storage has a parent, so "../" comes first, followed by the sorted entries, here the folder
    // and then the file.
    assertEquals(3, entries.getCount());
    // Expected icon per entry; 0 means a plain file row with no image.
    int[] icons = {R.drawable.arrowup, R.drawable.folder_classic, 0};
    String[] names = {"../", "lyrics", "words.txt"};
    for (int i = 0; i < 3; i++) {
      View view = entries.getView(i, null, null);
      assertEquals(names[i], ((TextView) view.findViewById(R.id.name)).getText().toString());
      ImageView icon = view.findViewById(R.id.icon);
      if (icons[i] == 0) assertNull(icon.getDrawable());
      else assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    // Opening the folder shows a new dialog titled with its path. It holds only "../", since the
    // folder is empty.
    shadowOf(browser).clickOnItem(1);
    AlertDialog folder = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(new File(storage, "lyrics").getPath(), shadowOf(folder).getTitle().toString());
    assertEquals(1, shadowOf(folder).getAdapter().getCount());
    // "../" leads back to a dialog titled with the storage path.
    shadowOf(folder).clickOnItem(0);
    AlertDialog back = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(storage.getPath(), shadowOf(back).getTitle().toString());
    // Entry 2 is words.txt. Picking it records its path in sources and reloads wordList from the
    // file, replacing the built-in words.
    shadowOf(back).clickOnItem(2);

    assertEquals(words.getPath(), MainActivity.sources);
    assertEquals(6, MainActivity.wordList.size());
    // The next write may use only the six words from the file.
    write(activity);
    HashSet<String> used = new HashSet<String>();
    for (VerseRowView row : MainActivity.verseRows) if (row.currentLine != null) used.add(row.currentLine.word);
    assertFalse(used.isEmpty());
    // At most six distinct words can appear, and each must come from the file.
    assertTrue(used + "", "sun rain falls in the summer".split(" ").length >= used.size());
    for (String word : used) assertTrue(word, "sun rain falls in the summer".contains(word));
  }
}
