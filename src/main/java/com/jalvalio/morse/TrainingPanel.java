/*
 * Runs a four-choice Morse quiz inside a given LinearLayout. bind inflates the header and training
 * layouts, gathers the option buttons, question, prompt, continue button and toast into a
 * TrainingViews holder, wires the click listeners and shows the first question. showQuestion
 * stores each button's alphabet index in options and the correct index in answerIndex, and
 * checkAnswer compares the tapped slot against them to colour the buttons and show a toast. The
 * textToMorse flag, flipped by the direction icon, decides whether the question shows text and the
 * options show Morse, or the reverse. bind must run first, since it sets the views, context,
 * container and alphabet the other methods use.
 */
package com.jalvalio.morse;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.jalvalio.morse.free.R;

import java.util.ArrayList;
import java.util.Random;

public class TrainingPanel {

    private ArrayList<Integer> recentIndexes;
    private LinearLayout container;
    private boolean textToMorse = true;
    private MorseAlphabet alphabet;
    /** Links to all active on page views */
    TrainingViews views;
    Context context;
    /**
     * Alphabet entry index shown on each button, by slot 0 to 3 (A to D), replaced on every
     * showQuestion and read by checkAnswer and markWrong.
     */
    int[] options = new int[4];
    /**
     * Alphabet index of the entry being asked, which is the one correct value among the four in
     * options.
     */
    private int answerIndex;

    private void showQuestion(int i) {
        // Buttons keep the green or red background from the previous answer until they are reset
        // here to the neutral drawable.
        views.toast.cancel();
        setButtonBackground(views.optionA, R.drawable.answer);
        setButtonBackground(views.optionB, R.drawable.answer);
        setButtonBackground(views.optionC, R.drawable.answer);
        setButtonBackground(views.optionD, R.drawable.answer);

        // вычислить какой вариант правильный
        answerIndex = i;

        // вычислить неправильные варианты
        int[] wrongOptions = pickDistractors(i);

        // разместить в случайной позиции
        int[] slots = new int[4];
        // -1 marks a free slot, since every real alphabet index is 0 or more.
        for (int j = 0; j < 4; j++) {
            slots[j] = -1;
        }
        Random rand = new Random();
        // Random position from 0 to 3 for the correct answer.
        int setSlot = rand.nextInt(4);
        // поместить правильный ответ
        slots[setSlot] = i;
        int wrongOptCount = 0;
        // The three distractors fill the remaining free slots in order, e.g. i=5, setSlot=2 and
        // wrongOptions {7,1,9} give slots {7,1,5,9}.
        for (int j = 0; j < slots.length; j++) {
            if (slots[j] == -1) {
                slots[j] = wrongOptions[wrongOptCount];
                wrongOptCount++;
            }
        }
        // Kept so the option click handlers can map a button position back to its alphabet index.
        options = slots;
        // назначить варианты на кнопки
        setOptionText(views.optionA, alphabet.entries.get(slots[0]));
        setOptionText(views.optionB, alphabet.entries.get(slots[1]));
        setOptionText(views.optionC, alphabet.entries.get(slots[2]));
        setOptionText(views.optionD, alphabet.entries.get(slots[3]));

        // заголовок
        setQuestionText(views.question, alphabet.entries.get(i));
        setQuestionPrompt(views.header);
    }

    /**
     * Поиск трёх рандомных и не повторяющихся значений
     * не равных числу i
     * @param i индекс-константа
     * @return three random values
     */
    private int[] pickDistractors(int i) {
        // Pre-filled with -1 so that unfilled slots cannot match a drawn index of 0 in the
        // duplicate check below.
        int[] distractors = new int[3];
        for (int j = 0; j < 3; j++) {
            distractors[j] = -1;
        }
        Random rand = new Random();
        int slot = 0;
        int next;
        // The loop only ends after three distinct indexes other than i have been drawn, so the
        // alphabet needs at least four entries.
        while (slot != 3) {
            boolean assigned = false;
            int range = alphabet.entries.size();
            next = rand.nextInt(range);
            // индекс i исключается
            if (next == i) {
                continue;
            }
            // повторное число не годится
            for (int j = 0; j < 3; j++) {
                if (distractors[j] == next) {
                    assigned = true;
                    break;
                }
            }
            // исключить повторное значение
            if (assigned) {
                continue;
            }

            // обе проверки пройдены
            distractors[slot] = next;
            slot++;
        }
        return distractors;
    }

    /**
     * Случайный индекс в алфавите.
     * @return позиция первого элемента recent, не равного случайному числу,
     * иначе recent очищается и возвращается новое случайное число
     */
    private int pickNewIndex() {
        Random rand = new Random();
        int index = rand.nextInt(alphabet.entries.size());
        for (int i = 0; i < recentIndexes.size(); i++) {
            if (index != recentIndexes.get(i)) {
                return i;
            }
        }
        // Reached when no entry of recentIndexes differs from the drawn index, including when the
        // list is empty; the list is reset and a fresh random index is returned.
        recentIndexes.clear();
        return rand.nextInt(alphabet.entries.size());
    }

    private void checkAnswer(TextView view, int whichOption) {
        views.toast.cancel();
        String message;
        // The tapped slot is correct when its stored alphabet index equals the one being asked.
        if (options[whichOption] == answerIndex) {
            markCorrect(view);
            message = "Correct";
            views.toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        } else {
            markWrong(view);
            message = "Wrong";
            views.toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        }
        views.toast.show();
    }

