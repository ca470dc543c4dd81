/*
 * Lists session servers with the active-server row layout and gives each ActiveServerViewHolder
 * the IServerSelectController, so row actions reach it; SimpleAdapter supplies item storage and
 * binding.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.adapter;

import android.view.View;

import androidx.annotation.NonNull;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IServerSelectController;
import be.jalrato.daisyonlineandroid.app.core.model.server.SessionServer;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.ActiveServerViewHolder;
import be.jalrato.daisyonlineandroid.framework.ui.list.adapter.SimpleAdapter;

public class ActiveServerAdapter extends SimpleAdapter<SessionServer, ActiveServerViewHolder> {

    private final IServerSelectController controller;

    public ActiveServerAdapter(IServerSelectController controller) {
        this.controller = controller;
    }

    @NonNull
    @Override
    protected ActiveServerViewHolder createViewHolder(View view) {
        // Each holder gets the same controller instance that was passed to the constructor.
        return new ActiveServerViewHolder(view, controller);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.active_server_list_item;
    }
}
