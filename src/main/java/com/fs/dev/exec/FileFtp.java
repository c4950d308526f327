/*
 * Moves files between local disk and an FTP server through the JDK's ftp: URL handler. Callers set
 * the host and transfer mode first; openConnection then builds one URL from user, password, host,
 * optional directory, file name and a type of i or a. doPut streams a local file into the
 * connection, ftpFile streams the connection into a local file. doPut signals failure by returning
 * false and storing the message for getErrmsg, while ftpFile lets exceptions escape. main maps
 * flags onto one upload or download.
 */
package com.fs.dev.exec;

import com.fs.bean.misc.Trace;
import com.fs.interfaces.VersionInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class FileFtp
    implements VersionInterface
{

	/**
	 * true yields ;type=i in the URL and false ;type=a.
	 */
	boolean bimode = true;
	private String errmsg;
	private boolean serverflag = false;
	private String host;

	public FileFtp()
	{
	}

	public FileFtp(String server)
	{
		try
		{
			setHost(server);
		} catch (Exception ex)
		{
			System.err.println(ex.getMessage());
			ex.printStackTrace();
		}
	}

	public boolean doPut(String src, String userid, String pwd, String destpath, String dest)
	{
		return doPut(src, userid, pwd, destpath, dest, "examplesite");
	}

	public boolean doPut(String src, String userid, String pwd, String destpath, String dest, String site)
	{

		try
		{

			Trace.info(this, "Start FTP-LOGIN");
			URLConnection ftp = openConnection(userid, pwd, destpath, dest);
			// Must come before getOutputStream, which connects; once connected the flag can no
			// longer be changed.
			ftp.setDoOutput(true);
			Trace.info(this, "PUTSRC : " + src);
			OutputStream out = ftp.getOutputStream();
			Trace.info(this, "After PUT : " + src);
			FileInputStream in = new FileInputStream(src);

			// Copies in 1 KB chunks, writing only the d bytes each read returned.
			byte[] readByte = new byte[1024];
			int d = 0;
			while ((d = in.read(readByte)) != -1)
			{
				out.write(readByte, 0, d);
			}
			in.close();
			out.flush();
			out.close();

		} catch (Exception ex)
		{
			// Any failure, including a missing local file, is logged and kept for getErrmsg
			// instead of thrown.
			setErrmsg(ex.getMessage());
			Trace.error(ex);
			return false;
		}
		return true;
	}

	public String fetchVersion()
	{
		return FileFtp.class +"=$Revision: 1.1 $\n";
	}

	public boolean ftpFile(String src, String userid, String pwd, String dest) throws Exception
	{

		return ftpFile(src, userid, pwd, dest, "examplesite");
	}

	public boolean ftpFile(String src, String userid, String pwd, String dest, String site) throws Exception
	{
		// The password is masked as ???? in the log.
		Trace.info(this, "ftpFile(" + src + "," + userid + ",????," + dest + "," + site + ")");
		Trace.info(this, "FTP Login " + getHost() + " as " + userid);
		// All four arguments are trimmed, so none may be null; with no directory, slashes in src
		// are percent-encoded into the single file name.
		URLConnection ftp = openConnection(userid.trim(), pwd.trim(), null, src.trim());
		ftp.connect();

		System.out.println("FTP Pass Login");

		byte[] bytes = new byte[1024];

		Trace.info(this, "FTP get File :" + src.trim());
		InputStream is = ftp.getInputStream();
		File file_out = new File(dest.trim());
		FileOutputStream os = new FileOutputStream(file_out);
		int c;
		// bytes downloaded so far
		int total_bytes = 0;

		while ((c = is.read(bytes)) != -1)
		{
			total_bytes = total_bytes + c;
			os.write(bytes, 0, c);
		}
		is.close();
		os.close();
		Trace.info(this, "save as " + file_out);

		return true;
	}

	public String getErrmsg()
	{
		return errmsg;
	}

	public String getHost()
	{
		return host;
	}

	public boolean isBinary()
	{
		return bimode;
	}

	public boolean isServer()
	{
		return serverflag;
	}

	public static void main(String[] args)
	{
		if (args.length > 0)
		{
			String host = null;
			String uid = null;
			String pwd = null;
			String filename = null;
			String dir = "";

			String rfile = null;
			String rdir = "";

			boolean ftpflag = true;

			boolean binary = true;

			int isz = args.length;

			// Value-taking flags read the next argument without skipping it; -put, -bin and -ascii
			// only set flags, and -? prints usage and exits.
			for (int i = 0; i < isz; i++)
			{
				String para = args[i];
				if (para.equalsIgnoreCase("-f"))
				{
					if (args.length > i + 1)
					{
						filename = args[i + 1];
					}
				} else if (para.equalsIgnoreCase("-d"))
				{
					if (args.length > i + 1)
					{
						dir = args[i + 1];
					}
				} else if (para.equalsIgnoreCase("-u"))
				{
					if (args.length > i + 1)
					{
						uid = args[i + 1];
					}
				} else if (para.equalsIgnoreCase("-p"))
				{
					if (args.length > i + 1)
					{
						pwd = args[i + 1];
					}
				} else if (para.equalsIgnoreCase("-h"))
				{
					if (args.length > i + 1)
					{
						host = args[i + 1];
					}
				}
				else if (para.equalsIgnoreCase("-r"))
				{
					if (args.length > i + 1)
					{
						rdir = args[i + 1];
					}
				} else if (para.equalsIgnoreCase("-t"))
				{
					if (args.length > i + 1)
					{
						rfile = args[i + 1];
					}
				}
				else if (para.equalsIgnoreCase("-put"))
				{
					ftpflag = false;
				} else if (para.equalsIgnoreCase("-bin"))
				{
					binary = true;
				} else if (para.equalsIgnoreCase("-ascii"))
				{
					binary = false;
				} else if (para.equalsIgnoreCase("-?"))
				{
					usage();
					System.exit(0);
				}
			}

			FileFtp ftp = null;
			String src, dest;
			try
			{
				ftp = new FileFtp();
				ftp.setHost(host);
				ftp.setBinary(binary);
				if (ftpflag)
				{
					//src=server.file.full.path dest=local.file.full.path
					src = rfile;
					// rdir and dir start empty and only ever receive argument values, so the join
					// always runs with no separator: -r pub/ -t a.txt gives pub/a.txt, but -r pub
					// gives puba.txt.
					if (rdir != null)
					{
						src = rdir + rfile;
					}
					dest = filename;
					if (dir != null)
					{
						dest = dir + filename;
					}
					ftp.ftpFile(src, uid, pwd, dest);
				} else
				{
					//src=local.file.full.path  dest=server.path
					src = filename;
					if (dir != null)
					{
						src = dir + filename;
					}

					// The remote side is split into directory rdir and name rfile, while the local
					// path is dir plus filename.
					ftp.doPut(src, uid, pwd, rdir, rfile);

				}
			} catch (Exception ex)
			{
				ex.printStackTrace();
			}

		} else
		{
			usage();
		}
	}

	/**
	 * Opens the ftp: URL that logs in to the host as userid, changes to dir (if given, in one
	 * CWD as it is written) and transfers file in binary or ascii mode.
	 */
	private URLConnection openConnection(String userid, String pwd, String dir, String file) throws Exception
	{
		String path = (dir == null || dir.equals("")) ? "" : encode(dir) + "/";
		URL url = new URL("ftp://" + encode(userid) + ":" + encode(pwd) + "@" + getHost() + "/"
				+ path + encode(file) + ";type=" + (isBinary() ? "i" : "a"));
		return url.openConnection();
	}

	private static String encode(String text) throws Exception
	{
		// URLEncoder writes a space as +, which a URL path would read as a literal plus, so +
		// becomes %20; a real + was already encoded as %2B.
		return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
	}

	public void setBinary(boolean binary)
	{
		this.bimode = binary;
	}

	public void setErrmsg(String newErrmsg)
	{
		errmsg = newErrmsg;
	}

	public void setHost(String host)
	{
		this.host = host;
	}

	public void setMode(String mode)
	{
		// Only "binary", in any case, selects binary; null or any other value, such as "bin",
		// selects ascii.
		if (mode != null && "binary".equalsIgnoreCase(mode))
		{
			bimode = true;
		} else
		{
			bimode = false;
		}
	}

	public void setServer(boolean server)
	{
		this.serverflag = server;
	}

	public static void usage()
	{
		System.out.println("USAGE : " + FileFtp.class);
		System.out.println("\t-h"+"\thost");
		System.out.println("\t-u"+"\tuser");
		System.out.println("\t-p"+"\tpassword");
		System.out.println("\t-f"+"\tfile name");
		System.out.println("\t-d"+"\tdirectory");
		System.out.println("\t-t"+"\ttermial file");
		System.out.println("\t-r"+"\tremote host path");
		System.out.println("\t-put"+"\tupload file to the server");
		System.out.println("\t-bin"+"\tbinary transfer");
		System.out.println("\t-ascii"+"\tascii transfer");
	}

}