    private void markCorrect(TextView correct) {
        setButtonBackground(correct, R.drawable.answer_correct);
    }

    private void markWrong(TextView wrong) {
        setButtonBackground(wrong, R.drawable.answer_wrong);
        // After a wrong tap, the slot holding the correct answer is also turned green, so the user
        // sees both the mistake and the right option.
        if (options[0] == answerIndex) {
            markCorrect(views.optionA);
        }
        if (options[1] == answerIndex) {
            markCorrect(views.optionB);
        }
        if (options[2] == answerIndex) {
            markCorrect(views.optionC);
        }
        if (options[3] == answerIndex) {
            markCorrect(views.optionD);
        }
    }

    private void setOptionText(TextView view, MorseAlphabet.MorseEntry entry) {
        if(textToMorse) {
            view.setText(entry.morse);
        } else {
            view.setText(entry.text);
        }
    }

    private void setButtonBackground(TextView view, int resId) {
        // setBackground only exists from API 16 (Jelly Bean), so older devices use the older
        // setBackgroundDrawable call.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackgroundDrawable(context.getResources().getDrawable(resId));
        } else {
            view.setBackground(ContextCompat.getDrawable(context, resId));
        }
    }

    private void bindListeners() {
        final ImageView direction = container.findViewById(R.id.id_change_direction);
        direction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap rotates the icon to 180 degrees or back to 0, so its angle shows the
                // current direction.
                if (textToMorse) {
                    textToMorse = false;
                    direction.animate().rotation(180f).start();
                } else {
                    textToMorse = true;
                    direction.animate().rotation(0f).start();
                }
                // textToMorse is flipped before the new question is shown, so headers, prompt and
                // options all use the new direction.
                updateHeaders();
                // A new question follows straight away, so an answer pending in the old direction
                // is discarded.
                recentIndexes.clear();
                int i = pickNewIndex();
                showQuestion(i);
            }
        });

        views.continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue only draws a new question; it does not require the current one to have
                // been answered.
                int i = pickNewIndex();
                showQuestion(i);
            }
        });

        // Each button passes its own slot position, 0 to 3, which indexes options in checkAnswer.
        views.optionA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAnswer(views.optionA, 0);
            }
        });

        views.optionB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAnswer(views.optionB, 1);
            }
        });

        views.optionC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAnswer(views.optionC, 2);
            }
        });

        views.optionD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAnswer(views.optionD, 3);
            }
        });
    }

    private void updateHeaders() {
        TextView leftHeader = container.findViewById(R.id.id_left_text);
        TextView rightHeader = container.findViewById(R.id.id_rigth_text);
        // The left and right header labels follow the quiz direction: the asked side is on the
        // left and the answer side on the right.
        if (textToMorse) {
            leftHeader.setText("Text");
            rightHeader.setText("Morse");
        } else {
            leftHeader.setText("Morse");
            rightHeader.setText("Text");
        }
    }

    private void setQuestionPrompt(TextView view) {
        String str;
        if (textToMorse) {
            str = "What Morse code is represented by this letter, symbol or digit?";
        } else {
            str = "What letter, symbol or digit is represented by this Morse code signal?";
        }
        view.setText(str);
    }

    private void setQuestionText(TextView view, MorseAlphabet.MorseEntry entry) {
        if (textToMorse) {
            view.setText(entry.text);
        } else {
            view.setText(entry.morse);
        }
    }

    /**
     * Убирает показ тоста
     */
    public void cancelToast() {
        // Guards a call made before bind has created views or its toast.
        if (views != null) {
            if (views.toast != null) views.toast.cancel();
        }
    }

    /**
     * Основной метод создания окна тренировки
     * порождает TextView переменные путём обращения
     * к XML разметке.
     * @param panel root
     * @param context context activity
     */
    public void bind(LinearLayout panel, Context context) {
        // Existing children are removed, so calling bind again rebuilds the panel from scratch.
        panel.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View header = inflater.inflate(R.layout.content_header, panel, false);
        panel.addView(header);
        View training = inflater.inflate(R.layout.training_main, panel, false);
        panel.addView(training);

        // context and container are set before any listener or question method runs, since those
        // read them.
        this.context = context;
        this.container = panel;

        recentIndexes = new ArrayList<>();
        alphabet = MorseAlphabet.getInstance();
        views = new TrainingViews();

        views.optionA = panel.findViewById(R.id.id_A);
        views.optionB = panel.findViewById(R.id.id_B);
        views.optionC = panel.findViewById(R.id.id_C);
        views.optionD = panel.findViewById(R.id.id_D);
        views.question = panel.findViewById(R.id.id_training_question);
        views.header = panel.findViewById(R.id.id_training_header_text);
        views.continueButton = panel.findViewById(R.id.id_training_continue);
        // An empty toast is created up front so the first showQuestion and checkAnswer can cancel
        // it without a null check.
        views.toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);

        // updateHeaders must run after container is set, because it looks up the header labels
        // inside it.
        updateHeaders();
        bindListeners();
        int index = pickNewIndex();
        showQuestion(index);
    }

    /**
     * Holder for the on-page views, filled once in bind; toast is replaced on every answer so only
     * the latest can be cancelled.
     */
    public class TrainingViews {
        TextView optionA, optionB, optionC, optionD;
        TextView continueButton;
        TextView question;
        TextView header;
        Toast toast;
    }
}
