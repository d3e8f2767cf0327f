/*
 * Drives MainActivity under Robolectric through its views, options menu and drawer. It checks
 * screen text, visibility, started intents, the clipboard, and the shadows of the tone generator,
 * vibrator and camera. Each test gets a fresh activity with no shared camera, and playback is
 * stopped after each test. Playback runs on a real thread while UI updates are queued on the main
 * looper. Tests therefore alternate real sleeps with idling that looper until the stop button
 * hides or enough tones have been recorded.
 */
package com.jalvalio.morse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.BaseAdView;
import com.google.android.material.navigation.NavigationView;
import com.jalvalio.morse.free.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToneGenerator;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/** The jobs of the translation screen, the drawer and the activity, through MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        // CameraHolder is static and outlives an activity, so it is cleared before each test;
        // otherwise a camera from an earlier test would be reused.
        CameraHolder.camera = null;
        // setup takes the activity through create, start, resume and visible, so views exist and
        // the banner has been asked to load.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void stopPlayback() {
        // Waits for any player thread to end, so none is still running when the next test starts.
        activity.player.stop();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void type(String text) {
        // the user taps the field first; Robolectric reports focus only as told
        View input = view(R.id.id_input);
        input.requestFocus();
        shadowOf(activity).setCurrentFocus(input);
        ((TextView) input).setText(text);
    }

    private void click(int id) {
        assertTrue(view(id).performClick());
        // A click may post work to the main looper; idling runs that work before the test asserts
        // anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The options menu item as the action bar shows it. */
    private MenuItem menuItem(int id) {
        // This works only for items shown as action views in the toolbar. An item without such a
        // view would make the cast fail.
        return ((ActionMenuItemView) view(id)).getItemData();
    }

    private void drawer(int id) {
        NavigationView nav = (NavigationView) view(R.id.nav_view);
        // Acts through the navigation menu instead of a tap, so the drawer does not need to be
        // open.
        assertTrue(nav.getMenu().performIdentifierAction(id, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int iconOf(int id) {
        // Compares the resource id the icon drawable was created from, not its pixels.
        return shadowOf(menuItem(id).getIcon()).getCreatedFromResId();
    }

    private BaseAdView banner() {
        return (BaseAdView) view(R.id.ad_main_id);
    }

    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Positions of the output characters now highlighted. */
    private Set<Integer> lit() {
        Set<Integer> lit = new TreeSet<>();
        CharSequence output = ((TextView) view(R.id.id_output)).getText();
        if (output instanceof Spanned) {
            Spanned spanned = (Spanned) output;
            for (ForegroundColorSpan span : spanned.getSpans(0, spanned.length(), ForegroundColorSpan.class)) {
                lit.add(spanned.getSpanStart(span));
            }
        }
        return lit;
    }

    /** Runs the main looper until playback has ended, noting every position highlighted. */
    private Set<Integer> awaitPlayback() throws InterruptedException {
        Set<Integer> lit = new TreeSet<>();
        // Loops until the stop button hides, for at most 500 rounds of about 10 ms. A player that
        // never ends fails the assertions after about five seconds instead of hanging the test.
        for (int i = 0; i < 500 && view(R.id.id_stop).getVisibility() == View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            lit.addAll(lit());
            Thread.sleep(10);
        }
        return lit;
    }

    private List<Integer> toneMillis() {
        List<Integer> millis = new ArrayList<>();
        for (ShadowToneGenerator.Tone tone : ShadowToneGenerator.getPlayedTones()) {
            // Durations come from the shadow's record of started tones, in the order they were
            // started.
            millis.add((int) tone.duration().toMillis());
        }
        return millis;
    }

    private long vibratedMillis() {
        // The shadow reports the last vibrate duration only: ". -" gives 300, not 400.
        return shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
    }

    @Test
    public void startsOnTranslationScreenWithToolbarDrawerMenusAndBanner() {
        assertEquals("Text", text(R.id.id_left_text));
        assertEquals("Morse", text(R.id.id_rigth_text));
        assertEquals(View.VISIBLE, view(R.id.id_play).getVisibility());
        assertEquals(View.GONE, view(R.id.id_stop).getVisibility());
        assertEquals(View.GONE, view(R.id.id_morse_buttons).getVisibility());
        assertNotNull(((Toolbar) view(R.id.toolbar)).getNavigationIcon());
        assertEquals(7, ((NavigationView) view(R.id.nav_view)).getMenu().size());
        assertEquals("Sound on", menuItem(R.id.id_sound).getTitle());
        assertEquals("Vibration on", menuItem(R.id.id_vibration).getTitle());
        assertEquals("Flash on", menuItem(R.id.id_torch).getTitle());
        assertEquals(View.VISIBLE, view(R.id.id_advertisement_layout).getVisibility());
        assertTrue(banner().state.loaded);
        assertEquals("Ad", banner().getText().toString());
    }

    @Test
    public void typingShowsMorseWithLineBreaksStripped() {
        type("SOS help");
        // "help" is upper-cased before lookup; its four codes follow the two-space word gap.
        assertEquals("... --- ...  .... . .-.. .--.", text(R.id.id_output));
        // The line break is removed from the input field itself, not just from the conversion.
        type("SO\nS");
        assertEquals("SOS", text(R.id.id_input));
        assertEquals("... --- ...", text(R.id.id_output));
    }

    @Test
    public void directionIconSwitchesToMorseInputWithTheKeyer() throws InterruptedException {
        type("SOS");
        // Switching direction empties both fields instead of converting them, unlike swap below.
        click(R.id.id_change_direction);
        assertEquals("", text(R.id.id_input));
        assertEquals("", text(R.id.id_output));
        assertEquals("Morse", text(R.id.id_left_text));
        assertEquals("Text", text(R.id.id_rigth_text));
        assertEquals(View.VISIBLE, view(R.id.id_morse_buttons).getVisibility());
        assertEquals(View.GONE, view(R.id.id_play).getVisibility());

        View key = view(R.id.id_morse);
        for (int i = 0; i < 3; i++) {
            // A zero hold gives a dot, and the 300 ms hold below gives a dash; the explicit space
            // between them makes "... -" read as ST.
            press(key, 0);
        }
        click(R.id.id_space);
        press(key, 300);
        assertEquals("... -", text(R.id.id_input));
        assertEquals("ST", text(R.id.id_output));
        // Removing the dash leaves only S to read.
        click(R.id.id_backspace);
        assertEquals("S", text(R.id.id_output));

        // Typed Morse reads the two-space gap as a word break.
        type("... --- ...  .... ..");
        assertEquals("SOS HI", text(R.id.id_output));
    }

    /**
     * The real sleep between down and up is the hold; both events carry the same timestamps.
     */
    private void press(View key, long holdMillis) throws InterruptedException {
        long now = SystemClock.uptimeMillis();
        key.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Thread.sleep(holdMillis);
        key.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void swapTurnsTheOutputIntoInputConvertedBack() {
        type("SOS");
        // Swap moves the output into the input and flips direction, so a second swap returns to
        // the start.
        click(R.id.id_swap);
        assertEquals("... --- ...", text(R.id.id_input));
        assertEquals("SOS", text(R.id.id_output));
        assertEquals("Morse", text(R.id.id_left_text));
        assertEquals(View.VISIBLE, view(R.id.id_morse_buttons).getVisibility());
        click(R.id.id_swap);
        assertEquals("SOS", text(R.id.id_input));
        assertEquals("... --- ...", text(R.id.id_output));
    }

    @Test
    public void clearEmptiesBothFields() {
        type("SOS");
        click(R.id.id_clear);
        assertEquals("", text(R.id.id_input));
        assertEquals("", text(R.id.id_output));
    }

    @Test
    public void playGivesToneVibrationAndFlashHighlightingEachCharacter() throws InterruptedException {
        type("ET");
        click(R.id.id_play);
        assertEquals(View.VISIBLE, view(R.id.id_stop).getVisibility());
        assertEquals(View.GONE, view(R.id.id_play).getVisibility());
        Set<Integer> lit = awaitPlayback();

        // ". -" has three characters, and each is highlighted in turn, the letter gap at 1
        // included.
        assertEquals(Set.of(0, 1, 2), lit);
        assertEquals(". -", ((TextView) view(R.id.id_output)).getText().toString());
        assertEquals(View.VISIBLE, view(R.id.id_play).getVisibility());
        // One tone per symbol: 100 ms, then 300 ms.
        assertEquals(List.of(MorsePlayer.UNIT_MILLIS, 3 * MorsePlayer.UNIT_MILLIS), toneMillis());
        assertEquals(3 * MorsePlayer.UNIT_MILLIS, vibratedMillis());
        // After playback the camera stays open and previewing, with only the flash mode set off.
        assertTrue(shadowOf(CameraHolder.camera).isPreviewing());
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, CameraHolder.camera.getParameters().getFlashMode());
    }

    @Test
    public void stopEndsPlaybackAndRestoresTheOutput() throws InterruptedException {
        type("SOS");
        click(R.id.id_play);
        // Half a unit in, the first dot is sounding.
        Thread.sleep(MorsePlayer.UNIT_MILLIS / 2);
        shadowOf(Looper.getMainLooper()).idle();
        click(R.id.id_stop);
        assertEquals(View.VISIBLE, view(R.id.id_play).getVisibility());
        assertEquals(View.GONE, view(R.id.id_stop).getVisibility());
        // The tone count taken after stop must not grow during three more units, which shows the
        // thread has ended.
        int tones = ShadowToneGenerator.getPlayedTones().size();
        Thread.sleep(3 * MorsePlayer.UNIT_MILLIS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(tones, ShadowToneGenerator.getPlayedTones().size());
        assertEquals(Set.of(), lit());
        assertEquals("... --- ...", text(R.id.id_output));

        // an edit during playback stops it and shows the new conversion
        click(R.id.id_play);
        type("SOS E");
        assertEquals("... --- ...  .", text(R.id.id_output));
        assertEquals(View.VISIBLE, view(R.id.id_play).getVisibility());
    }

    @Test
    public void copyPutsTheOutputOnTheClipboard() {
        type("SOS");
        click(R.id.id_copy);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("... --- ...", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void shareSendsTheOutputThroughAChooser() {
        type("SOS E");
        click(R.id.id_share);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text keeps the two-space word gap.
        assertEquals("... --- ...  .", send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
    }

    @Test
    public void togglesChangeIconAndTitleAndSilencePlayback() throws InterruptedException {
        click(R.id.id_sound);
        click(R.id.id_vibration);
        click(R.id.id_torch);
        assertEquals("Sound off", menuItem(R.id.id_sound).getTitle());
        assertEquals("Vibration off", menuItem(R.id.id_vibration).getTitle());
        assertEquals("Flash off", menuItem(R.id.id_torch).getTitle());
        assertEquals(R.drawable.ic_volume_off, iconOf(R.id.id_sound));
        assertEquals(R.drawable.no_vibration, iconOf(R.id.id_vibration));
        assertEquals(R.drawable.ic_flash_off, iconOf(R.id.id_torch));

        type("E");
        click(R.id.id_play);
        awaitPlayback();
        assertTrue(ShadowToneGenerator.getPlayedTones().isEmpty());
        assertEquals(0, vibratedMillis());
        // No camera is opened because only a switch-on opens one.
        assertNull(CameraHolder.camera);

        click(R.id.id_sound);
        assertEquals("Sound on", menuItem(R.id.id_sound).getTitle());
        assertEquals(R.drawable.ic_volume_up, iconOf(R.id.id_sound));
    }

    @Test
    public void codesTableShowsEveryEntryAndPlaysATappedCode() throws InterruptedException {
        drawer(R.id.nav_morse);
        ViewGroup flow = (ViewGroup) view(R.id.id_flow);
        List<TextView> labels = new ArrayList<>();
        for (int r = 0; r < flow.getChildCount(); r++) {
            // Cells are collected row by row, and that order must match the table order for the
            // comparison below.
            ViewGroup row = flow.getChildAt(r).findViewById(R.id.id_morse_row);
            for (int c = 0; c < row.getChildCount(); c++) {
                labels.add(row.getChildAt(c).findViewById(R.id.id_text));
            }
        }
        List<MorseAlphabet.MorseEntry> entries = MorseAlphabet.getInstance().entries;
        assertEquals(entries.size(), labels.size());
        // If no entry were "-", the value would stay -1 and labels.get(-1) would throw.
        int hyphen = -1;
        for (int i = 0; i < entries.size(); i++) {
            assertEquals(entries.get(i).text + "\n" + entries.get(i).morse, labels.get(i).getText().toString());
            if (entries.get(i).text.equals("-")) {
                hyphen = i;
            }
        }

        // the hyphen's cell: "-....-"
        ((View) labels.get(hyphen).getParent()).performClick();
        // Polls the tone record up to 500 times, 10 ms apart, until all six symbols have started.
        for (int i = 0; i < 500 && toneMillis().size() < 6; i++) {
            Thread.sleep(10);
        }
        int unit = MorsePlayer.UNIT_MILLIS;
        assertEquals(List.of(3 * unit, unit, unit, unit, unit, 3 * unit), toneMillis());
    }

    @Test
    public void otherProductsListsTheFullVersionAndHidesBannerAndToggles() {
        // These are taken before the screen changes, because menuItem needs each item's view in
        // the toolbar.
        MenuItem sound = menuItem(R.id.id_sound);
        MenuItem vibration = menuItem(R.id.id_vibration);
        MenuItem torch = menuItem(R.id.id_torch);
        drawer(R.id.nav_other_products);
        ViewGroup content = (ViewGroup) view(R.id.id_content_main);
        // The panel holds exactly one product row.
        assertEquals(1, content.getChildCount());
        TextView product = (TextView) content.getChildAt(0);
        assertEquals("Morse, full version", product.getText().toString());
        assertEquals(View.GONE, view(R.id.id_advertisement_layout).getVisibility());
        assertFalse(sound.isVisible());
        assertFalse(vibration.isVisible());
        assertFalse(torch.isVisible());

        product.performClick();
        Intent page = nextStarted();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(activity.getString(R.string.paidUrl), page.getDataString());
    }

    @Test
    public void fullVersionOpensTheStoreAppElseTheWebPage() {
        drawer(R.id.nav_full_version);
        // Robolectric starts any intent unless told to check, so the store-app address is used
        // first.
        assertEquals("market://details?id=com.example.morse.paid", nextStarted().getDataString());

        // with no store app, only a browser
        shadowOf(activity.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.paidUrl)));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        drawer(R.id.nav_full_version);
        assertEquals(activity.getString(R.string.paidUrl), nextStarted().getDataString());
    }

    @Test
    public void shareTheAppSendsItsStoreLink() {
        drawer(R.id.nav_share);
        Intent send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.freeUrl), send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
    }

    @Test
    public void privacyPolicyOpensItsPage() {
        drawer(R.id.nav_privacy_policy);
        Intent page = nextStarted();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://morse-apps.example/", page.getDataString());
    }

    private void back() {
        // onBackPressed is called directly, not through a key event.
        activity.onBackPressed();
        // the drawer slides shut as frames are drawn, which Robolectric leaves to the test
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View window = activity.getWindow().getDecorView();
        // The bitmap only gives the draw a target; drawing the decor view once lets the drawer
        // finish closing.
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backClosesTheDrawerThenReturnsToTranslationThenFinishes() {
        DrawerLayout drawer = (DrawerLayout) view(R.id.drawer_layout);
        drawer(R.id.nav_training);
        // Opened without animation, so the drawer is fully open at once.
        drawer.openDrawer(GravityCompat.START, false);
        back();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertNotNull(view(R.id.id_training_question));

        back();
        assertNull(view(R.id.id_training_question));
        assertNotNull(view(R.id.id_input));
        assertFalse(activity.isFinishing());

        back();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bannerFollowsScreensAndTheActivityLifecycle() {
        BaseAdView banner = banner();
        drawer(R.id.nav_other_products);
        // The banner is paused while a screen hides it and resumed on return; lifecycle pause and
        // resume do the same.
        assertTrue(banner.state.paused);
        assertEquals(View.GONE, view(R.id.id_advertisement_layout).getVisibility());
        back();
        assertNotNull(view(R.id.id_input));
        assertFalse(banner.state.paused);
        assertEquals(View.VISIBLE, view(R.id.id_advertisement_layout).getVisibility());

        controller.pause();
        assertTrue(banner.state.paused);
        controller.resume();
        assertFalse(banner.state.paused);
        // The controller is taken through pause and stop before destroy, in lifecycle order.
        controller.pause().stop().destroy();
        assertTrue(banner.state.destroyed);
    }

    @Test
    public void flashCameraIsReleasedOnPauseAndOnDestroy() throws InterruptedException {
        type("E");
        click(R.id.id_play);
        // Playing "E" with the flash on opens the camera that pause must then release.
        awaitPlayback();
        Camera camera = CameraHolder.camera;
        controller.pause();
        assertTrue(shadowOf(camera).isReleased());
        assertNull(CameraHolder.camera);

        // a camera still held when the activity is destroyed
        camera = Camera.open();
        // The camera is put in place by hand, so destroy, not pause, is what must release it.
        CameraHolder.camera = camera;
        controller.stop().destroy();
        assertTrue(shadowOf(camera).isReleased());
        assertNull(CameraHolder.camera);
    }
}
