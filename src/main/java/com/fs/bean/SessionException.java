package com.fs.bean;

/**
 * Thrown when the accessor's session is no longer valid.
 */
@SuppressWarnings("serial")
public class SessionException extends BeanException {

    public SessionException(String message, int errorCode)
    {
        super(message, errorCode);
    }

}
