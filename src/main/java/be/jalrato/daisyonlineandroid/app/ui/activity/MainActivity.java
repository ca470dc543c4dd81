/*
 * Main screen that hosts the bookshelf fragment inside a navigation drawer. The drawer header
 * shows the current server and can expand into a list of active servers. MainController is created
 * in onCreate, observes the activity lifecycle and drives the screen through the UIHandler render
 * methods. Menu picks, the server toggle and the add-provider button are passed back to the
 * controller. The drawer menu is rebuilt from a MainController.MenuConfig, which is kept so the
 * menu can be restored after the active server list closes.
 */
package be.jalrato.daisyonlineandroid.app.ui.activity;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.controller.MainController;
import be.jalrato.daisyonlineandroid.app.core.controller.SettingsController;
import be.jalrato.daisyonlineandroid.app.core.model.readable.Readable;
import be.jalrato.daisyonlineandroid.app.core.model.server.Server;
import be.jalrato.daisyonlineandroid.app.core.model.server.SessionServer;
import be.jalrato.daisyonlineandroid.app.ui.activity.feedback.AppFeedBackActivity;
import be.jalrato.daisyonlineandroid.app.ui.dialogs.Dialogs;
import be.jalrato.daisyonlineandroid.app.ui.fragment.BookshelfFragment;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.ActiveServerAdapter;
import be.jalrato.daisyonlineandroid.daisyparser.Volume;
import be.jalrato.daisyonlineandroid.framework.core.general.Action;
import be.jalrato.daisyonlineandroid.framework.core.general.Callback;
import be.jalrato.daisyonlineandroid.framework.ui.activity.BaseActivity;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseFragment;
import be.jalrato.daisyonlineandroid.framework.ui.listener.OnClickListener;

