/*
 * Onboarding screen that shows pages in a ViewPager with a matching tab strip and a next or done
 * button, all driven by OnBoardingController. Swiping reports the selected page to the controller,
 * and tapping a tab moves the pager. The controller answers through renderTab, renderButton and
 * the screens it launches next. The controller observes the lifecycle and is initialized only
 * after the pager, tabs and listeners are wired.
 */
package be.jalrato.daisyonlineandroid.app.ui.activity;

import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.OnBoardingController;
import be.jalrato.daisyonlineandroid.app.core.enums.Onboarding;
import be.jalrato.daisyonlineandroid.app.core.factory.OnboardingTabFactory;
import be.jalrato.daisyonlineandroid.app.ui.tab.Tab;
import be.jalrato.daisyonlineandroid.app.ui.tab.TabAdapter;
import be.jalrato.daisyonlineandroid.framework.ui.activity.BaseActivity;

import com.google.android.material.tabs.TabLayout;

import java.util.List;

public class OnBoardingActivity extends BaseActivity implements OnBoardingController.UIHandler {

    private Button statusButton;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TabAdapter<Onboarding> tabAdapter;
    private OnBoardingController controller;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_onboarding;
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        // Controller
        this.controller = new OnBoardingController(this);
        getLifecycle().addObserver(controller);

        finishLayout();

        // From API 23 on, the light status bar flag is cleared in night mode and set otherwise, so
        // status icons stay readable. Only that bit changes.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            final View decorView = getWindow().getDecorView();
            if (isNightMode()) {
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }

    private void finishLayout() {
        viewPager = findViewById(R.id.pager);
        tabLayout = findViewById(R.id.tablayout);
        statusButton = findViewById(R.id.button_next_done);
        // The button only reports the click. The controller decides whether to move to the next
        // page or finish.
        statusButton.setOnClickListener(view -> controller.onNextButtonClicked());

        this.tabAdapter = new TabAdapter<>(getSupportFragmentManager(), new OnboardingTabFactory());
        this.viewPager.setAdapter(tabAdapter);
        // Keeps the tab indicator in step with swipes. The second listener reports each newly
        // selected page to the controller.
        this.viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                controller.updatePosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Tapping a tab moves the pager to that page. The tabs themselves are built in setTabs.
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));

        // Called last so the controller's first render calls find the pager, tabs and button
        // ready.
        this.controller.initialize();
    }

    /**
     * Adds one tab per entry and then gives the adapter the same list, so tab i and page i show
     * the same item. A tab with iconRes 0 gets only its title.
     */
    private void setTabs(List<Tab<Onboarding>> tabs) {
        for (Tab<Onboarding> tab : tabs) {
            TabLayout.Tab item = tabLayout.newTab().setText(tab.titleRes);

            if (tab.iconRes != 0) {
                item.setIcon(tab.iconRes);
            }
            tabLayout.addTab(item);
        }
        this.tabAdapter.setTabs(tabs);
    }

    @Override
    public void renderTabs(List<Tab<Onboarding>> tabs) {
        setTabs(tabs);
    }

    @Override
    public void renderTab(int position, @Nullable Tab<Onboarding> tab) {
        // Only the position is used. The pager scrolls there with animation, and the tab strip
        // follows through the page change listener.
        this.viewPager.setCurrentItem(position, true);
    }

    @Override
    public void renderButton(boolean done) {
        // The text and the content description always use the same string, done on the last step
        // and next otherwise.
        this.statusButton.setText(done ? R.string.done_description : R.string.next_description);
        this.statusButton.setContentDescription(done ? getString(R.string.done_description) : getString(R.string.next_description));
    }

    @Override
    public void renderServerSelect() {
        launch(ServerSelectActivity.class, true);
    }

    @Override
    public void renderLogin() {
        launch(LoginActivity.class, true);
    }

    @Override
    public void renderMain() {
        launch(MainActivity.class, true);
    }

    @Override
    public void renderBack() {
        onBackPressed();
    }
}
