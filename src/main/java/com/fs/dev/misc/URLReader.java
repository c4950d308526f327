/*
 * Fetches the content of a URL, either as text gathered into a per-instance buffer (submit) or as
 * raw bytes copied to a stream (download), optionally through a proxy. Both paths set up the
 * connection the same way: install a JVM-wide Authenticator when a proxy user and password are
 * set, use the proxy connection when a port and host are set, then read the whole response. After
 * submit, the text can be logged, auto-saved under a name built from the URL, or written later
 * with save. Construction calls init, which can replace the process-wide HTTPS defaults, and main
 * maps command-line flags onto one instance.
 */
package com.fs.dev.misc;

import com.fs.bean.misc.Trace;
import com.fs.dev.bean.ThreadAdapter;
import com.fs.interfaces.VersionInterface;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class URLReader extends ThreadAdapter implements VersionInterface {

    /**
     * Returned by fetchVersion together with the class name.
     */
    private String                version    = "$Revision: 1.5 $";
    private String                url        = null;
    private boolean               autoSave   = false;
    /**
     * Holds the text of the latest submit; each submit and download call replaces it with a new
     * empty buffer before reading.
     */
    private StringBuffer          buffer     = new StringBuffer();
    private boolean               timeSave   = false;
    /**
     * Prefixed to file names by plain string concatenation in save, so a non-empty value needs its
     * own trailing path separator.
     */
    private String                dir        = "";
    // ex. 192.168.100.80
    private String                proxyHost  = null;
    // ex. 8080
    private int                   proxyPort  = 0;
    private boolean               debugger   = false;
    private String                proxyUser = null;
    private String                proxyPassword = null;
   
    /**
     * Used only by download(String), which writes to this path as given, without the directory
     * prefix.
     */
    private String                outfile    = null;

    /**
     * Shared by submit's timing messages; the four S letters pad milliseconds to four digits.
     */
    private SimpleDateFormat      format     = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSS");

    public URLReader() {
        this(null);
    }

    public URLReader(String url) {
        this(url, false);
    }

    /**
     * Every constructor ends here, so init runs again, and may reset the HTTPS defaults again, for
     * each new instance.
     */
    public URLReader(String url, boolean saveFile) {
        this.setURL(url);
        this.setAutoSave(saveFile);
        init();
    }

    public void download() throws Exception {
        this.download(getURL());
    }

    /**
     * Throws before opening any connection when no output file has been set with setFileName.
     */
    public void download(String curURL) throws Exception {
        if (getFileName() == null) {
            throw new Exception("Output file is unspecified");
        }
        
        this.download(curURL, new FileOutputStream(this.getFileName()));
    }
    
    /**
     * Copies the response bytes unchanged, so it suits binary content; the text buffer stays empty
     * afterwards, so a later save writes an empty file. The given stream is closed here once the
     * copy ends, so the caller must not reuse it.
     */
    public void download(String curURL, OutputStream output) throws Exception {
        if (curURL == null || curURL.equals("")) {
            return;
        }        
        long t1 = System.currentTimeMillis();
        System.out.println(new Date(t1));
        
        buffer = new StringBuffer();
        // Authenticator.setDefault is global to the JVM, so the credentials stay in force for
        // later connections from any instance until replaced. A blank user or a null password
        // skips this step.
        if (getProxyUser() != null
        		    && !getProxyUser().trim().equals("")
                    && getProxyPassword() != null) {
	        SimpleAuthenticator auth = 
	            new SimpleAuthenticator(getProxyUser(), getProxyPassword());

	        Authenticator.setDefault(auth);
	    }
        
        URL url = new URL(curURL);
        URLConnection con = null;
        
        if (getProxyPort() > 0 
        		&& getProxyHost() != null
                && !getProxyHost().equals("")) {
            // Built with the class defaults and then given the configured host and port, so the
            // configured values are what the connection sees.
            ProxyConnection pxy = new ProxyConnection(url, 
                    ProxyConnection.PROXYHOST, ProxyConnection.PROXYPORT);
            
            pxy.setProxyHost(getProxyHost());
            pxy.setProxyPort(getProxyPort());
            con = pxy;
        } else {
            con = url.openConnection();
        }
        con.setAllowUserInteraction(true);
        con.setDoInput(true);
        con.setDoOutput(true);        
        con.setUseCaches(false);
        
        con.setRequestProperty("Content-Type",
                "application/x-www-form-urlencoded");
        
        InputStream in = con.getInputStream();
        byte[] byteread = new byte[1024];    
        int len = 0;
        
        // Reads up to 1024 bytes at a time and writes only the count actually read; read returns
        // -1 only at end of stream.
        do {
        	len = in.read(byteread);
            if (len != -1) {
            	output.write(byteread, 0, len);
            }
        } while (len != -1);        
        in.close();
        output.close();        
    }

    public String extractFileName(String url, String outext) {
        if (outext == null || outext.equals("")) 
            outext = "xml";
        
        int idx = url.lastIndexOf("/");        

        String str = url.substring(idx + 1);
        idx = str.indexOf(".");
        
        // keep the whole name when it has no extension
        String afile = idx >= 0 ? str.substring(0, idx) : str;
        
        if (this.isTimeSave()) {
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
            String time = format.format(calendar.getTime());
            
            return afile + "_" + time + "." + outext;
        }
        return afile + "." + outext;
    }

    public String fetchVersion() {
        // Class.toString adds "class " in front, so the result reads "class
        // com.fs.dev.misc.URLReader=$Revision: 1.5 $" followed by a newline.
        return URLReader.class + "=" + version + "\n";
    }

    public String getDirectory() {
        return this.dir;
    }

    public String getFileName() {
        return this.outfile;
    }

    public String getProxyHost() {
        return this.proxyHost;
    }
    
    public String getProxyPassword() {
        return this.proxyPassword;
    }
    
    public int getProxyPort() {
        return this.proxyPort;
    }
    
    public String getProxyUser() {
        return this.proxyUser;
    }
    
    public String getURL() {
        return this.url;
    }

    /**
     * Does nothing unless the system property security.disable is present; any value, even empty,
     * turns it on.
     */
    protected void init() {
        String securityDisable = System.getProperty("security.disable");
        if (securityDisable == null) {
            return;
        }
        
        // This trust manager's check methods throw nothing, so every certificate chain is
        // accepted.
        TrustManager[] trustAllCerts = new TrustManager[] {
            new X509TrustManager() {
                public X509Certificate[] getAcceptedIssuers() {
                    return null;
                }
                public void checkClientTrusted( 
                    X509Certificate[] certs, String authType) {
                }
                public void checkServerTrusted( 
                    X509Certificate[] certs, String authType) {
                }
            }
        };
        
        try {
            SSLContext sc = SSLContext.getInstance("SSL");
            if (sc != null) {
                sc.init(null, trustAllCerts, new SecureRandom());
                // Sets static defaults on HttpsURLConnection, so the change applies to every HTTPS
                // connection opened afterwards in the process, not only to this instance.
                HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
                // Returns true for every host name, logging each one to standard output.
                HostnameVerifier hv = new HostnameVerifier() {
                    public boolean verify(String host, SSLSession session) {
                        System.out.println("verify host : " + host);
                        return true;
                    }
                };
                HttpsURLConnection.setDefaultHostnameVerifier(hv);
            }       
        } catch (Exception ex) {
            // A failure here is only printed, leaving the JVM defaults as they were, and
            // construction carries on.
            ex.printStackTrace();
        }
    }    
    
    public boolean isAutoSave() {
        return this.autoSave;
    }

    public boolean isDebugger() {
        return this.debugger;
    }
    
    public boolean isTimeSave() {
        return this.timeSave;
    }

    public static void main(String[] args) {        
        try {
            String url = null;
            String proxyHost = null;
            // Starts at -1 so the proxy stays off unless -px or -x supplies a positive port.
            int proxyPort = -1;
            String outfile = null;
            String outdir = "";
            boolean autoSave = false;
            boolean timeSave = false;
            boolean defProxy = false;            
            boolean debug = false;   
            String user = null;
            String password = null;
            boolean download = false;
            
            if (args.length > 0) {
                int argCount = args.length;
                // The index is not advanced past a flag's value, so that value is also tested as a
                // flag on the next pass, and a repeated flag keeps its last value.
                for (int i = 0; i < argCount; i++) {
                    String para = args[i];
                    
                    if (para.equalsIgnoreCase("-u")) {
                        if (args.length > i + 1)
                            url = args[i+1];
                    } else if (para.equalsIgnoreCase("-a")) {
                        autoSave = true;
                    } else if (para.equalsIgnoreCase("-t")) {
                        timeSave = true;                        
                    } else if (para.equalsIgnoreCase("-p")) {
                        debug = true;
                    } else if (para.equalsIgnoreCase("-o")) {
                        if (args.length > i + 1)
                            outfile = args[i+1];
                    } else if (para.equalsIgnoreCase("-d")) {
                        if (args.length > i + 1)
                            outdir = args[i+1];
                    } else if (para.equalsIgnoreCase("-hx")) {
                        if (args.length > i + 1)
                            proxyHost = args[i+1];
                    } else if (para.equalsIgnoreCase("-px")) {
                        if (args.length > i + 1) {
                            try {
                            // A non-numeric port is only logged and leaves the port at -1.
                            proxyPort = Integer.parseInt(args[i+1]);                             
                            } catch (Exception ex) {
                                Trace.error (null, ex);                             
                            }
                        }                            
                    } else if (para.equalsIgnoreCase("-xu")) {
                        if (args.length > i + 1) {
                            user = args[i+1];
                        }
                    } else if (para.equalsIgnoreCase("-xp")) {
                        if (args.length > i + 1) {
                            password = args[i+1];
                        }
                    } else if (para.equalsIgnoreCase("-x")) {
                        defProxy = true;
                    } else if (para.equalsIgnoreCase("-dl")) {
                        download = true;
                    } else if (para.equals("-?")) {
                        URLReader.usage();
                        
                        System.exit(0);
                    }
                }
                                
                if (url != null) {
                    Trace.debug(null, "Obtain from " + url);
                    
                    URLReader reader = new URLReader(url);
                    
                    reader.setDirectory(outdir);
                    reader.setAutoSave(autoSave);
                    reader.setTimeSave(timeSave);
                    reader.setProxyHost(proxyHost);
                    reader.setProxyPort(proxyPort);
                    reader.setDebugger(debug);
                    reader.setProxyUser(user);
                    reader.setProxyPassword(password);
                    
                    // Runs after the explicit proxy setters, so -x overrides any -hx and -px
                    // values.
                    if (defProxy) 
                        reader.setDefaultProxy();
                    
                    // The byte download needs both -dl and -o; with -dl alone the run falls
                    // through to the text submit below. Returning here skips the save step, since
                    // the bytes are already written.
                    if (download && outfile != null) {
	                	reader.download(url, new FileOutputStream(outfile));
	                	
	                	return;
	                }

                    reader.submit();
                    
                    // Writes the buffer filled by submit; this happens on top of any auto-save,
                    // which uses a name built from the URL instead.
                    if (outfile != null && !outfile.equals("")) {
                        reader.save(outfile);
                    }               
                }
            } else {
                URLReader.usage();
            }
        } catch (Exception ex) {
            Trace.error (null, ex);
        }
    }
        
    @Override
    public void run() {
        try {
            this.submit();
        } catch (Exception ex) {
            // Errors from submit are logged and not rethrown.
            Trace.error (this, ex);
        }
    }
    
    public void save() throws Exception {
        // Uses the default xml extension and honours the time-stamp setting through
        // extractFileName.
        this.save(extractFileName(getURL(), null));
    }

    public void save(String filename) throws Exception {
        // A null or empty name writes nothing.
        if (filename == null || filename.equals("")) {
            return;
        }

        // FileWriter replaces any existing file and encodes with the platform default charset.
        FileWriter fout = new FileWriter (getDirectory() + filename);

        fout.write(this.buffer.toString());
        fout.close();
    }

    public void setAutoSave(boolean autoSave) {
        this.autoSave = autoSave;
    }
    
    public void setDebugger(boolean debugger) {
        this.debugger = debugger;
    }
    
    /**
     * Copies the ProxyConnection class defaults into this instance's host and port.
     */
    public void setDefaultProxy() {
        setProxyHost(ProxyConnection.PROXYHOST);
        setProxyPort(ProxyConnection.PROXYPORT);
    }
    
    public void setDefaultProxy(String proxyHost, int proxyPort) {
        setProxyHost(proxyHost);
        setProxyPort(proxyPort);
    }
    
    public void setDirectory(String directory) {
        this.dir = directory;
    }
    
    public void setFileName(String name) {
        this.outfile = name;
    }

    public void setProxyHost(String host) {
        this.proxyHost = host;
    }
    
    public void setProxyPassword(String password) {
        this.proxyPassword = password;
    }
    
    public void setProxyPort(int port) {
        this.proxyPort = port;
    }

    public void setProxyUser(String user) {
        this.proxyUser = user;
    }
    
    public void setTimeSave(boolean saveTime) {
        this.timeSave = saveTime;
    }

    public void setURL(String newurl) {
        this.url = newurl;
    }
        
    public StringBuffer submit() throws Exception {
        return this.submit(getURL());
    }

    /**
     * Returns null without touching the buffer when the URL is null or empty.
     */
    public StringBuffer submit(String curURL) throws Exception {
        if (curURL == null || curURL.equals("")) {
            return null;
        }        
        long t1 = System.currentTimeMillis();
        System.out.println(new Date(t1));
        
        buffer = new StringBuffer();
        if (getProxyUser() != null
		    && !getProxyUser().trim().equals("")
	        && getProxyPassword() != null) {
        	SimpleAuthenticator auth = 
        		new SimpleAuthenticator(getProxyUser(), getProxyPassword());

        	Authenticator.setDefault(auth);
        }
        
        URL url = new URL(curURL);
        URLConnection con = null;
        
        if (getProxyPort() > 0 
        		&& getProxyHost() != null
                && !getProxyHost().equals("")) {
            ProxyConnection pxy = new ProxyConnection(url, 
                    ProxyConnection.PROXYHOST, ProxyConnection.PROXYPORT);
            
            pxy.setProxyHost(getProxyHost());
            pxy.setProxyPort(getProxyPort());
            con = pxy;
        } else {
        	// Times only the openConnection call; the stamps are printed with the shared format.
        	long ct1 = System.currentTimeMillis();
            con = url.openConnection();
            long ct2 = System.currentTimeMillis();
            
            System.out.println("open connection from @"+ format.format(new Date(ct1)) + ", to @" 
            		+ format.format(new Date()) + " : " + (ct2 - ct1) + " msecs.");
        }

        con.setAllowUserInteraction(true);
        con.setDoInput(true);
        con.setDoOutput(true);        
        con.setUseCaches(false);
        
        con.setRequestProperty("Content-Type",
                "application/x-www-form-urlencoded");
        
        InputStream in = con.getInputStream();
        // Decodes with the platform default charset, since no charset is given.
        BufferedReader br = new BufferedReader(new InputStreamReader(in));

        String line = br.readLine();

        // readLine strips each line ending and a newline is appended, so a CRLF response is stored
        // with plain LF endings and always ends with a newline.
        while (line != null) {            
        	buffer.append(line + "\n");
            line = br.readLine();
        }
        br.close();
        
        long t2 = System.currentTimeMillis();
        System.out.println(format.format(new Date(t1)) + " : " +
        		format.format(new Date(t2)) + " : " +        		
        		t1 + " - " + t2 + " = " + (t2 - t1));
        
        // Logs only when the response has text beyond whitespace.
        if (this.isDebugger() && !buffer.toString().trim().equals("")) {
            Trace.debug(this, buffer);
        }
        
        if (this.isAutoSave()) {
            // Passes the URL given to this call, not the stored one, so the file name follows the
            // URL actually read.
            String afile = extractFileName(curURL, null);
            this.save(afile);
        }
        
        // Returns the instance's own buffer, which the next submit or download replaces, not
        // fills.
        return buffer;
    }

    /**
     * The first line omits the -xu, -xp and -dl flags, which are listed only in the lines after
     * it.
     */
    public static void usage() {
        System.out.println("USAGE : URLReader "
                + "[-u URL] "
                + "[-a] [-t] [-o file] [-d directory] "
                + "[-hx host] [-px port] [-x] [-p]");
        System.out.println("-u  : URL format ex. http://www.site.com");
        System.out.println("-a  : auto save");
        System.out.println("-t  : save out put file as time stamp on file name");
        System.out.println("-o  : out put file name");
        System.out.println("-d  : out put directory");
        System.out.println("-hx : proxy server");
        System.out.println("-px : proxy port");
        System.out.println("-x  : use default proxy");
        System.out.println("-p  : print output to the console");
        System.out.println("-xu : proxy user");
        System.out.println("-xp : proxy password");
        System.out.println("-dl : download");
    }

}
