/*
 * Logging entry point whose print method discards every message, because its body is empty.
 */
package com.belvidex.global;

public class LogUtil {

	public static void	print(int level, String className, String msg)
	{
	}

}
