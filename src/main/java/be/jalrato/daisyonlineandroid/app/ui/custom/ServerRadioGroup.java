/*
 * Rebuilds a radio group from a list of servers, one button per server, with the Server kept in
 * the button's tag so that select() can find the button again by equals. setServers has to run
 * before select, because select only looks at the buttons the group holds at that moment. A tap
 * calls the listener given to setOnServerSelectedListener. That listener must be set before any
 * button can be tapped, since the click handler calls it directly.
 */
package be.jalrato.daisyonlineandroid.app.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatRadioButton;

import be.jalrato.daisyonlineandroid.app.core.model.server.Server;

import java.util.List;

/**
 * One radio button per server, named after it. Only a tap is reported to the listener; select()
 * checks a server's button without reporting it.
 */
public class ServerRadioGroup extends RadioGroup {

    private OnServerSelectedListener onServerSelectedListener;

    public ServerRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setServers(List<Server> servers) {
        // Drops the old buttons, so a second call replaces the list instead of adding to it.
        removeAllViews();
        for (Server server : servers) {
            AppCompatRadioButton button = new AppCompatRadioButton(getContext());
            // RadioGroup checks its buttons by id.
            button.setId(View.generateViewId());
            button.setText(server.getName(getContext()));
            button.setTag(server);
            // The lambda captures this button's server, so each button reports its own one. The
            // listener field is read only when the tap happens, so a listener set after setServers
            // still gets the tap.
            button.setOnClickListener(v -> onServerSelectedListener.onServerSelected(server));
            addView(button);
        }
    }

    public void select(Server server) {
        for (int i = 0; i < getChildCount(); i++) {
            View button = getChildAt(i);
            // Matches by equals on the tag. A server that is not in the list checks nothing and
            // leaves the current check as it is.
            if (server.equals(button.getTag())) {
                check(button.getId());
            }
        }
    }

    public void setOnServerSelectedListener(OnServerSelectedListener onServerSelectedListener) {
        this.onServerSelectedListener = onServerSelectedListener;
    }

    public interface OnServerSelectedListener {
        void onServerSelected(Server server);
    }
}
