/*
 * Extends the KnSQL statement with a delegate for enquiries and a stored collection class.
 * executeEnquiry forwards to whichever EnquiryStatement was last passed to bind. The collection
 * class is only stored and returned here.
 */
package com.fs.bean.misc;

import com.fs.interfaces.RelatableInterface;

import java.sql.Connection;
import java.util.Collection;

public class KnEnquiry extends KnSQL implements EnquiryStatement {

	private Class collectClass = null;
	private EnquiryStatement enquiry = null;

	public KnEnquiry(){
		super();
	}
	
	public KnEnquiry( int length ){
		super( length );
	}

	public KnEnquiry( RelatableInterface relatable ) {
		super(relatable);
	}

	public KnEnquiry( RelatableInterface relatable, String text ) {
		super( relatable, text );
	}

	public KnEnquiry(Object parent) {
		super( parent );
	}
	
	public KnEnquiry(Object parent, String text) {
		super( parent, text );
	}

	public KnEnquiry(String text) {
		super( text );
	}

	/**
	 * Replaces any earlier binding; binding null makes executeEnquiry return null again.
	 */
	public void bind( EnquiryStatement enquiry ) {
		this.enquiry = enquiry;
	}
	
	/**
	 * Delegates to the bound enquiry, or returns null when none is bound.
	 */
	public Collection executeEnquiry( Connection conn ) throws Exception {
		return enquiry==null?null:enquiry.executeEnquiry( conn );
	}
	
	public Class getCollectionClass( ) {
		return collectClass;
	}
	
	public void setCollectionClass( Class collectClass ) {
		this.collectClass = collectClass;
	}
	
}
