package com.fs.interfaces;

/**
 * An object that can name the parent it is related to, for log prefixes.
 */
public interface RelatableInterface {

    public String getName();

    public String getRelatable();

}
