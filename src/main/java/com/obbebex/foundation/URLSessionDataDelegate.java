/*
 * Callback through which a task asks its delegate for a new body stream.
 */
package com.obbebex.foundation;

public interface URLSessionDataDelegate extends NSURLSessionTaskDelegate
	{
	public void urlSession_task_needNewBodyStream(URLSession session, URLSessionTask task, Object completionHandler);
	}
