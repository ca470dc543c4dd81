package be.jalrato.daisyonlineandroid.app.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.application.Application;
import be.jalrato.daisyonlineandroid.app.core.controller.ServerSelectController;
import be.jalrato.daisyonlineandroid.app.core.model.server.SessionServer;
import be.jalrato.daisyonlineandroid.app.ui.activity.LoginActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.MainActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.OnBoardingActivity;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.ServerSelectAdapter;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseFragment;

import java.util.List;

/**
 * List of the libraries to log in to; those with a session carry a check mark.
 */
public class ServerSelectFragment extends BaseFragment<ServerSelectController> implements ServerSelectController.UIHandler {

    protected RecyclerView recyclerView;
    protected ImageButton onboardingButton;
    private ServerSelectAdapter adapter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new ServerSelectAdapter(controller);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        // Runs last, so the servers render into a list that is set up.
        controller.initialize();
    }

    @Override
    protected ServerSelectController createController() {
        return new ServerSelectController(this);
    }

    @Override
    protected void bindViews(View view) {
        recyclerView = view.findViewById(R.id.recyclerview_serverList);
        onboardingButton = view.findViewById(R.id.onboarding_info);
        if (!Application.getInstance().getConfig().supportsOnboarding()) {
            onboardingButton.setVisibility(View.GONE);
        }
        onboardingButton.setOnClickListener(v -> controller.onboadingClicked());
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_select_server;
    }

    @Override
    public void renderServers(List<SessionServer> serverList) {
        adapter.setItems(serverList);
    }

    /**
     * A user who is logged in already knows the app, so the introduction is not offered.
     */
    @Override
    public void renderSessionAvailable() {
        onboardingButton.setVisibility(View.GONE);
    }

    /**
     * Back from the login screen returns to this list.
     */
    @Override
    public void renderLogin() {
        launch(LoginActivity.class);
    }

    /**
     * Clears the main screen this list may have been opened from, so there is one main screen.
     */
    @Override
    public void renderMain() {
        launch(MainActivity.class, true, true);
    }

    /**
     * Offered only without a session, when onboarding ends on a new server list, so this one is
     * closed.
     */
    @Override
    public void renderOnboarding() {
        launch(OnBoardingActivity.class, true);
    }
}
