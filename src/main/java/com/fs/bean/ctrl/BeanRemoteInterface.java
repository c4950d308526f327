package com.fs.bean.ctrl;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The remote bean service: runs the data beans mapped to the transported schema bean and sends
 * the transport back with the results.
 */
public interface BeanRemoteInterface extends Remote {

	public BeanTransport invoke(BeanTransport transport) throws RemoteException;

}
