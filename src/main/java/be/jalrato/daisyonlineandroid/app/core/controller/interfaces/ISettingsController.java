package be.jalrato.daisyonlineandroid.app.core.controller.interfaces;

/**
 * Rows of the settings list.
 */
public interface ISettingsController {
}
