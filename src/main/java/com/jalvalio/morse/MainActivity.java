/*
 * Runs the app's only activity: a navigation drawer swaps the content area between a translation
 * panel, a training panel, a tappable code chart and a KAEYO screen, while the toolbar menu
 * toggles the sound, vibration and flash outputs. On the translation panel, each edit of the input
 * box reaches a TextWatcher, which converts it through the shared MorseAlphabet in the current
 * ConvertMode and writes the result to the output box. In Morse-to-text mode the keyboard is kept
 * away, and input comes from a tap-or-hold Morse key plus space and backspace buttons. State is
 * shared through AppState and small view holder objects that are rebuilt whenever the translation
 * layout is inflated, and most helpers return early while a holder is still null. Playback hands
 * the output to MorsePlayer, highlights each reported character via a main-thread Handler, and
 * restores the plain text when playback finishes or is stopped.
 */
package com.jalvalio.morse;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.jalvalio.morse.free.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.navigation.NavigationView;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Time of the Morse key's last ACTION_DOWN, read on ACTION_UP to measure how long the press
     * lasted.
     */
    private long lastTouchTime = System.currentTimeMillis();
    /**
     * Press length in milliseconds that separates a dot from a dash. A press must last strictly
     * longer than this to count as a dash.
     */
    private long longPressMillis = 200;

    Handler handler;
    AppState appState;
    DirectionViews directionViews;
    InputViews inputViews;
    OutputViews outputViews;
    MorseButtonViews morseButtonViews;
    MenuHolder menuHolder;
    MorseAlphabet codec;
    MorsePlayer player;
    AdView adView;
    /**
     * Non-null only while the training panel is open. stopTraining clears it, so leaving that
     * screen cancels its pending toast.
     */
    TrainingPanel trainingScreen = null;
    LinearLayout adLayout;
    /**
     * Which panel fills the content area. refreshMenuAndAds uses it to decide whether the output
     * toggles and the ad banner are shown.
     */
    private enum Screen
    {
        TRANSLATION, TRAINING, TUTORIAL, KAEYO
    }
    /**
     * Direction of conversion. It chooses the codec call, the direction labels, the input hint and
     * focus, and which buttons are visible.
     */
    private enum ConvertMode
    {
        TEXT_TO_MORSE, MORSE_TO_TEXT
    }

    /**
     * References to the three output toggles in the toolbar menu. This holder stays null until
     * onCreateOptionsMenu runs, and refreshMenuAndAds skips its menu updates until then.
     */
    private class MenuHolder {
        public MenuItem vibrationItem;
        public MenuItem torchItem;
        public MenuItem soundItem;
    }

    private class InputViews {
        public EditText inputText;
        public ImageView clearButton;
    }

    /**
     * Views of the output area plus the playback state: savedOutput holds the plain output while
     * the visible text carries HTML highlighting, and playing is true from playOutput until
     * restoreOutput.
     */
    private class OutputViews {
        public TextView outputText;
        public ImageView playButton;
        public ImageView stopButton;
        public ImageView copyButton;
        public ImageView shareButton;
        public ImageView swapButton;
        public String savedOutput;
        public boolean playing = false;
        /**
         * Either 0 or 180 degrees. It flips on each swap so the swap icon turns half a turn each
         * time.
         */
        public int swapRotation = 0;
    }

    /**
     * Settings and navigation state shared by all listeners. Each output flag starts on and is
     * flipped by its menu item; mode starts as text to Morse and screen starts as translation.
     */
    private class AppState {
        public boolean started;
        public boolean vibrationOn = true;
        public boolean torchOn = true;
        public boolean soundOn = true;
        public ConvertMode mode = ConvertMode.TEXT_TO_MORSE;
        public Screen screen = Screen.TRANSLATION;
        /**
         * True only while the swap button rewrites both boxes. The TextWatcher sees it and skips
         * its own conversion, so the swapped output is not overwritten.
         */
        public boolean switching = false;
        public boolean adsRemoved = false;

    }

    /**
     * The two labels either side of the direction icon. updateDirectionLabels fills them from
     * morseLabel and textLabel, so the source side is always on the left.
     */
    private class DirectionViews {
        public TextView leftLabel, rightLabel;
        public ImageView directionIcon;

        public String morseLabel = "Morse";
        public String textLabel = "Text";
    }

    /**
     * The manual Morse keyboard. buttonRow is visible only in Morse-to-text mode.
     */
    private class MorseButtonViews {
        ImageView spaceButton;
        ImageView morseButton;
        ImageView backspaceButton;

        LinearLayout buttonRow;
    }

    /**
     * Brings the menu and the ad banner in line with appState: each toggle's icon and title follow
     * its flag, and the toggles are hidden on the TRAINING and KAEYO screens because those screens
     * play nothing from the translation output.
     */
    private void refreshMenuAndAds()
    {
        // Called on every screen change and toggle, so the soft keyboard closes whenever the menu
        // or the screen changes.
        hideKeyboardFor(this);
        if (menuHolder != null && appState != null) {
            if (appState.soundOn) {
                menuHolder.soundItem.setIcon(R.drawable.ic_volume_up);
                menuHolder.soundItem.setTitle("Sound on");
            } else
            {
                menuHolder.soundItem.setIcon(R.drawable.ic_volume_off);
                menuHolder.soundItem.setTitle("Sound off");
            }

            if (appState.vibrationOn) {
                menuHolder.vibrationItem.setIcon(R.drawable.ic_vibration);
                menuHolder.vibrationItem.setTitle("Vibration on");
            } else
            {
                menuHolder.vibrationItem.setIcon(R.drawable.no_vibration);
                menuHolder.vibrationItem.setTitle("Vibration off");
            }

            if (appState.torchOn) {
                menuHolder.torchItem.setIcon(R.drawable.ic_flash_on);
                menuHolder.torchItem.setTitle("Flash on");
            } else
            {
                menuHolder.torchItem.setIcon(R.drawable.ic_flash_off);
                menuHolder.torchItem.setTitle("Flash off");
            }
        }


        if (appState != null && menuHolder != null) {
            switch (appState.screen) {
                case KAEYO:
                case TRAINING:
                    menuHolder.soundItem.setVisible(false);
                    menuHolder.vibrationItem.setVisible(false);
                    menuHolder.torchItem.setVisible(false);
                    break;
                case TUTORIAL:
                case TRANSLATION:
                    menuHolder.soundItem.setVisible(true);
                    menuHolder.vibrationItem.setVisible(true);
                    menuHolder.torchItem.setVisible(true);
                    break;
            }
        }

        // The ad banner is paused and hidden on the KAEYO screen and resumed and shown on every
        // other screen. Nothing is done once ads are removed or before loadAds has found the
        // AdView.
        if (appState.adsRemoved == false && appState.screen == Screen.KAEYO && adView != null) {
            adView.pause();
            adLayout.setVisibility(View.GONE);
        } else if (adView != null && appState.adsRemoved == false) {
            adView.resume();
            adLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Wires the manual Morse keyboard. The listeners only append to or trim the input box, and the
     * TextWatcher then converts the new text as for typed input.
     */
    private void bindMorseButtons()
    {
        if(morseButtonViews != null) {
            morseButtonViews.morseButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // ACTION_DOWN must return true, or the view gets no ACTION_UP. With the 200 ms
                    // threshold, a 350 ms press adds a dash, while 150 ms or exactly 200 ms adds a
                    // dot.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            lastTouchTime = System.currentTimeMillis();
                            break;
                        case MotionEvent.ACTION_UP:
                            // a press held longer than longPressMillis is a dash
                            if ((System.currentTimeMillis() - lastTouchTime) > longPressMillis) {
                                appendChar(MorseAlphabet.DASH);
                            } else {
                                appendChar(MorseAlphabet.DOT);
                            }
                            break;
                        default:
                            // Other actions such as moves and cancels are left unconsumed and add
                            // nothing.
                            return false;
                    }
                    return true;
                }
            });

            morseButtonViews.spaceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    appendChar(' ');
                }
            });

            // Returning false leaves the long press unconsumed, so the click listener also fires
            // on release and a long press adds two spaces, the word separator named in the Morse
            // input hint.
            morseButtonViews.spaceButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    appendChar(' ');
                    return false;
                }
            });

            morseButtonViews.backspaceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (inputViews != null) {
                        CharSequence currentText = inputViews.inputText.getText();
                        // Drops the last character, which reconverts the shortened text through
                        // the TextWatcher. An empty box is left alone.
                        if (currentText.length() != 0) {
                            CharSequence newText = currentText.subSequence(0, currentText.length() - 1);
                            inputViews.inputText.setText(newText);
                            return;
                        }
                    }
                }
            });
        }
    }

    private void updateMorseButtonsVisibility()
    {
        if(appState == null || morseButtonViews == null) {
            return;
        }

        if(appState.mode == ConvertMode.MORSE_TO_TEXT)
        {
            morseButtonViews.buttonRow.setVisibility(View.VISIBLE);
        }
        else
        {
            morseButtonViews.buttonRow.setVisibility(View.GONE);
        }
    }

    /**
     * Wires stop, play, copy, share and swap. Stop and play change outputViews.playing, so both
     * refresh the visibility of the two buttons afterwards.
     */
    private void bindOutputButtons()
    {
        if (outputViews != null) {
            outputViews.stopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    restoreOutput();
                    updateOutputButtonsVisibility();
                }
            });

            outputViews.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playOutput();
                    updateOutputButtonsVisibility();
                }
            });

            outputViews.copyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Copies the visible output text. During playback, that text carries the red
                    // highlight span.
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("output", outputViews.outputText.getText());
                    clipboard.setPrimaryClip(clip);
                }
            });

            outputViews.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareText(outputViews.outputText.getText().toString());
                }
            });

            // Makes the current output the new input and reverses the direction. For example, with
            // text-to-Morse input SOS, the Morse output becomes the input, the mode becomes Morse
            // to text, and the output is that Morse converted back to text.
            outputViews.swapButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (appState != null && inputViews != null) {
                        // Raised before the input's setText so the TextWatcher does not convert
                        // the new input over the output, which is set two lines later. It is
                        // lowered again once the display is refreshed.
                        appState.switching = true;
                        String inputValue = outputViews.outputText.getText().toString();
                        String outputText;
                        if (appState.mode == ConvertMode.MORSE_TO_TEXT) {
                            appState.mode = ConvertMode.TEXT_TO_MORSE;
                            outputText = codec.textToMorse(inputValue);
                        } else {
                            appState.mode = ConvertMode.MORSE_TO_TEXT;
                            outputText = codec.morseToText(inputValue);
                        }

                        inputViews.inputText.setText(inputValue);
                        outputViews.outputText.setText(outputText);

                        if (outputViews.swapRotation == 0) {
                            outputViews.swapRotation = 180;
                        } else {
                            outputViews.swapRotation = 0;
                        }

                        outputViews.swapButton.animate().rotation(outputViews.swapRotation).start();

                        // Passes false so the boxes just filled are not cleared, unlike the
                        // direction toggle.
                        refreshDisplay(false);
                        appState.switching = false;
                        moveCursorToEnd();
                    }
                }
            });
        }
    }

    /**
     * Sets the visibility of the play and stop buttons. In Morse-to-text mode both are hidden. In
     * text-to-Morse mode, stop is shown instead of play only while playing.
     */
    private void updateOutputButtonsVisibility()
    {
        if(appState == null || outputViews == null) {
            return;
        }

        if(appState.mode == ConvertMode.MORSE_TO_TEXT)
        {
            outputViews.playButton.setVisibility(View.GONE);
        }
        else
        {
            if (outputViews.playing) {
                outputViews.playButton.setVisibility(View.GONE);
                outputViews.stopButton.setVisibility(View.VISIBLE);
                return;
            }
            outputViews.playButton.setVisibility(View.VISIBLE);
        }
        outputViews.stopButton.setVisibility(View.GONE);
    }

    /**
     * Opens the system share chooser with the given text as a plain-text message.
     */
    private void shareText(String data)
    {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Morse by Example Apps");
        // Sent as typed, so the spaces that part Morse letters and words are kept.
        sendIntent.putExtra(Intent.EXTRA_TEXT, data);
        Intent chooser = Intent.createChooser(sendIntent, "Morse by Example Apps");
        startActivity(chooser);
    }

    /**
     * Shares the store link string resource that matches adsRemoved.
     */
    private void shareApp()
    {
    	shareText(appState.adsRemoved ? getString(R.string.paidUrl) : getString(R.string.freeUrl));
    }

    /**
     * Leaves any training session, marks the KAEYO screen so the toggles and ads are hidden, and
     * lets OtherProductsScreen fill the main content layout.
     */
    private void openOtherProducts() {
        stopTraining();
        appState.screen = Screen.KAEYO;
        refreshMenuAndAds();

        LinearLayout mainLayout = findViewById(R.id.id_content_main);
        OtherProductsScreen otherProducts = new OtherProductsScreen();
        otherProducts.show(mainLayout, this);
    }

    /**
     * Shows the code chart: the alphabet entries are laid out in rows of equal-width cells, and
     * tapping a cell plays that entry's code.
     */
    private void openMorseCodes()
    {
        stopTraining();
        appState.screen = Screen.TUTORIAL;
        refreshMenuAndAds();
        Context context = getApplicationContext();
        LinearLayout mainLayout = findViewById(R.id.id_content_main);
        mainLayout.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View tutorial = inflater.inflate(R.layout.morse_codes, null, false);
        mainLayout.addView(tutorial);
        LinearLayout mainFlow = tutorial.findViewById(R.id.id_flow);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Converts the screen width to dp so the number of cells per row depends on physical
        // width, not pixel count.
        float widthInDp = metrics.widthPixels / metrics.density;
        // About one cell per 100 dp: for example, 1080 px at density 3 is 360 dp, which rounds
        // from 3.6 to 4 cells per row.
        int elementsPerRow = Math.round(widthInDp / 100);
        int length = codec.entries.size();
        for (int i = 0; i < length; i+= elementsPerRow)
        {
            View flow = inflater.inflate(R.layout.morse_code_row, null, false);
            LinearLayout row = flow.findViewById(R.id.id_morse_row);
            for (int j = 0; j < elementsPerRow; j++) {
                // Guards the last row, which can be partial. For example, 38 entries at 4 per row
                // leave 2 cells in the tenth row.
                if (i + j < length){
                    MorseAlphabet.MorseEntry element = codec.entries.get(i + j);
                    View item = inflater.inflate(R.layout.morse_code_element, null, false);
                    LinearLayout itemLayout = item.findViewById(R.id.id_training_element);
                    TextView elementText = item.findViewById(R.id.id_text);
                    // The symbol appears in grey bold with its code below it in black.
                    // Html.fromHtml turns the markup into styled text.
                    String formattedText = String.format("<font color='#707070'><b>%s</b></font><br><font color='#000000'>%s</font>", element.text, element.morse);
                    Spanned elementLabel = Html.fromHtml(formattedText);
                    elementText.setText(elementLabel);
                    itemLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The label also shows the symbol, which may itself be a dot or a
                            // dash, so the entry's own code is played.
                            playText(element.morse);
                        }
                    });
                    row.addView(item);
                }
            }
            mainFlow.addView(flow);
        }
    }

    /**
     * Opens the training panel without clearing a previous TrainingPanel first. TrainingPanel.bind
     * then fills the main layout.
     */
    private void openTraining()
    {
        LinearLayout mainLayout = findViewById(R.id.id_content_main);
        appState.screen = Screen.TRAINING;
        refreshMenuAndAds();
        trainingScreen = new TrainingPanel();
        trainingScreen.bind(mainLayout, this);
    }

    /**
     * Rebuilds the translation panel from its layout. The holders are recreated against the new
     * views, so the old listeners go with the old views, while mode and flags carry over in
     * appState.
     */
    private void openTranslation()
    {
        stopTraining();
        appState.screen = Screen.TRANSLATION;
        refreshMenuAndAds();
        Context context = getApplicationContext();
        LinearLayout mainLayout = findViewById(R.id.id_content_main);
        mainLayout.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mainLayout.addView(inflater.inflate(R.layout.content_main, mainLayout, false));
        setupDirectionViews();
        setupInputViews();
        setupOutputViews();
        setupMorseButtonViews();

        updateInputHint();
    }

    /**
     * Ends playback: the unhighlighted text comes back from savedOutput and the player stops. It
     * does nothing when not playing, so it is safe to call on every edit and from the completion
     * callback.
     */
    private void restoreOutput()
    {
        if (outputViews == null) {
            return;
        }

        if (outputViews.playing)
        {
            outputViews.playing = false;
            outputViews.outputText.setText(outputViews.savedOutput);

            if (player != null)
            {
                player.stop();
            }
            updateOutputButtonsVisibility();
        }
    }

    /**
     * Adds one character at the end of the input. The TextWatcher converts the new text.
     */
    private void appendChar(char ch)
    {
        if (inputViews != null) {
            inputViews.inputText.setText(inputViews.inputText.getText().append(ch));
            // setText leaves the cursor at the start, so it is moved back to the end after each
            // appended symbol.
            moveCursorToEnd();
        }
    }

    private void clearInput()
    {
        if (inputViews != null && outputViews != null) {
            inputViews.inputText.setText("");
            outputViews.outputText.setText("");
        }
    }

    /**
     * Redraws savedOutput with the character at position in red. For example, with savedOutput ".
     * --" and position 2, left is ". ", the red part is "-", and right is "-". A position outside
     * savedOutput throws in charAt, is ignored, and leaves the text as it was.
     */
    private void highlightOutputChar(int position)
    {
        if (outputViews != null) {
            try {
                String output = outputViews.savedOutput;
                String colorPart = String.format("<font color='#EE0000'>%s</font>", output.charAt(position));

                // Position 0 has no left part, and the last character has no right part.
                String leftPart = (position == 0) ? "" : output.substring(0, position);
                String rightPart = (position + 1) < output.length() ? output.substring(position + 1) : "";

                // Spaces become &nbsp; and newlines <br> because Html.fromHtml collapses runs of
                // whitespace and would merge the one-space and two-space Morse separators.
                String htmlText = leftPart.replace(" ", "&nbsp;").replace("\n", "<br>")
                        + colorPart
                        + rightPart.replace(" ", "&nbsp;").replace("\n", "<br>");
                outputViews.outputText.setText(Html.fromHtml(htmlText));
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Hides the keyboard using the token of the focused view, and relies on a view having focus.
     */
    private void hideKeyboard()
    {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
    }
    /**
     * Hides the keyboard using the decor view's token, so no focused view is needed. It returns
     * quietly when the activity or its window is absent.
     */
    public static void hideKeyboardFor(Activity activity) {
        if (
                activity == null
                        || activity.getWindow() == null
                        || activity.getWindow().getDecorView() == null
        )
        {
            return;
        }
        InputMethodManager imm =
                (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * Cancels the training panel's toast and drops the panel. Called before every screen change
     * and on back.
     */
    private void stopTraining()
    {
        if (trainingScreen != null) {
            trainingScreen.cancelToast();
            trainingScreen = null;
        }
    }

    /**
     * The direction icon and labels are looked up in the current layout, so this must run after
     * the translation layout is in place.
     */
    private void setupDirectionViews()
    {
        directionViews = new DirectionViews();
        directionViews.leftLabel = findViewById(R.id.id_left_text);
        directionViews.rightLabel = findViewById(R.id.id_rigth_text);
        directionViews.directionIcon = findViewById(R.id.id_change_direction);
        setupDirectionToggle();
        updateDirectionLabels();
    }

    /**
     * Binds the input box and clear button. updateInputHint then sets the box's focusability for
     * the current mode.
     */
    private void setupInputViews()
    {
        inputViews = new InputViews();
        inputViews.inputText = findViewById(R.id.id_input);
        inputViews.clearButton = findViewById(R.id.id_clear);

        setupInputListeners();
        updateInputHint();

        // Keeps the soft keyboard from opening by itself when the window gains focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * After the views are found, the row's visibility is set for the current mode and the buttons
     * are wired.
     */
    private void setupMorseButtonViews()
    {
        morseButtonViews = new MorseButtonViews();
        morseButtonViews.spaceButton = findViewById(R.id.id_space);
        morseButtonViews.morseButton = findViewById(R.id.id_morse);
        morseButtonViews.backspaceButton = findViewById(R.id.id_backspace);
        morseButtonViews.buttonRow = findViewById(R.id.id_morse_buttons);

        updateMorseButtonsVisibility();
        bindMorseButtons();
    }

    private void setupOutputViews()
    {
        outputViews = new OutputViews();
        outputViews.outputText = findViewById(R.id.id_output);
        outputViews.playButton = findViewById(R.id.id_play);
        outputViews.stopButton = findViewById(R.id.id_stop);
        outputViews.copyButton = findViewById(R.id.id_copy);
        outputViews.shareButton = findViewById(R.id.id_share);
        outputViews.swapButton = findViewById(R.id.id_swap);

        updateOutputButtonsVisibility();
        bindOutputButtons();
    }

    /**
     * Applies a mode change to every part of the panel. With needClear, both boxes are also
     * emptied, as the old input no longer fits the new direction.
     */
    private void refreshDisplay(boolean needClear)
    {
        updateDirectionLabels();
        updateOutputButtonsVisibility();
        updateInputHint();
        updateMorseButtonsVisibility();
        if(needClear)
        {
            clearInput();
        }
    }

    /**
     * Plays a single code from the chart with the current toggles, without progress or completion
     * callbacks.
     */
    private void playText(String text)
    {
        // Removes every character other than the dash and dot symbols, so a code with spaces or
        // other marks plays as bare symbols.
        text = text.replaceAll(String.format("[^%s%s]", MorseAlphabet.DASH, MorseAlphabet.DOT), "");
        if (player != null) {
            player.play(
                    appState.soundOn,
                    appState.vibrationOn,
                    appState.torchOn,
                    text,
                    null,
                    null
            );
        }
    }

    /**
     * Starts playback of the visible output with the current sound, vibration and flash flags. The
     * plain text is kept first, so highlighting can rebuild from it and restoreOutput can put it
     * back.
     */
    private void playOutput()
    {
        if (player != null && appState != null && outputViews != null) {
            outputViews.savedOutput = outputViews.outputText.getText().toString();
            outputViews.playing = true;
            player.play(
                appState.soundOn,
                appState.vibrationOn,
                appState.torchOn,
                outputViews.outputText.getText().toString(),
                new MorsePlayer.ProgressListener() {
                    @Override
                    public void onProgress(int position) {
                        // The highlight is posted to handler, which was created in onCreate on the
                        // main thread, so views are changed there whatever thread the player
                        // reports from.
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                highlightOutputChar(position);
                            }
                        });
                    }
                },
                new MorsePlayer.CompletionListener() {
                    @Override
                    public void call() {
                        // Completion also goes through the handler. restoreOutput then resets the
                        // text, the playing flag and the buttons.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                restoreOutput();
                            }
                        });
                    }
                }
            );
        }
    }

    /**
     * Initialises the ads SDK and loads one banner request into the ad view, showing its
     * container. It returns at once when ads are removed.
     */
    private void loadAds() {
        if (appState == null || appState.adsRemoved)
        {
            return;
        }

        adLayout = findViewById(R.id.id_advertisement_layout);
        adLayout.setVisibility(View.VISIBLE);

        MobileAds.initialize(this.getApplicationContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        adView = findViewById(R.id.ad_main_id);
        AdRequest adRequest = new AdRequest.Builder().build();

        adView.loadAd(adRequest);

    }

    /**
     * Places the cursor after the last character of the input box.
     */
    private void moveCursorToEnd()
    {
        if (inputViews != null) {
            inputViews.inputText.setSelection(inputViews.inputText.getText().length());
        }
    }

    /**
     * Hides the drawer entry that leads to the full version when ads are removed.
     */
    private void hideRemoveAdsIfPaid()
    {

        boolean removed = appState != null ? appState.adsRemoved : false;
        if (removed)
        {
            NavigationView nav = findViewById(R.id.nav_view);
            MenuItem subMenuItem = nav.getMenu().findItem(R.id.nav_full_version);
            subMenuItem.setVisible(false);
        }
    }

    /**
     * The direction icon flips the mode and turns to 0 or 180 degrees. Both boxes are then
     * cleared, because the old text is in the wrong notation for the new direction.
     */
    private void setupDirectionToggle()
    {
        if (directionViews != null) {
            directionViews.directionIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (appState != null) {
                        if(appState.mode == ConvertMode.MORSE_TO_TEXT)
                        {
                            appState.mode = ConvertMode.TEXT_TO_MORSE;
                            directionViews.directionIcon.animate().rotation(0).start();
                        }
                        else
                        {
                            appState.mode = ConvertMode.MORSE_TO_TEXT;
                            directionViews.directionIcon.animate().rotation(180).start();
                            // Morse-to-text input comes only from the on-screen buttons, so the
                            // keyboard is closed on entering that mode.
                            hideKeyboard();
                        }
                        refreshDisplay(true);
                    }
                }
            });
        }
    }

    /**
     * Puts the source notation on the left label and the target on the right for the current mode.
     */
    private void updateDirectionLabels()
    {
        if (directionViews == null) return;

        if (appState == null) return;

        if(appState.mode == ConvertMode.MORSE_TO_TEXT)
        {
            directionViews.leftLabel.setText(directionViews.morseLabel);
            directionViews.rightLabel.setText(directionViews.textLabel);
        }
        else
        {
            directionViews.leftLabel.setText(directionViews.textLabel);
            directionViews.rightLabel.setText(directionViews.morseLabel);
        }
    }

    /**
     * Wires the clear button and the TextWatcher that drives all conversion on this panel.
     */
    private void setupInputListeners()
    {
        if (inputViews != null) {
            inputViews.clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearInput();
                }
            });

        inputViews.inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {  }

            @Override
            public void afterTextChanged(Editable s) {
                // strip line breaks from the input
                int indx = s.length();
                // Walks backwards so that removing a newline does not shift the characters still
                // to be checked.
                while(indx > 0)
                {
                    String charStr = s.subSequence(indx - 1, indx).toString();

                    if(charStr.equals("\n")) {
                        s.replace(indx - 1, indx, "");
                    }
                    indx--;
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, even while switching, so any playback in progress stops and
                // the plain output returns before the new input is converted over it.
                restoreOutput();
                // Conversion is skipped while swapping, because the swap writes the output itself.
                if (appState != null && outputViews != null && !appState.switching)
                {
                    // Carriage returns and newlines become spaces, so line breaks act as
                    // separators in either codec direction.
                    String sourceText = s.toString()
                            .replace("\n", " ")
                            .replace("\r", " ");

                    String outputText = "";

                    if(appState.mode == ConvertMode.MORSE_TO_TEXT)
                    {
                        outputText = codec.morseToText(sourceText);
                        outputViews.outputText.setText(outputText);
                    }
                    else
                    {
                        outputText = codec.textToMorse(sourceText);
                        outputViews.outputText.setText(outputText);
                    }
                }
            }
        });
        }
    }

    /**
     * Sets focus and the hint per mode. Morse input is made non-focusable so taps cannot raise the
     * keyboard. Text mode makes the box focusable again and focuses it, ready for typing.
     */
    private void updateInputHint()
    {
        if (appState == null || inputViews == null) return;
        if (appState.mode == ConvertMode.MORSE_TO_TEXT) {
            inputViews.inputText.setFocusable(false);
            inputViews.inputText.setHint("Use button to morse. Separate letters by one space and words by two spaces.");
        } else {
            inputViews.inputText.setFocusable(true);
            inputViews.inputText.setFocusableInTouchMode(true);
            inputViews.inputText.requestFocus();

            inputViews.inputText.setHint("Tap to enter text");
        }

        inputViews.inputText.setHintTextColor(Color.parseColor("#d7d7d7"));
    }

    /**
     * Each toggle flips its flag in appState, which MorsePlayer reads on the next play, and then
     * refreshes the icon and title.
     */
    private void setupMenuListeners()
    {
        if (menuHolder != null) {
            menuHolder.torchItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (appState != null) {
                        appState.torchOn = !appState.torchOn;
                    }
                    refreshMenuAndAds();
                    // Returning false lets the normal menu handling continue after the toggle.
                    return false;
                }
            });

            menuHolder.vibrationItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (appState != null) {
                    appState.vibrationOn = !appState.vibrationOn;
                    
                    }
                    refreshMenuAndAds();
                    return false;
                }
            });

            menuHolder.soundItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (appState != null) {
                    appState.soundOn = !appState.soundOn;
                    }
                    refreshMenuAndAds();
                    return false;
                }
            });
        }
    }
    
    /**
     * Routes drawer entries to the matching screen or external action. The drawer is then closed,
     * and returning true marks the entry as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_translate) {
            openTranslation();
        } else if (id == R.id.nav_training) {
            openTraining();
        } else if (id == R.id.nav_full_version) {
            // The store app is tried first. When nothing handles that scheme,
            // ActivityNotFoundException falls through to the web page.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.morse.paid")));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.morse.paid")));
            }
        } else if (id == R.id.nav_share) {
            shareApp();
        } else if (id == R.id.nav_morse) {
            openMorseCodes();
        } else if (id == R.id.nav_other_products) {
            openOtherProducts();
        } else if (id == R.id.nav_privacy_policy) {
        	Intent viewAppIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://morse-apps.example/"));
        	startActivity(viewAppIntent);
        }

        

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Back closes the drawer if it is open, returns to translation from any other screen, and
     * finishes the activity only from translation. Training is stopped in every case.
     */
    @Override
    public void onBackPressed() {
        stopTraining();
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (appState != null && appState.screen != Screen.TRANSLATION) {
            openTranslation();
        } else {
            finish();
        }
    }

    /**
     * Builds the drawer, then the translation panel against the activity layout, then the codec,
     * player, handler and ads.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // appState must exist before the setup calls below, since they read mode from it.
        appState = new AppState();
        appState.adsRemoved = false;

        setupDirectionViews();
        setupInputViews();
        setupOutputViews();
        setupMorseButtonViews();

        hideRemoveAdsIfPaid();

        // codec and player are assigned after the listeners are wired. The listeners read them
        // only when an event arrives.
        codec = MorseAlphabet.getInstance();
        player = new MorsePlayer(this);


        // Created on the main thread, so the Runnables that playback posts run there.
        handler = new Handler();

        if (appState.adsRemoved == false) {
            loadAds();
        }
    }

    /**
     * The menu exists only from here on, so menuHolder and the toggle listeners are created here
     * rather than in onCreate.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        menuHolder = new MenuHolder();
        menuHolder.vibrationItem = menu.findItem(R.id.id_vibration);
        menuHolder.torchItem = menu.findItem(R.id.id_torch);
        menuHolder.soundItem = menu.findItem(R.id.id_sound);
        setupMenuListeners();
        return true;
    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        // The camera held in CameraHolder is released and the reference cleared, so it is not held
        // after the activity ends.
        Camera camera = CameraHolder.camera;
        if (camera != null) {
            camera.release();
            CameraHolder.camera = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Pauses the banner and releases the shared camera, so the flash is not held while the
     * activity is in the background.
     */
    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        Camera camera = CameraHolder.camera;
        if (camera != null) {
            camera.release();
            CameraHolder.camera = null;
        }
        super.onPause();
    }

    /**
     * Resumes the banner paused in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * Clears appState.started on each start.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (appState != null) {
            appState.started = false;
        }
    }

}
