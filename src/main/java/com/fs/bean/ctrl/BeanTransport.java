/*
 * Serializable carrier that moves one BeanSchemaInterface between tiers together with its
 * GlobalBean and a success flag. The flag starts false and is set by success() or setSuccess.
 * clear() drops only the bean, leaving the GlobalBean and the flag in place. getRelatable reads
 * from the GlobalBean when one is present and from the superclass otherwise.
 */
package com.fs.bean.ctrl;

import com.fs.bean.gener.BeanSchemaInterface;
import com.fs.bean.util.GlobalBean;
import com.fs.dev.version.VersionAdapter;

import java.io.Serializable;

/**
 * 包装传输的对象.
 * java bean在多层结构中数据传输的载体
 */
public class BeanTransport extends VersionAdapter implements Serializable {
	/** 传递的对象内容*/
    private BeanSchemaInterface beanSchema = null;
    /** bean数据缓存*/
	protected GlobalBean globalBean = null;
    /**成功标志*/
    private boolean success = false;

    /**
     * The GlobalBean may be null, and the carried bean stays null until setBean is called.
     */
    public BeanTransport(GlobalBean gb) {
		this.globalBean = gb;
	}

    public BeanTransport(GlobalBean gb, BeanSchemaInterface vo) {
		this.globalBean = gb;
		// The bean is stored through setBean, so a subclass override of setBean also applies at
		// construction.
		setBean(vo);
	}

    /**清除内容*/
	public void clear() {
    	beanSchema = null;
    }

    /**版本*/
	public String fetchVersion() {
        return new StringBuilder(String.valueOf(super.fetchVersion())).append(BeanTransport.class).append("=$Revision: 1.4 $\n").toString();
    }

    /**接口方法*/
    public BeanSchemaInterface getBean() {
    	return beanSchema;
    }

    /** bean数据*/
    public GlobalBean getGlobalBean() {
		return globalBean;
	}

    /** relatable对象*/
	public String getRelatable() {
        return globalBean == null ? super.getRelatable() : globalBean.getRelatable();
	}

	/**成功标志*/
	public boolean isSuccess() {
        return success;
    }

    /**接口方法*/
    public void setBean(BeanSchemaInterface vo) {
    	beanSchema = vo;
    }

    /**设置成功标志*/
	public void setSuccess(boolean success) {
        this.success = success;
    }

    /**成功标志*/
	public void success() {
        setSuccess(true);
    }
}
