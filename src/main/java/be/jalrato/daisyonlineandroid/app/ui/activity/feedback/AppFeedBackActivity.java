/*
 * Hands the feedback activity base the two values it asks subclasses for: AppFeedBackFragment as
 * the fragment class to start with, and the app feedback title as a string resource id.
 */
package be.jalrato.daisyonlineandroid.app.ui.activity.feedback;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.ui.activity.feedback.base.FeedBackActivity;
import be.jalrato.daisyonlineandroid.app.ui.fragment.feedback.AppFeedBackFragment;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseFragment;

public class AppFeedBackActivity extends FeedBackActivity {

    @Override
    protected Class<? extends BaseFragment> getInitialFragment() {
        return AppFeedBackFragment.class;
    }

    @Override
    protected int getTitleResource() {
        return R.string.app_feedback_title;
    }
}
