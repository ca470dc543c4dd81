package be.jalrato.daisyonlineandroid.app.core.controller.interfaces;

import be.jalrato.daisyonlineandroid.daisyparser.NavigationPageElement;

/**
 * Rows of a DAISY book's page list.
 */
public interface IPageController {

    void select(NavigationPageElement page);
}
