/*
 * Tests the training quiz of MainActivity through its views. Each test opens the quiz from the
 * navigation drawer, clicks views and reads back texts, background drawables and toasts.
 * answerPosition finds the right option by looking the question up in MorseAlphabet's entries.
 * click drains the main looper, so whatever a click posted has run before anything is checked.
 */
package com.jalvalio.morse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.jalvalio.morse.free.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

/** The training quiz, opened from the drawer of MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class TrainingPanelTest {

    /**
     * The option views in on-screen order; answerPosition returns an index 0 to 3 into this array,
     * and the tests step from it modulo 4.
     */
    private static final int[] OPTIONS = {R.id.id_A, R.id.id_B, R.id.id_C, R.id.id_D};

    private MainActivity activity;

    @Before
    public void openTraining() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Every test fails here if the menu does not perform the training item.
        assertTrue(nav.getMenu().performIdentifierAction(R.id.nav_training, 0));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        assertTrue(activity.findViewById(id).performClick());
        // Runs the work a click posted, so views and toasts are updated before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int background(int option) {
        // Gives the drawable resource the background was created from, so marks are compared as
        // resource ids.
        return shadowOf(activity.findViewById(OPTIONS[option]).getBackground()).getCreatedFromResId();
    }

    /**
     * Checks that the four options hold the question's answer once and three different others, and
     * returns the answer's position.
     */
    private int answerPosition(boolean textToMorse) {
        String answer = null;
        // Matches the question against an entry's text when asking for Morse, or against its Morse
        // when asking for text, and takes the other side as the answer. A later match overwrites
        // an earlier one.
        for (MorseAlphabet.MorseEntry entry : MorseAlphabet.getInstance().entries) {
            if ((textToMorse ? entry.text : entry.morse).equals(text(R.id.id_training_question))) {
                answer = textToMorse ? entry.morse : entry.text;
            }
        }
        assertNotNull(answer);
        Set<String> shown = new HashSet<>();
        Integer position = null;
        for (int i = 0; i < OPTIONS.length; i++) {
            shown.add(text(OPTIONS[i]));
            if (text(OPTIONS[i]).equals(answer)) {
                // A second option equal to the answer fails here.
                assertNull(position);
                position = i;
            }
        }
        // Four distinct strings mean that no option repeats another.
        assertEquals(4, shown.size());
        assertNotNull(position);
        return position;
    }

    @Test
    public void rightChoiceIsMarkedAndToastedCorrect() {
        assertEquals("What Morse code is represented by this letter, symbol or digit?", text(R.id.id_training_header_text));
        int right = answerPosition(true);
        click(OPTIONS[right]);
        assertEquals(R.drawable.answer_correct, background(right));
        assertEquals("Correct", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongChoiceIsMarkedWithTheRightOneAndToastedWrong() {
        int right = answerPosition(true);
        // Takes the next option around the ring: a right position of 3 gives a wrong position of
        // 0, and an untouched position of (3+2)%4 = 1.
        int wrong = (right + 1) % 4;
        click(OPTIONS[wrong]);
        assertEquals(R.drawable.answer_wrong, background(wrong));
        assertEquals(R.drawable.answer_correct, background(right));
        // An option that is neither picked nor right keeps the plain answer background.
        assertEquals(R.drawable.answer, background((right + 2) % 4));
        assertEquals("Wrong", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void continueShowsANewQuestionWithMarksCleared() {
        click(OPTIONS[(answerPosition(true) + 1) % 4]);
        click(R.id.id_training_continue);
        answerPosition(true);
        for (int i = 0; i < OPTIONS.length; i++) {
            assertEquals(R.drawable.answer, background(i));
        }
        // every entry, the table's last too, comes up as a question in time
        Set<String> asked = new HashSet<>();
        // Relies on 1000 questions being enough to reach every entry. The set keeps only distinct
        // questions, so its size must equal the size of the table.
        for (int i = 0; i < 1000; i++) {
            click(R.id.id_training_continue);
            asked.add(text(R.id.id_training_question));
        }
        assertEquals(MorseAlphabet.getInstance().entries.size(), asked.size());
    }

    @Test
    public void directionIconAsksForTheTextOfMorse() {
        // The default direction asks for Morse from text. The icon swaps the two labels and the
        // header, so answerPosition(false) then reads the question as Morse.
        assertEquals("Text", text(R.id.id_left_text));
        click(R.id.id_change_direction);
        assertEquals("Morse", text(R.id.id_left_text));
        assertEquals("Text", text(R.id.id_rigth_text));
        assertEquals("What letter, symbol or digit is represented by this Morse code signal?",
                text(R.id.id_training_header_text));
        answerPosition(false);
    }
}
