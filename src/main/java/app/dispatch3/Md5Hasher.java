/*
 * Shared MD5 hasher whose single MessageDigest is guarded by a synchronized method.
 */
package app.dispatch3;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

public class Md5Hasher
{

	MessageDigest			digest	= null;
	Random					random	= null;

	public static Md5Hasher	instance	= new Md5Hasher();

	/**
	 * MessageDigest is not thread-safe, and digest(msg) also resets it, so each call starts fresh.
	 */
	public synchronized byte[] hash(byte[] msg)
	{
		return digest.digest(msg);
	}

	public Md5Hasher()
	{
		try
		{
			random = new Random();
			digest = MessageDigest.getInstance("MD5");
		}
		catch (NoSuchAlgorithmException ex)
		{
			System.err.println(ex);
		}
	}
}
