/*
 * One row of the verse grid, made of a check box that can mark the beat strong, a colored bar, and
 * a spinner of candidate WordEntry lines for the word starting at startIndex. Choosing a candidate
 * spreads its syllables over the following rows of MainActivity.verseRows and clears those rows'
 * own candidates. It then asks the owning MainActivity to refresh, and outside "new" mode to
 * select the next empty row. PlaybackTask lights and clears the check box background, while
 * strength drives the bar through updateStress. lines and lineTexts are parallel lists that
 * sortLines keeps in step.
 */
package com.minevan.poetlite;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class VerseRowView extends LinearLayout {
	
	//GUI elements in the row
	  CheckBox highlightCheck;
	  Spinner lineSpinner;
	  LinearLayout highlightBar;
	  Spinner sourceSpinner;
	  
	  int rowIndex;
	  int position;
	  
	  /**
	   * applyLine sets this to the syllable's text.
	   */
	  String stress="-";
	  String text="";
	  boolean marked;
	  boolean pending;
	  
	  /**
	   * The first row of the word this row's selection covers; applyLine writes from this row
	   * onward.
	   */
	  int startIndex;
	  int syllableIndex;
	  
	  boolean muted;
	  boolean locked;
	  boolean playing;
	  
	  int tempo = 1;
	  int beatsPerBar = 1;
	  int loopCount;
	  int repeatCount;
	  int beatIndex;
	  /**
	   * 1 for a strong beat and 0 otherwise; PlaybackTask plays the strong click when it is
	   * positive.
	   */
	  int strength = 0;
	  
	  //the line currently selected
	  WordEntry currentLine = null;
	  /**
	   * The line last applied here, also set on the following rows that a word spreads into.
	   */
	  WordEntry lastLine =  null;
	  //the index of the currently selected line
	  int selectedIndex = -1;
	  //a list of all candidates for the current syllable
	  ArrayList<WordEntry> lines= new ArrayList<WordEntry>();
	  
	  ArrayList<WordEntry> pendingLines = new ArrayList<WordEntry>();
	  
	  //only the text from "lines" as an array (to show in the spinner)
	  ArrayList<String> lineTexts = new ArrayList<String>();
	  
	  //the adapter to populate the current line list
	  ArrayAdapter adapter;
	  
	  //the owner activity
	  MainActivity owner;
	  
	  Context context;
	  
	  
	  private void initViews(Context context){
		   
	        LayoutInflater layoutInflater 
	         = (LayoutInflater)context
	          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        layoutInflater.inflate(R.layout.verse_row_contents, this);

	         highlightCheck = (CheckBox)findViewById(R.id.highlightCheck);
	         
	         highlightCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	             @Override
	             public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
	            	 
	            	 int str;
	            	 
	                 // marked follows the box in every mode, but the highlight and strength change
	                 // only when writeMode is "new"; other modes return first.
	                 if (highlightCheck.isChecked()) {
	                      // The toggle is enabled 
	                	  marked=true;
	                	  if (!MainActivity.writeMode.equals("new")) return;
	                	  highlight();
	                	  
	                	  str=1;
	                 }
	                 else
	                 {
	                     // The toggle is disabled
	                	  marked=false;
	                	  if (!MainActivity.writeMode.equals("new")) return;
	                	  unhighlight();
	                	  
	                	  str=0;
	                 }
	                 
	                 strength=str;
	             }});

	  
	         
	         lineSpinner = (Spinner)findViewById(R.id.lineSpinner);
	         
	         //create the list-adapter for the list of lines in the spinner
	         adapter = new ArrayAdapter(context,
	        		    android.R.layout.simple_spinner_item, lineTexts);
	         
	         // Reverse sorting uses a separate dropdown row layout.
	         adapter.setDropDownViewResource(MainActivity.reverseSort ? R.layout.jspinner_dropdown_reverse_item : R.layout.jspinner_dropdown_item);
	         
	         lineSpinner.setAdapter(adapter);
	         lineSpinner.setSelection(0);
	         
	    	 
	         //The listener for selecting a line
	         AdapterView.OnItemSelectedListener lineSelectedListener = new AdapterView.OnItemSelectedListener() {
		    	    @Override
		    	    public void onItemSelected(AdapterView<?> parent, View view, 
		    	            int pos, long id) {
		    	    	
		    	    	//get the selected line
		    	        try{
		    	    	    // pos indexes lines although the spinner shows lineTexts, so both
		    	    	    // lists must hold the same words in the same order. An empty list
		    	    	    // makes get throw, and the catch ignores the selection.
		    	    	    currentLine =  lines.get(pos);  //the selected line 
		    	    	    
		    	    	    applyLine();
		    	    	    
		    	              //Select the row after the word if it has no line yet
			    	    	  if(!MainActivity.writeMode.equals("new") && MainActivity.verseRows.get(startIndex+currentLine.syllables.size()).currentLine==null &&
			    	    			  !currentLine.word.equals("") ){
			    	    		  
			    	    		 // Example: a two-syllable word starting at row 3 fills rows 3 and
			    	    		 // 4 and selects row 5. Past the end of verseRows the lookup
			    	    		 // throws and nothing is selected.
			    	    		 owner.selectRow(startIndex+currentLine.syllables.size());
			    	    	  }
		    	    	  
		    	        }
		    	        catch(Exception e)
		    	        {
		    	        }
		    	    }

		    	    @Override
		    	    public void onNothingSelected(AdapterView<?> parent) {
		    	        // Do nothing.
		    	    }
		    	};
		    	
		    	//attach the listener to the spinner
		    	lineSpinner.setOnItemSelectedListener(lineSelectedListener);
		    	
	         //get the highlight bar for the current row
	         highlightBar = (LinearLayout)findViewById(R.id.highlightBar);
	         
	         
	}
	  
	
	  /**
	   * The bar shows strength, while the check box highlight below marks the row being played.
	   */
	  void highlight()
	  {
		  highlightBar.setBackgroundColor(Color.RED); 
	  }

	  void highlightCheckBox()
	  {
		  highlightCheck.setBackgroundColor(Color.RED);
	  }
	  
	  void unhighlight()
	  {
		  highlightBar.setBackgroundColor(Color.TRANSPARENT); 
	  }
	  
	  
	  
	  public static String reverse( String s )
	  { return new StringBuilder( s ).reverse().toString(); 
	  }

	  public class ReversedLineComparator implements Comparator<WordEntry> {

		    @Override
		    public int compare(WordEntry lhs, WordEntry rhs) 
		    {
		        return compareReversed(lhs, rhs);
		    }

		    public int compareReversed(WordEntry a, WordEntry b) 
		    {
		        // Example: cat, hat and dog reverse to tac, tah and god, which sort as dog, cat,
		        // hat, so words with the same ending sit together.
		        return reverse(a.word).compareTo(reverse(b.word));
		    }
		}
	  
	  public class ReversedStringComparator implements Comparator<String> {

		    @Override
		    public int compare(String lhs, String rhs) 
		    {
		        return compareReversed(lhs, rhs);
		    }

		    public int compareReversed(String a, String b) 
		    {
		        return reverse(a).compareTo(reverse(b));
		    }
		}
	  
	    public class LineComparator implements Comparator<WordEntry> {

	        @Override
	        public int compare(WordEntry lhs, WordEntry rhs) 
	        {
	            return compareLines(lhs, rhs);
	        }

	        public int compareLines(WordEntry a, WordEntry b) 
	        {
	            return a.word.compareTo(b.word);
	        }
	    }
	    
	    public class StringComparator implements Comparator<String> {

	        @Override
	        public int compare(String lhs, String rhs) 
	        {
	            return compareText(lhs, rhs);
	        }

	        public int compareText(String a, String b) 
	        {
	            return a.compareTo(b);
	        }
	    }
	    
		void sortLines()
		{
			
            //Sort by the reversed word
			if (MainActivity.reverseSort)
			{
				// Both lists are sorted by matching rules, so index i in lineTexts keeps pointing
				// at lines.get(i) as long as each text equals its entry's word.
				Collections.sort(this.lines, new ReversedLineComparator());
				Collections.sort(this.lineTexts, new ReversedStringComparator());
			} else
			{
				Collections.sort(this.lines, new LineComparator());
				Collections.sort(this.lineTexts, new StringComparator());
			}
			
		}
	  
	  void unhighlightCheckBox()
	  {
		  highlightCheck.setBackgroundColor(Color.TRANSPARENT);
	  }
	  
	  void reset()
	  {
	  }
	  
	  void updateText()
	  {
		  try{
			TextView textView = (TextView)findViewById(R.id.text);
			textView.setText(text);
			}
			catch (Exception e) { }
	  }
	  
	  //refresh the spinner with the line texts
	  void refreshAdapter()
	  {
		   // Builds a fresh adapter over the same lineTexts list and installs it, so the spinner
		   // shows the sorted order.
		   sortLines();
		   
		   //set a new adapter
		   ArrayAdapter spinnerAdapter = new ArrayAdapter(getContext(),
	        		    android.R.layout.simple_spinner_item, lineTexts);
		   
		   spinnerAdapter.setDropDownViewResource(MainActivity.reverseSort ? R.layout.jspinner_dropdown_reverse_item : R.layout.jspinner_dropdown_item);

		   lineSpinner.setAdapter(spinnerAdapter);
		   
		   adapter.notifyDataSetChanged();
		   
	  }
	  
	  void selectCurrent()
	  {
		 try{
		  
		  //select the previous current selection
		  for(int i=0;i< lineTexts.size();i++)
		  {
			// Matches by text, so the first candidate with the same word is selected. A null
			// currentLine throws and is ignored, and no match leaves the selection unchanged.
			if (lineTexts.get(i).equals(currentLine.word))
			{
				lineSpinner.setSelection(i);
				break;
			}
		  }
		 } catch (Exception e){}
		  
	  }
	  
	  @Override
	  protected void onFinishInflate() {
	    super.onFinishInflate();
	    }
	  
	  //show the current line in the row
	  void applyLine()  
	  {
		  // Walks the chosen line's syllables from startIndex; syllables past the last row are
		  // dropped.
		  int nextIndex = startIndex;
		 
		  //remember the applied line
		  lastLine = currentLine;
		    
		    for(Syllable syl : currentLine.syllables)
		    {
		    	if (nextIndex < MainActivity.verseRows.size())
	    		{
		    	//attach data from the current syllable to the current row
		    	MainActivity.verseRows.get(nextIndex).stress = syl.text; 
		    	// text receives the hyphenated form, which updateText displays.
		    	MainActivity.verseRows.get(nextIndex).text = syl.hyphenated;
		    	
		    	//disconnect all following rows of the word from their lines
		    	if (nextIndex > startIndex)
		    	{
		    		// Rows after the first now belong to this word, so their own candidates are
		    		// emptied and they keep the word through lastLine.
		    		MainActivity.verseRows.get(nextIndex).currentLine = null; 
		    		MainActivity.verseRows.get(nextIndex).lastLine = currentLine; 
		    		MainActivity.verseRows.get(nextIndex).lines.clear();
		    		MainActivity.verseRows.get(nextIndex).lineTexts.clear();
		    		MainActivity.verseRows.get(nextIndex).refreshAdapter();
		    		MainActivity.verseRows.get(nextIndex).adapter.notifyDataSetChanged();
		    		
		    	} 
		    	MainActivity.verseRows.get(nextIndex).updateText();
		    	nextIndex++;
	    		}
		    } 
		    
		    // The owner redraws once, after all rows are written.
		    owner.refreshAll();
		    
	    }
	  
	  void updateStress()
	  {
		  // Syncs the bar and marked with strength without changing the check box itself.
		  if (strength>0)
		  {
			  highlight(); 
			  marked=true;
		  }
		  else
		  {
			  unhighlight();
			  marked=false;
		  }  
	  }
	  
	  public VerseRowView(Context context) {
	    super(context);
	    // initViews runs before the fields are set and uses its own context argument.
	    initViews(context);
	    
	    this.context=context;
	    // The row must be built with a MainActivity context, or this cast throws.
	    this.owner = (MainActivity)context;
	  }
	  
	
}
