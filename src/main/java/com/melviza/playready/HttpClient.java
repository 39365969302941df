/*
 * Performs one blocking HTTP exchange and returns the response body as bytes. doTransaction parses
 * a block of header lines into HeaderItem pairs and chooses GET when there is no body, POST
 * otherwise. It applies the ConnectionSpec timeout to both connecting and reading, and it
 * disconnects in every case. A reply outside the 2xx range has its error body logged in chunks
 * through Utils.LargeLog and becomes an IOException.
 */
package com.melviza.playready;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import org.apache.http.util.ByteArrayBuffer;

class HttpClient {
	private static final String TAG = HttpClient.class.getSimpleName();
		
	/**
	 * Timeout in milliseconds, used for both connect and read; doTransaction creates a default
	 * instance holding 5000 when passed null.
	 */
	public static class ConnectionSpec
	{
	    int             mTimeOutMs = 5000;

	    public void setConnectionTimeout(int timeoutMs)
	    {
	        mTimeOutMs = timeoutMs;
	    }
	}

	public static class HeaderItem
	{
	    String mName;
	    String mValue;

	    public HeaderItem(String name, String value)
	    {
	        mName = name;
	        mValue = value;
	    }

	    public String toString()
	    {
	        return mName + ": " + mValue;
	    }
	}

	/**
	 * Reads lines until the first empty line or the end of the text, splitting each line at its
	 * first colon and skipping the one character after it, so "Accept: text/xml" becomes key
	 * Accept and value text/xml. A line with no colon, or one ending right after the colon such as
	 * "X:", throws inside the try and ends parsing; only the earlier headers are returned.
	 */
	private static HeaderItem[] getHeaderItemFromHeaderString(String hstr) throws IOException
	{

	    BufferedReader sr = new BufferedReader(new StringReader(hstr));
	    Vector<HeaderItem> headers = new Vector<HeaderItem>();

	    try
	    {
	        while (true)
	        {
	            String line = sr.readLine();

	            if (null == line || line.length() == 0) {
	                break;
	            }

	            int colonPos = line.indexOf(":");


	            if (colonPos < 0) {
	                throw new IOException("Header string is not valid");
	            }

	            String key = line.substring(0, colonPos);
	            // Expect for a space after colon.
	            String value = line.substring(colonPos+2, line.length());

	            headers.add(new HeaderItem(key, value));
	        }
	    }
	    catch (Exception e)
	    {
	        // Stop at the first malformed line; keep the headers parsed so far.
	    }

	    HeaderItem[] ret = new HeaderItem[headers.size()];

	    return headers.toArray(ret);
	}
	
    public static String convertStreamToString(InputStream is) throws IOException
    {
        // A null stream yields an empty string. Otherwise the bytes are decoded as UTF-8 in
        // 1024-char chunks, and the stream is closed even if decoding fails.
        String s = "";

        if (is != null) {
            Writer writer = new StringWriter();
            
            char[] buffer = new char[1024];
            try {
                Reader reader = new BufferedReader(
                        new InputStreamReader(is, "UTF-8"));
                int n;
                while ((n = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, n);
                }
            } finally {
                is.close();
            }
            
            s = writer.toString();
        }
        
        return s;
    }

	public static byte[] doTransaction(String urlString, ConnectionSpec spec, String additionalHeaders, byte[] postData) throws IOException, MalformedURLException
	{
	    HttpURLConnection conn = null;

	    if (null == spec)
	    {
	        spec = new ConnectionSpec();
	    }

	    try
	    {
	        URL u = new URL(urlString);
	        conn = (HttpURLConnection) u.openConnection();

	        conn.setConnectTimeout(spec.mTimeOutMs);
	        conn.setReadTimeout(spec.mTimeOutMs);
	        conn.setInstanceFollowRedirects(true);

	        // A null or empty body means GET; doOutput must be true for getOutputStream to work on
	        // POST.
	        if (postData == null || postData.length == 0)
	        {
	            conn.setRequestMethod("GET");
	            conn.setDoOutput(false);// need output for post only.
	        }
	        else
	        {
	            conn.setRequestMethod("POST");
	            conn.setDoOutput(true);// need output for post only.
	        }

	        HeaderItem[] hs = getHeaderItemFromHeaderString(additionalHeaders);

	        // additional header
	        if (null != hs)
	        {
	            for (int i = 0; i < hs.length; ++i)
	            {
	                conn.setRequestProperty(hs[i].mName, hs[i].mValue);
	            }
	        }

	        conn.connect();

	        // The body is written after connect and before getResponseCode, because asking for the
	        // response code sends the request.
	        if (conn.getRequestMethod().equals("POST"))
	        {
	            OutputStream os = conn.getOutputStream();
	            os.write(postData);
	        }

	        int responseCode  = conn.getResponseCode();

	        // Integer division groups status codes by hundreds: 200 and 204 give 2 and pass, while
	        // 302 or 404 give 3 or 4 and throw. getErrorStream may return null, which
	        // convertStreamToString turns into an empty string that logs nothing.
	        if (responseCode / 100 != 2)
	        {
	            InputStream is = conn.getErrorStream();
	            Utils.LargeLog.w(TAG, convertStreamToString(is));

	            throw new IOException("HTTP URL:" + urlString + ", resp:" + responseCode);
	        }

	        InputStream is = new BufferedInputStream(conn.getInputStream());
	        ByteArrayBuffer readBab = new ByteArrayBuffer(4096);
	        byte[] readBuf = new byte[4096];
	        int nReadSize;

	        // Copies the body in 4096-byte reads into a growing buffer until end of stream, so the
	        // whole response is held in memory.
	        while ((nReadSize = is.read(readBuf, 0, 4096)) !=-1)
	        {
	            readBab.append(readBuf, 0, nReadSize);
	        }

	        return readBab.toByteArray();
	    }
	    finally
	    {
	        if (null != conn) {
	            conn.disconnect();
	        }
	    }
	}
} // class HttpClient
