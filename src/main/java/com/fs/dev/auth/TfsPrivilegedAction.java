package com.fs.dev.auth;

import com.fs.dev.version.VersionAdapter;

import java.security.AccessController;
import java.security.Principal;
import java.security.PrivilegedAction;
import java.util.ArrayList;

import javax.security.auth.Subject;

/**
 * The work TfsLogin does as the logged-in Subject: it tells whom it runs as and returns that
 * Subject.
 */
public class TfsPrivilegedAction extends VersionAdapter implements PrivilegedAction<Subject>
{
	public TfsPrivilegedAction()
	{
	}

	public String fetchVersion()
	{
		return super.fetchVersion()+
			TfsPrivilegedAction.class+"="+
			"$Revision$\n";
	}

	@SuppressWarnings("removal")
	public Subject run()
	{
		Subject subject=Subject.getSubject(AccessController.getContext());
		System.out.println("Privileged action runs as "+(subject==null?null:new ArrayList<Principal>(subject.getPrincipals())));
		return subject;
	}
}
