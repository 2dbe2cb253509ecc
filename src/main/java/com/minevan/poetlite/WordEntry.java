/*
 * Describes one dictionary word: its stress pattern, its phonetic form split on ":" into Syllable
 * objects with hyphenated display text, and optional grammar flags taken one per character of
 * meterText. PoemGenerator compares pattern with row stress strings using matchesPattern,
 * matchesStressLoose and startsWithPattern. It uses fitsMeter to check which flag may follow the
 * previous word's flags, and uses the shares methods to find rhymes. The one-argument constructor
 * looks the word up in MainActivity.wordList, so that list must be loaded before it is used.
 */
package com.minevan.poetlite;

import java.util.ArrayList;

public class WordEntry {
    String word = "";
    String pattern = "";
    String phonetic = "";
    int rank = -1;
    String meterText = "";
    /**
     * Stays null when meterText is empty; a previous word with null or empty flags lets any word
     * follow.
     */
    ArrayList meterFlags;

    ArrayList<Syllable> syllables = new ArrayList();

    /**
     * The first rule whose flag the previous word has decides the result, and later rules are not
     * tried. Example: previous {"A"} with this {"V"} gives false, while previous {"N"} with this
     * {"V"} gives true. If this word has null flags, the lookup throws and the result is true.
     */
    boolean fitsMeter(WordEntry previous) {
        if (previous == null) //first word
            return true;
        try {
            if (previous.meterFlags == null)
                return true;
            if (previous.meterFlags.size() == 0)
                return true;

            if (previous.meterFlags.contains("A"))
            {
                if(this.meterFlags.contains("N") || this.meterFlags.contains("r"))
                    return true;
                return false;
            }
            else if ((previous.meterFlags.contains("N") || previous.meterFlags.contains("r")) && (this.meterFlags.contains("V") || this.meterFlags.contains("t") || this.meterFlags.contains("i")))
                return true;
            else if (previous.meterFlags.contains("V") && (this.meterFlags.contains("N") || this.meterFlags.contains("r")))
                return true;
            else if (previous.meterFlags.contains("t") && (this.meterFlags.contains("N") || this.meterFlags.contains("r") ))
                return true;
            else if (previous.meterFlags.contains("i") && (this.meterFlags.contains("v") || this.meterFlags.contains("P")))
                return true;
            else if (previous.meterFlags.contains("v") && (!this.meterFlags.contains("v")))
                return true;
            else if (previous.meterFlags.contains("C") && (this.meterFlags.contains("A") || this.meterFlags.contains("N") || this.meterFlags.contains("r")))
                return true;
            else if (previous.meterFlags.contains("P") && (this.meterFlags.contains("N") || this.meterFlags.contains("r")))
                return true;
            else if (previous.meterFlags.contains("!") && (!this.meterFlags.contains("!")))
                return true;
            else if (previous.meterFlags.contains("D") && (this.meterFlags.contains("N") || this.meterFlags.contains("r")))
                return true;
            else if (previous.meterFlags.contains("I") && (!this.meterFlags.contains("I")))
                return true;
            else if (previous.meterFlags.contains("o") && (!this.meterFlags.contains("o")))
                return true;
            return false;
        }
        catch (Exception ex) {
            return true;
        }
    }

    /**
     * With two or more syllables on both sides, the whole final syllables must match; otherwise
     * the last three characters of each final syllable must match, and a syllable shorter than 3
     * gives false. A null word2 throws, and the result is false.
     */
    boolean sharesFinalSyllable(WordEntry word2)
    {
        boolean result = false;
        try
        {
            if(this.syllables.size() > 1 && word2.syllables.size() > 1)
                result = this.syllables.get(this.syllables.size() - 1).text.equals(word2.syllables.get(word2.syllables.size() - 1).text);
            else
            {
                if(this.syllables.get(this.syllables.size() - 1).text.length() < 3 || word2.syllables.get(word2.syllables.size() - 1).text.length() < 3)
                    return result;
                result = this.syllables.get(this.syllables.size() - 1).text.substring(this.syllables.get(this.syllables.size() - 1).text.length() - 3).equals((word2.syllables.get(word2.syllables.size() - 1).text.substring(word2.syllables.get(word2.syllables.size() - 1).text.length() - 3)));
            }
        }
        catch (Exception ex)
        {

        }
        return result;
    }

    /**
     * Compares spelling, not sound; either word shorter than 2 letters gives false.
     */
    boolean sharesLastTwoLetters(WordEntry word2)
    {
        boolean result = false;
        try
        {
            String l1 = this.word;
            String l2 = word2.word;
            if(l1.length() < 2 || l2.length() < 2)
                return result;
            result = l1.substring(l1.length() - 2).equals((l2.substring(l2.length() - 2)));
        }
        catch (Exception ex)
        {

        }
        return result;
    }

