package com.fs.bean.ctrl;

import com.fs.bean.AbandonException;
import com.fs.bean.gener.BeanSchema;
import com.fs.bean.gener.BeanSchemaFacade;
import com.fs.bean.gener.BeanSchemaInterface;
import com.fs.bean.lookup.BeanLookupInterface;
import com.fs.bean.misc.Trace;
import com.fs.bean.rmi.BeanRemoteException;
import com.fs.bean.rmi.BeanService;
import com.fs.bean.util.GlobalBean;
import com.fs.bean.util.GlobalVariable;
import com.fs.dev.version.VersionAdapter;

import java.io.Serializable;
import java.rmi.Naming;
import java.rmi.server.UnicastRemoteObject;

/**
 * Routes a bean request either to an in-process BeanService or to a remote service found over RMI.
 */
public class TheTransportor extends VersionAdapter implements Serializable{

	/* (non-Javadoc)
	 * @see com.fs.dev.version.VersionAdapter#fetchVersion()
	 */
	public String fetchVersion(){

		return super.fetchVersion()+TheTransportor.class+"=$Revision: 1.13 $\n";
	}

	/**
	 *
	 * @param fs the global bean.
	 */
	public static void handle(GlobalBean fs){
		handle(fs,null);
	}


	/**
	 * Maps the parsed action code to an action name, resetting the bean where needed.
	 * @param fs the global bean.
	 * @param bean the bean schema.
	 */
	public static void handle(GlobalBean fs,BeanSchema bean){

		if(fs==null){return;}
		// Unknown, insert, enter, reset and entrance only reset the bean and keep the current
		// action name. Unlisted codes change nothing.
		switch(fs.parseAction()){

		case GlobalBean.UNKNOWN_ACTION:
		case GlobalBean.INSERT_ACTION:
		case GlobalBean.ENTER_ACTION:
		case GlobalBean.RESET_ACTION:
		case GlobalBean.ENTRANCE_ACTION:
			if(bean!=null){
				bean.reset();
			}
			break;

		case GlobalBean.UPDATE_ACTION:
			fs.setFsAction("retrieve");
			if(bean!=null){
				bean.reset();
			}
			break;
		case GlobalBean.DELETE_ACTION:
			fs.setFsAction("query");
			if(bean!=null){
				bean.reset();
			}
			break;
		case GlobalBean.RETRIEVE_ACTION:
			fs.setFsAction("update");
			break;

		case GlobalBean.VIEW_ACTION:
			fs.setFsAction("edit");
			break;
		case GlobalBean.QUERY_ACTION:
			fs.setFsAction("delete");
			break;
		case GlobalBean.SHOW_ACTION:
			fs.setFsAction("erase");
			break;
		case GlobalBean.EDIT_ACTION:
			fs.setFsAction("view");
			if(bean!=null){
				bean.reset();
			}
			break;
		case GlobalBean.ERASE_ACTION:
			fs.setFsAction("show");
			if(bean!=null){
				bean.reset();
			}
			break;
		case GlobalBean.ADD_ACTION:
			fs.setFsAction("insert");
			break;
		case GlobalBean.RESUME_ACTION:
		case GlobalBean.RETURN_ACTION:
			fs.setFsAction("cancel");
			break;
		case GlobalBean.ENTRY_ACTION:
			fs.setFsAction("enter");
			break;
		default:
		}

	}



	/**
	 *
	 * @param context
	 * @return the specified Object that is inherited BeanSchema.
	 * @throws Exception
	 */
	public static BeanTransport transport(BeanTransport context) throws Exception{

		if(context==null){
			return null;
		}

		// In buffer mode the context comes back unchanged: no service call and no tracking.
		if(context.getGlobalBean().bufferMode()){
			return context;
		}

		String rmi = null;

		// The URL is looked up per user, then per program, then globally. A blank value counts as
		// unset. Names are upper-cased, e.g. user "abc" reads TRANSPORT_URL_ABC.
		if(context.getGlobalBean().getFsUser()!=null){
			rmi = (String)GlobalVariable.getVariable("TRANSPORT_URL_"+context.getGlobalBean().getFsUser().toUpperCase());
		}

		if((rmi==null||rmi.trim().length()<=0) && context.getGlobalBean().getFsProg()!=null){
			rmi = (String)GlobalVariable.getVariable("TRANSPORT_URL_"+context.getGlobalBean().getFsProg().toUpperCase());
		}

		if(rmi==null||rmi.trim().length()<=0){
			rmi = (String)GlobalVariable.getVariable("TRANSPORT_URL");
		}

		try{
			boolean trackerLog = true;
			// Lookup beans are not tracked, and a negative isolation is raised to 1 before the
			// call.
			if(context.getBean() instanceof BeanLookupInterface){
				trackerLog = false;
				if(context.getGlobalBean().getFsIsolation()<0){
					context.getGlobalBean().setFsIsolation(1);
				}
			}

			if(trackerLog){
				Tracker.track(context.getGlobalBean());
			}

			// With no URL, the call runs in process and returns the context produced by the
			// service.
			if(rmi==null||rmi.trim().length()<=0){

				long t1 = System.currentTimeMillis();
				BeanRemoteInterface si = new BeanService(context);

				try{
				BeanTransport reply = si.invoke(context);
				long t2 = System.currentTimeMillis();

				Trace.warning(context,"WS111: "+(context.getBean()==null?"":context.getBean().getClass().getName())+" response time "+(t2-t1)+" msecs.");
				return reply;
				}finally{
					// the service is exported on creation: unexport it, else its RMI thread keeps the JVM alive
					UnicastRemoteObject.unexportObject(si,true);
				}

			}else{

				Trace.debug(context,"looking up "+rmi);
				long t1 = System.currentTimeMillis();
				BeanRemoteInterface si = (BeanRemoteInterface)Naming.lookup(rmi);
				BeanSchemaInterface bean = context.getBean();
				// The bean goes over the wire inside a facade. The original is put back after the
				// call and the results are wrapped into it, so the caller gets its own context
				// object back.
				BeanSchemaFacade facade = new BeanSchemaFacade(bean);
				context.setBean(facade);
				BeanTransport reply = si.invoke(context);
				context.setBean(bean);
				if(context.getBean()!=null){
					context.getBean().wrap(reply.getBean());
				}
				if(context.getGlobalBean()!=null){
					context.getGlobalBean().wrap(reply.getGlobalBean());
				}
				context.setSuccess(reply.isSuccess());
				long t2 = System.currentTimeMillis();
				Trace.warning(context,"WS222: "+(context.getBean()==null?"":context.getBean().getClass().getName())+" response time "+(t2-t1)+" msecs.");
				return context;
			}
		}catch(Exception e){

			if(e instanceof BeanRemoteException){
				// Errors carrying an AbandonException are not printed. Every exception is rethrown
				// either way.
				if(!(((BeanRemoteException)e).getErrorObject() instanceof AbandonException)){
					e.printStackTrace();
				}
			}else{
				e.printStackTrace();
			}

			throw e;
		}

    }


	/**
	 * A shortcut to transport client.
	 * @param fs the global bean.
	 * @param bean the bean schema object.
	 * @return the specified Object that is inherited BeanSchema.
	 * @throws Exception
	 */
	public static BeanTransport transport(GlobalBean fs,BeanSchema bean) throws Exception{

		return transport(new BeanTransport(fs,bean));
	}


}
