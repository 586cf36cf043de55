/*
 * Abstract task that only forwards its delegate and completion handler to URLSessionTask.
 */
package com.obbebex.foundation;

public abstract class URLSessionDownloadTask extends URLSessionTask
	{

	public URLSessionDownloadTask(NSURLSessionDelegate delegate, Object completionHandler)
	    {
	    super(delegate, completionHandler);
	    }

	}
