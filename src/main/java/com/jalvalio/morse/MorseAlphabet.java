/*
 * Builds lookup maps in both directions from a flat table of text and code pairs, once per
 * process, and uses them to convert whole strings word by word. getInstance creates the single
 * instance lazily under a lock, and after construction the maps are only read. Both conversions
 * split the input into words, look each piece up, drop pieces with no entry and join what is left.
 * Unknown input therefore shortens the output instead of causing a failure.
 */
package com.jalvalio.morse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The International Morse code (letters, digits, then punctuation, the order of the codes table and
 * the training quiz) and the conversions between text and Morse. In Morse, letters are one space
 * apart and words two.
 */
public class MorseAlphabet {

    public static final char DOT = '.';
    public static final char DASH = '-';

    /**
     * Each even index holds a text and the odd index after it holds its code, so the length must
     * stay even or the constructor reads past the end. If a code were listed twice, textByMorse
     * would keep only the later text.
     */
    private static final String[] TABLE = {
            "A", ".-", "B", "-...", "C", "-.-.", "D", "-..", "E", ".", "F", "..-.", "G", "--.",
            "H", "....", "I", "..", "J", ".---", "K", "-.-", "L", ".-..", "M", "--", "N", "-.",
            "O", "---", "P", ".--.", "Q", "--.-", "R", ".-.", "S", "...", "T", "-", "U", "..-",
            "V", "...-", "W", ".--", "X", "-..-", "Y", "-.--", "Z", "--..",
            "0", "-----", "1", ".----", "2", "..---", "3", "...--", "4", "....-", "5", ".....",
            "6", "-....", "7", "--...", "8", "---..", "9", "----.",
            ".", ".-.-.-", ",", "--..--", ":", "---...", "?", "..--..", "'", ".----.",
            "-", "-....-", "/", "-..-.", "(", "-.--.", ")", "-.--.-", "\"", ".-..-.",
            "=", "-...-", "+", ".-.-.", "@", ".--.-."
    };

    private static MorseAlphabet instance;

    public static class MorseEntry {
        public final String text;
        public final String morse;

        MorseEntry(String text, String morse) {
            this.text = text;
            this.morse = morse;
        }
    }

    /**
     * Keeps the table's order for callers that list every entry, such as the codes screen.
     */
    public final List<MorseEntry> entries = new ArrayList<>();
    private final Map<String, String> morseByText = new HashMap<>();
    private final Map<String, String> textByMorse = new HashMap<>();

    private MorseAlphabet() {
        for (int i = 0; i < TABLE.length; i += 2) {
            entries.add(new MorseEntry(TABLE[i], TABLE[i + 1]));
            morseByText.put(TABLE[i], TABLE[i + 1]);
            textByMorse.put(TABLE[i + 1], TABLE[i]);
        }
    }

    public static synchronized MorseAlphabet getInstance() {
        if (instance == null) {
            instance = new MorseAlphabet();
        }
        return instance;
    }

    /**
     * Letters become their codes one space apart, and words are two spaces apart. Characters that
     * the table lacks are left out.
     */
    public String textToMorse(String text) {
        StringBuilder words = new StringBuilder();
        // Upper-casing with the root locale makes lower-case input match the table's keys whatever
        // the device language. Trimming first and then splitting on runs of whitespace yields no
        // empty words between spaces; e.g. "sos   Hi " gives the words SOS and HI. Empty input
        // still yields one empty word.
        for (String word : text.toUpperCase(Locale.ROOT).trim().split("\\s+")) {
            StringBuilder letters = new StringBuilder();
            for (int i = 0; i < word.length(); i++) {
                // Each char is looked up on its own as a one-character string, so a character made
                // of a surrogate pair is split into halves that are not in the table.
                String code = morseByText.get(word.substring(i, i + 1));
                if (code != null) {
                    letters.append(letters.length() == 0 ? "" : " ").append(code);
                }
            }
            // An empty word, or one made only of unknown characters, adds nothing, so no stray
            // double space appears; e.g. "a# % b" gives ".-  -..." with the "%" word dropped.
            if (letters.length() != 0) {
                words.append(words.length() == 0 ? "" : "  ").append(letters);
            }
        }
        return words.toString();
    }

    /**
     * Reads textToMorse's form back: codes one space apart make a word, and two or more spaces
     * part words, which come out one space apart. Codes that the table lacks are left out.
     */
    public String morseToText(String morse) {
        StringBuilder words = new StringBuilder();
        // Two or more spaces end a word, and trimming first keeps a leading or trailing space from
        // making an extra word. E.g. " ... --- ...   .... .." splits into "... --- ..." and "....
        // ..", which read as SOS and HI.
        for (String word : morse.trim().split(" {2,}")) {
            StringBuilder letters = new StringBuilder();
            // A single space separates codes. An empty piece, or an unknown code such as "......",
            // finds no entry and is skipped.
            for (String code : word.split(" ")) {
                String letter = textByMorse.get(code);
                if (letter != null) {
                    letters.append(letter);
                }
            }
            if (letters.length() != 0) {
                words.append(words.length() == 0 ? "" : " ").append(letters);
            }
        }
        return words.toString();
    }
}
