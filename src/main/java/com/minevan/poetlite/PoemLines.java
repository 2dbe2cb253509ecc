package com.minevan.poetlite;

import java.util.ArrayList;

/**
 * A line of syllables parsed from space-separated text, with a parallel space-separated stress
 * code.
 */
public class PoemLines {
	
	ArrayList<Syllable> words;
	String text = "";
	
	void refresh()
   {
		rebuildText();
		linkNeighbors();
   }
	
	/**
	 * Chains the real syllables (neither "-" nor empty) through next and previous, then closes the
	 * ring by pointing the last real one's next at the first. s.index is used as a list position.
	 */
	void linkNeighbors()
	{
		try{
		Syllable prevS = null;
		
		int lastIndex = 0;
		for(Syllable s : words)
		{
			if (s.text.equals("-") || s.text.equals("")) continue;

			lastIndex = s.index;
			
			if (prevS == null)
			{
			  prevS = s;
			}
			else
			{
				prevS.next = s;
				s.previous= prevS;
				prevS = s;
			}
		}
		//the last real syllable links back to the first one
		for(Syllable s : words)
		{
			if (s.text.equals("-") || s.text.equals("")) continue;
			
			(words.get(lastIndex)).next = s;
			break;
		}
		}
		catch(Exception e)
		{}
	}
	
	/**
	 * Rebuilds text and sets minLength. Placeholders and empty syllables after the first get -1.
	 * Every other syllable gets 1 plus the run of "-" after it, e.g. "la - - mo" gives la 3 and mo
	 * 1; an empty syllable ends the run.
	 */
	void rebuildText()
	{
		int it =0;
	    int diff;
		
		text ="";
		int count = words.size();
		
		try{
		
		for(Syllable s : words)
		{
			text += s.text + " ";
		
			//placeholders and empty syllables, except the first one, get no length
			if ((s.text.equals("-") || s.text.equals("")) && it!=0)
			{ 
				s.minLength = -1;
				it++;
				continue;
			}
			
			//count this syllable plus the placeholders that follow it
			 diff = 1;
			 for(int i = it+1; i < count; i++)
			 {
				 if (!words.get(i).text.equals("-")) { s.minLength = diff ; break;} //a real word
				 diff++;
			 }
			 
			 s.minLength = diff;
			it++;
		}
		}
		catch(Exception e)
		{}
	}
	
  /**
   * code must hold at least as many entries as text has words, or the constructor throws. Only "1"
   * counts as strong.
   */
  public PoemLines(String text, String code)  //the text of the current line
  {
	  words = new ArrayList<Syllable>();
  
	  int it=0;
	  String[] stressCodeArr = code.split(" ");
	   for(String w : text.split(" ")) 
	   {
		   int st =   (stressCodeArr[it++].equals("1")) ? 1:0;
		   
		   Syllable newSyllable = new Syllable(w,st);
		   
		   newSyllable.strength = st;//strength 1 for the strong syllables
		   
		   words.add(newSyllable);
		  
	   }
  }
}
