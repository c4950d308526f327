package com.fs.bean;

/**
 * A failure of a bean's work, carrying an error code (see error_config.xml),
 * a state and the arguments of its message.
 */
@SuppressWarnings("serial")
public class BeanException extends Exception {

    private int errorCode = 0;
    private String state = null;
    private String[] arguments = null;

    public BeanException(String message, int errorCode)
    {
        this(message, null, errorCode, null);
    }

    public BeanException(String message, String state, int errorCode, String[] arguments)
    {
        super(message);
        this.state = state;
        this.errorCode = errorCode;
        this.arguments = arguments;
    }

    public int getErrorCode()
    {
        return errorCode;
    }

    public String getState()
    {
        return state;
    }

    public String[] getArguments()
    {
        return arguments;
    }

}
