/*
 * On a 2xx response, reads the whole response body and passes it, with the response, to the
 * completion handler. A failed read, and any connection error, reach the handler as an NSError
 * with null data.
 */
package com.obbebex.foundation;

import java.io.InputStream;
import java.net.HttpURLConnection;

public class URLSessionDataTask extends URLSessionTask
{

	public URLSessionDataTask(NSURLSessionDelegate delegate, Object completionHandler)
	    {
	    super(delegate, completionHandler);
	    }

	@Override
	protected void handleConnectionSuccess(HttpURLConnection urlConnection)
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
			// The response is still passed, so the caller can read its status.
			completionHandler(null, new URLResponse(urlConnection), new NSError(e.getMessage()));
			}
	    }

	@Override
	protected void handleConnectionError(NSError error)
	    {
		completionHandler(null, null, error);
	    }

}
