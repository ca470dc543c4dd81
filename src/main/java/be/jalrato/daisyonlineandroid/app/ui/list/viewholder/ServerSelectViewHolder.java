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
 * ViewHolder for the server select screen.
 */
public class ServerSelectViewHolder extends BaseViewHolder<SessionServer> {

    // Make sure these views are not marked final.
    protected TextView serverName;
    protected ImageView cover;
    protected ImageView check;

    /**
     * The click listener reads the item field when the tap happens, not at construction, so a
     * recycled holder selects whatever server it shows at that moment.
     */
    public ServerSelectViewHolder(View itemView, final IServerSelectController controller) {
        super(itemView);
        // Add interaction.
        itemView.setOnClickListener(view -> controller.select(item));
    }

    @Override
    protected void render(SessionServer sessionServer) {
        // Name and logo are resolved with the views' own context, so text and image come from the
        // current resources.
        Server server = sessionServer.getServer();
        serverName.setText(server.getName(serverName.getContext()));
        cover.setImageResource(server.getLogo(cover.getContext()));
        setCheck(sessionServer);
    }

    @Override
    protected void bindViews() {
        serverName = itemView.findViewById(R.id.textview_server_name);
        cover = itemView.findViewById(R.id.imageview_cover);
        check = itemView.findViewById(R.id.imageview_have_session_checkmark);
    }

    /**
     * INVISIBLE rather than GONE keeps the checkmark's space, so rows with and without sessions
     * line up the same.
     */
    private void setCheck(SessionServer sessionServer) {
        if (sessionServer.hasSessions()) {
            check.setVisibility(View.VISIBLE);
        } else {
            check.setVisibility(View.INVISIBLE);
        }
    }
}
