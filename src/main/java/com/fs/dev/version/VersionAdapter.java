package com.fs.dev.version;

import com.fs.dev.bean.BeanAdapter;
import com.fs.interfaces.RelatableInterface;
import com.fs.interfaces.VersionDefinitionInterface;

/**
 * The base of the versioned classes: the relatable half comes from BeanAdapter,
 * the version and definition texts are chained by every subclass.
 */
@SuppressWarnings("serial")
public class VersionAdapter extends BeanAdapter implements VersionDefinitionInterface {

    public VersionAdapter()
    {
        super();
    }

    public VersionAdapter(RelatableInterface relatable)
    {
        super(relatable);
    }

    public String fetchVersion()
    {
        return VersionAdapter.class + "=$Revision$\n";
    }

    public String fetchDefinition()
    {
        return VersionAdapter.class + "=" + " base of the versioned classes.\n";
    }

}
