package be.jalrato.daisyonlineandroid.app.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.StandInLogin;
import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.ui.activity.BrowseActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.ContentDiscoveryActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.MostReadActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.ReservationsActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.SearchActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.WishlistActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.detail.SearchDetailActivity;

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
 * with its predictions and recent searches, a title's details and actions, and the most read,
 * wishlist and reservations lists with their popup actions.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogueJobsTest {

    private StandIns standIns;
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        standIns = StandIns.start();
        StandInLogin.logIn(standIns.getServiceUrl());
        RxAndroidPlugins.reset();
    }

    @After
    public void tearDown() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
        Cache.remove(Key.DETAIL_CONTENT);
        Cache.remove(Key.SEARCH_QUERY);
        standIns.stop();
        StandInLogin.tearDown();
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    private static String suggestions(SearchView view) {
        StringBuilder texts = new StringBuilder();
        Cursor cursor = view.getSuggestionsAdapter() == null ? null : view.getSuggestionsAdapter().getCursor();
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

        searchView.setQuery("gar", false);
        LibraryScreens.until(() -> suggestions(searchView).equals("Garden Notes;"));
        searchView.setQuery("garden", true);
        LibraryScreens.row(results, "Garden Notes");
        assertEquals("Garden Notes", LibraryScreens.titles(results));

        // The query is a recent search now, shown once the field is emptied; clearing the
        // history empties the list.
        searchView.setQuery("gard", false);
        searchView.setQuery("", false);
        String clear = search.getString(R.string.search_clear_history);
        LibraryScreens.until(() -> suggestions(searchView).equals("garden;" + clear + ";"));
        ((SearchView.OnSuggestionListener) ReflectionHelpers.getField(searchView, "mOnSuggestionListener")).onSuggestionClick(1);
        LibraryScreens.until(() -> suggestions(searchView).isEmpty());

        // The details of a result, with the server's actions on it.
        LibraryScreens.tap(LibraryScreens.row(results, "Garden Notes"));
        Intent details = LibraryScreens.next(search);
        assertEquals(SearchDetailActivity.class.getName(), details.getComponent().getClassName());
        Activity detail = start(SearchDetailActivity.class, details);
        assertEquals("Garden Notes", ((TextView) detail.findViewById(R.id.textview_title)).getText().toString());
        Button first = detail.findViewById(R.id.button_action1);
        Button second = detail.findViewById(R.id.button_action2);
        LibraryScreens.until(() -> first.getVisibility() == View.VISIBLE);
        // It is on reader1's shelf and wishlist already.
        assertEquals("Remove from wishlist", first.getText().toString());
        assertEquals("Reserve", second.getText().toString());
        LibraryScreens.tap(first);
        LibraryScreens.expectMessage("\u201CGarden Notes\u201D is no longer on your wishlist.");
    }

    @Test
    public void mostReadWishlistAndReservationsWithPopupActions() throws Exception {
        Activity mostRead = start(MostReadActivity.class, null);
        RecyclerView list = mostRead.findViewById(R.id.recyclerview_mostread);
        LibraryScreens.row(list, "A Plain Leaflet");
        assertEquals(4, LibraryScreens.titles(list).split(";").length);

        // Reserve from the row's popup, then the reservation is listed.
        // The popup opens once the title's actions have come.
        View menu = LibraryScreens.row(list, "Three Short Walks").findViewById(R.id.imagebutton_menu);
        LibraryScreens.popupOffering(() -> LibraryScreens.tap(menu), "Reserve");
        LibraryScreens.popup("Reserve");
        LibraryScreens.expectMessage("\u201CThree Short Walks\u201D is reserved for you.");
        Activity reservations = start(ReservationsActivity.class, null);
        RecyclerView reserved = reservations.findViewById(R.id.recyclerview_reservations);
        LibraryScreens.row(reserved, "Three Short Walks");
        assertEquals("Three Short Walks", LibraryScreens.titles(reserved));

        Activity wishlist = start(WishlistActivity.class, null);
        RecyclerView wishes = wishlist.findViewById(R.id.recyclerview_wishlist);
        LibraryScreens.row(wishes, "Garden Notes");
        assertEquals("Garden Notes", LibraryScreens.titles(wishes));
    }

    @Test
    public void browseGoesDownTheBookListsToTheirTitlesAndBackUp() throws Exception {
        Activity browse = start(BrowseActivity.class, null);
        RecyclerView list = browse.findViewById(R.id.browse_recyclerview);
        LibraryScreens.tap(LibraryScreens.row(list, "Non-fiction"));
        LibraryScreens.tap(LibraryScreens.row(list, "Nature"));
        LibraryScreens.row(list, "Three Short Walks");
        assertEquals("Garden Notes;Three Short Walks", LibraryScreens.titles(list));
        browse.onBackPressed();
        LibraryScreens.row(list, "Short reads");
        assertEquals("Nature;Short reads", LibraryScreens.titles(list));

        // Content discovery: the lists on offer, then one list's titles.
        Activity discovery = start(ContentDiscoveryActivity.class, null);
        RecyclerView lists = discovery.findViewById(R.id.content_discovery_recyclerview);
        LibraryScreens.tap(LibraryScreens.row(lists, "Short reads"));
        LibraryScreens.row(lists, "A Plain Leaflet");
        assertEquals(3, LibraryScreens.titles(lists).split(";").length);
    }
}
