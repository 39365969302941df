/*
 * Sends HTTP requests with Basic authentication and turns JSON replies into Java objects using
 * Gson. PerformRequest builds a GET, POST, PUT or DELETE request with Apache HttpClient, sends any
 * POST or PUT payload as JSON, and parses the reply body into the requested class. Post, Get, Put
 * and Delete are thin wrappers that fix the method. PerformStreamRequest uses HttpURLConnection
 * instead and returns the raw response stream, which getStream wraps.
 */
package com.zalnotec.android;

import android.util.Base64;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class RestHelper {
	
	public static <OutT> OutT PerformRequest(
			String url, 
			String userName, 
			String password, 
			Object payload, 
			HttpMethod method, 
			Boolean keepAlive, 
			Class<OutT> outputClass) throws Exception
	{		
		// Dates are read with DotNetDateJsonDeserializer, and JSON names are matched with an
		// upper-case first letter, so a Java field userName maps to the JSON key UserName.
		Gson gson  = new GsonBuilder()
		.registerTypeAdapter(Date.class, new DotNetDateJsonDeserializer())
		.setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
		.create();
		
		DefaultHttpClient httpClient = new DefaultHttpClient();
		
		HttpUriRequest httpRequest = null;
		HttpPost httpPost = null;
		HttpPut httpPut = null;
		
		// A null method throws NullPointerException at this switch, before any request is built.
		switch(method)
		{
			case GET:
				httpRequest = new HttpGet(url);
				break;
			case POST:
				httpPost = new HttpPost(url);
				
				// The payload is serialized with the same Gson settings, so its field names go out
				// in upper camel case; a null payload becomes the JSON text null.
				StringEntity postParams = new StringEntity(gson.toJson(payload));
				postParams.setContentType("application/json");
				httpPost.setEntity(postParams);
				
				httpRequest = httpPost; 
				break;
			case PUT:
				httpPut = new HttpPut(url);
				
				StringEntity putParams = new StringEntity(gson.toJson(payload));
				putParams.setContentType("application/json");
				httpPut.setEntity(putParams);
				
				httpRequest = httpPut;
				break;
			case DELETE:
				httpRequest = new HttpDelete(url);
				break;
		}
		
		// The credentials are sent as HTTP Basic auth, user:password in Base64. NO_WRAP keeps a
		// line break out of the header value. For user a and password b the header is Basic YTpi.
		httpRequest.addHeader("Authorization", "Basic " + Base64.encodeToString((userName + ":" + password).getBytes(), Base64.NO_WRAP));
		
		HttpResponse response;
		// This starts empty so the error message below still has a value when execute throws
		// before any body is read.
		String responsePayload = "";
		try
		{
			response = httpClient.execute(httpRequest);
			HttpEntity httpResponseEntity = response.getEntity();
			
			responsePayload = EntityUtils.toString(httpResponseEntity);
			return gson.fromJson(responsePayload, outputClass);
		}
		catch(Exception e)
		{
			// Any failure, including a Gson parse error, is wrapped with the raw reply body, so
			// the unparsable text shows up in the exception message.
			throw new Exception("There was an error performing a REST call\r\n" + "ResponsePayload: " + responsePayload, e);
		}
		
	}
	
	/**
	 * The request goes out as an HttpURLConnection GET, its default method. The cast fails with
	 * ClassCastException for URLs that are not HTTP. getInputStream throws IOException when the
	 * server answers with an error status. The caller owns the returned stream and must close it.
	 */
	public static InputStream PerformStreamRequest(
			String url, 
			String userName, 
			String password) throws IOException
	{
		String authString = userName + ":" + password;
		String encodedString = Base64.encodeToString(authString.getBytes(), Base64.NO_WRAP);
		
		URL urlObject = new URL(url);
			
		URLConnection urlConnection = urlObject.openConnection();
		urlConnection.setRequestProperty("Authorization", "Basic " + encodedString);
		
		HttpURLConnection httpUrlConnection = (HttpURLConnection)urlConnection;
		httpUrlConnection.setRequestProperty("Authorization", "Basic " + encodedString);
		httpUrlConnection.connect();
		
		return httpUrlConnection.getInputStream();
	}
	
	public static <OutT> OutT Post(String url, String userName, String password, Object payload, Class<OutT> outputClass) throws Throwable
	{
		// Post, Get and Put pass true for keepAlive and forward all other arguments unchanged.
		return PerformRequest(url, userName, password, payload, HttpMethod.POST, true, outputClass);
	}
	
	public static <OutT> OutT Get(String url, String userName, String password, Class<OutT> outputClass) throws Throwable
	{
		return PerformRequest(url, userName, password, null, HttpMethod.GET, true, outputClass);
	}
	
	public static <OutT> OutT Put(String url, String userName, String password, Object payload, Class<OutT> outputClass) throws Throwable
	{
		return PerformRequest(url, userName, password, payload, HttpMethod.PUT, true, outputClass);
	}
	
	/**
	 * The payload here is a Class object. The DELETE branch of PerformRequest attaches no body, so
	 * it is never serialized.
	 */
	public static <OutT, InT> OutT Delete(String url, String userName, String password, Class<InT> payload, Class<OutT> outputClass) throws Throwable
	{
		return PerformRequest(url, userName, password, payload, HttpMethod.DELETE, true, outputClass);
	}
	
	public static InputStream getStream(String url, String userName, String password) throws IOException
	{
		return PerformStreamRequest(url, userName, password);
	}
	
}
