/*
 * Rebuilds the shared SoundPool and the click sample ids on a background thread. Before it runs,
 * the UI thread stops any playback and shows a loading message. Once sample id 1 reports loaded,
 * soundsLoaded is set and the status text is replaced.
 */
package com.minevan.poetlite;

import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.widget.Button;
import android.widget.TextView;

class SoundLoader extends AsyncTask{
	 
		private MainActivity activity;
		
		public SoundLoader(MainActivity activity){
		   this.activity = activity;
		}
		
	    //what happens on the background thread
		protected String loadSounds(Void... voids){
		    
			// The new pool plays one stream at a time on the music stream.
			MainActivity.soundPool = new SoundPool(1,AudioManager.STREAM_MUSIC,0);

		    // The listener is registered before the load calls so that no completion arrives
		    // unheard. Only sample id 1 sets soundsLoaded.
		    MainActivity.soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {	
	            @Override
	            public void onLoadComplete(SoundPool soundPool, int sampleId,int status) {
	            	if (sampleId==1)
	            	{MainActivity.soundsLoaded = true;
	            	 ((TextView) activity.findViewById(R.id.whichFile)).setText("© Example Studio");
	            	}
	            }
	        });
		    
		    //load all sounds
		    MainActivity.soundIds.clear();
			// These keys match the ones PlaybackTask picks by row strength.
			MainActivity.soundIds.put("clickstrong",  MainActivity.soundPool.load(activity,R.raw.hitweak_studio_3637 ,1));
			MainActivity.soundIds.put("clickweak",  MainActivity.soundPool.load(activity,R.raw.hitzerostrength_studio_3639 ,1));
		    	    
		    return null;
		}
		
		//what happens after execution is over
		protected void onSoundsLoaded(String result){
		}
		
		//progress updates during loading
		protected void onLoadProgress(Integer... progress){
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return loadSounds((Void[]) params);
		}
		@Override
		protected void onPostExecute(Object result) {
			onSoundsLoaded((String) result);			
		}
		@Override
		protected void onPreExecute() {
			
			
			try{
				Button btnRefresh = (Button)activity.findViewById(R.id.refresh);
				CharSequence caption = btnRefresh.getText();
				// A STOP caption means playback is running. The task is cancelled and its flag is
				// also set directly, so its row loop ends.
				if (caption.equals("STOP")) 
				{
					btnRefresh.setText("PLAY");
					activity.playbackTask.cancel(true);
					activity.playbackTask.cancelled=true;
				}
			}
			catch(Exception e){}
			
			MainActivity.soundsLoaded = false;
			((TextView) activity.findViewById(R.id.whichFile)).setText("Loading sounds...");
		}
		@Override
		protected void onProgressUpdate(Object[] values) {
			onLoadProgress((Integer[]) values);
		}	
	}
