package com.minevan.poetlite;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

/** Offers the words that fit at one row, for writing by hand */
class LyricsEditTask extends AsyncTask<Void, Integer, String> {
	
	//UI Thread (parent activity)
	private MainActivity activity;
	
	//which syllable we're editing 
	int position = 0;
	
	protected void onPreExecute() {
		// Set on the UI thread before buildLyrics reads it.
		MainActivity.writeMode = "edit";
	}

	protected String doInBackground(Void... voids) {
		return buildLyrics();
	}

	protected void onProgressUpdate(Integer... indices){
		refreshSyllable(indices);
	}

	protected String buildLyrics() {
		
		try {
			// determine which positions are locked

			int stressedRows = 0;
			for (int i = 0; i < MainActivity.verseRows.size(); i++){
				if ( !(MainActivity.verseRows.get(i).stress.equals("-")) && !(MainActivity.verseRows.get(i).stress.equals("")) ){
					stressedRows++;
				}
			}	
			
			for (int i = 0; i < MainActivity.verseRows.size(); i++){
				// mute every row
				MainActivity.verseRows.get(i).muted = true;
				// clear the pending marks
				MainActivity.verseRows.get(i).pending = false;				
				// Unlike LyricsWriteTask, having no marked rows here locks every row, leaving only
				// the edited position open.
				if (stressedRows > 0){
					// unlock the marked words, lock everything else
					if(MainActivity.verseRows.get(i).marked){
						MainActivity.verseRows.get(i).locked = false;
					}else{
						MainActivity.verseRows.get(i).locked = true;
					}				
				}else{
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

			// Mark the first syllable of each line and the edited syllable.
			for (int i = 0; i < MainActivity.verseRows.size(); i++){
    			if (i % MainActivity.stanzaSize == 0) MainActivity.verseRows.get(i).pending = true;
    			else MainActivity.verseRows.get(i).pending = false;
    		}
			// The edited row is always a pending, unlocked slot, so the check at pickWordAt
			// passes. An out-of-range position throws, and the outer catch then generates nothing.
			MainActivity.verseRows.get(position).pending = true;
			
			MainActivity.verseRows.get(position).locked = false;
			
			// rhymeScheme is rebuilt on each edit, one token per row.
			MainActivity.rhymeScheme = "";
			for (int i = 0; i < MainActivity.verseRows.size(); i++) {
				// Here the token comes from marked, not from strength.
				if (MainActivity.verseRows.get(i).marked )
					MainActivity.rhymeScheme += "1 ";
				else
					MainActivity.rhymeScheme += "- ";

				if (!MainActivity.verseRows.get(i).locked) {
					MainActivity.lyricsText += MainActivity.verseRows.get(i).stress + " ";					
					if (MainActivity.verseRows.get(i).pending){
						activity.lineBuffer += "@* ";						
					}else{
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
			int i = position;
			
			if (!MainActivity.verseRows.get(i).locked) {
				// Only the one edited position is generated, and no other row changes.
				pg.pickWordAt(i);
				MainActivity.editedIndices += " " + String.valueOf(i);

				try{
					// Call back to the UI thread to get the latest syllable choice
					publishProgress(i);
				}
				catch (Exception ex){
					
				}

				// Rebuilds the buffers so they hold the newly chosen stress.
				activity.lineBuffer = "";
				MainActivity.lyricsText = "";
				for (int k = 0; k < MainActivity.verseRows.size(); k++) {
					if(MainActivity.verseRows.get(k).muted && !MainActivity.verseRows.get(k).locked){
						MainActivity.lyricsText += MainActivity.verseRows.get(k).stress + " ";
						
						if (MainActivity.verseRows.get(k).pending){
							activity.lineBuffer += "@* ";						
						}
						else{
							activity.lineBuffer += "* ";
						}
					}else{
						activity.lineBuffer += MainActivity.verseRows.get(k).stress + " ";
						MainActivity.lyricsText += MainActivity.verseRows.get(k).stress + " ";							
					}
				}

				pg.loadSources(MainActivity.lyricsText, activity.lineBuffer, MainActivity.rhymeScheme);

			}

		} catch (Exception exception) {
			// ignored
		}

		return null;
	}
	
	protected void refreshSyllable(Integer... index) {
		try {
        	int i = index[0];
        	if (MainActivity.verseRows.get(i).lines.size() > 0) {
        		MainActivity.verseRows.get(i).refreshAdapter();
        		MainActivity.verseRows.get(i).selectCurrent();
        		MainActivity.verseRows.get(i).applyLine();
        	}
        }
        catch (Exception ex){
        }
	}

	protected void onPostExecute(String result) {
		//refresh the text with new chunks
		try {
			TextView lyricsView = (TextView) activity.findViewById(R.id.textView1);
			lyricsView.setText(MainActivity.displayText);
			
			// Position 0 shows the start hint. Any other position hides it.
			if (position == 0){
				TextView helpView = (TextView) activity.findViewById(R.id.tapToWrite);
				// This task shows no progress dialog, so nothing needs dismissing.
				helpView.setVisibility(View.VISIBLE);
				helpView.setText("Start writing manually by pressing the button under first syllable or automatically by pressing button [WRITE]");
				
			}else{
				TextView helpView = (TextView) activity.findViewById(R.id.tapToWrite);
				helpView.setVisibility(View.GONE);
			}
			
			SharedPreferences lyrics = PreferenceManager.getDefaultSharedPreferences(activity);
			SharedPreferences.Editor editLyrics = lyrics.edit();
			editLyrics.putString("lyrics", MainActivity.lyricsText);
			editLyrics.commit();
			
			activity.refreshLyrics();
			
		} catch (Exception exception) {
			// ignored
		}
	}
	
	public LyricsEditTask(MainActivity activity){
		//save a reference to the parent activity
		this.activity = activity;
	}
	
}
