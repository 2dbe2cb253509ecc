package com.minevan.poetlite;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.TextView;

/** Lyrics generation task */
class LyricsWriteTask extends AsyncTask<Void, Integer, String> {

	//UI Thread (parent activity)
	private MainActivity activity;
	ProgressDialog progressDialog;

	/**
	 * Runs on the UI thread before doInBackground. The spinner stays up until onPostExecute
	 * dismisses it, and taps outside it do not close it.
	 */
	protected void onPreExecute() {
		progressDialog = new ProgressDialog(activity);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("Writing... Please wait.");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setTitle("Poet");
		progressDialog.show();
	}

	/**
	 * Runs off the UI thread. The result is always null.
	 */
	protected String doInBackground(Void... voids) {
		return buildLyrics();
	}

	/**
	 * Runs on the UI thread once for each publishProgress call in buildLyrics.
	 */
	protected void onProgressUpdate(Integer... indices) {
		refreshSyllable(indices);
	}

	protected String buildLyrics() {
		try {

			// the code below locks all positions except for the ones marked
			// count the rows that have a stress and the rows that are marked; no marks = new song
			int stressedRows = 0;
			int markedRows = 0;
			
			for (int i = 0; i < MainActivity.verseRows.size(); i++) {
				// Counts rows whose stress is neither "-" nor empty. Zero such rows means
				// everything is unlocked below.
				if ( !(MainActivity.verseRows.get(i).stress.equals("-")) && !(MainActivity.verseRows.get(i).stress.equals(""))){
					stressedRows++;
				}
				if (MainActivity.verseRows.get(i).marked) markedRows++;
			}
			
			// With no marked rows this is a fresh write. onPostExecute turns "new" into "first".
			if (markedRows == 0) MainActivity.writeMode = "new";
			// lock all words except the ones marked
			for (int i = 0; i < MainActivity.verseRows.size(); i++) {
				// mute every row
				MainActivity.verseRows.get(i).muted = true;
				// clear the pending marks
				MainActivity.verseRows.get(i).pending = false;
				if (stressedRows > 0) {
					// unlock the marked words, lock everything else
					if (MainActivity.verseRows.get(i).marked || (markedRows == 0)) {
						MainActivity.verseRows.get(i).locked = false;
						
					}
					else {
						MainActivity.verseRows.get(i).locked = true;
					}
				}
				else {
					// we have a new song, unlock everything
					MainActivity.verseRows.get(i).locked = false;
				}
			}


			// create the Poem Generator
			PoemGenerator pg = new PoemGenerator(activity, MainActivity.sources);

			// reset the text buffers
			MainActivity.lyricsText = "";
			MainActivity.displayText = "";
			activity.lineBuffer = "";

			// Mark the first syllable of each line.
    		for (int i = 0; i < MainActivity.verseRows.size(); i++){
    			// Rows at multiples of stanzaSize start a line, e.g. stanzaSize 4 gives rows 0, 4
    			// and 8. A stanzaSize of 0 throws ArithmeticException here, and the outer catch
    			// then ends the task.
    			if (i % MainActivity.stanzaSize == 0) MainActivity.verseRows.get(i).pending = true;
    			else MainActivity.verseRows.get(i).pending = false;
    		}			
			
			MainActivity.rhymeScheme = "";
			for (int i = 0; i < MainActivity.verseRows.size(); i++) {
				if (MainActivity.verseRows.get(i).strength > 0) {
					// rhymeScheme gets one token per row, "1 " when strength is above zero.
					MainActivity.rhymeScheme += "1 ";
				}
				else {
					MainActivity.rhymeScheme += "- ";
				}

				if (!MainActivity.verseRows.get(i).locked) {
					MainActivity.lyricsText += MainActivity.verseRows.get(i).stress + " ";
					if (MainActivity.verseRows.get(i).pending) {
						// Unlocked rows become wildcards, "@* " when pending. Locked rows keep
						// their stress, so three rows unlocked-pending, locked "da" and unlocked
						// give "@* da * ".
						activity.lineBuffer += "@* ";
					} else {
						activity.lineBuffer += "* ";
					}
				} else {
					activity.lineBuffer += MainActivity.verseRows.get(i).stress + " ";
					MainActivity.lyricsText += MainActivity.verseRows.get(i).stress + " ";
				}
			}
			
			pg.loadSources(MainActivity.lyricsText, activity.lineBuffer, MainActivity.rhymeScheme);

			//take care of rhyme scheme
			MainActivity.editedIndices = "";

			for (int i = 0; i < MainActivity.verseRows.size(); i++) {
				try {
					if (!MainActivity.verseRows.get(i).locked) {

						pg.pickRhymeAt(i);

						MainActivity.editedIndices += " " + String.valueOf(i);

						// The UI update is queued, and this loop does not wait for it.
						try {
							// Call back to the UI thread to get the latest syllable choice
							publishProgress(i);
						}
						catch (Exception ex){
						}

						// Rebuilds the buffers after each pick, so the next row is chosen against
						// the updated text. A row stays a wildcard only while it is both muted and
						// unlocked.
						activity.lineBuffer = "";
						MainActivity.lyricsText = "";
						for (int k = 0; k < MainActivity.verseRows.size(); k++) {
							if (MainActivity.verseRows.get(k).muted && !MainActivity.verseRows.get(k).locked) {
								MainActivity.lyricsText += MainActivity.verseRows.get(k).stress + " ";
								if (MainActivity.verseRows.get(k).pending) {
									activity.lineBuffer += "@* ";
								} else {
									activity.lineBuffer += "* ";
								}
							} else {
								activity.lineBuffer += MainActivity.verseRows.get(k).stress + " ";
								MainActivity.lyricsText += MainActivity.verseRows.get(k).stress + " ";
							}
						}

						pg.loadSources(MainActivity.lyricsText, activity.lineBuffer, MainActivity.rhymeScheme);

					}
				} catch (Exception e) {
				}				
			}

		} catch (Exception exception) {
			// ignored
		}

		return null;
	}

