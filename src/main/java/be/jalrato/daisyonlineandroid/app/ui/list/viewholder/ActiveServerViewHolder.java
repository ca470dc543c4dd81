/*
 * Shows one logged-in server as a row with its name and logo. A tap passes the bound session
 * server to the controller's select.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IServerSelectController;
import be.jalrato.daisyonlineandroid.app.core.model.server.Server;
import be.jalrato.daisyonlineandroid.app.core.model.server.SessionServer;
import be.jalrato.daisyonlineandroid.framework.ui.list.viewholder.BaseViewHolder;

/**
 * Row of the drawer's list of servers the user is logged in to. A tap switches to that server.
 */
public class ActiveServerViewHolder extends BaseViewHolder<SessionServer> {

    protected TextView serverName;
    protected ImageView cover;

    public ActiveServerViewHolder(View itemView, final IServerSelectController controller) {
        super(itemView);
        // The lambda reads item when tapped, not when set, so a recycled row selects the session
        // server it was last bound to.
        itemView.setOnClickListener(view -> controller.select(item));
    }

    @Override
    protected void render(SessionServer sessionServer) {
        // Name and logo come from the wrapped Server, not from the session. Each needs a Context,
        // taken from the view it fills.
        Server server = sessionServer.getServer();
        serverName.setText(server.getName(serverName.getContext()));
        cover.setImageResource(server.getLogo(cover.getContext()));
    }

    @Override
    protected void bindViews() {
        serverName = itemView.findViewById(R.id.textview_server_name);
        cover = itemView.findViewById(R.id.imageview_cover);
    }
}
