/*
 * Stand-in for the Colibrio reading system (com.colibrio), which no registry serves: options of
 * the zip reader (none are used).
 */
package com.colibrio.core.io.resourceprovider.zip;

public class ZipResourceProviderOptions {
}
