package com.fs.bean;

/**
 * Thrown by a data bean to stop its transport: the work done so far is still committed.
 */
@SuppressWarnings("serial")
public class AbandonException extends BeanException {

    public AbandonException(String message, int errorCode)
    {
        super(message, errorCode);
    }

    public AbandonException(String message, String state, int errorCode, String[] arguments)
    {
        super(message, state, errorCode, arguments);
    }

}
