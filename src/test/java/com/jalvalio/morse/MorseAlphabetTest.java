/*
 * Checks MorseAlphabet's two conversions with plain JUnit and no Android runtime: case, spacing,
 * unknown input, empty input, and a round trip over the whole table.
 */
package com.jalvalio.morse;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The rules of the two conversions. */
public class MorseAlphabetTest {

    private final MorseAlphabet codec = MorseAlphabet.getInstance();

    @Test
    public void textToMorseIgnoresCaseAndSeparatesLettersByOneSpaceAndWordsByTwo() {
        assertEquals("... --- ...  .... ..", codec.textToMorse("sos   Hi "));
    }

    @Test
    public void morseToTextReadsOneSpaceBetweenLettersAndTwoOrMoreBetweenWords() {
        // A leading space and a three-space gap still give exactly one word break.
        assertEquals("SOS HI", codec.morseToText(" ... --- ...   .... .."));
    }

    @Test
    public void unknownCharactersAndCodesAreLeftOut() {
        // "#" vanishes from its word, and "%" makes an empty word that adds no gap. "......" and
        // "........" match nothing, so the middle word disappears.
        assertEquals(".-  -...", codec.textToMorse("a# % b"));
        assertEquals("A B", codec.morseToText(".- ......  ........  -..."));
    }

    @Test
    public void emptyInputGivesEmptyOutput() {
        assertEquals("", codec.textToMorse(""));
        assertEquals("", codec.morseToText(""));
    }

    @Test
    public void everyEntryReadsBackToItself() {
        StringBuilder all = new StringBuilder();
        for (MorseAlphabet.MorseEntry entry : codec.entries) {
            all.append(entry.text);
        }
        // Joined with no spaces, the whole table forms one word, so every code must read back to
        // exactly its own text.
        assertEquals(all.toString(), codec.morseToText(codec.textToMorse(all.toString())));
    }
}
