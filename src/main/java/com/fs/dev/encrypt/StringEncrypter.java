/*
 * Encrypts and decrypts strings with DES or triple-DES (DESede), carrying the cipher bytes as
 * Base64, and offers static Base64, hex and XOR helpers. The constructor checks the key, builds
 * the key spec for the chosen scheme and obtains the key factory and cipher once. encrypt and
 * decrypt then rebuild the secret from that spec and re-initialise the shared cipher on every
 * call, so text decrypts only with the scheme and key that encrypted it. main exposes these
 * operations on the command line.
 */
package com.fs.dev.encrypt;

import com.fs.dev.version.VersionAdapter;

import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;

public class StringEncrypter
    extends VersionAdapter
{
	
	
  // encryption schemes
  public static final String DESEDE_ENCRYPTION_SCHEME = "DESede";
  public static final String DES_ENCRYPTION_SCHEME = "DES";


	
	public static final String DEFAULT_ENCRYPTION_KEY = "PLACEHOLDER_ENCRYPTION_KEY_000000";

	/**
	 * DESKeySpec reads only the first 8 key bytes and DESedeKeySpec the first 24, so keys that
	 * differ only after those bytes act the same.
	 */
	private KeySpec keySpec;
	private SecretKeyFactory keyFactory;
	/**
	 * Shared by encrypt and decrypt, which each re-initialise it, so calls on one instance must
	 * not run at the same time.
	 */
	private Cipher cipher;

	private static final String UNICODE_FORMAT = "UTF8";

	private static Base64 b64de = new Base64();
		
	public StringEncrypter()
	    throws Exception
	{
	    this(DES_ENCRYPTION_SCHEME, DEFAULT_ENCRYPTION_KEY);
	}
	
	public StringEncrypter(String encryptionScheme) throws Exception
	{
		this(encryptionScheme, DEFAULT_ENCRYPTION_KEY);
	}
	public StringEncrypter(String encryptionScheme, String encryptionKey) throws Exception
	{
		if (encryptionKey == null)
			throw new IllegalArgumentException("encryption key was null");
		// The check counts trimmed characters, but the bytes below come from the untrimmed key; 24
		// characters always give at least 24 UTF-8 bytes, enough for either spec.
		if (encryptionKey.trim().length() < 24)
			throw new IllegalArgumentException("encryption key was less than 24 characters");

		try
		{
			byte[] keyAsBytes = encryptionKey.getBytes(UNICODE_FORMAT);

			// The match is case-sensitive and a null scheme throws NullPointerException; the name
			// also serves as the cipher transformation, so the provider's default mode and padding
			// apply.
			if (encryptionScheme.equals(DESEDE_ENCRYPTION_SCHEME))
			{
				keySpec = new DESedeKeySpec(keyAsBytes);
			} else if (encryptionScheme.equals(DES_ENCRYPTION_SCHEME))
			{
				keySpec = new DESKeySpec(keyAsBytes);
			} else
			{
				throw new IllegalArgumentException("Encryption scheme not supported: " + encryptionScheme);
			}

			keyFactory = SecretKeyFactory.getInstance(encryptionScheme);
			cipher = Cipher.getInstance(encryptionScheme);

		} catch (Exception e)
		{
			throw e;
		}

	}
	
	
	/**
	 * base64decode 通过BASE64解码
	 * @param text BASE64密文
	 * @return String 明文
	 * @throws Exception 
	 */
	public static String base64decode(String text) throws Exception
	{
		return new String(Base64.decodeBase64(text),"UTF-8");
	}
	
	/**
	 * base64encode 通过BASE64转码
	 * @param text 明文
	 * @return String 密文(BASE64转码后)
	 * @throws Exception 
	 */
	public static String base64encode(String text) throws Exception
	{
		return Base64.encodeBase64String(text.getBytes("UTF-8"));
	}	
	
	/**
	 * Each byte is cast to a char with no charset decoding; negative bytes sign-extend, so -128
	 * becomes U+FF80.
	 */
	private static String bytes2String(byte[] bytes)
	{
		StringBuffer stringBuffer = new StringBuffer();
		for (int i = 0; i < bytes.length; i++)
		{
			stringBuffer.append((char) bytes[i]);
		}
		return stringBuffer.toString();
	}
	
	/**
	 * 解密
	 */
	public String decrypt(String encryptedString) throws Exception
	{
		if (encryptedString == null || encryptedString.trim().length() <= 0)
			throw new IllegalArgumentException("encrypted string was null or empty");

		try
		{
			// Rebuilding the key and re-initialising here clears whatever state an earlier encrypt
			// or decrypt left in the shared cipher.
			SecretKey key = keyFactory.generateSecret(keySpec);
			
			cipher.init(Cipher.DECRYPT_MODE, key);
		
			Base64 base64decoder = new Base64();
			byte[] ciphertext = base64decoder.decode(encryptedString);

			byte[] cleartext = cipher.doFinal(ciphertext);

			return new String(cleartext, UNICODE_FORMAT);
		} catch (Exception e)
		{
			throw e;
		}
	}

	public String encrypt(String unencryptedString) throws Exception
	{
		if (unencryptedString == null || unencryptedString.trim().length() == 0)
			throw new IllegalArgumentException("unencrypted string was null or empty");

		try
		{
			SecretKey key = keyFactory.generateSecret(keySpec);
			cipher.init(Cipher.ENCRYPT_MODE, key);
			byte[] cleartext = unencryptedString.getBytes(UNICODE_FORMAT);
			byte[] ciphertext = cipher.doFinal(cleartext);
			Base64 base64encoder = new Base64();
			// Base64 of the raw cipher bytes, the form decrypt reads back; one 8-byte cipher block
			// becomes 12 Base64 characters.
			return base64encoder.encodeToString(ciphertext);
		} catch (Exception e)
		{
			throw e;
		}
	}

	@Override
	public String fetchDefinition() {
		return super.fetchDefinition()+StringEncrypter.class+"= FS-20111006-101010 : provide method xorString, base64encode & base64decode\n";
	}

	@Override
	public String fetchVersion()
	{
		return super.fetchVersion() + StringEncrypter.class+"=$Revision: 1.1 $\n";
	}

	/**
	 * command line test
	 */
	public static void main(String[] args)
	{
		try
		{
			boolean hex = false;
			String source = null;
			String algorithm = null;
			String secretKey = null;
			boolean encrypt = true;

			// A value-taking flag reads the next argument without skipping it, so that value is
			// also checked as a flag; a later -e or -d replaces the source and direction.
			int isz = args.length;

			for (int i = 0; i < isz; i++)
			{
				String para = args[i];
				if (para.equalsIgnoreCase("-e"))
				{
					if (args.length > i + 1)
					{
						source = args[i + 1];
						encrypt = true;
					}
				} else if (para.equalsIgnoreCase("-d"))
				{
					if (args.length > i + 1)
					{
						source = args[i + 1];
						encrypt = false;
					}

				} else if (para.equalsIgnoreCase("-a"))
				{
					if (args.length > i + 1)
					{
						algorithm = args[i + 1];
					}
				} else if (para.equalsIgnoreCase("-k"))
				{
					if (args.length > i + 1)
					{
						secretKey = args[i + 1];
					}
				} else if (para.equalsIgnoreCase("-hex"))
				{
					hex = true;
				}
			}

			if (source != null)
			{
				StringEncrypter sen = null;
				// -a counts only together with -k; -k alone uses DES, and without -k the default
				// key and DES apply even if -a was given.
				if (algorithm != null && secretKey != null)
				{
					sen = new StringEncrypter(algorithm, secretKey);
				} else if (secretKey != null)
				{
					sen = new StringEncrypter(DES_ENCRYPTION_SCHEME, secretKey);
				}  
				if (sen == null)
				{
					sen = new StringEncrypter();
				}
				String result = null;
				if (encrypt)
				{
					// -hex skips the cipher: the source is only hex-encoded or hex-decoded.
					if (hex)
					{
						result = toHex(source);
					} else
					{
						result = sen.encrypt(source);
					}
				} else
				{
					if (hex)
					{
						result = fromHex(source);
					} else
					{
						result = sen.decrypt(source);
					}
				}
				System.out.println(source + " => [" + result + "]");
				return;
			}

			System.out.println("USAGE: StringEncrypter -e encrypt-source -d decrypt-source");

		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * EX-OR a string with key
	 * 
	 * @param message  message
	 * @param key  key
	 * @return String ex-or message
	 */
	public static String xorString(String message, String key) {
	    try {
	    	// A null message or key gives null; an empty key makes i % kl divide by zero for a
	    	// non-empty message, which the catch also turns into null.
	    	if (message == null || key == null) {
	    		return null;
	    	}
	    	
	    	char[] keys = key.toCharArray();
	    	char[] mesg = message.toCharArray();
	    	     
	        // ex-or key with the message
	        int ml = mesg.length;
	        int kl = keys.length;
	    
	    	char[] newmsg = new char[ml];
	    	
	    	for (int i = 0; i < ml; i++) {
	    		// The key repeats across the message: "AB" with key "k" gives 65 ^ 107 = 42 and 66
	    		// ^ 107 = 41, that is "*)", and XOR with the same key restores "AB".
	    		newmsg[i] = (char)(mesg[i] ^ keys[i%kl]);
	    	}//for i  
	    	
	    	mesg = null;
	    	keys = null;
	    	return new String(newmsg);
	    } catch (Exception ex) {
	    	return null;
	    }
	  }
	
	/**
	 * convert the source to hexString
	 * @param source
	 * @return hex string
	 */
	public static String toHex(String source) throws Exception {
		// Uses the platform default charset, so fromHex restores the text only under the same
		// default.
		return Hex.encodeHexString(source.getBytes());
	}

	/**
	 * convert the hexString to string
	 * @param source
	 * @return decoded string
	 */
	public static String fromHex(String source) throws Exception {
		return new String(Hex.decodeHex(source.toCharArray()));
	}
}
