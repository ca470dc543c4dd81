package be.jalrato.daisyonlineandroid.app.core.service.authentication.exception;

/**
 * The ID token has the wrong client id or issuer, or none of the server's keys signed it.
 */
public class InvalidIDTokenException extends Exception
{}
