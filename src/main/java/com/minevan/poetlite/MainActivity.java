package com.minevan.poetlite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The main screen: the buttons, the lyrics and the grid of verse rows, one VerseRowView a
 * syllable. The settings and the word data are static fields that the rows and tasks read.
 */
public class MainActivity extends Activity {

	// the verse rows
	static ArrayList<VerseRowView> verseRows = new ArrayList<VerseRowView>();

	// "new" on a fresh grid, "first" after a write, "edit" while writing by hand
	static String writeMode = "new";
	static String lyricsText = "";
	static String displayText = "";
	static String rhymeScheme = "";
	static String editedIndices = "";
	static String generatedText = "";
	// the dictionary file picked with OPEN, null for the built-in one
	static String sources = null;
	String lineBuffer = "";

	// writing settings: syllables a line (rows at their multiples start a line), lines of rows
	static int lineLength = 8;
	static int stanzaSize = 8;
	static int lineCount = 4;
	static int maxSyllables = 4;
	static int breakChance = 20;
	static int rhymeDistance = 2;
	static boolean rhymeEnabled = true;
	static boolean rhymeEveryWord = false;
	static boolean grammarCheck = true;
	static boolean pairCheck = true;
	static boolean reverseSort = false;

	// the word data
	static ArrayList<WordEntry> wordList = new ArrayList<WordEntry>();
	static HashMap<String, String> wordPairs = new HashMap<String, String>();
	static HashMap<String, String> startWords = new HashMap<String, String>();

	// playback settings
	static SoundPool soundPool;
	static HashMap<String, Integer> soundIds = new HashMap<String, Integer>();
	static boolean soundsLoaded = false;
	static float volume = 1.0f;
	static boolean clickEnabled = true;
	static int bpm = 120;
	static int noteValue = 4;
	static boolean extended = true;
	static int beatsPerPhrase = 4;
	static boolean surpriseMe = false;
	static boolean autoCompose = true;
	static boolean harmony = false;
	PlaybackTask playbackTask;

	// speech settings
	static boolean speaking = false;
	static float pitch = 1.0f;
	static float speechRate = 1.0f;
	SpeechReader speechReader;

	static boolean alternateSignature = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SignatureGuard guard = new SignatureGuard(this);
		guard.exitIfDebuggable();
		guard.verifySignature(this);

		setContentView(R.layout.main);

		try {
			loadWords(getResources().openRawResource(R.raw.dictionary));
			for (String pair : readLines(getResources().openRawResource(R.raw.word_pairs)))
				wordPairs.put(pair, pair);
			for (String word : readLines(getResources().openRawResource(R.raw.start_words)))
				startWords.put(word, word);
		} catch (IOException e) {
		}

		// a fresh grid, one row a syllable; tapping a row writes it by hand
		writeMode = "new";
		verseRows.clear();
		LinearLayout rows = (LinearLayout) findViewById(R.id.rows);
		for (int i = 0; i < lineCount * lineLength; i++) {
			final VerseRowView row = new VerseRowView(this);
			row.startIndex = i;
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectRow(row.startIndex);
				}
			});
			verseRows.add(row);
			rows.addView(row);
		}

		new SoundLoader(this).execute(new Void[0]);
		speechReader = new SpeechReader(this);

		findViewById(R.id.write).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new LyricsWriteTask(MainActivity.this).execute();
			}
		});

		findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Button play = (Button) v;
				if (play.getText().toString().equals("PLAY")) {
					playbackTask = new PlaybackTask(MainActivity.this);
					// not on the serial executor, so that the other tasks run while it plays
					playbackTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
					play.setText("STOP");
				} else {
					playbackTask.cancel(true);
					playbackTask.cancelled = true;
					play.setText("PLAY");
				}
			}
		});

		findViewById(R.id.read).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (speaking) {
					speechReader.stopSpeaking();
					// a stopped utterance reports neither done nor an error
					speaking = false;
					setReadButtonText("READ");
				} else
					speechReader.speak(((TextView) findViewById(R.id.textView1)).getText().toString());
			}
		});

		findViewById(R.id.open).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFiles(Environment.getExternalStorageDirectory());
			}
		});
	}

	/**
	 * Reads a dictionary into wordList, one word a line: the word, its syllables split by ':', a
	 * stress digit a syllable split by ':' and its meter flags.
	 */
	static void loadWords(InputStream in) throws IOException {
		ArrayList<WordEntry> words = new ArrayList<WordEntry>();
		for (String line : readLines(in)) {
			String[] fields = line.split("\\s+");
			if (fields.length > 2)
				words.add(new WordEntry(fields[0], fields[1], fields[2], fields.length > 3 ? fields[3] : ""));
		}
		wordList = words;
	}

	static ArrayList<String> readLines(InputStream in) throws IOException {
		ArrayList<String> lines = new ArrayList<String>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		for (String line = reader.readLine(); line != null; line = reader.readLine())
			if (!line.trim().equals("")) lines.add(line.trim());
		reader.close();
		return lines;
	}

	/**
	 * The file browser: "../" first where there is a parent, then the folder's entries. A folder
	 * opens, a file becomes the word source.
	 */
	void showFiles(final File folder) {
		final ArrayList<FileEntry> entries = new ArrayList<FileEntry>();
		if (folder.getParentFile() != null) entries.add(new FileEntry("../", true));
		File[] files = folder.listFiles();
		if (files != null) {
			Arrays.sort(files);
			for (File file : files) entries.add(new FileEntry(file.getName(), file.isDirectory()));
		}

		new AlertDialog.Builder(this).setTitle(folder.getPath())
				.setAdapter(new FileListAdapter(this, R.layout.file_list_row, entries), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						FileEntry entry = entries.get(which);
						if (entry.name.equals("../")) showFiles(folder.getParentFile());
						else if (entry.directory) showFiles(new File(folder, entry.name));
						else {
							sources = new File(folder, entry.name).getPath();
							try {
								loadWords(new FileInputStream(sources));
							} catch (IOException e) {
							}
						}
					}
				}).show();
	}

	/** Shows the words of the rows that start one, a line break after each line of rows. */
	void refreshLyrics() {
		displayText = "";
		for (int i = 0; i < verseRows.size(); i++) {
			if (verseRows.get(i).currentLine != null && !verseRows.get(i).currentLine.word.equals(""))
				displayText += verseRows.get(i).currentLine.word + " ";
			if ((i + 1) % lineLength == 0) displayText += "\n";
		}
		((TextView) findViewById(R.id.textView1)).setText(displayText);
	}

	void refreshAll() {
		for (VerseRowView row : verseRows) row.updateText();
		refreshLyrics();
	}

	/** Offers the words that fit from this row on in its spinner. */
	void selectRow(int row) {
		LyricsEditTask task = new LyricsEditTask(this);
		task.position = row;
		task.execute();
	}

	/** Called by playback every beatsPerPhrase passes: writes new lyrics while it plays. */
	void composeStep(boolean all) {
		new LyricsWriteTask(this).execute();
	}

	/** Called from the speech thread, so the caption is set on the UI thread. */
	void setReadButtonText(final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				((Button) findViewById(R.id.read)).setText(text);
			}
		});
	}
}