	/**
	 * Rows with no lines are skipped, and a bad index is swallowed.
	 */
	protected void refreshSyllable(Integer... position) {
		try {
			// Get the position, refresh the adapter, select the item and the line
        	int i = position[0];

        	// Don't refresh empty rows
        	if (MainActivity.verseRows.get(i).lines.size() > 0) {
        		MainActivity.verseRows.get(i).refreshAdapter();
        		MainActivity.verseRows.get(i).selectCurrent();
        		MainActivity.verseRows.get(i).applyLine();
        	}

        }
        catch (Exception ex){
        }
	}

	/**
	 * Shows displayText and stores lyricsText under "lyrics". commit writes synchronously on the
	 * UI thread.
	 */
	protected void onPostExecute(String result) {
		//refresh the text with new chunks
		try {
			TextView lyricsView = (TextView) activity.findViewById(R.id.textView1);
			lyricsView.setText(MainActivity.displayText);

			SharedPreferences lyrics = PreferenceManager.getDefaultSharedPreferences(activity);
			SharedPreferences.Editor editLyrics = lyrics.edit();
			editLyrics.putString("lyrics", MainActivity.lyricsText);
			editLyrics.commit();

			// clear the highlights
			if (MainActivity.writeMode.equals("new")) MainActivity.writeMode = "first";
			for (int i = 0; i < MainActivity.verseRows.size(); i++) {
				// Highlights are cleared only in "first" mode, and the "new" state becomes that
				// mode just above.
				if (MainActivity.writeMode.equals("first")) MainActivity.verseRows.get(i).highlightCheck.setChecked(false);
			}

			activity.refreshLyrics();

			progressDialog.dismiss();
		} catch (Exception exception) {
			// ignored
		}
	}

	public LyricsWriteTask(MainActivity activity){
		//save a reference to the parent activity
		this.activity = activity;
	}

}
