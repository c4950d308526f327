package com.fs.bean.misc;

import java.sql.Connection;
import java.util.Collection;

/**
 * A statement whose enquiry is run by the EnquiryStatement bound to it.
 */
public interface EnquiryStatement extends ExecuteStatement {
	public void bind(EnquiryStatement enquiry);

	public Collection executeEnquiry(Connection conn) throws Exception;
}
