package be.jalrato.daisyonlineandroid.app.core.factory;

import be.jalrato.daisyonlineandroid.app.core.enums.Onboarding;
import be.jalrato.daisyonlineandroid.app.ui.fragment.onboarding.KeyFeaturesFragment;
import be.jalrato.daisyonlineandroid.app.ui.fragment.onboarding.OnboardingFragment;
import be.jalrato.daisyonlineandroid.app.ui.tab.FragmentTab;
import be.jalrato.daisyonlineandroid.app.ui.tab.Tab;
import be.jalrato.daisyonlineandroid.app.ui.tab.TabAdapter;

/**
 * Makes the onboarding pages: the key features tab gets the feature list, every other tab its
 * HTML page.
 */
public class OnboardingTabFactory implements TabAdapter.TabFactory<Onboarding> {

    @Override
    public FragmentTab<Onboarding, ?> createFragment(Tab<Onboarding> tab) {
        if (tab.type == Onboarding.KEY_FEATURES) {
            return new KeyFeaturesFragment();
        }
        return new OnboardingFragment();
    }
}
