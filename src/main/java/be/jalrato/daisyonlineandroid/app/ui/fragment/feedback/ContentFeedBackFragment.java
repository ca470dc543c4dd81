package be.jalrato.daisyonlineandroid.app.ui.fragment.feedback;

import be.jalrato.daisyonlineandroid.app.ui.fragment.feedback.base.FeedBackFragment;

/**
 * Feedback about the book cached under FEEDBACK_CONTENT.
 */
public class ContentFeedBackFragment extends FeedBackFragment {
}
