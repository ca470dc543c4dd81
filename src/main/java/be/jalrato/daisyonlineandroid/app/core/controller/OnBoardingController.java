/*
 * Steps through a fixed list of onboarding tabs and then sends the user on to the next screen.
 * initialize renders the tab list and marks tab 0. updatePosition and setTab sync the shared
 * currentTab index, and onNextButtonClicked moves it forward. On the last tab, Next clears the
 * first-run flag and picks one of four routes through the UIHandler.
 */
package be.jalrato.daisyonlineandroid.app.core.controller;

import be.jalrato.daisyonlineandroid.app.core.application.Application;
import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.enums.Onboarding;
import be.jalrato.daisyonlineandroid.app.core.enums.ServerSelectMode;
import be.jalrato.daisyonlineandroid.app.core.enums.SystemSetting;
import be.jalrato.daisyonlineandroid.app.core.session.SessionManager;
import be.jalrato.daisyonlineandroid.app.ui.UIConstants;
import be.jalrato.daisyonlineandroid.app.ui.tab.Tab;
import be.jalrato.daisyonlineandroid.framework.core.controller.BaseController;
import be.jalrato.daisyonlineandroid.framework.core.database.settings.SystemSettings;

import java.util.List;

public class OnBoardingController extends BaseController
{
    private final UIHandler uiHandler;
    /**
     * Static, so every instance shares one tab list, loaded once when the class is first used.
     */
    private static final List<Tab<Onboarding>> tabs = getTabs();
    /**
     * Index of the tab the controller treats as shown; setTab, updatePosition and
     * onNextButtonClicked all write it.
     */
    private int currentTab = 0;

    public OnBoardingController(UIHandler uiHandler)
    {
        this.uiHandler = uiHandler;
    }

    private static List<Tab<Onboarding>> getTabs()
    {
        return UIConstants.ONBOARDING_NAVIGATION_TABS_LYDHOR;
    }

    public void initialize()
    {
        uiHandler.renderTabs(tabs);
        updatePosition(0);
    }

    public void updatePosition(int position)
    {
        // For a three-tab list, position 2 renders the button with done set to true, and positions
        // 0 and 1 render it with false.
        if(position == tabs.size() - 1)
        {
            uiHandler.renderButton(true);
        }
        else
        {
            uiHandler.renderButton(false);
        }

        // Only the index is recorded here; unlike setTab, no tab is rendered.
        currentTab = position;
    }

    public void setTab(int index)
    {
        // Re-selecting the current tab renders nothing; callers must pass an index inside the tab
        // list, or tabs.get throws.
        if(currentTab != index)
        {
            currentTab = index;
            uiHandler.renderTab(index, tabs.get(index));
        }
    }

    public void onNextButtonClicked()
    {
        if(currentTab < tabs.size() - 1)
        {
            // The pre-increment updates the field before rendering, so the stored index and the
            // rendered tab stay equal.
            int newIndex = ++currentTab;
            uiHandler.renderTab(newIndex, tabs.get(newIndex));
        }
        else
        {
            // Clearing FIRST_RUN first stops PreparationController.renderNext from routing back to
            // onboarding on later starts.
            SystemSettings.set(SystemSetting.FIRST_RUN, false);

            // A true result from the ONBOARDING_FROM_LOGIN cache entry sends the UI back.
            // Otherwise a restored session goes to main, and with no session the server select
            // mode chooses between the server list and login.
            if(Cache.remove(Key.ONBOARDING_FROM_LOGIN, false))
            {
                uiHandler.renderBack();
            }
            else if(SessionManager.getInstance().tryRestoreLastSession())
            {
                uiHandler.renderMain();
            }
            else
            {
                if(Application.getInstance().getConfig().getServerSelectMode() == ServerSelectMode.LIST)
                {
                    uiHandler.renderServerSelect();
                }
                else
                {
                    uiHandler.renderLogin();
                }
            }
        }
    }

    public interface UIHandler
    {
        void renderTabs(List<Tab<Onboarding>> tabs);
        void renderTab(int toIndex, Tab<Onboarding> tab);
        /**
         * done is true only when the last tab is reached.
         */
        void renderButton(boolean done);
        void renderMain();
        void renderLogin();
        void renderServerSelect();
        void renderBack();
    }
}
