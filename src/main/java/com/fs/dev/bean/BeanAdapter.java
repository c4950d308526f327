/*
 * Serializable base bean that carries a relatable string and reports its runtime class name as
 * getName, so each subclass identifies itself.
 */
package com.fs.dev.bean;

import com.fs.interfaces.RelatableInterface;
import com.fs.interfaces.ResettleRelatableInterface;

import java.io.Serializable;

@SuppressWarnings("serial")
public class BeanAdapter implements ResettleRelatableInterface, Serializable {
    
    private String relatable = null;
    
        
    public BeanAdapter()
    {
        super();
    }
    
    public BeanAdapter(RelatableInterface relatable)
    {
        super();
        this.setRelatable(relatable);
    }

    
    public String getName()
    {
        return this.getClass().getName();
    }
    
    public String getRelatable() {
        return relatable;
    }
    
    /**
     * Copies the other object's relatable value, or its name when that is null; null input is
     * ignored, and the String setter also ignores null, so a set value cannot be cleared.
     */
    public void setRelatable(RelatableInterface relatable) {
        if (relatable==null)
        {
            return ;
        }
        this.setRelatable(
                        (relatable.getRelatable()==null) 
                      ? relatable.getName()
                      : relatable.getRelatable());
    }
    
    public void setRelatable(String relatable) {
        if (relatable==null)
        {
            return ;
        }
        this.relatable = relatable;
    }


}
