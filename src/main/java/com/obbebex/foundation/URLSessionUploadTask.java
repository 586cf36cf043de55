/*
 * Sends each outcome to whichever receiver the task has. A completion handler gets the body or the
 * error through handle(...). Without one, a delegate gets its URLSession_task_didCompleteWithError
 * callback. With neither, the task falls back to the data-task behaviour.
 */
package com.obbebex.foundation;

import java.io.InputStream;
import java.net.HttpURLConnection;

public class URLSessionUploadTask extends URLSessionDataTask
	{
	public URLSessionUploadTask(NSURLSessionDelegate delegate, Object completionHandler)
	    {
	    super(delegate, completionHandler);
	    }

	@Override
	protected void handleConnectionSuccess(HttpURLConnection urlConnection)
		{
		if (completionHandler != null)
			{
			try
				{
				InputStream inputStream = urlConnection.getInputStream();
				byte[] bytes = Data.readInputStream(inputStream);
				completionHandler(Data.bytes(bytes, bytes.length), new URLResponse(urlConnection), null);
				}
			catch (Exception e)
				{
				e.printStackTrace();
				completionHandler(null, new URLResponse(urlConnection), new NSError(e.getMessage()));
				}
			}
		else if (delegate != null)
			{
			try
				{
				// Super reads the body; with no completion handler its callback does nothing, so
				// the delegate is then told the task completed with no error.
				super.handleConnectionSuccess(urlConnection);
				didCompleteWithError(null);
				}
			catch (Exception e)
				{
				didCompleteWithError(new NSError(e.getMessage()));
				}
			}
		else
			{
			super.handleConnectionSuccess(urlConnection);
			}
		}

	@Override
	protected void handleConnectionError(NSError error)
		{
		if (completionHandler != null)
			{
			completionHandler(null, null, error);
			}
		else if (delegate != null)
			{
			didCompleteWithError(error);
			}
		else
			{
			super.handleConnectionError(error);
			}
		}
	
	/**
	 * getDeclaredMethod searches only the delegate's own class, so a method the delegate only
	 * inherits is not found. Lookup or invocation failures are printed and ignored.
	 */
	private void didCompleteWithError(NSError error)
		{
		if (delegate != null)
			{
			try
				{
				java.lang.reflect.Method method = delegate.getClass().getDeclaredMethod("URLSession_task_didCompleteWithError", URLSession.class, URLSessionTask.class, NSError.class);
				method.setAccessible(true);
				method.invoke(delegate, null, this, error);
				}
			catch (Exception e)
				{
				e.printStackTrace();
				}
			}
		}
	}
