package be.jalrato.daisyonlineandroid.app.ui.activity.feedback.base;

import be.jalrato.daisyonlineandroid.app.ui.activity.AltAppBarActivity;

/**
 * Screen with a feedback form; subclasses give the form and its title.
 */
public abstract class FeedBackActivity extends AltAppBarActivity {
}
