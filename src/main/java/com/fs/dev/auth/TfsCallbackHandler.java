package com.fs.dev.auth;

import com.fs.dev.version.VersionAdapter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.ConfirmationCallback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextOutputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * The JAAS callback handler of TfsLogin: a login module's name callbacks get the user name and its
 * password callbacks the password that were set; what was not set is asked for on the console
 * (standard input). Text output callbacks are printed; a confirmation takes its default option.
 */
public class TfsCallbackHandler extends VersionAdapter implements CallbackHandler
{
	private String username=null;
	private String password=null;

	public TfsCallbackHandler()
	{
	}

	public String fetchVersion()
	{
		return super.fetchVersion()+
			TfsCallbackHandler.class+"="+
			"$Revision$\n";
	}

	public String getPassword()
	{
		return this.password;
	}

	public String getUsername()
	{
		return this.username;
	}

	public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException
	{
		for (int i=0;i<callbacks.length;i++)
		{
			if (callbacks[i] instanceof TextOutputCallback)
			{
				System.out.println(((TextOutputCallback)callbacks[i]).getMessage());
			} else if (callbacks[i] instanceof NameCallback)
			{
				NameCallback nc=(NameCallback)callbacks[i];
				String name=getUsername();
				if (name==null)
				{
					name=prompt(nc.getPrompt());
					if (name==null || name.length()==0)
					{
						name=nc.getDefaultName();
					}
				}
				nc.setName(name);
			} else if (callbacks[i] instanceof PasswordCallback)
			{
				PasswordCallback pc=(PasswordCallback)callbacks[i];
				String pwd=getPassword();
				if (pwd==null)
				{
					pwd=prompt(pc.getPrompt());
				}
				pc.setPassword(pwd==null?null:pwd.toCharArray());
			} else if (callbacks[i] instanceof ConfirmationCallback)
			{
				ConfirmationCallback cc=(ConfirmationCallback)callbacks[i];
				cc.setSelectedIndex(cc.getDefaultOption());
			} else
			{
				throw new UnsupportedCallbackException(callbacks[i]);
			}
		}
	}

	/**
	 * Prints the prompt and reads one line from standard input, a byte at a time so that
	 * nothing past the line is consumed; null at end of input.
	 */
	private String prompt(String text) throws IOException
	{
		System.out.print(text);
		System.out.flush();
		ByteArrayOutputStream line=new ByteArrayOutputStream();
		int c=System.in.read();
		if (c<0)
		{
			return null;
		}
		while (c>=0 && c!='\n')
		{
			if (c!='\r')
			{
				line.write(c);
			}
			c=System.in.read();
		}
		return line.toString();
	}

	public void setPassword(String password)
	{
		this.password=password;
	}

	public void setUsername(String username)
	{
		this.username=username;
	}
}
