/*
 * Picks dictionary words for the rows in MainActivity.verseRows by turning the rows' stress
 * strengths into a pattern and matching it against MainActivity.wordList entries. loadSources must
 * run first: it builds the two PoemLines sources, and secondarySource's words are read by both
 * copyTokenStyles and pickRhymeAt. pickRhymeAt finds a span of "*"-marked slots, gathers
 * candidates, and chooses one that may need to rhyme with the slot in the same column some lines
 * back. pickWordAt fills a slot's candidate list from the stress pattern up to the end of its
 * line. Both write the chosen word's syllables into consecutive rows and append it to
 * MainActivity.generatedText.
 */
package com.minevan.poetlite;

import android.content.Context;

import java.util.ArrayList;
import java.util.Random;

/**
 * Chooses words for the shared MainActivity.verseRows by matching each slot's stress strength against
 * MainActivity.wordList entries. All results go into static MainActivity state.
 */
public class PoemGenerator {

    /**
     * Set only inside copyTokenStyles, by casting context.
     */
    MainActivity activity;
    int columnCount = 4;

    /**
     * Built from the lyrics text, while secondarySource is built from the line buffer; only
     * secondarySource's words are read in the code shown.
     */
    PoemLines primarySource;
    PoemLines secondarySource;

    String dictionaryName;

    public Context context;

    /**
     * Reset on each pick call; pickRhymeAt loads it with the word stored at the slot just before
     * the span, and the grammar and pair checks compare candidates with it.
     */
    WordEntry previousWord = null;

    /**
     * Each source is refreshed right after it is built, so the style copy reads secondarySource
     * after its refresh.
     */
    void loadSources(String lyricsText, String lineBuffer, String rhymeScheme) {
        primarySource = new PoemLines(lyricsText, rhymeScheme);
        primarySource.refresh();

        secondarySource = new PoemLines(lineBuffer, rhymeScheme);
        secondarySource.refresh();

        // Any failure while copying styles is dropped, so loading still completes with both
        // sources set.
        try {
            copyTokenStyles();
        } catch (Exception e) {
        }
    }

