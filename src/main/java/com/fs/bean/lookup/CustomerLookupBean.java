/*
 * Customer lookup record kept in BeanSchema's member store. initialize registers ten VARCHAR
 * columns. Each getter and setter reads or writes the member under the same key through getMember
 * and setMember. fetchVersion appends this class and its revision after the superclass text.
 */
package com.fs.bean.lookup;

import com.fs.bean.gener.BeanSchema;

import java.sql.Types;

public class CustomerLookupBean extends BeanSchema
implements BeanLookupInterface  {
	/**
	 * Returns the superclass string with one added line, this class followed by its revision
	 * marker.
	 */
	public String fetchVersion()
	{
		return super.fetchVersion() 			+
		CustomerLookupBean.class +"=$Revision: 1.0 $\n" ;
	}
	public String getBranch() {
        return getMember("branch");
    }
    public String getCustacct() {
        return getMember("custacct");
    }
    public String getCustcode() {
        return getMember("custcode");
    }
    public String getCustomer() {
        return getMember("customer");
    }
    public String getCusttype() {
        return getMember("custtype");
    }
	
    public String getLanguage() {
		return getMember("language");
	}
    public String getMorefield() {
		return getMember("morefield");
	}
	    public String getTname() {
        return getMember("tname");
    }
    public String getTsurname() {
        return getMember("tsurname");
    }
    public String getTtitle() {
        return getMember("ttitle");
    }
    /**
     * super.initialize runs first so the inherited schema is in place before these columns are
     * added. The first argument of each addSchema is the key the accessors pass to getMember and
     * setMember, so renaming a column here means renaming it in its getter and setter too. The
     * third argument differs in case from the key for some columns, as with customer and Customer.
     */
    protected void initialize() {
    		super.initialize();
    		addSchema("customer", Types.VARCHAR, "Customer");
    		addSchema("custcode", Types.VARCHAR, "custcode");
    		addSchema("ttitle", Types.VARCHAR,"Ttitle");
    		addSchema("tname", Types.VARCHAR,"Tname");
    		addSchema("tsurname", Types.VARCHAR,"Tsurname");
    		addSchema("custacct", Types.VARCHAR,"custacct");
    		addSchema("custtype", Types.VARCHAR,"custtype");
    		addSchema("branch", Types.VARCHAR,"branch");
    		addSchema("language", Types.VARCHAR,"language");
    		addSchema("morefield", Types.VARCHAR,"morefield");
    	}
    	public void setBranch(String newBranch) {
        setMember("branch", newBranch);
    }
    public void setCustacct(String newCustacct) {
        setMember("custacct", newCustacct);
    }
    public void setCustcode(String newCustcode) {
        setMember("custcode", newCustcode);
    }
    public void setCustomer(String newCustomer) {
        setMember("customer", newCustomer);
    }
    public void setCusttype(String newCusttype) {
        setMember("custtype", newCusttype);
    }
    
	public void setLanguage(String newLanguage) {
		setMember("language", newLanguage);
	}
	public void setMorefield(String newMorefield) {
		setMember("morefield", newMorefield);
	}
	public void setTname(String newName) {
        setMember("tname", newName);
    }
    public void setTsurname(String newSurname) {
        setMember("tsurname", newSurname);
    }
    public void setTtitle(String newTitle) {
        setMember("ttitle", newTitle);
    }
    
}