    boolean sharesLastThreeLetters(WordEntry word2)
    {
        boolean result = false;
        try
        {
            String l1 = this.word;
            String l2 = word2.word;
            if(l1.length() < 3 || l2.length() < 3)
                return result;
            result = l1.substring(l1.length() - 3).equals((l2.substring(l2.length() - 3)));
        }
        catch (Exception ex)
        {

        }
        return result;
    }

    /**
     * Scans the whole list without stopping, so the last entry with the same word wins; "" when
     * none matches.
     */
    String lookupPhonetic() {
        String result = "";

        for(WordEntry item : MainActivity.wordList)
        {
            if(item.word.equals(this.word))
                result = item.phonetic;
        }
        return result;
    }

    String lookupPattern() {
        String result = "";

        for(WordEntry item : MainActivity.wordList)
        {
            if(item.word.equals(this.word))
                result = item.pattern;
        }
        return result;
    }

    /**
     * The second test lets any pattern of length 2 match the row "00" once its 1s are read as 0.
     * Example: "10" becomes "00".
     */
    boolean matchesPattern(String row) {
        try {
            if (this.pattern.equals(row))
                return true;
            else if (row.equals("00") && (this.pattern.replace("1", "0")).equals(row))
                return true;
        }
        catch (Exception ex)
        {

        }
        return false;
    }

    /**
     * Both sides read "2" as "0". Example: pattern "12" matches row "10".
     */
    boolean matchesStressLoose(String row)
    {
        boolean result = false;
        try {
            String str1 = this.pattern.replace("2", "0");
            String str2 = row.replace("2", "0");
            result = str1.equals(str2);
        }
        catch (Exception ex)
        {}
        return result;
    }

    /**
     * Example: row "0101" accepts patterns "01" and "010", but not "1".
     */
    boolean startsWithPattern(String row) {
        try {
            if (row.startsWith(this.pattern))
                return true;
            else if (row.equals("00") && row.startsWith((this.pattern.replace("1", "0"))))
                return true;
        }
        catch (Exception ex)
        {

        }
        return false;
    }

    public WordEntry(String word) {
        this.word = word;
        this.phonetic = this.lookupPhonetic();
        this.pattern = this.lookupPattern();
        int i = 0;
        // An empty phonetic still splits into one empty piece, giving a single syllable with text
        // and hyphenated both "".
        int j = this.phonetic.split(":").length;
        for(String item : this.phonetic.split(":"))
        {
            Syllable syllable = new Syllable(item);
            // Hyphens mark joins between syllables. Example: "po:e:try" gives "po-", "-e-" and
            // "-try", while a single syllable gets none.
            if(i == j -1 || i == 0)
            {
                if(i == j -1 && i == 0)
                    syllable.hyphenated = syllable.text;
                else if(i == 0)
                    syllable.hyphenated = syllable.text + "-";
                else if(i == j - 1)
                    syllable.hyphenated = "-" + syllable.text;
            }
            else if(i > 0)
                syllable.hyphenated = "-" + syllable.text + "-";
            this.syllables.add(syllable);
            i++;
        }
    }

    public WordEntry(String word, String phonetic, String pattern, String meterText) {
        this.word = word;
        this.phonetic = phonetic;
        // Colons are removed so the pattern has the same plain digit form as the row strings
        // PoemGenerator builds.
        this.pattern = pattern.replace(":", "");
        int i = 0;
        int j = this.phonetic.split(":").length;
        for(String item : this.phonetic.split(":"))
        {
            Syllable syllable = new Syllable(item);
            if(i == j -1 || i == 0)
            {
                if(i == j -1 && i == 0)
                    syllable.hyphenated = syllable.text;
                else if(i == 0)
                    syllable.hyphenated = syllable.text + "-";
                else if(i == j - 1)
                    syllable.hyphenated = "-" + syllable.text;
            }
            else if(i > 0)
                syllable.hyphenated = "-" + syllable.text + "-";
            this.syllables.add(syllable);
            i++;
        }
        this.meterText = meterText;
        if(!this.meterText.equals("")) {
            this.meterFlags = new ArrayList();
            // Each character becomes one flag, and empty pieces are skipped. Example: "NV" gives
            // ["N", "V"].
            for(String flag : this.meterText.split("")) {
                if(!flag.equals(""))
                    this.meterFlags.add(flag);
            }
        }
    }

}
