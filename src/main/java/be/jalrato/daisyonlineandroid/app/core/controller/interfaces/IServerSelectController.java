package be.jalrato.daisyonlineandroid.app.core.controller.interfaces;

import be.jalrato.daisyonlineandroid.app.core.model.server.SessionServer;

/**
 * Rows of a server list.
 */
public interface IServerSelectController {

    void select(SessionServer sessionServer);
}
