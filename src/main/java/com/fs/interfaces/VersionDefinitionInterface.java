/*
 * Adds a definition text to the version text of VersionInterface.
 */
package com.fs.interfaces;

public interface VersionDefinitionInterface extends VersionInterface {

    public String fetchDefinition();

}
