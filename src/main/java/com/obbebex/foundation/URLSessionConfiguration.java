/*
 * Factory methods for session configuration; background_withIdentifier returns whatever Default()
 * returns.
 */
package com.obbebex.foundation;

public class URLSessionConfiguration extends NSObject
{
	public static URLSessionConfiguration background_withIdentifier(String identifier)
	    {
	    return Default();
	    }

	public static URLSessionConfiguration Default()
		{
		return null;
		}

	}