import com.annimon.stream.Stream;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements MainController.UIHandler,
        NavigationView.OnNavigationItemSelectedListener {

    /**
     * These views are looked up once in finishLayout. Any method that touches them must run after
     * that.
     */
    DrawerLayout drawer;
    NavigationView navigationView;
    Toolbar toolbar;
    ViewGroup dropDownMenu;
    RecyclerView recyclerView;
    /**
     * Both arrows are built once in decorateActiveServerToggle and swapped on the toggle as the
     * active server list opens and closes.
     */
    private Drawable dropDownArrow;
    private Drawable dropUpArrow;
    private ImageView serverLogo;
    private TextView serverName;
    private ToggleButton activeServerToggle;
    private ActionBarDrawerToggle toggle;
    private ActiveServerAdapter adapter;
    private MainController controller;
    private Menu menu;
    /**
     * Last non-null config given to renderMenu. renderActiveServers reuses it to rebuild the
     * drawer menu when the server list closes. Before any config arrives it is null, so that
     * rebuild leaves the menu empty.
     */
    private MainController.MenuConfig menuConfig;
    /**
     * Each dialog is held only so onStop and onDestroy can dismiss it. Every render call that
     * builds one replaces the stored reference.
     */
    private AlertDialog logoutDialog;
    private AlertDialog errorDialog;
    private AlertDialog optionsDialog;

    @Override
    protected void onCreate() {
        super.onCreate();

        // Controller
        controller = new MainController(this, getApplicationContext());
        getLifecycle().addObserver(controller);

        // finishLayout ends by calling controller.initialize(), so every view field is bound
        // before the controller's first render callback.
        finishLayout();

        // From API 23 on, the light status bar flag gives dark status icons. Clearing the flag in
        // night mode keeps the icons readable on a dark bar, and setting it otherwise does the
        // same on a light bar. Only that one bit is changed.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            final View decorView = getWindow().getDecorView();
            if (isNightMode()) {
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dialogs still showing when the window goes away are dismissed. The fields are cleared so
        // later calls do not dismiss them a second time.
        Dialogs.dismiss(errorDialog, optionsDialog, logoutDialog);
        logoutDialog = null;
        errorDialog = null;
        optionsDialog = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Dialogs.dismiss(errorDialog, optionsDialog, logoutDialog);
        logoutDialog = null;
        errorDialog = null;
        optionsDialog = null;
    }


    @Override
    protected int getLayoutResource() {
        return R.layout.activity_main;
    }

    @Override
    protected Class<? extends BaseFragment> getInitialFragment() {
        return BookshelfFragment.class;
    }

    /**
     * Marks the toolbar title view as an accessibility heading. It searches the whole window for
     * views whose visible text equals the title string, takes the first match, and adds a delegate
     * that sets the heading flag on its node info. If nothing matches, get(0) throws and the catch
     * below ignores it. The title is then just not announced as a heading.
     */
    private void attemptToSetTitleAsHeading(int title) {
        try {
            View rootView = getWindow().getDecorView();
            ArrayList<View> outViews = new ArrayList<>();
            rootView.findViewsWithText(outViews, getString(title), View.FIND_VIEWS_WITH_TEXT);
            TextView textView = rootView.findViewById(outViews.get(0).getId());
            ViewCompat.setAccessibilityDelegate(textView, new AccessibilityDelegateCompat() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host,
                                                              AccessibilityNodeInfoCompat info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    info.setHeading(true);

                }
            });
        } catch (Exception e) {
            // Something go wrong with finding the view but this is just accessability
        }

    }


    private void finishLayout() {
        this.toolbar = findViewById(R.id.toolbar);
        this.drawer = findViewById(R.id.drawer_layout);
        this.navigationView = findViewById(R.id.nav_view);
        this.dropDownMenu = findViewById(R.id.drop_down_menu);
        this.recyclerView = findViewById(R.id.recyclerview);
        this.findViewById(R.id.button_add_provider).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick() {
                addServer();
            }
        });

        setSupportActionBar(toolbar);

        toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Unchecking the toggle fires its change listener only when it was checked.
                // Closing the drawer while the server list is open therefore also asks the
                // controller to close the list.
                activeServerToggle.setChecked(false);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };
        this.drawer.addDrawerListener(toggle);
        // Called after the listener is attached so the toolbar's drawer icon matches the drawer's
        // current open or closed state.
        this.toggle.syncState();

        // This is the NavigationView's live menu. renderMenu clears and refills it in place, so
        // this reference stays valid.
        this.menu = this.navigationView.getMenu();
        this.navigationView.setNavigationItemSelectedListener(this);
        View headerView = this.navigationView.getHeaderView(0);
        this.serverLogo = headerView.findViewById(R.id.imageview_server_logo);
        this.serverName = headerView.findViewById(R.id.textview_server_name);
        this.activeServerToggle = headerView.findViewById(R.id.server_action_button);
        // The listener ignores the new checked value and always asks the controller to toggle.
        // Each change of state, from a user tap or from setChecked in code, flips the server list
        // once.
        this.activeServerToggle.setOnCheckedChangeListener((CompoundButton button, boolean checked) ->
                controller.toggleActiveServers());

        ActiveServerAdapter adapter = new ActiveServerAdapter(controller);
        this.adapter = adapter;

        this.recyclerView.setAdapter(adapter);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        decorateActiveServerToggle();

        // Runs last, after every view and listener is ready, because the controller may call
        // render methods at once.
        this.controller.initialize();
    }

    private void decorateActiveServerToggle() {
        Resources resources = getResources();
        Resources.Theme theme = getTheme();
        // mutate() gives each wrapped arrow its own state, so tinting it does not change other
        // uses of the same drawable resource. The toggle starts with the down arrow because the
        // server list starts closed.
        dropDownArrow = DrawableCompat.wrap(VectorDrawableCompat.create(resources, R.drawable.ic_arrow_drop_down, theme)).mutate();
        dropUpArrow = DrawableCompat.wrap(VectorDrawableCompat.create(resources, R.drawable.ic_arrow_drop_up, theme)).mutate();
        DrawableCompat.setTint(dropDownArrow, ContextCompat.getColor(getBaseContext(), R.color.view_background));
        DrawableCompat.setTint(dropUpArrow, ContextCompat.getColor(getBaseContext(), R.color.view_background));
        this.activeServerToggle.setCompoundDrawablesWithIntrinsicBounds(null, null, dropDownArrow, null);
    }

    private void disableActiveServerToggle() {
        // Used when there is a single active server. INVISIBLE hides the toggle but keeps its
        // space, and the plain name view shows the same text in its place.
        activeServerToggle.setVisibility(View.INVISIBLE);
        serverName.setVisibility(View.VISIBLE);
    }

    public ActionBarDrawerToggle getToggle() {
        return toggle;
    }

    @Override
    public void onBackPressed() {
        // While the drawer is open, Back only closes it. Otherwise normal back handling runs.
        if (this.drawer.isDrawerOpen(GravityCompat.START)) {
            this.drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // The controller is told about every pick before the drawer closes and the matching action
        // runs.
        controller.navigationItemSelected(item);

        drawer.closeDrawer(GravityCompat.START);

        int id = item.getItemId();
        if (id == R.id.nav_item_logout) {
            controller.requestLogout(this);
        } else if (id == R.id.nav_item_books) {
            // Books and newspapers do not open a screen. They switch the controller's server by
            // type string.
            controller.setServer("BOOK");
        } else if (id == R.id.nav_item_news_papers) {
            controller.setServer("NEWSPAPER");
        } else if (id == R.id.nav_item_local_books) {
            launch(LocalBookshelfActivity.class);
        } else if (id == R.id.nav_item_search) {
            launch(SearchActivity.class);
        } else if (id == R.id.nav_item_subscriptions) {
            launch(EditionsActivity.class);
        } else if (id == R.id.nav_item_announcements) {
            launch(AnnouncementActivity.class);
        } else if (id == R.id.nav_item_mostread) {
            launch(MostReadActivity.class);
        } else if (id == R.id.nav_item_browse) {
            launch(BrowseActivity.class);
        } else if (id == R.id.nav_item_wishlist) {
            launch(WishlistActivity.class);
        } else if (id == R.id.nav_item_reservationlist) {
            launch(ReservationsActivity.class);
        } else if (id == R.id.nav_item_content_discovery) {
            launch(ContentDiscoveryActivity.class);
        } else if (id == R.id.nav_item_manual) {
            controller.openManual();
        } else if (id == R.id.nav_item_settings) {
            // The settings type is stored in Cache before SettingsActivity is launched. The web
            // view entries below follow the same pattern with the URL to open.
            Cache.put(Key.SETTINGS_TYPE, SettingsController.SettingsType.BOOKSHELF);
            launch(SettingsActivity.class);
        } else if (id == R.id.nav_item_sleep_timer) {
            launch(SleepTimerActivity.class);
        } else if (id == R.id.nav_personvernerklæring_link) {
            Cache.put(Key.URL_TO_OPEN, "https://library.example/personvern/?appLayout");
            launch(InternalWebViewActivity.class);
        } else if (id == R.id.nav_Laneregler_link) {
            Cache.put(Key.URL_TO_OPEN, "https://uustatus.no/nb/erklaringer/publisert/cfd62f64-640c-4ea4-849c-0a7ea9b80379");
            launch(InternalWebViewActivity.class);
        } else if (id == R.id.nav_Hjelp_link) {
            Cache.put(Key.URL_TO_OPEN, "https://library.example/hjelp/?kategori=reader-app&appLayout");
            launch(InternalWebViewActivity.class);
        } else if (id == R.id.nav_item_send_feedback) {
            launch(AppFeedBackActivity.class);
        } else if (id == R.id.nav_item_about) {
            launch(AboutActivity.class);
        }else {
            // Any item id not matched above falls back to this screen.
            launch(UnderConstructionActivity.class);
        }

        // Returning true marks the item as handled and shows it as selected.
        return true;
    }

    protected void addServer() {
        launch(ServerSelectActivity.class);
    }

    @Override
    public void renderServerInfo(Server server) {
        // The name goes on both the toggle and the plain text view, because which one is visible
        // depends on how many servers are active.
        this.serverLogo.setImageResource(server.getLogo(this));
        this.activeServerToggle.setText(server.getName(this));
        this.serverName.setText(server.getName(this));
    }

    @Override
    public void renderSearch() {
        launch(SearchActivity.class, false, true);
    }

    @Override
    public void renderTitle(@StringRes int titleRes) {
        this.setTitle(titleRes);
        attemptToSetTitleAsHeading(titleRes);
    }

    /**
     * The config may be {@code null}, in which case the menu is left empty.
     */
    @Override
    public void renderMenu(MainController.MenuConfig config) {
        menu.clear();
        if (config != null) {
            // inflateMenu fills the same Menu object cleared above. Items start visible, and each
            // flag that is off hides its entries. The newspaper flag hides both the books and the
            // newspaper items. The help flag hides all three web link items.
            navigationView.inflateMenu(R.menu.menu_main);
            if (!config.showNewspaper) {
                this.menu.findItem(R.id.nav_item_news_papers).setVisible(false);
                this.menu.findItem(R.id.nav_item_books).setVisible(false);
            }
            if (!config.showLocalBooks) {
                this.menu.findItem(R.id.nav_item_local_books).setVisible(false);
            }
            if(!config.showSearch){
                this.menu.findItem(R.id.nav_item_search).setVisible(false);
            }
            if (!config.showAnnouncements){
                this.menu.findItem(R.id.nav_item_announcements).setVisible(false);
            }
            if (!config.showWishlist){
                this.menu.findItem(R.id.nav_item_wishlist).setVisible(false);
            }
            if (!config.showReservations){
                this.menu.findItem(R.id.nav_item_reservationlist).setVisible(false);
            }
            if (!config.showContentDiscovery){
                this.menu.findItem(R.id.nav_item_content_discovery).setVisible(false);
            }
            if (!config.showUserManual){
                this.menu.findItem(R.id.nav_item_manual).setVisible(false);
            }
            if (!config.showHelpLink){
                this.menu.findItem(R.id.nav_personvernerklæring_link).setVisible(false);
                this.menu.findItem(R.id.nav_Laneregler_link).setVisible(false);
                this.menu.findItem(R.id.nav_Hjelp_link).setVisible(false);
            }
            if (!config.showBrowseDedicon){
                this.menu.findItem(R.id.nav_item_browse).setVisible(false);
            }
            if (!config.showMostRead){
                this.menu.findItem(R.id.nav_item_mostread).setVisible(false);
            }
            if (!config.showFeedBack){
                this.menu.findItem(R.id.nav_item_send_feedback).setVisible(false);
            }
            // Subscriptions is the only item whose visibility is also set to true when its flag is
            // on.
            if (!config.showSubscription) {
                this.menu.findItem(R.id.nav_item_subscriptions).setVisible(false);
            }else {
                this.menu.findItem(R.id.nav_item_subscriptions).setVisible(true);
            }
            this.menuConfig = config;
        }
    }

    @Override
    public void renderAnnouncementCount(int count) {
        // Badge rule: 0 hides it, 1 to 99 show the number, and anything larger shows "99+". For
        // example, 7 shows "7" and 150 shows "99+". The menu is empty while the active server list is open.
        if (this.menu != null && this.menu.findItem(R.id.nav_item_announcements) != null) {
            // The badge is a TextView inside the announcements item's action view. If it is
            // missing, the count is silently skipped.
            TextView announcements = (TextView) this.menu.findItem(R.id.nav_item_announcements).getActionView()
                    .findViewById(R.id.announcement_count);
            if (announcements != null) {
                if (count == 0) {
                    announcements.setVisibility(View.GONE);
                } else {
                    if (count > 99) {
                        announcements.setText("99+");
                    } else {
                        announcements.setText(String.valueOf(count));
                    }
                    announcements.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void renderLogoutConfirmation(Action action) {
        // The logout action runs only when the user confirms the dialog.
        logoutDialog = Dialogs.confirmation(this, R.string.title_logout_dialog, R.string.sign_out_text, () -> {
            action.perform();
        });
        logoutDialog.show();
    }

    @Override
    public void renderActiveServerSelected() {
        // Unchecking fires the toggle listener when the list is open, so the list closes and the
        // drawer closes too.
        this.activeServerToggle.setChecked(false);
        this.drawer.closeDrawer(GravityCompat.START);
    }

    @Override
    public void renderSingleActiveServer() {
        disableActiveServerToggle();
    }

    @Override
    public void renderActiveServers(List<SessionServer> servers) {
        // A non-null list opens the drop-down. The toggle shows the up arrow, its description
        // announces closing, the servers fill the adapter, and the nav menu is emptied. A null
        // list reverses each step and rebuilds the menu from the saved config.
        if (servers != null) {
            this.activeServerToggle.setCompoundDrawablesWithIntrinsicBounds(null, null, dropUpArrow, null);
            this.activeServerToggle.setContentDescription(getString(R.string.action_close_active_server_list));
            this.dropDownMenu.setVisibility(View.VISIBLE);
            this.adapter.setItems(servers);
            renderMenu(null);
        } else {
            this.activeServerToggle.setCompoundDrawablesWithIntrinsicBounds(null, null, dropDownArrow, null);
            this.activeServerToggle.setContentDescription(getString(R.string.action_open_active_server_list));
            this.dropDownMenu.setVisibility(View.GONE);
            this.adapter.setItems(null);
            renderMenu(menuConfig);
        }
    }

    @Override
    public void renderLogin() {
        launch(LoginActivity.class);
    }

    @Override
    public void renderOnboarding() {
        launch(OnBoardingActivity.class);
    }

    @Override
    public void renderReader(Readable book) {
        launch(DaisyReaderActivity.class);
    }

    @Override
    public void renderVolumeSelection(List<Volume> volumes, final Callback<Volume> callback) {
        // Titles are mapped in the same order as volumes, so the checked row position indexes the
        // volumes list directly. The lambda reads optionsDialog when the user confirms, after the
        // field has been assigned.
        optionsDialog = Dialogs.options(this, R.string.label_volumes, Stream.of(volumes).map(Volume::getTitle).toArray(CharSequence[]::new),
                () -> {
                    int position = optionsDialog.getListView().getCheckedItemPosition();
                    callback.invoke(volumes.get(position));
                });
        optionsDialog.show();
    }

    @Override
    public void renderError(int messageRes) {
        errorDialog = Dialogs.error(this, messageRes);
        errorDialog.show();
    }

    @Override
    public void renderLocalBooks() {
        launch(LocalBookshelfActivity.class);
    }

    @Override
    public void renderRestartServerSelect() {
        launch(ServerSelectActivity.class, true);
    }

    @Override
    public void renderRestartLogin() {
        launch(LoginActivity.class, true);
    }

}
