/*
 * Produces a random 128-bit identifier from SecureRandom as a 32-digit zero-padded uppercase hex
 * string, logging the class name of the object it was made for.
 */
package com.melririx.rogue;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * Generates random hexadecimal UIDs
 */

public class RogueUID 
{
	public static String GenUID(Object obj)
	{
		SecureRandom random = new SecureRandom();
		byte bytes[] = new byte[16];
		random.nextBytes(bytes);
		BigInteger uidBig = new BigInteger(1, bytes);
		String uid = String.format("%0" + (bytes.length << 1) + "X", uidBig);
		
		RogueActivity.Log_d("[RogueUID.GenUID] %s New UID: %s", obj.getClass().getName(), uid);
		
		return uid;
	}

}
