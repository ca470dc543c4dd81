/*
 * Start-up screen that runs PreparationController and then sends the user to whichever screen the
 * controller picks: main, server selection, login or onboarding. Every route calls launch with
 * true, and renderProgress only reveals the progress bar and status text while the controller
 * works.
 */
package be.jalrato.daisyonlineandroid.app.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.PreparationController;
import be.jalrato.daisyonlineandroid.app.ui.activity.LoginActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.MainActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.OnBoardingActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.ServerSelectActivity;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.PermissionFragment;

public class PreparationFragment extends PermissionFragment<PreparationController> implements PreparationController.UIHandler
{
    protected ProgressBar progressBar;
    protected TextView statusText;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Called after super.onViewCreated so the controller starts only once the view exists.
        controller.initialize();
    }

    @Override
    protected PreparationController createController()
    {
        // The fragment is passed as the controller's UI handler, before the context.
        return new PreparationController(this, getContext());
    }

    @Override
    protected void bindViews(View view)
    {
        progressBar = view.findViewById(R.id.progressbar_unzipper);
        statusText = view.findViewById(R.id.textview_status);
    }

    @Override
    protected int getLayoutResource()
    {
        return R.layout.fragment_preparation;
    }

    @Override
    public void renderMain()
    {
        launch(MainActivity.class, true);
    }

    @Override
    public void renderServerSelect()
    {
        launch(ServerSelectActivity.class, true);
    }

    @Override
    public void renderLogin()
    {
        launch(LoginActivity.class, true);
    }

    @Override
    public void renderOnboarding()
    {
        launch(OnBoardingActivity.class, true);
    }

    @Override
    public void renderProgress()
    {
        // Both views are made visible together; no method here hides them again.
        progressBar.setVisibility(View.VISIBLE);
        statusText.setVisibility(View.VISIBLE);
    }
}
