/*
 * Unit tests for the rules that writing is built on: grammar between neighbouring words, stress
 * pattern matching, rhymes on word endings, rest counting in PoemLines, and the generator's picks.
 * Words are built from dictionary-style lines with the word helper. The generator test launches an
 * activity because it sets MainActivity's static rows and word list before picking.
 */
package com.minevan.poetlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules that writing rests on: grammar, stress patterns, rhymes and the line buffers. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

  /**
   * Splits a dictionary line on single spaces. The flags field is optional and becomes empty, as
   * in "la la 1".
   */
  static WordEntry word(String line) {
    String[] f = line.split(" ");
    return new WordEntry(f[0], f[1], f[2], f.length > 3 ? f[3] : "");
  }

  /**
   * fitsMeter takes the previous word. Null or a word without flags allows anything, and after an
   * adjective only a noun fits, even when the flags are "AN". A noun may not follow a noun, a
   * preposition may follow an intransitive verb but a noun may not, and an adverb may not follow
   * an adverb.
   */
  @Test
  public void fitsMeterFollowsThePreviousWordsFlags() {
    WordEntry adjective = word("cold cold 1 A"), noun = word("night night 1 N"),
        verb = word("hold hold 1 V"), intransitive = word("fall fall 1 i"),
        preposition = word("in in 0 P"), adverb = word("now now 1 v");
    assertTrue(verb.fitsMeter(null));
    assertTrue(verb.fitsMeter(word("la la 1")));
    assertTrue(noun.fitsMeter(adjective));
    assertFalse(verb.fitsMeter(adjective));
    assertFalse(verb.fitsMeter(word("light light 1 AN")));
    assertTrue(verb.fitsMeter(noun));
    assertFalse(noun.fitsMeter(noun));
    assertTrue(noun.fitsMeter(verb));
    assertTrue(preposition.fitsMeter(intransitive));
    assertFalse(noun.fitsMeter(intransitive));
    assertTrue(noun.fitsMeter(adverb));
    assertFalse(adverb.fitsMeter(adverb));
  }

  @Test
  public void stressPatternsMatchTheRows() {
    // The pattern joins the stress digits, so "1:0" gives "10".
    WordEntry water = word("water wa:ter 1:0 N");
    assertEquals("10", water.pattern);
    assertEquals("wa-", water.syllables.get(0).hyphenated);
    assertEquals("-ter", water.syllables.get(1).hyphenated);
    assertTrue(water.matchesPattern("10"));
    assertFalse(water.matchesPattern("01"));
    assertTrue(water.matchesPattern("00"));
    assertFalse(word("sun sun 1 N").matchesPattern("0"));
    // Secondary stress 2 fails the strict match against "100" but passes the loose one.
    WordEntry everything = word("everything ev:ery:thing 1:0:2 N");
    assertFalse(everything.matchesPattern("100"));
    assertTrue(everything.matchesStressLoose("100"));
    // The row pattern may be longer than the word, so "1001" starts with water's "10".
    assertTrue(water.startsWithPattern("1001"));
    assertFalse(water.startsWithPattern("0101"));
  }

  @Test
  public void rhymesCompareTheEndings() {
    // The expected cases: night rhymes with light and delight but not with rain, tonight is not
    // taken to rhyme with delight, and a null word gives false.
    WordEntry night = word("night night 1 N");
    assertTrue(night.sharesFinalSyllable(word("light light 1 N")));
    assertTrue(night.sharesFinalSyllable(word("delight de:light 0:1 N")));
    assertFalse(night.sharesFinalSyllable(word("rain rain 1 N")));
    assertTrue(word("belong be:long 0:1 i").sharesFinalSyllable(word("along a:long 0:1 v")));
    assertFalse(word("tonight to:night 0:1 v").sharesFinalSyllable(word("delight de:light 0:1 N")));
    assertFalse(word("go go 1 i").sharesFinalSyllable(word("so so 0 v")));
    assertFalse(night.sharesFinalSyllable(null));
    // The letter checks compare only the endings: "ay" is shared by day and away, and "ght" by
    // tonight and night.
    assertTrue(word("day day 1 N").sharesLastTwoLetters(word("away a:way 0:1 v")));
    assertTrue(word("tonight to:night 0:1 v").sharesLastThreeLetters(night));
    assertFalse(word("stay stay 1 i").sharesLastThreeLetters(word("away a:way 0:1 v")));
  }

  @Test
  public void poemLinesCountTheRestsAfterEachSyllable() {
    // Takes the row texts and strengths as space-separated strings. A rest "-" counts as strength
    // 0.
    PoemLines line = new PoemLines("la - - mo", "1 - - 1");
    line.refresh();
    assertEquals("la - - mo ", line.text);
    // Each syllable's minLength counts itself plus the rests after it, so "la" followed by two
    // rests gets 3 and the final "mo" gets 1. The rests themselves get -1.
    int[] lengths = {3, -1, -1, 1};
    for (int i = 0; i < 4; i++) assertEquals(lengths[i], line.words.get(i).minLength);
    assertEquals(1, line.words.get(0).strength);
    assertEquals(0, line.words.get(1).strength);
  }

  /** The line buffer of the 32 rows with only the given row open. */
  static String openAt(int open) {
    String buffer = "";
    // The star marks the open row, for example token 22 in openAt(22). -1 matches no row, so
    // openAt(-1) is all "la ".
    for (int i = 0; i < 32; i++) buffer += i == open ? "* " : "la ";
    return buffer;
  }

  /**
   * Checks the generator's word-order test and that a pick follows grammar and rhyme.
   */
  @Test
  public void generatorKeepsTheGrammarPairsAndRhymes() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    PoemGenerator generator = new PoemGenerator(activity, null);
    assertTrue(generator.rhymes(word("night night 1 N"), word("fall fall 1 i")));
    assertFalse(generator.rhymes(word("night night 1 N"), word("hold hold 1 V")));
    // With no previous word, "the", one of the built-in start words, must pass and "night" must
    // fail.
    assertTrue(generator.rhymes(null, word("the the 0 D")));
    assertFalse(generator.rhymes(null, word("night night 1 N")));

    // Replaces the word list with four one-syllable words so that each pick has a single expected
    // answer.
    MainActivity.wordList = new ArrayList<WordEntry>(Arrays.asList(word("light light 1 N"),
        word("run run 1 i"), word("fight fight 1 V"), word("shine shine 1 i")));
    String scheme = openAt(-1).replace("la", "-");
    // Every row is strong, so stress never rules out one of the four words.
    for (VerseRowView row : MainActivity.verseRows) row.strength = 1;

    // after an adjective mid-line only a noun fits
    MainActivity.verseRows.get(21).lastLine = word("cold cold 1 A");
    generator.loadSources(openAt(22), openAt(22), scheme);
    assertEquals("light", generator.pickRhymeAt(22).word);
    // The pick must also write the chosen word into row 22's text.
    assertEquals("light", MainActivity.verseRows.get(22).text);

    // the end of line 2 rhymes with the end of line 0
    MainActivity.verseRows.get(7).lastLine = word("night night 1 N");
    generator.loadSources(openAt(23), openAt(23), scheme);
    assertEquals("fight", generator.pickRhymeAt(23).word);
  }
}
