package be.jalrato.daisyonlineandroid.app.core.service.authentication.exception;

/**
 * The server refused the access token (WWW-Authenticate names forbidden): the user may not use the service.
 */
public class ForbiddenException extends Exception
{}
