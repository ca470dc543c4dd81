package be.jalrato.daisyonlineandroid.app.core.service.authentication.exception;

/**
 * The server refused the access token as invalid or expired (WWW-Authenticate names invalid_token); new tokens may help.
 */
public class InvalidAccessTokenException extends Exception
{}
