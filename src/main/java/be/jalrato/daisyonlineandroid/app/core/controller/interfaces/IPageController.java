package be.jalrato.daisyonlineandroid.app.core.controller.interfaces;

/**
 * Rows of a DAISY book's page list.
 */
public interface IPageController {
}
