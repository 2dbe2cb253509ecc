/*
 * Plays the verse rows as a metronome on a background thread. Each row of MainActivity.verseRows
 * is held for one beat, optionally with a strong or weak click, and its index is published so the
 * UI thread lights that row's check box. In extended mode the loop pauses between phrases and
 * publishes a label, and the autocompose label makes the UI thread call composeStep. currentIndex
 * remembers the lit row so cancel and finish can turn it off.
 */
package com.minevan.poetlite;

import android.os.AsyncTask;
import android.os.SystemClock;

class PlaybackTask extends AsyncTask{
	 
		private MainActivity activity;
		/**
		 * The UI thread writes this flag and the background loop reads it, so it is volatile.
		 */
		volatile boolean cancelled=false;
		int sleepCount=0;
		int currentIndex=0;
		
		public PlaybackTask(MainActivity activity){
		   this.activity = activity;
		}
		
		//what happens on the background thread
		protected String runPlayback(Void... voids){
			
			   try{
				   playBeats(true);
			   } catch (Exception e){}
			   
		   return null;
		}
		
		//what happens after execution is over
		protected void onPlaybackFinished(String finishText){
		   //Turn off highlight
		   MainActivity.verseRows.get(currentIndex).unhighlightCheckBox();
		}
		
		//progress updates during playback
		protected void onPlaybackProgress(String... progress){
	
		      //Highlight current row
			   if (progress[0].equals("melodyhuntautocompose")) //the label
			   {
				   try{
					   activity.composeStep(false);
				   } catch(Exception e) { }
				   return;
			   }
			   
				// Row beats publish {"", "", row}. The phrase labels other than autocompose carry
				// an empty third entry, so the parse throws and the catch leaves the highlights as
				// they are.
				try{
				   MainActivity.verseRows.get(Integer.valueOf(progress[2])).highlightCheckBox();
				   currentIndex = Integer.valueOf(progress[2]);
				} catch (Exception e){}
				try{
			      //Unhighlight previous row
				   MainActivity.verseRows.get(Integer.valueOf(progress[2])-1).unhighlightCheckBox();
				   if (Integer.valueOf(progress[2])-1==0) MainActivity.verseRows.get(MainActivity.verseRows.size()-1).unhighlightCheckBox();
				}
				catch (Exception e){}
		
		}
		
		/**
		 * Plays a sample by key with the row passed as stream priority, no loop and normal rate.
		 * "P" plays at zero volume, and any exception returns -1.
		 */
		public int playSound(String sound, int id)
		{
			
			try{
			   if (sound.equals("P"))
			   {
			      return MainActivity.soundPool.play(MainActivity.soundIds.get(sound),0.0f,0.0f,id,0,1.0f);
			   }
			
			   return MainActivity.soundPool.play(MainActivity.soundIds.get(sound),MainActivity.volume,MainActivity.volume,id,0,1.0f);
			}
			catch (Exception e) {return -1;}
		}
		
		@Override
		protected Object doInBackground(Object[] params) {
			return runPlayback((Void[]) params);
		}
		
		/**
		 * AsyncTask calls this on the UI thread only after doInBackground has returned, so setting
		 * the flag here cannot stop the loop; SoundLoader sets cancelled directly for that.
		 */
		@Override
		protected void onCancelled() {
			cancelled=true;
			
			MainActivity.verseRows.get(currentIndex).unhighlightCheckBox();
		}
		
		@Override
		protected void onPostExecute(Object result) {
			onPlaybackFinished((String) result);			
		}
		@Override
		protected void onPreExecute() {			
		}
		/**
		 * Each publishProgress call passes a String[] as the whole varargs array, so the String[]
		 * cast holds.
		 */
		@Override
		protected void onProgressUpdate(Object[] values) {
			onPlaybackProgress((String[]) values);
		}


		public void playBeats(boolean all)
		{
		      int repeats; //how many times the beat is repeated
		      
		      int soundStream = 0;
		      int prevPlaySoundID = 0;
		      // Extended mode runs up to 1000 passes over all rows, otherwise 100; passing false
		      // gives a single pass.
		      if (all)
		      { repeats = (MainActivity.extended) ? 1000 : 100;   //all verses
		      }
		      else
		      { 
		    	 repeats= 1; 
		      }
		      
		      
		      for (int rep=0; rep<repeats; rep++)
		      {
		    	  
		    	  // With beatsPerPhrase 4, this pause comes before passes 4, 8, 12 and so on, and
		    	  // only in extended mode. Surprise-me takes precedence over autocompose, which
		    	  // takes precedence over harmony.
		    	  if (rep>0 && ((rep % MainActivity.beatsPerPhrase) == 0) && MainActivity.extended  )
		    	  {
		    		  if (MainActivity.surpriseMe)
		    		  {	  
		    			  SystemClock.sleep(1000); 
		    			  publishProgress(new String[]{"melodyhuntsurpriseme","",""});  
		    			  SystemClock.sleep(2000);  
		    		  }
		    		  else
		    		  if (MainActivity.autoCompose) //let the composeStep take over
		    		  {	  
			    			  SystemClock.sleep(1000); 
			    			  publishProgress(new String[]{"melodyhuntautocompose","",""});  
			    			  
			    			  SystemClock.sleep(2000); 
				      }
		    		  else if (MainActivity.harmony)
		    		  {	  
			    			  SystemClock.sleep(1000); 
			    			  publishProgress(new String[]{"melodyhuntharmony","",""});  
			    			  
			    			  SystemClock.sleep(2000); 
				      }
		    	  }
		    	  
		    	
		        for(int row=0;row<MainActivity.verseRows.size();row++)
		        {
		        
		        	// Setting repeats to 1 also ends the outer loop, because rep has been
		        	// incremented to at least 1 before the next check.
		        	if (cancelled ) {repeats = 1;break;} //end of track
		        	
		          try{
		              // Beat length in milliseconds: bpm 120 and noteValue 4 give 60/120 × 1000 =
		              // 500 ms per row.
		              int delay =(int) (60.0/ MainActivity.bpm * (4000/MainActivity.noteValue));
		              
		              if (MainActivity.clickEnabled)
		              {
		                  try{
		                  //Stop the previous sound
			               MainActivity.soundPool.stop(prevPlaySoundID);
		                  }
		                  catch(Exception e) {}
		    	      
		    	          try{
		    	    	      // Rows with positive strength get the strong click and the rest get
		    	    	      // the weak one; stopping the previous stream first keeps clicks from
		    	    	      // overlapping.
		    	    	      soundStream = playSound(MainActivity.verseRows.get(row).strength > 0 ? "clickstrong" : "clickweak", row);
		                      prevPlaySoundID = soundStream;
		    	          }
		    	          catch (Exception e1) {}
		              }
		              
		              // playing is true only while the loop sleeps through this row's beat.
		              MainActivity.verseRows.get(row).playing = true;
		              publishProgress(new String[]{"", "", String.valueOf(row)});
		              SystemClock.sleep(delay);
		              MainActivity.verseRows.get(row).playing = false;
		          } 
		          catch(Exception e) {}
		          }
		          
		          MainActivity.soundPool.stop(soundStream);
		      }
		      
		}
	
}
