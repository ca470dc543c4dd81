/*
 * Drives the catalogue screens through Robolectric against the servers StandIns starts, with a
 * login made through StandInLogin before each test. Activities are started with start(), which
 * records their controllers so tearDown can pause, stop and destroy them newest first before
 * clearing the cached detail and query, stopping the servers and undoing the login. Lists, dialogs
 * and waits go through the LibraryScreens helpers, while search predictions are read straight from
 * the SearchView's suggestion cursor by suggestions(). When a screen would open another, the
 * intent is taken back with LibraryScreens.next and that activity is started by hand with the same
 * intent.
 */
package be.jalrato.daisyonlineandroid.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.StandInLogin;
import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.ui.activity.BrowseActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.ContentDiscoveryActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.MostReadActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.ReservationsActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.SearchActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.WishlistActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.detail.SearchDetailActivity;

import com.google.android.exoplayer2.SimpleExoPlayer;

import io.reactivex.android.plugins.RxAndroidPlugins;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import standin.StandIns;

/**
 * The catalogue screens reader1 reaches from the bookshelf, against the stand-in server: search
 * with its predictions, recent searches, search types and advanced search, a title's details,
 * sample and actions, and the most read, wishlist and reservations lists with their popup actions.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogueJobsTest {

    /**
     * Servers for one test, started in setUp and stopped in tearDown.
     */
    private StandIns standIns;
    /**
     * Every controller start() built, in start order, so tearDown can wind them down.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        standIns = StandIns.start();
        StandInLogin.logIn(standIns.getServiceUrl());
        // Resets RxAndroid's plugin hooks after the login, so no main-thread scheduler hook set
        // before this point applies to the screens' work.
        RxAndroidPlugins.reset();
    }

    @After
    public void tearDown() {
        // Walks from the newest screen back, so a screen opened on top of another, such as details
        // over search, is destroyed before the one under it.
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
        // Cache is static and outlives a test, so the detail content and search query one test
        // leaves are removed before the next test starts.
        Cache.remove(Key.DETAIL_CONTENT);
        Cache.remove(Key.SEARCH_QUERY);
        standIns.stop();
        StandInLogin.tearDown();
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so its views can
        // be found at once.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /**
     * Joins the text in column 1 of each suggestion row, each followed by ';', giving an empty
     * string when there is no adapter or cursor; one recent search plus the clear entry reads as
     * "garden;<clear text>;".
     */
    private static String suggestions(SearchView view) {
        StringBuilder texts = new StringBuilder();
        Cursor cursor = view.getSuggestionsAdapter() == null ? null : view.getSuggestionsAdapter().getCursor();
        // moveToPosition returns false past the last row, which ends the loop; a null cursor ends
        // it before the first row.
        for (int i = 0; cursor != null && cursor.moveToPosition(i); i++) {
            texts.append(cursor.getString(1)).append(';');
        }
        return texts.toString();
    }

    @Test
    public void searchPredictsFindsRemembersAndLeadsToDetailsWithActions() throws Exception {
        Activity search = start(SearchActivity.class, null);
        SearchView searchView = LibraryScreens.find(search.getWindow().getDecorView(), SearchView.class);
        RecyclerView results = search.findViewById(R.id.recyclerview_bookshelf);

        // Not submitted, the text only asks for predictions; the wait needs exactly one, "Garden
        // Notes".
        searchView.setQuery("gar", false);
        LibraryScreens.until(() -> suggestions(searchView).equals("Garden Notes;"));
        // Submitting runs the search; the row is looked up before titles is compared, as in every
        // list check here.
        searchView.setQuery("garden", true);
        LibraryScreens.row(results, "Garden Notes");
        assertEquals("Garden Notes", LibraryScreens.titles(results));

        // The query is a recent search now, shown once the field is emptied; clearing the
        // history empties the list.
        searchView.setQuery("gard", false);
        searchView.setQuery("", false);
        String clear = search.getString(R.string.search_clear_history);
        // Once the field is empty the list is the submitted query followed by the clear-history
        // entry, in that order.
        LibraryScreens.until(() -> suggestions(searchView).equals("garden;" + clear + ";"));
        ((SearchView.OnSuggestionListener) ReflectionHelpers.getField(searchView, "mOnSuggestionListener")).onSuggestionClick(1);
        LibraryScreens.until(() -> suggestions(searchView).isEmpty());

        // The details of a result, with the server's actions on it.
        LibraryScreens.tap(LibraryScreens.row(results, "Garden Notes"));
        // The tapped row's intent is read back rather than started, then started here with the
        // same extras.
        Intent details = LibraryScreens.next(search);
        assertEquals(SearchDetailActivity.class.getName(), details.getComponent().getClassName());
        Activity detail = start(SearchDetailActivity.class, details);
        assertEquals("Garden Notes", ((TextView) detail.findViewById(R.id.textview_title)).getText().toString());
        Button first = detail.findViewById(R.id.button_action1);
        Button second = detail.findViewById(R.id.button_action2);
        // The action buttons show only once the server's actions for the title have come, so the
        // labels are checked after this wait.
        LibraryScreens.until(() -> first.getVisibility() == View.VISIBLE);
        // A title without a sample offers nothing to play.
        assertNotEquals(View.VISIBLE, detail.findViewById(R.id.fab_play).getVisibility());
        // It is on reader1's shelf and wishlist already.
        assertEquals("Remove from wishlist", first.getText().toString());
        assertEquals("Reserve", second.getText().toString());
        // The first action takes the title off the wishlist, and the message confirms it by title.
        LibraryScreens.tap(first);
        LibraryScreens.expectMessage("\u201CGarden Notes\u201D is no longer on your wishlist.");
    }

    @Test
    public void mostReadWishlistAndReservationsWithPopupActions() throws Exception {
        Activity mostRead = start(MostReadActivity.class, null);
        RecyclerView list = mostRead.findViewById(R.id.recyclerview_mostread);
        LibraryScreens.row(list, "A Plain Leaflet");
        // The list is joined with ';', so four pieces means four titles.
        assertEquals(4, LibraryScreens.titles(list).split(";").length);

        // Reserve from the row's popup, then the reservation is listed.
        // The popup opens once the title's actions have come.
        View menu = LibraryScreens.row(list, "Three Short Walks").findViewById(R.id.imagebutton_menu);
        // Taps the row's menu until its popup offers "Reserve", since the popup has nothing to
        // offer before the actions arrive.
        LibraryScreens.popupOffering(() -> LibraryScreens.tap(menu), "Reserve");
        LibraryScreens.popup("Reserve");
        LibraryScreens.expectMessage("\u201CThree Short Walks\u201D is reserved for you.");
        // Opened after the reservation, the reservations list holds just that title.
        Activity reservations = start(ReservationsActivity.class, null);
        RecyclerView reserved = reservations.findViewById(R.id.recyclerview_reservations);
        LibraryScreens.row(reserved, "Three Short Walks");
        assertEquals("Three Short Walks", LibraryScreens.titles(reserved));

        // The wishlist is checked in the same test; only "Garden Notes" is on it.
        Activity wishlist = start(WishlistActivity.class, null);
        RecyclerView wishes = wishlist.findViewById(R.id.recyclerview_wishlist);
        LibraryScreens.row(wishes, "Garden Notes");
        assertEquals("Garden Notes", LibraryScreens.titles(wishes));
    }

    @Test
    public void browseGoesDownTheBookListsToTheirTitlesAndBackUp() throws Exception {
        Activity browse = start(BrowseActivity.class, null);
        RecyclerView list = browse.findViewById(R.id.browse_recyclerview);
        // Each tap goes one level down: "Non-fiction" to its lists, "Nature" to its titles.
        LibraryScreens.tap(LibraryScreens.row(list, "Non-fiction"));
        LibraryScreens.tap(LibraryScreens.row(list, "Nature"));
        LibraryScreens.row(list, "Three Short Walks");
        assertEquals("Garden Notes;Three Short Walks", LibraryScreens.titles(list));
        // Back climbs one level, from Nature's titles to Non-fiction's lists, which are
        // "Nature;Short reads".
        browse.onBackPressed();
        LibraryScreens.row(list, "Short reads");
        assertEquals("Nature;Short reads", LibraryScreens.titles(list));

        // Content discovery: the lists on offer, then one list's titles.
        Activity discovery = start(ContentDiscoveryActivity.class, null);
        RecyclerView lists = discovery.findViewById(R.id.content_discovery_recyclerview);
        LibraryScreens.tap(LibraryScreens.row(lists, "Short reads"));
        LibraryScreens.row(lists, "A Plain Leaflet");
        // "Short reads" holds three titles, one of them "A Plain Leaflet".
        assertEquals(3, LibraryScreens.titles(lists).split(";").length);
    }

    @Test
    public void sampleIsPlayedFromTheDetails() throws Exception {
        Activity search = start(SearchActivity.class, null);
        RecyclerView results = search.findViewById(R.id.recyclerview_bookshelf);
        // A keyword search for "harbour" finds "The Little Lighthouse".
        LibraryScreens.find(search.getWindow().getDecorView(), SearchView.class).setQuery("harbour", true);
        View row = LibraryScreens.row(results, "The Little Lighthouse");
        // The row asks for the title's metadata, which names its sample, as it comes on screen.
        LibraryScreens.until(() -> ((Content) ReflectionHelpers.getField(results.getChildViewHolder(row), "item")).getSample() != null);
        LibraryScreens.tap(row);
        SearchDetailActivity detail = start(SearchDetailActivity.class, LibraryScreens.next(search));
        View play = detail.findViewById(R.id.fab_play);
        // The play button appears only once the detail screen knows of a sample.
        LibraryScreens.until(() -> play.getVisibility() == View.VISIBLE);
        LibraryScreens.tap(play);
        Object fragment = detail.getSupportFragmentManager().getFragments().get(0);
        // The player is reached through the first fragment's private controller field and that
        // controller's private player field.
        SimpleExoPlayer player = ReflectionHelpers.getField(ReflectionHelpers.getField(fragment, "controller"), "player");
        // The player has read the sample from the server and plays it.
        LibraryScreens.until(() -> player.isPlaying());
        // The sample's address is the service URL with its "service/" part swapped for the
        // sample's content path.
        assertEquals(standIns.getServiceUrl().replace("service/", "content/daisy-audio-1-sample/sample.mp3"),
                player.getCurrentMediaItem().localConfiguration.uri.toString());
        // While playing, the button's description is the stop text; a second tap pauses and puts
        // back the play text.
        assertEquals(detail.getString(R.string.stop_description), play.getContentDescription());
        LibraryScreens.tap(play);
        assertFalse(player.getPlayWhenReady());
        assertEquals(detail.getString(R.string.play_description), play.getContentDescription());
        // Played again, it stops when another app takes the audio focus.
        LibraryScreens.tap(play);
        AudioManager audio = detail.getSystemService(AudioManager.class);
        // Robolectric's AudioManager shadow keeps the last focus request, and calling its listener
        // with AUDIOFOCUS_LOSS acts as another app taking the focus.
        shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(player.getPlayWhenReady());
        assertEquals(detail.getString(R.string.play_description), play.getContentDescription());
    }

    @Test
    public void advancedSearchNarrowsTheResultsToTheFormatsTicked() throws Exception {
        Activity search = start(SearchActivity.class, null);
        RecyclerView results = search.findViewById(R.id.recyclerview_bookshelf);
        LibraryScreens.find(search.getWindow().getDecorView(), SearchView.class).setQuery("nature", true);
        LibraryScreens.row(results, "Three Short Walks");
        assertEquals("Garden Notes;Three Short Walks", LibraryScreens.titles(results));

        // The extended advanced search opens as a dialog whose questions come from the server.
        shadowOf(search).clickMenuItem(R.id.search_advanced_extended);
        RecyclerView questions = LibraryScreens.dialog().findViewById(R.id.recycler);
        // Waiting for the "Language" row makes sure the questions have loaded before a box is
        // ticked.
        LibraryScreens.row(questions, "Language");
        // Ticking EPUB and confirming keeps only titles in that format.
        LibraryScreens.find(LibraryScreens.row(questions, "EPUB"), CheckBox.class).performClick();
        LibraryScreens.confirm();
        // The narrowed results load asynchronously, so this waits for them rather than asserting
        // at once.
        LibraryScreens.until(() -> "Three Short Walks".equals(LibraryScreens.titles(results)));
    }

    @Test
    public void searchTypeDecidesTheFieldsAndErrorsAreShown() throws Exception {
        Activity search = start(SearchActivity.class, null);
        SearchView searchView = LibraryScreens.find(search.getWindow().getDecorView(), SearchView.class);
        RecyclerView results = search.findViewById(R.id.recyclerview_bookshelf);
        // A keyword search looks at keywords and descriptions only, a title search at titles.
        searchView.setQuery("lighthouse", true);
        View none = search.findViewById(R.id.textview_no_content);
        LibraryScreens.until(() -> none.getVisibility() == View.VISIBLE);
        shadowOf(search).clickMenuItem(R.id.search_advanced);
        ((AlertDialog) LibraryScreens.dialog()).getListView().setItemChecked(1, true);
        LibraryScreens.confirm();
        LibraryScreens.row(results, "The Little Lighthouse");

        // Offline, a submitted search gives the no-internet message, which is confirmed away.
        StandInLogin.setOnline(false);
        searchView.setQuery("garden", true);
        LibraryScreens.expectMessage(search.getString(R.string.error_no_internet));
        LibraryScreens.confirm();
        // The advanced search's choices come from the server: without it they are missing.
        standIns.daisy.stop();
        shadowOf(search).clickMenuItem(R.id.search_advanced_extended);
        LibraryScreens.expectMessage(search.getString(R.string.advanced_search_options_error_message));
    }
}