    /**
     * The context must be a MainActivity. Slot i takes its style values from secondarySource.words
     * at i. If that list is shorter than verseRows, the loop stops at the first missing index, and
     * earlier slots keep the values already copied.
     */
    void copyTokenStyles() {
        try {
            int i;
            activity = (MainActivity) context;

            for (i = 0; i < MainActivity.verseRows.size(); i++) {
                MainActivity.verseRows.get(i).position = secondarySource.words.get(i).styleA;
                MainActivity.verseRows.get(i).repeatCount = secondarySource.words.get(i).styleB;
                MainActivity.verseRows.get(i).rowIndex = secondarySource.words.get(i).weightB;
                MainActivity.verseRows.get(i).loopCount = secondarySource.words.get(i).weightC;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Returns the chosen entry, or null when no candidate fits; in that case no row is changed.
     */
    WordEntry pickRhymeAt(int index) {
        ArrayList<WordEntry> options = new ArrayList();
        ArrayList<String> optionsStr = new ArrayList();
        int lineStartIndex = index;
        int lineEndIndex = lineStartIndex;
        int iteratorIndex;

        String pattern = "";

        //find start
        iteratorIndex = lineStartIndex;
        do {
            // Walks backwards over consecutive words containing "*"; the index >= 0 test comes
            // first, so get(-1) is never reached. Example: words "-", "*", "*" at 4, 5, 6 with
            // index 6 give a start of 5.
            if (iteratorIndex >= 0 && secondarySource.words.get(iteratorIndex).text.contains("*")) {
            } else
                break;

            // When the word at index is exactly "@*", the walk stops at once and the span starts
            // at index itself.
            if (secondarySource.words.get(index).text.equals("@*"))
                break;
            else
                lineStartIndex = iteratorIndex;

            --iteratorIndex;
        }
        while (true);

        //find end
        iteratorIndex = lineStartIndex + 1;
        lineEndIndex = lineStartIndex;
        try {
            do {
                // Each step forward continues only with a (100 - breakChance)% chance, and only
                // while the span is shorter than maxSyllables. Example: start 5 and maxSyllables 3
                // allow ends at 6 and 7, so at most 3 slots.
                if (iteratorIndex < secondarySource.words.size() && (randomBetween(1, 100) <= (100 - MainActivity.breakChance)) &&
                        (iteratorIndex - lineStartIndex < MainActivity.maxSyllables)) {
                } else
                    break;

                // only the last slot may be something other than "*" or "-", and then not "@*"
                if ((!secondarySource.words.get(iteratorIndex).text.equals("*")) &&
                        (!secondarySource.words.get(iteratorIndex).text.equals("-"))) {
                    // A word other than "*" or "-" may end the span only if it is the last word of
                    // all and is not "@*".
                    if (iteratorIndex != secondarySource.words.size() - 1)
                        break;
                    if (secondarySource.words.get(iteratorIndex).text.equals("@*"))
                        break;
                }

                lineEndIndex = iteratorIndex;
                iteratorIndex++;
            }
            while (true);
        } catch (Exception ex) {
        }

        // Tries the longest span first and drops one slot per pass until enough candidates are
        // found. options is not cleared between passes, so candidates from longer spans are kept.
        for (int i = lineEndIndex; i >= lineStartIndex; i--) {
            //pick options
            pattern = "";
            for (int j = lineStartIndex; j <= i; j++) {
                // Only "*" slots add their strength, so "-" slots widen the span without adding to
                // the pattern.
                if (secondarySource.words.get(j).text.contains("*")) {
                    pattern += MainActivity.verseRows.get(j).strength;
                }
            }
            //limit to grammatically viable options
            previousWord = null;
            try {
                // The word before the span counts only when the span does not begin a line.
                // Example: lineLength 8 and start 16 gives 16 % 8 = 0, so previousWord stays null.
                if (lineStartIndex % MainActivity.lineLength > 0)
                    previousWord = MainActivity.verseRows.get(lineStartIndex - 1).lastLine;
            } catch (Exception ex) {
            }
            boolean hasStrict = false;
            for (WordEntry we : MainActivity.wordList) {
                // When grammarCheck is off, fitsMeter is skipped and only the exact pattern match
                // counts.
                if (((MainActivity.grammarCheck && we.fitsMeter(previousWord)) || (!MainActivity.grammarCheck)) && we.matchesPattern(pattern)) {
                    options.add(we);
                    optionsStr.add(we.word);
                    hasStrict = true;
                }
            }
            if (options.size() > 10)
                break; // enough options
            // This is true whenever hasStrict is true, or when the pattern contains a "2" and
            // there are at most 3 candidates so far. The loose pass then adds words whose pattern
            // matches once "2" is read as "0", skipping entries already present.
            if (hasStrict || (!hasStrict && pattern.contains("2") && options.size() <= 3))
            {
                for (WordEntry we : MainActivity.wordList) {
                    if (((MainActivity.grammarCheck && we.fitsMeter(previousWord)) || (!MainActivity.grammarCheck)) && we.matchesStressLoose(pattern)) {
                        if (!options.contains(we)) {
                            options.add(we);
                            optionsStr.add(we.word);
                        }
                    }
                }
            }
            if (options.size() > 3)
                break; // enough options
        }

        //pick a word

        WordEntry entry = null;

        //try and pick a rhyming
        if (MainActivity.pairCheck) {
            // Keeps only candidates that rhymes() pairs with previousWord and picks one at random;
            // this pick is kept only in the free-choice branch below.
            ArrayList<WordEntry> options2 = new ArrayList();
            for (WordEntry w : options) {
                if (rhymes(previousWord, w)) { //option rhymes with previous
                    options2.add(w);
                }
            }
            if (options2.size() > 0)
                entry = options2.get(randomBetween(1, options2.size()) - 1);
        }

        if (options.size() > 0) {
            // Chooses freely unless this span must rhyme. It must rhyme when rhyming is on, the
            // span ends a line (or rhymeEveryWord is set), and an earlier line lies rhymeDistance
            // lines back. With rhymeDistance 1, every other line is also exempt. Example,
            // lineLength 8: end 7 gives 7 <= 8, so it is free. End 15 gives 15 % 16 = 15 > 8, so
            // it must rhyme. End 23 gives 23 % 16 = 7 <= 8, so it is free.
            if (!MainActivity.rhymeEnabled || ((((1 + lineEndIndex) % MainActivity.lineLength != 0) && !MainActivity.rhymeEveryWord) || lineEndIndex <= (MainActivity.rhymeDistance * MainActivity.lineLength)) || (MainActivity.rhymeDistance <= 1 && lineEndIndex % (MainActivity.lineLength * 2) <= MainActivity.lineLength))
            {
                try {
                    if (entry != null) {}
                    else
                        entry = options.get(randomBetween(1, options.size()) - 1);
                } catch (Exception ex) {
                    entry = options.get(randomBetween(1, options.size()) - 1);
                }
            } else {
                try {
                    if (MainActivity.rhymeEnabled)
                    {
                        // The slot in the same column rhymeDistance lines back; its stored word is
                        // the rhyme target.
                        WordEntry previous = MainActivity.verseRows.get(lineEndIndex - (MainActivity.rhymeDistance * MainActivity.lineLength)).lastLine; //previous line to consider
                        ArrayList<WordEntry> finalOptions = new ArrayList();
                        for (WordEntry w : options) //pick from options (i.e. only what fits the meter)
                        {
                            if (w.sharesFinalSyllable(previous)) {
                                if (!finalOptions.contains(w))
                                    finalOptions.add(w);
                            }
                        }
                        // The tests get weaker in steps, from the same final syllable to the last
                        // three letters to the last two, and each looser test runs only while
                        // fewer than 3 matches exist.
                        if (finalOptions.size() < 3) {
                            for (WordEntry w : options) //not enough sharesFinalSyllable matches, try sharesLastThreeLetters
                            {
                                if (w.sharesLastThreeLetters(previous)) {
                                    if (!finalOptions.contains(w))
                                        finalOptions.add(w);
                                }
                            }
                        }
                        if (finalOptions.size() < 3) {
                            for (WordEntry w : options) //not enough letter shares, try sharesLastTwoLetters
                            {
                                if (w.sharesLastTwoLetters(previous)) {
                                    if (!finalOptions.contains(w))
                                        finalOptions.add(w);
                                }
                            }
                        }
                        if (finalOptions.size() > 1) {
                            // With at least two matches, the target word itself is removed so the
                            // line does not rhyme a word with itself; at least one match remains.
                            finalOptions.remove(previous);
                            entry = finalOptions.get(randomBetween(1, finalOptions.size()) - 1);
                        } else {
                            if (finalOptions.size() == 1) {
                                entry = finalOptions.get(0);
                            } else {
                                // With no rhyming match, any candidate that fits the meter is
                                // used.
                                entry = options.get(randomBetween(1, options.size()) - 1);
                            }
                        }
                    }
                } catch (Exception ex) {
                    // If the target slot cannot be read, for example because the index falls
                    // outside verseRows, the choice falls back to a random candidate.
                    entry = options.get(randomBetween(1, options.size()) - 1);
                }
            }
            // Only the slot at index keeps the candidate list and the current choice; optionsStr
            // holds the texts in the same order as options.
            MainActivity.verseRows.get(index).lines = options;
            MainActivity.verseRows.get(index).lineTexts = optionsStr;
            MainActivity.verseRows.get(index).currentLine = entry;
            MainActivity.verseRows.get(index).lastLine = entry; //for rhyming locks
            MainActivity.generatedText = MainActivity.generatedText + entry.word + " ";
            int currentIndex = index;
            // Each syllable of the chosen word fills the next row from index onwards and locks it.
            // Rows after the first get a null currentLine, so only the first row of a word holds
            // the choice.
            for (Syllable s : entry.syllables) {
                MainActivity.verseRows.get(currentIndex).stress = s.text;
                MainActivity.verseRows.get(currentIndex).text = s.hyphenated;
                MainActivity.verseRows.get(currentIndex).locked = true;
                MainActivity.verseRows.get(currentIndex).lastLine = entry; //for rhyming locks
                if (currentIndex > index)
                    MainActivity.verseRows.get(currentIndex).currentLine = null;
                currentIndex++;
            }
        }
        return entry;
    }

    /**
     * Checks MainActivity.wordPairs for the key "a b", and also "as b" and "a bs" to allow
     * plurals. Example: "cat" and "dog" try "cat dog", "cats dog" and "cat dogs".
     */
    boolean rhymes(WordEntry part1, WordEntry part2) {
        try {
            if (part1 != null && part2 != null) {
                if (MainActivity.wordPairs.containsKey(part1.word + " " + part2.word))
                    return true;
                if (MainActivity.wordPairs.containsKey(part1.word + "s " + part2.word)) //accommodate plural
                    return true;
                if (MainActivity.wordPairs.containsKey(part1.word + " " + part2.word + "s")) //accommodate plural
                    return true;
                return false;
            } else if (part1 == null && part2 != null) {
                // With no previous word, the candidate must be a listed start word.
                if (MainActivity.startWords.containsKey(part2.word))
                    return true; //rhymes
                return false;
            }
        } catch (Exception ex) {
            return true; //rhymes
        }
        // Reached when part2 is null; that case, like any lookup error, counts as a rhyme.
        return true;
    }

    /**
     * Unlike pickRhymeAt, this method does no grammar, pair or rhyme checks and never calls
     * randomBetween.
     */
    WordEntry pickWordAt(int index) {
        ArrayList<WordEntry> options = new ArrayList();
        ArrayList<String> optionsStr = new ArrayList();
        int lineStartIndex = index;
        int lineEndIndex = lineStartIndex + MainActivity.maxSyllables - 1;

        if (lineStartIndex / MainActivity.lineLength != lineEndIndex / MainActivity.lineLength)
            lineEndIndex = (lineStartIndex / MainActivity.lineLength) * MainActivity.lineLength + (MainActivity.lineLength - 1);

        String pattern = "";

        for (int j = lineStartIndex; j <= lineEndIndex; j++) {
            pattern += MainActivity.verseRows.get(j).strength;
        }

        previousWord = null;

        //begin choosing word
        WordEntry we0 = new WordEntry("");
        // The empty entry sits at position 0, so options is never empty and the entry chosen below
        // is always this placeholder; the real candidates are only stored in the slot's lists.
        options.add(we0);
        optionsStr.add(we0.word);
        for (WordEntry we : MainActivity.wordList) {
            // A word qualifies when its pattern is a prefix of the span's pattern, so shorter
            // words that fit the first slots are offered too.
            if (we.startsWithPattern(pattern)) {
                options.add(we);
                optionsStr.add(we.word);
            }
        }

        WordEntry entry = null;

        if (options.size() > 0) {
            entry = options.get(0);
            MainActivity.verseRows.get(index).lines = options;
            MainActivity.verseRows.get(index).lineTexts = optionsStr;
            MainActivity.verseRows.get(index).currentLine = entry;
            MainActivity.verseRows.get(index).lastLine = entry;
            MainActivity.generatedText = MainActivity.generatedText + entry.word + " ";
            int currentIndex = index;
            for (Syllable s : entry.syllables) {
                MainActivity.verseRows.get(currentIndex).stress = s.text;
                MainActivity.verseRows.get(currentIndex).text = s.hyphenated;
                MainActivity.verseRows.get(currentIndex).locked = true;
                MainActivity.verseRows.get(currentIndex).lastLine = entry; //for rhyming locks
                if (currentIndex > index)
                    MainActivity.verseRows.get(currentIndex).currentLine = null;
                currentIndex++;
            }
        }
        return entry;
    }

    /**
     * Returns a value from minNum to maxNum inclusive. Example: (1, 5) gives nextInt(5), which is
     * 0 to 4, plus 1. If maxNum < minNum, nextInt gets a bound of zero or less and throws, and
     * minNum is returned unchanged.
     */
    int randomBetween(int minNum, int maxNum) {
        try {
            Random rand = new Random();
            maxNum++;
            minNum += rand.nextInt((maxNum - minNum));
        } catch (Exception ex) {
        }
        return minNum;
    }

    /**
     * Only stores its arguments; loadSources must be called before any pick method.
     */
    public PoemGenerator(Context context, String dictionaryName) {
        this.context = context;
        this.dictionaryName = dictionaryName;
    }
}
