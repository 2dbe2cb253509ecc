/*
 * Holds one syllable's text and the hyphenated form WordEntry builds for display, plus neighbour
 * links and numeric style, strength and weight fields.
 */
package com.minevan.poetlite;

public class Syllable {
    String text; int index = -1; String hyphenated = ""; int repeatCount = 0; int maxLength = 8; int minLength = 1; Syllable previous; Syllable next;
    int styleA = 0;
    int styleB = 0;
    int strength = 0;
    int weightB = 0;
    int weightC = 0;

    public Syllable(String text) { this.text = text; }
    public Syllable(String text, int strength) { this.text = text; this.strength = strength; }
}
