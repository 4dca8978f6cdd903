/*
 * Robolectric tests that drive MainActivity and its RadioFragment against StubServer, which is
 * started once per class as a separate process on port 80, and against the stubbed RadioManager
 * and ad banners. Each test opens a station through an intent, lets the main looper run, then
 * checks views, logs, toasts, dialogs or the server's answers. After each test the stream is
 * stopped and the shared manager is dropped, so the next test starts fresh. Network work runs on
 * real threads, so waitUntil polls while idling the looper, which delivers their callbacks.
 */
package example;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import co.mobiwise.library.radio.RadioManager;

import com.android.volley.Request;
import com.myradio.fm.AppController;
import com.myradio.fm.R;

import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class RadioFragmentTest {

    /**
     * TRACK is a regex matching either title given to the server, because which one is current
     * depends on timing.
     */
    static final String HOST = "http://app.radioapp.example", TRACK = "(First title|Second title)";
    ActivityController<MainActivity> controller;
    MainActivity activity;
    /**
     * An instance field, so a test can point the stream at another port before calling open, as
     * the unreachable-stream test does.
     */
    String stream = HOST + "/stream";

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs the server source file with the same JDK's java launcher; inheritIO mixes its
        // output into the test's.
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/server/StubServer.java", "First title", "Second title").inheritIO().start();
        // The hook ends the server when the test JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        // Tries up to 100 times, 100 ms apart (about 10 s), until the host accepts a connection;
        // if it never does, the method returns quietly and the tests fail later.
        for (int i = 0; i < 100; i++) {
            try (Socket socket = new Socket("app.radioapp.example", 80)) {
                return;
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
    }

    @After
    public void stopRadio() {
        // This ends the stream thread; flush then makes the next RadioManager.with build a new
        // manager with no listeners.
        radio().stopRadio();
        RadioManager.flush();
    }

    void open(String id, int seconds) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("id", id)
                .putExtra("radioName", "Station " + id).putExtra("radioImage", HOST + "/none").putExtra("radiourl", stream);
        // setup runs create, start, postCreate, resume and makes the activity visible.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        // Runs main-thread work that falls due within the given number of seconds; 0 runs only
        // what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static void waitUntil(Callable<Boolean> done) throws Exception {
        // At most 200 rounds of 50 ms (about 10 s). The main looper is idled each round so that
        // results posted by background threads are delivered. The final assert fails if the
        // condition never held.
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    static RadioManager radio() {
        // Returns the shared manager, which is the same object for every caller until flush runs.
        return RadioManager.with(RuntimeEnvironment.getApplication());
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    RadioFragment fragment() {
        // MainActivity added the fragment to android.R.id.content, so it is found by that
        // container id.
        return (RadioFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    View banner(int layout) {
        // The first child of the given container, where the tests expect an ad banner.
        return ((ViewGroup) activity.findViewById(layout)).getChildAt(0);
    }

    @Test
    public void opensStationAndStartsItAfterASecond() {
        open("1", 0);
        assertEquals("Station 1", text(R.id.radiotextField));
        assertTrue(banner(R.id.fblayout_ad) instanceof com.facebook.ads.AdView);
        assertTrue(banner(R.id.fblayout_ad1) instanceof com.facebook.ads.AdView);
        ImageView cover = activity.findViewById(R.id.coverImage);
        assertEquals(R.drawable.radio_default, shadowOf(cover.getDrawable()).getCreatedFromResId());
        assertFalse(radio().isPlaying());
        // A second more on the looper's clock starts the stream: the button then reads PAUSE and
        // the manager holds a connection.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("PAUSE", text(R.id.playBtn));
        assertTrue(radio().isPlaying());
    }

    @Test
    public void playButtonStopsAndStartsTheStreamWithANotification() {
        open("2", 1);
        activity.findViewById(R.id.playBtn).performClick();
        assertEquals("PLAY", text(R.id.playBtn));
        assertFalse(radio().isPlaying());
        activity.findViewById(R.id.playBtn).performClick();
        assertEquals("PAUSE", text(R.id.playBtn));
        assertTrue(radio().isPlaying());
        // Takes the first posted notification; its title is the station name that came in the
        // intent.
        Notification notification = shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Station 2", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(activity.getString(R.string.notification_subtitle), notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void recreatedScreenLeavesOneListenerOfEach() {
        open("11", 0);
        // Recreating destroys and rebuilds the activity and fragment. With the log cleared, a
        // single "loading" line shows that only one RadioEventLogger entry is still registered.
        controller.recreate();
        ShadowLog.clear();
        radio().startRadio(stream);
        assertEquals(1, ShadowLog.getLogsForTag("RadioEventLogger").stream().filter(log -> log.msg.equals("loading")).count());
    }

    @Test
    public void streamThatNothingAnswersReportsAnError() throws Exception {
        // Port 1 on the stub host has no listener, so the connection is refused and the manager's
        // stream thread reports onError.
        stream = HOST + ":1/stream";
        open("3", 1);
        waitUntil(() -> ShadowLog.getLogsForTag("RadioEventLogger").stream().anyMatch(log -> log.msg.equals("error")));
        // The stub manager clears its stream on error, so isPlaying answers false.
        assertFalse(radio().isPlaying());
    }

    @Test
    public void streamTitleShowsWithItsCoverAndBlurredBackground() throws Exception {
        open("4", 1);
        ImageView cover = activity.findViewById(R.id.coverImage), back = activity.findViewById(R.id.playerBackImage);
        // Both the title from the stream metadata and the blurred background arrive over the
        // network, so the test waits for both.
        waitUntil(() -> text(R.id.radiotextField).matches(TRACK) && back.getDrawable() != null);
        // The server's covers are 500x500 and AppCover asks for at most 500, so the width stays
        // 500.
        assertEquals(500, ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth());
        assertEquals(500, ((BitmapDrawable) back.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void onlyNonEmptyTitlesChangeTheTitleAndNullHidesIt() {
        open("5", 0);
        // Neither a key that is not a title nor an empty StreamTitle changes the station name
        // shown.
        fragment().onMetaDataReceived("artist", "Someone");
        fragment().onMetaDataReceived("StreamTitle", "");
        assertEquals("Station 5", text(R.id.radiotextField));
        fragment().setTrackTitle(null);
        assertEquals(View.GONE, activity.findViewById(R.id.radiotextField).getVisibility());
        fragment().onMetaDataReceived("title", "Next song");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.radiotextField).getVisibility());
        assertEquals("Next song", text(R.id.radiotextField));
    }

    @Test
    public void openingStationsPostsThemToTheTrend() throws Exception {
        open("trend-a", 0);
        open("trend-b", 0);
        waitUntil(() -> {
            // Each open posts its station id. The probe post adds a count for "probe", and the
            // answer lists every id counted so far, so the loop ends once both stations appear.
            HttpURLConnection post = (HttpURLConnection) new URL(HOST + "/global/index.php/endpoint/trend/radio").openConnection();
            post.setDoOutput(true);
            // The server only checks that X-API-KEY is present, so any value passes.
            post.getOutputStream().write("radio_id=probe&X-API-KEY=testkey".getBytes());
            String counts = new String(post.getInputStream().readAllBytes());
            return counts.contains("\"trend-a\"") && counts.contains("\"trend-b\"");
        });
    }

    @Test
    public void postThatNothingAnswersReachesTheErrorListener() throws Exception {
        final boolean[] failed = new boolean[1];
        // Port 1 refuses the connection, so Volley calls the lambda error listener and the null
        // response listener is never reached; failed is an array so that the lambda can set it.
        AppController.getInstance().addToRequestQueue(new JsonPostRequest(Request.Method.POST, HOST + ":1/", null, e -> failed[0] = true));
        waitUntil(() -> failed[0]);
    }

    @Test
    public void favouriteButtonStoresTheStationOnce() {
        open("7", 0);
        activity.findViewById(R.id.favBtn).performClick();
        assertFalse(new FavoritesStore(activity).canAdd("7"));
        assertEquals("The radio was added to your Favorites list.", ShadowToast.getTextOfLatestToast());
        // A second click on a stored id still shows a toast, which makes two in all.
        activity.findViewById(R.id.favBtn).performClick();
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void shareSendsTheTrackThroughAChooser() throws Exception {
        open("8", 1);
        waitUntil(() -> text(R.id.radiotextField).matches(TRACK));
        activity.findViewById(R.id.chatBtn).performClick();
        // onShareClick is also called directly, besides the click, so two chooser intents are
        // expected.
        fragment().onShareClick(null);
        for (int i = 0; i < 2; i++) {
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("text/plain", send.getType());
            // Either title may appear, because the stream can move on between the two shares.
            assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).matches(
                    "I listen : " + TRACK + " inGlobalapplication\\. Download app http://radioapp\\.example"));
        }
    }

    String dialogMessage() {
        // The message of the latest alert, as built by SessionDialog.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void returningFromAClickedAdShowsTheDialogOnce() {
        open("9", 0);
        banner(R.id.fblayout_ad1).performClick();
        // A full background-and-return cycle after clicking the second banner is what selects
        // session_back.
        controller.pause().stop().restart().resume();
        assertEquals(activity.getString(R.string.session_back), dialogMessage());
        // Another pause and resume must not show the dialog a second time.
        controller.pause().resume();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void adClickWithoutLeavingShowsTheOtherMessage() {
        open("10", 0);
        banner(R.id.fblayout_ad).performClick();
        // Pause and resume without stop: the activity never left the foreground, so the other
        // message is shown.
        controller.pause().resume();
        assertEquals(activity.getString(R.string.session_other), dialogMessage());
    }
}
