/*
 * Creates request tasks that share this session's delegate. Each factory fills in a request, and
 * sometimes its method and body, then returns the task unstarted, so nothing is sent until the
 * caller calls resume(). shared() builds a new session on every call.
 */
package com.obbebex.foundation;

import java.io.ByteArrayOutputStream;

public class URLSession extends NSObject
{
	private URLSessionConfiguration configuration;
	private NSURLSessionDelegate delegate;
	
	public URLSession(URLSessionConfiguration configuration)
	    {
	    super();
	    this.configuration = configuration;
	    }
	
	/**
	 * Only the delegate is kept, and every task this session creates afterwards receives it.
	 */
	public URLSession(URLSessionConfiguration configuration, NSURLSessionDelegate delegate, NSOperationQueue operationQueue, URLSession_configuration_delegate_delegateQueue delegateQueue)
	    {
	    this(configuration);
	    this.delegate = delegate;
	    }

	public static URLSession shared()
		{
		return new URLSession(URLSessionConfiguration.Default());
		}
	
	public static class URLSession_configuration_delegate_delegateQueue
	    {
	    
	    }
	
	/**
	 * Builds a new mutable request for the URL with method GET, and gives the task a null
	 * completion handler.
	 */
	public URLSessionDataTask dataTaskWithURL(URL url)
		{
		NSMutableURLRequest request = NSMutableURLRequest.init_URL(url);
		request.httpMethod = "GET";
	    URLSessionDataTask task = new URLSessionDataTask(delegate, null);
	    task.request = request;
	    return task;
		}

	/**
	 * Sets the body on the caller's own request object and leaves its method unchanged.
	 */
	public URLSessionUploadTask uploadTask_with_from_completionHandler(URLRequest request, final Data data, Object completionHandler)
		{
        request.httpBody = data;
        URLSessionUploadTask task = new URLSessionUploadTask(delegate, completionHandler);
        task.request = request;
        return task;
		}
	
	public URLSessionDataTask dataTask_with_completionHandler(URLRequest request, Object completionHandler)
		{
		URLSessionDataTask task = new URLSessionDataTask(delegate, completionHandler);
		task.request = request;
		return task;
		}

	public URLSessionDataTask dataTaskWithURL_completionHandler(URL url, Object completionHandler)
		{
		URLSessionDataTask task = new URLSessionDataTask(delegate, completionHandler);
		task.request = NSMutableURLRequest.init_URL(url);
		return task;
		}

	/**
	 * Forces POST. A URLSessionDataDelegate is handed a callback object. When it calls handle with
	 * a stream, the stream is read in 1024-byte chunks until a read returns 0 or less, and the
	 * bytes become the request body. This must happen before the task runs, because openConnection
	 * reads httpBody at that point.
	 */
	public URLSessionUploadTask uploadTask_withStreamedRequest(URLRequest streamedRequest, Object completionHandler)
		{
		streamedRequest.httpMethod = "POST";
	    URLSessionUploadTask task = new URLSessionUploadTask(delegate, completionHandler);
	    task.request = streamedRequest;
	    if (delegate != null && delegate instanceof URLSessionDataDelegate)
	    	{
		    ((URLSessionDataDelegate)delegate).urlSession_task_needNewBodyStream(this, task, new Object()
		    	{
	    		// Declared on an anonymous class, so only a reflective call can reach it.
	    		protected void handle(InputStream stream)
		    		{
		    		byte[] data = new byte[1024];
		    		int count;
		    		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		            while ((count = stream.read_maxLength(data, data.length)) > 0)
		                {
		                buffer.write(data, 0, count);
		                }
		    		byte[] bytes = buffer.toByteArray();
	            	task.request.httpBody = Data.bytes(bytes, bytes.length);
			        }
		    	});
		    }

	    return task;
		}
	}
