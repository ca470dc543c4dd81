package be.jalrato.daisyonlineandroid.framework.core.enums;

/**
 * The answer to a runtime permission request. DENIED_FOREVER means the system no longer shows the
 * request, so the permission can only be granted in the application settings.
 */
public enum PermissionResult {
    GRANTED,
    DENIED,
    DENIED_FOREVER
}
