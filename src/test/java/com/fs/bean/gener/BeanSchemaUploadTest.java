/*
 * Fills a CustomerLookupBean from a SmartUpload initialized on a WebRequest's parameters. Fields
 * are matched by label, so "Customer" sets the customer field and the lower-case "customer"
 * parameter is never used.
 */
package com.fs.bean.gener;

import static org.junit.Assert.*;

import com.fs.bean.lookup.CustomerLookupBean;
import com.fs.bean.util.WebRequest;
import com.jspsmart.upload.SmartUpload;

import org.junit.Test;

public class BeanSchemaUploadTest {

	@Test
	public void schemaFilledFromUpload() throws Exception {
		WebRequest web = new WebRequest();
		web.parameters.put("Customer", "ACME");
		web.parameters.put("branch", "01");
		web.parameters.put("customer", "ignored: the field is named by its label");
		SmartUpload uploader = new SmartUpload();
		uploader.initialize(web.request());
		CustomerLookupBean bean = new CustomerLookupBean();
		bean.obtain(uploader);
		assertEquals("ACME", bean.getCustomer());
		assertEquals("01", bean.getBranch());
	}
}
