package com.fs.dev.servlet;

import com.fs.bean.util.AccessorBean;
import com.fs.dev.version.VersionAdapter;

import java.util.Hashtable;

import javax.servlet.http.HttpSessionAttributeListener;
import javax.servlet.http.HttpSessionBindingEvent;

/**
 * TheSession keeps the accessors of the live sessions by their session key (fsKey), so that an
 * AccessorBean carrying only a key can be validated. Register it as a listener of the web
 * application (web.xml &lt;listener&gt;): every AccessorBean bound into a session is held under its
 * fsKey until it is unbound.
 */
public class TheSession extends VersionAdapter implements HttpSessionAttributeListener {
	private static Hashtable accessors = new Hashtable();

	public String fetchVersion() {
		return super.fetchVersion() + TheSession.class + "=$Revision$\n";
	}

	/**
	 * Get the accessor of a live session by its key
	 *
	 * @param fsKey
	 * @return <code>AccessorBean</code> or null
	 */
	public static AccessorBean getAccessorByKey(String fsKey) {
		if (fsKey == null)
			return null;
		return (AccessorBean) accessors.get(fsKey);
	}

	public void attributeAdded(HttpSessionBindingEvent event) {
		Object value = event.getSession().getAttribute(event.getName());
		if (value instanceof AccessorBean && ((AccessorBean) value).getFsKey() != null)
			accessors.put(((AccessorBean) value).getFsKey(), value);
	}

	public void attributeRemoved(HttpSessionBindingEvent event) {
		if (event.getValue() instanceof AccessorBean && ((AccessorBean) event.getValue()).getFsKey() != null)
			accessors.remove(((AccessorBean) event.getValue()).getFsKey());
	}

	public void attributeReplaced(HttpSessionBindingEvent event) {
		attributeRemoved(event);
		attributeAdded(event);
	}
}
