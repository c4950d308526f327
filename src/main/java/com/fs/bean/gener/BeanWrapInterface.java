/*
 * Exposes the wrapper name, which BeanSchemaFacade sets to the wrapped bean's class name.
 */
package com.fs.bean.gener;

public interface BeanWrapInterface {

	public String getWrapper();

}
