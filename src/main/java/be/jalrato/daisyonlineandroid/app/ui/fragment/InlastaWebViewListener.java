/*
 * Click listener that tells the bookshelf fragment's controller to show one fixed web page,
 * whether clicked with a view or without one.
 */
package be.jalrato.daisyonlineandroid.app.ui.fragment;

import android.view.View;

import be.jalrato.daisyonlineandroid.framework.ui.listener.OnClickListener;

class InlastaWebViewListener extends OnClickListener {

    private final BookshelfFragment fragment;

    InlastaWebViewListener(BookshelfFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View view) {
        super.onClick(view);
        fragment.controller.showWebView("https://resources.example/library/new-library");
    }

    @Override
    public void onClick() {
        fragment.controller.showWebView("https://resources.example/library/new-library");
    }
}
