package com.fs.bean.gener;

/**
 * Wraps another bean, sharing its values and properties, and records the wrapped bean's class
 * name.
 */
public class BeanSchemaFacade extends BeanSchema implements BeanWrapInterface {
	private String wrapper = null;

	public BeanSchemaFacade(BeanSchemaInterface bean) {
		super();
		wrap(bean);
		// The wrapper name stays null when there is no bean to wrap.
		if (bean != null) {
			this.setWrapper(bean.getClass().getName());
			// Rows collected into the facade are built as the wrapped bean's class, as for the bean itself.
			if (collectClass() == null)
				collectClass(bean.getClass());
		}
	}

	public String fetchVersion() {
		return (new StringBuffer()).append(super.fetchVersion()).append(BeanSchemaFacade.class).append("=$Revision: 1.1 $")
				.append("\n").toString();
	}

	public String getWrapper() {
		return wrapper;
	}

	public void setWrapper(String wrapper) {
		this.wrapper = wrapper;
	}

	public String toString() {
		return new StringBuffer().append(super.toString()).append("[").append(this.wrapper).append("]").toString();
	}
}
