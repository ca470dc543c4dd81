/*
 * Fills the same two hooks of the feedback activity base as the app variant, but with
 * ContentFeedBackFragment as the starting fragment class and the content feedback title resource.
 */
package be.jalrato.daisyonlineandroid.app.ui.activity.feedback;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.ui.activity.feedback.base.FeedBackActivity;
import be.jalrato.daisyonlineandroid.app.ui.fragment.feedback.ContentFeedBackFragment;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseFragment;

public class ContentFeedBackActivity extends FeedBackActivity {
    @Override
    protected Class<? extends BaseFragment> getInitialFragment() {
        return ContentFeedBackFragment.class;
    }

    @Override
    protected int getTitleResource() {
        return R.string.content_feedback_title;
    }
}
