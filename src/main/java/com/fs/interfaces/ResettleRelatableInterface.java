package com.fs.interfaces;

/**
 * A relatable object whose parent can be set again.
 */
public interface ResettleRelatableInterface extends RelatableInterface {

    public void setRelatable(RelatableInterface relatable);

    public void setRelatable(String relatable);

}
