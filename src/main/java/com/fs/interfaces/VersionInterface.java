/*
 * Declares fetchVersion, the version text that VersionAdapter subclasses chain together.
 */
package com.fs.interfaces;

public interface VersionInterface {

    public String fetchVersion();

}
