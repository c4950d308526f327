package com.fs.bean.gener;

/**
 * Resolves a VariableEvent to the object the caller should use.
 */
public interface VariableInterface {
		
	/**
	 * Resolve the object for the given variable event, either a replacement
	 * object or the event source itself.
	 * 
	 * @param event The variable object event.
	 * @return The object source.
	 */
	public Object parseVariable(VariableEvent event);

}
