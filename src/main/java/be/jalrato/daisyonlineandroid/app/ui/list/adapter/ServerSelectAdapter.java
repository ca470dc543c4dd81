/*
 * Lists session servers for choosing one, using the server_list_item layout; each
 * ServerSelectViewHolder it creates receives the controller given at construction, and
 * SimpleAdapter handles items and binding.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.adapter;

import android.view.View;

import androidx.annotation.NonNull;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IServerSelectController;
import be.jalrato.daisyonlineandroid.app.core.model.server.SessionServer;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.ServerSelectViewHolder;
import be.jalrato.daisyonlineandroid.framework.ui.list.adapter.SimpleAdapter;

public class ServerSelectAdapter extends SimpleAdapter<SessionServer, ServerSelectViewHolder> {

    private final IServerSelectController controller;

    public ServerSelectAdapter(IServerSelectController controller) {
        this.controller = controller;
    }

    @NonNull
    @Override
    protected ServerSelectViewHolder createViewHolder(View view) {
        // All rows share one controller, so selections from any row go to the same place.
        return new ServerSelectViewHolder(view, controller);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.server_list_item;
    }
}
