package be.jalrato.daisyonlineandroid.app.ui.fragment.feedback;

import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.controller.feedback.base.FeedBackController;
import be.jalrato.daisyonlineandroid.app.ui.fragment.feedback.base.FeedBackFragment;

/**
 * Feedback about the app itself.
 */
public class AppFeedBackFragment extends FeedBackFragment {

    /**
     * The book last given feedback on stays cached, and this feedback is about no book.
     */
    @Override
    protected FeedBackController createController() {
        Cache.remove(Key.FEEDBACK_CONTENT);
        return super.createController();
    }
}
