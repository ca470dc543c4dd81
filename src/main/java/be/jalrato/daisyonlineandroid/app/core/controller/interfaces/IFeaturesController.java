package be.jalrato.daisyonlineandroid.app.core.controller.interfaces;

/**
 * Rows of the onboarding list of key features.
 */
public interface IFeaturesController {
}
