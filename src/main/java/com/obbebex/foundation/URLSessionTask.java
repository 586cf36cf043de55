/*
 * Base of every session task. resume() hands the task to the default operation queue, and main()
 * does the work. openConnection() sets headers and cookies, writes any body, and stores returned
 * cookies. main() then sends a 2xx status to handleConnectionSuccess and turns any other status or
 * exception into an NSURLErrorDomain NSError for handleConnectionError. Subclasses decide how
 * results reach the caller, usually through completionHandler(...).
 */
package com.obbebex.foundation;

import android.text.TextUtils;
import android.util.Log;

import com.obbebex.foundation.helper.ReflectionHelper;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.util.List;

public abstract class URLSessionTask extends NSOperation
{
	/**
	 * Set by URLSession after construction and read in openConnection(), so it must be set before
	 * the task runs.
	 */
	URLRequest request;
	/**
	 * Opaque callback object; its method is found by name and signature at call time.
	 */
	Object completionHandler;
	NSURLSessionDelegate delegate;

	public URLSessionTask(NSURLSessionDelegate delegate, Object completionHandler)
	    {
	    this.completionHandler = completionHandler;
	    this.delegate = delegate;
	    }

	public void resume()
		{
		NSOperationQueue.defaultQueue().addOperation(this);
		}

	protected abstract void handleConnectionSuccess(HttpURLConnection urlConnection);
	protected abstract void handleConnectionError(NSError error);

	/**
	 * Calls handle(Data, URLResponse, NSError) declared on the handler's class or a superclass,
	 * matched by exact parameter types. If there is no such method, nothing happens. Exceptions
	 * thrown inside handle are printed and swallowed.
	 */
	protected void completionHandler(Data data, URLResponse response, NSError error)
		{
		if (completionHandler != null)
			{
			Method method = ReflectionHelper.findMethodRecursively(completionHandler, "handle", new Class[] { Data.class, URLResponse.class, NSError.class });
			if (method != null)
				{
				try
					{
					method.setAccessible(true);
					method.invoke(completionHandler, data, response, error);
					}
				catch (Exception e)
					{
					e.printStackTrace();
					}
				}
			}
		}

	@Override
	public void main()
		{
		try
			{
			final HttpURLConnection urlConnection = openConnection();

			final int response = urlConnection.getResponseCode();
			// For example, 204 goes to success, 400 and 500 each get their own message, and 404
			// falls into the generic branch.
			if (response >= 200 && response < 300)
				{
				handleConnectionSuccess(urlConnection);
				}
			else if (response == HttpURLConnection.HTTP_BAD_REQUEST)
				{
				Log.i("ZZZZZ",urlConnection.getResponseMessage());
				// The 400 error body is echoed to stdout before the error is reported.
				BufferedReader br=new BufferedReader(new InputStreamReader(urlConnection.getErrorStream()));
				String strLine;
				while ((strLine = br.readLine()) != null)
				  {
				  System.out.println (strLine);
				  }
				// The HTTP status goes into the user info under key "code", alongside "message"
				// and "title".
				handleConnectionError(NSError.initWith_domain_code_userInfo("NSURLErrorDomain", -1013, NSDictionary.dictionaryWithObjectsAndKeys("Please check and re-enter your details", "message","Incorrect Driver Number or PIN","title",response,"code")));
				return;
				}
			else if (response == HttpURLConnection.HTTP_INTERNAL_ERROR)
				{
				Log.i("ZZZZZ",urlConnection.getResponseMessage());
				BufferedReader br=new BufferedReader(new InputStreamReader(urlConnection.getErrorStream()));
				String strLine;
				while ((strLine = br.readLine()) != null)
				  {
				  System.out.println (strLine);
				  }
				handleConnectionError(NSError.initWith_domain_code_userInfo("NSURLErrorDomain", -1011, NSDictionary.dictionaryWithObjectsAndKeys("Please try again later or call us on 13 0000", "message","Unable to Connect","title",response,"code")));
				return;
				}
			else
				{
				// Any other status, such as 302 or 404, reports the same error as a 500.
				handleConnectionError(NSError.initWith_domain_code_userInfo("NSURLErrorDomain", -1011, NSDictionary.dictionaryWithObjectsAndKeys("Please try again later or call us on 13 0000", "message","Unable to Connect","title",response,"code")));
				return;
				}
			}
		catch (Exception e)
			{
			// Catches timeouts, host failures and stream errors. Since there is no status, the
			// user info has no "code" key.
			handleConnectionError(NSError.initWith_domain_code_userInfo("NSURLErrorDomain", -1011, NSDictionary.dictionaryWithObjectsAndKeys("Please try again later or call us on 13 0000", "message","Unable to Connect","title")));
			}
		}

	/**
	 * Because getHeaderFields is called before returning, the exchange has already taken place
	 * when this method returns.
	 */
	private HttpURLConnection openConnection() throws IOException
		{
		java.net.URL url = request.url.toURL();
		HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
		// Both timeouts are 60000 ms, which is 60 seconds.
		urlConnection.setReadTimeout(60000);
		urlConnection.setConnectTimeout(60000);
		urlConnection.setRequestMethod(request.httpMethod);
		urlConnection.setRequestProperty("Accept","*/*");
		// Applied after Accept, so a caller-supplied Accept header replaces the default.
		for (String header : request.headers.keySet())
			{
			urlConnection.setRequestProperty(header, request.headers.get(header));
			}
		if (request.httpBody != null)
			urlConnection.setRequestProperty("Content-Length", String.valueOf(request.httpBody.bytes().length));
		NSHTTPCookieStorage cookieStorage = NSHTTPCookieStorage.sharedHTTPCookieStorage();
		if (cookieStorage.getCookies().size() > 0)
			urlConnection.setRequestProperty("Cookie", TextUtils.join(";", cookieStorage.getCookies()));
		if (request.cachePolicy == NSURLRequestCachePolicy.ReloadIgnoringCacheData)
			{
			urlConnection.setUseCaches(false);
			}
		urlConnection.setDoInput(true);
		// The body is written after all request properties, because properties cannot be changed
		// once the output stream is opened.
		if (request.httpBody != null)
			{
			urlConnection.setDoOutput(true);
			DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
			wr.write(request.httpBody.bytes());
			wr.flush();
			wr.close();
			}
		List<String> headers = urlConnection.getHeaderFields().get("Set-Cookie");
		if (headers != null)
			{
			for (String cookies : headers)
				{
				// From each Set-Cookie header, only the first parsed cookie is stored.
				cookieStorage.addCookie(HttpCookie.parse(cookies).get(0));
				}
			}
		return urlConnection;
		}

}
