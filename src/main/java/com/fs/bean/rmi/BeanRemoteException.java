package com.fs.bean.rmi;

import java.rmi.RemoteException;

/**
 * The error that the bean service hands back to its caller: a message, an error code
 * (the state is not kept), the message's arguments and the error that caused it.
 */
@SuppressWarnings("serial")
public class BeanRemoteException extends RemoteException {

    private int code = 0;
    private String[] arguments = null;
    private Throwable errorObject = null;

    public BeanRemoteException(String message, String state, int code)
    {
        this(message, state, code, null, null);
    }

    public BeanRemoteException(String message, String state, int code, Throwable errorObject)
    {
        this(message, state, code, null, errorObject);
    }

    public BeanRemoteException(String message, String state, int code, String[] arguments)
    {
        this(message, state, code, arguments, null);
    }

    public BeanRemoteException(String message, String state, int code, String[] arguments, Throwable errorObject)
    {
        super(message);
        this.code = code;
        this.arguments = arguments;
        this.errorObject = errorObject;
    }

    public int getCode()
    {
        return code;
    }

    public String[] getArguments()
    {
        return arguments;
    }

    public Throwable getErrorObject()
    {
        return errorObject;
    }

}
