package com.fs.dev.auth;

import com.fs.dev.version.VersionAdapter;

import java.security.Principal;
import java.util.Iterator;

import javax.security.auth.Subject;
import javax.security.auth.login.AccountExpiredException;
import javax.security.auth.login.CredentialExpiredException;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

public class TfsLogin extends VersionAdapter
{
	private String ctxname="TfsLogin";
	private static TfsCallbackHandler callback=null;

	public TfsLogin()
	{
	}

	public String fetchVersion()
	{
		return super.fetchVersion()+
			TfsLogin.class+"="+
			"$Revision: 1.0 $\n";
	}

	private TfsCallbackHandler getCallbackHandler()
	{
		if (callback==null){
			callback=new TfsCallbackHandler();
		}
		return callback;
	}

	public String getContextname()
	{
		return this.ctxname;
	}

	public String getPassword()
	{
		return getCallbackHandler().getPassword();
	}

	public String getUsername() 
	{
		return getCallbackHandler().getUsername();
	}

	public boolean login()
	{
		return login(null,null);
	}

	public boolean login(String username,String password)
	{
		LoginContext lc=null;
		//Start by constructing a LoginContext for the Login Module to test
		try
		{
			TfsCallbackHandler handler=getCallbackHandler();
			if (username!=null)
			{
				handler.setUsername(username);
			}
			if (password!=null)
			{
				handler.setPassword(password);
			}
			lc=new LoginContext(getContextname(), handler);
		}
		catch (LoginException le)
		{
			//Catch and handle any LoginExceptions
			le.printStackTrace();
			return false;  //end program
		}
		int i = 0;
		if (i < 3)
		{
			try
			{
				//Attempt the authentication by calling the login method.
				lc.login();
			}
			//Catch and handle any exceptions that might occur while trying to login
			//If account is expired, end the program.
			catch (AccountExpiredException aee)
			{
				System.out.println("Your account has expired.  Please notify your administrator.");
				return false;  //end program
			}
			//If credentials are expired, end the program.
			catch (CredentialExpiredException cee)
			{
				System.out.println("Your credentials have expired.");
				return false;  //end program
			}
			//If login failed, print an error message and end the program
			catch (FailedLoginException fle)
			{
				System.out.println("Authentication Failed");
				return false;  //end program
			}
			//If unknown problem, print and error message and end the program
			catch (Exception e)
			{
				System.out.println("Unexpected Exception - unable to continue");
				e.printStackTrace();
				return false;  //end program
			}
		}
		if (i == 3) {
			System.out.println("Sorry, out of services");
			return false;  //end program
		}
		//If you got this far, the Authentication was successful
		//The authenticated Subject can be retrieved by calling the public getSubject method on the LoginContext.
		//The getSubject method returns a Subject instance.
		//The following code prints all the Principals authenticated for the Subject to standard out.
		Iterator principalIterator = lc.getSubject().getPrincipals().iterator();
		System.out.println("Authenticated user has the following Principals:");
		while (principalIterator.hasNext()) {
			Principal p = (Principal)principalIterator.next();
			System.out.println("\t" + p.toString());
		}
		//This just prints the number of public credentials that the current user has
		System.out.println("User has " + lc.getSubject().getPublicCredentials().size() +
				" Public Credential(s)");
		//Perform the privileged action as the Subject
		Subject.doAs(lc.getSubject(),
				new TfsPrivilegedAction());
		return true;
	}

	public static void main(String[] args)
	{
		System.out.println("USAGE: "+TfsLogin.class+" [context-name] ");
		System.out.println("need option -Djava.security.auth.login.config=???");
		try
		{
			TfsLogin tl=new TfsLogin();
			if (args.length>0)
			{
				tl.setContextname(args[0]);
			}
			tl.login();
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public void setContextname(String ctx)
	{
		this.ctxname=ctx;
	}
}
