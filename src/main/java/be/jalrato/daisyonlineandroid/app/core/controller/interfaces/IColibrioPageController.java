package be.jalrato.daisyonlineandroid.app.core.controller.interfaces;

import com.colibrio.readingsystem.base.ReaderPublicationNavigationItemData;

/**
 * Colibrio SDK is responding with using a {@link ReaderPublicationNavigationItemData} class.
 */
public interface IColibrioPageController {
    /**
     * Receives the navigation item in the form the Colibrio SDK supplies it.
     */
    void select(ReaderPublicationNavigationItemData navItem);
}
