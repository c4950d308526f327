/*
 * Thread subclass holding the same relatable string as BeanAdapter, passing every constructor
 * straight to Thread; its getName is Thread's, giving the thread name.
 */
package com.fs.dev.bean;

import com.fs.interfaces.RelatableInterface;
import com.fs.interfaces.ResettleRelatableInterface;

import java.io.Serializable;

public class ThreadAdapter extends Thread  implements
		ResettleRelatableInterface, Serializable {

	private String relatable = null;

	public ThreadAdapter() {
		super();
	}

	public ThreadAdapter(Runnable target) {
		super(target);
	}

	public ThreadAdapter(Runnable target, String name) {
		super(target, name);
	}

	public ThreadAdapter(String name) {
		super(name);
	}

	public ThreadAdapter(ThreadGroup group, Runnable target) {
		super(group, target);
	}

	public ThreadAdapter(ThreadGroup group, Runnable target, String name) {
		super(group, target, name);
	}

	public ThreadAdapter(ThreadGroup group, String name) {
		super(group, name);
	}

	public String getRelatable() {
		return relatable;
	}

	/**
	 * Takes the other object's relatable value, or its name when that is null; a null argument
	 * leaves the field unchanged.
	 */
	public void setRelatable(RelatableInterface relatable) {
		if (relatable == null) {
			return;
		}
		this.setRelatable((relatable.getRelatable() == null) ? relatable
				.getName() : relatable.getRelatable());
	}

	/**
	 * Unlike the RelatableInterface overload, null is stored here, clearing the value.
	 */
	public void setRelatable(String relatable) {
		this.relatable = relatable;
	}

}
