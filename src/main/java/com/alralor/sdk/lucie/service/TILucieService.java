/*
 * Implements a singleton client for a customer account web service. It builds request URLs from a
 * LucieConfiguration and sends GET, POST and PUT calls through one shared DefaultHttpClient with
 * one shared cookie store, so an AAT cookie added by one method is also present for later calls.
 * Response bodies go to a caller-supplied DataAdapter, which turns the stream into the result: an
 * AuthToken, a map, a string or an untyped object. Failures become LucieException, with negative
 * codes for local conditions (-100 bad configuration, -110 protocol or other errors, -114 I/O) or
 * the raw HTTP status. Each streaming call closes its streams and consumes the entity in a finally
 * block so the shared connection can be reused. A custom retry handler resends a failed request
 * after a one-second pause.
 */
package com.alralor.sdk.lucie.service;

import android.text.TextUtils;
import android.util.Log;

import com.alralor.sdk.concurrent.Task;
import com.alralor.sdk.lucie.adapters.DataAdapter;
import com.alralor.sdk.lucie.constants.SocialPlatform;
import com.alralor.sdk.lucie.model.AuthToken;
import com.alralor.sdk.lucie.model.LucieConfiguration;
import com.alralor.sdk.lucie.model.NewLucieCustomer;
import com.alralor.sdk.lucie.model.SocialLucieCustomer;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.json.JSONObject;

/**
 * Service to handle TI Lucie authentication functionality
 *
 */
public class TILucieService {

	private static final String LOG_TAG = TILucieService.class.getSimpleName();
	
	/**
	 * Lucie Entitlements url format. Base Url - String.format(BASEURL,CGI-App-Id)
	 */
	private static final String ENTITLEMENTS_URL_FMT = "%s/webservices/entitlements?CGI-App-Id=%s";

	/**
	 * Format: Base Url - String.format(BASEURL,CGI-App-Id)
	 */
	private static final String CONFIGURATION_URL_FMT ="%s/webservices/configuration?CGI-App-Id=%s";
	/**
	 * Takes the base url, then the auth token and app id, both query-encoded by refreshToken;
	 * appVersion and uuid are fixed at 1.
	 */
	private static final String REFRESH_TOKEN_URL_FMT ="%s/webservices/adobews/RenewAuthToken?appVersion=1&authToken=%s&uuid=1&appId=%s";
	/**
	 * Takes the base url, the path-encoded username and the mag code; login sends the password in
	 * a JSON body, not in this url.
	 */
	private static final String LOGIN_URL_FMT = "%s/webservices/customers/%s/%s/auth_token_with_entitlements";
	private static final String SINGLE_ISSUE_URL_FMT = "%s/webservices/issues/%s";
	/**
	 * Has sixteen placeholders: the base url, then fifteen ready-made "name=value" pairs joined by
	 * '&'. The argument order in createLucieCustomer decides the order of the pairs in the query.
	 */
	private static final String CUSTOMER_CREATION_URL_FMT = "%s/webservices/customers?%s&%s&%s&%s&%s&%s&%s&%s&%s&%s&%s&%s&%s&%s&%s";
	/**
	 * Has twelve placeholders: the base url plus the eleven "name=value" pairs built in
	 * createSocialLucieCustomer.
	 */
	private static final String SOCIAL_CUSTOMER_CREATION_URL_FMT = "%s/webservices/customers/social_platform?%s&%s&%s&%s&%s&%s&%s&%s&%s&%s&%s";
    /**
     * Takes the base url, the path-encoded email and the mag code; the shared secret goes in a
     * request header.
     */
    private static final String CUSTOMER_QUERY_URL_FMT = "%s/webservices/customers/%s/%s";

	/**
	 * Created lazily by getInstance and then reused for the life of the process.
	 */
	private static TILucieService sharedInstance = null;
	
	/**
	 * Holds the single client and cookie store used by every request method, so cookies and pooled
	 * connections carry over from one call to the next.
	 */
	private DefaultHttpClient httpClient = null;
	private BasicCookieStore cookieStore = null;
	
	private TILucieService(){
	
		// setup service
		HttpParams httpParams = new BasicHttpParams();
	 	// The connect timeout and the wait for response data are both 30 seconds.
	 	HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
	 	HttpConnectionParams.setSoTimeout(httpParams, 30000);
		this.httpClient = new DefaultHttpClient(httpParams);
		// Installs the retry handler. Its policy lets the client resend a request after an I/O
		// failure, with a pause before each retry.
		this.httpClient.setHttpRequestRetryHandler(new CustomHttpRequestRetryHandler());
		
		this.cookieStore = new BasicCookieStore();
		// The store is attached once here. Later methods add cookies to this same object, so a
		// cookie added once stays in effect for every later request whose domain and path match.
		this.httpClient.setCookieStore(cookieStore);
		
	}
	
	/**
	 * Synchronized so that two threads making the first call at the same time still get one
	 * instance. Calls on the instance are not synchronized by this class.
	 */
	public static synchronized TILucieService getInstance(){
		if (sharedInstance == null)
		{
			sharedInstance = new TILucieService();
		}
		return sharedInstance;
	}
	
	/**
	 * Use this method to create new customer
	 * @param lc - config object
	 * @param responseAdapter
	 * @return AuthToken
	 * @throws LucieException
	 */
	public AuthToken createLucieCustomer(LucieConfiguration lc, DataAdapter responseAdapter) throws LucieException{
		// The new customer must be set on the configuration. A null customer fails on the next
		// line with a NullPointerException, before any LucieException check runs.
		NewLucieCustomer nlc = lc.getNewCustomer();
		// Each value goes through encodeParam, and a null becomes the text "null". For example, a
		// missing first name is sent as "fname=null".
		String fName = "fname=" + encodeParam(nlc.getFirstName());
        String lName = "lname=" + encodeParam(nlc.getLastName());
        String email = "email=" + encodeParam(nlc.getEmail());
        // The password and, two lines below, the shared secret travel in the query string, which
        // is why only the path is logged below.
        String password = "password=" + encodeParam(lc.getPassword());
        String origin = "origin=" + encodeParam(nlc.getOrigin());
        String sharedSecret = "sharedsecret=" + encodeParam(lc.getLucieCreateKey());
        String appType = "appType=" + encodeParam(String.valueOf(nlc.getAppType()));
        String magCode = "magcode=" + encodeParam(lc.getMagCode());
        String appId = "appId=" + encodeParam(lc.getAppID());
        String subType = "subscriptiontype=" + encodeParam(String.valueOf(nlc.getSubscriptionType()));
        String sendWelcomeEmailFlag = "sendwelcomeemailflag=" + encodeParam(String.valueOf(nlc.getSendWelcomeEmailFlag()));
        String orderId = "receiptnumber=" + encodeParam(String.valueOf(nlc.getOrderId()));
        // These fixed flags ask the service to return the auth token and customer info in the
        // response that executeRequest adapts.
        String returnAuthTokenFlag = "returnAuthToken=Y";
        String returnCustInfoFlag = "returnCustInfo=Y";
        String acctLoc = "acctlocation=" + encodeParam(String.valueOf(nlc.getAccountLocation()));
        
        String baseUrl = lc.getBaseUrl();
        // Checks come after the pairs are built. This order is harmless because encoding a null
        // does not throw.
        if (baseUrl == null || "".equals(baseUrl.trim())) {
			throw new LucieException(-100, "baseUrl not set in Configuration Object");
        }
        if (lc.getMagCode() == null || "".equals(lc.getMagCode().trim())) {
			throw new LucieException(-100, "magCode not set in Configuration Object");
        }
        // The email is trimmed before its empty check but the password is not. An email of only
        // spaces is rejected with -111, while a password of only spaces is accepted.
        if ((nlc.getEmail() == null || "".equals(nlc.getEmail().trim()) ) || (lc.getPassword() == null || "".equals(lc.getPassword())) ){
            throw new LucieException(-111, "Valid Email and password not provided");
		}
        // check for email and password
		if ((email == null || "".equals(email.trim())) || (password == null || "".equals(password))) {
			throw new LucieException(-111, "Valid Email and password not provided");
		}
        // The arguments fill the placeholders in order. For example, fName goes into the first
        // pair slot, so the query begins "fname=...&lname=...&origin=...".
        String urlStr = String.format(CUSTOMER_CREATION_URL_FMT, baseUrl, fName, lName, origin,
                sharedSecret, email, magCode, password, subType, sendWelcomeEmailFlag, appId, appType, returnAuthTokenFlag, orderId,
                returnCustInfoFlag, acctLoc);
		// Only the part before '?' is logged, which keeps the password and shared secret out of
		// the log.
		Log.d("createLucieCustomer:url", stripQuery(urlStr));
        // Sends a POST whose parameters are all in the url, and returns the adapted AuthToken.
        return executeRequest(urlStr, responseAdapter) ;
	}

    /**
     * Use this method to create a social customer
     * @param lc - config object
     * @param responseAdapter
     * @return AuthToken
     * @throws LucieException
     */
	public AuthToken createSocialLucieCustomer(LucieConfiguration lc, DataAdapter responseAdapter) throws LucieException {
        // instanceof is false for a null customer too, so a missing customer gives -100 here
        // instead of a NullPointerException.
        if (!(lc.getNewCustomer() instanceof SocialLucieCustomer)) {
            throw new LucieException(-100, "customer is not SocialLucieCustomer");
        }

        SocialLucieCustomer nlc = (SocialLucieCustomer)lc.getNewCustomer();
        SocialPlatform socialPlatform = nlc.getSocialPlatform();
        String platformAuthToken = nlc.getPlatformAuthToken();

        String baseUrl = lc.getBaseUrl();
        if (baseUrl == null || baseUrl.trim().equals("")) {
            throw new LucieException(-100, "baseUrl not set in Configuration Object");
        }
        if (socialPlatform == null) {
            throw new LucieException(-100, "social platform not set in Configuration Object");
        }
        if (platformAuthToken == null || platformAuthToken.trim().equals("")) {
            throw new LucieException(-100, "social platform auth token not set in Configuration Object");
        }
        if (lc.getMagCode() == null || lc.getMagCode().trim().equals("")) {
            throw new LucieException(-100, "magCode not set in Configuration Object");
        }

        String socialPlatformString = "socialPlatform=" + encodeParam(socialPlatform.toString());
        String platformAuthTokenString = "authToken=" + encodeParam(platformAuthToken);
        String origin = "origin=" + encodeParam(nlc.getOrigin());
        String sharedSecret = "sharedsecret=" + encodeParam(lc.getLucieCreateKey());
        // The mag code is upper-cased here. createLucieCustomer sends it exactly as configured.
        String magCode = "magcode=" + encodeParam(lc.getMagCode().toUpperCase());
        String appId = "appId=" + encodeParam(lc.getAppID());
        String appType = "appType=" + encodeParam(String.valueOf(nlc.getAppType()));
        String subType = "subscriptiontype=" + encodeParam(String.valueOf(nlc.getSubscriptionType()));
        String sendWelcomeEmailFlag = "sendwelcomeemailflag=" + encodeParam(String.valueOf(nlc.getSendWelcomeEmailFlag()));
        String returnAuthTokenFlag = "returnAuthToken=Y";
        String returnCustInfoFlag = "returnCustInfo=Y";

        // Sends no email or password: the customer is identified by the platform name and the
        // platform auth token. The url is not logged before executeRequest, which logs only its
        // path.
        String urlStr = String.format(SOCIAL_CUSTOMER_CREATION_URL_FMT, baseUrl, appId, appType,
                subType, sendWelcomeEmailFlag, socialPlatformString, platformAuthTokenString,
                origin, sharedSecret, magCode, returnAuthTokenFlag, returnCustInfoFlag);
        return executeRequest(urlStr, responseAdapter);
    }

    /**
     * Removes the query part, which carries credentials, from a url before it is logged
     */
    private static String stripQuery(String urlStr) {
        int queryStart = urlStr.indexOf('?');
        return queryStart < 0 ? urlStr : urlStr.substring(0, queryStart);
    }

    /**
     * Encodes a value for use in a url query string
     */
    private static String encodeParam(String value) {
        try {
            // Uses form encoding: a space becomes '+' and '@' becomes %40, so "a b@c" becomes
            // "a+b%40c". String.valueOf turns a null into "null" before encoding.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported on the Java platform, so this branch is not expected to
            // run. Because encodeParam declares no exception, LucieException must be unchecked.
            throw new LucieException(-100, e);
        }
    }

    /** encodeParam for a path segment, where a space is sent as %20 rather than '+'. */
    private static String encodePathSegment(String value) {
        // encodeParam has already turned every literal '+' into %2B, so each '+' left is an
        // encoded space. For example, "j doe+x" becomes "j+doe%2Bx" and then "j%20doe%2Bx".
        return encodeParam(value).replace("+", "%20");
    }

    /**
     * Shared POST path for both customer-creation methods. It sends the url with no body, checks
     * the status and adapts the body into an AuthToken. If the adapter returns anything other than
     * an AuthToken or null, the ClassCastException is wrapped as -110.
     */
    private AuthToken executeRequest(String urlStr, DataAdapter responseAdapter) {
        	    
		// Strips the query before logging, because the creation urls carry the password and shared
		// secret there.
		Log.d(LOG_TAG, "executing Request: --> " + stripQuery(urlStr)) ;
	
		HttpPost httpost = new HttpPost(urlStr);
		InputStream instream = null;
		BufferedInputStream inBuffStream = null;
		HttpEntity resEntity = null;
		AuthToken subList = null;
        try 
        {        	
            // Declares a form content type even though no entity is set; every parameter is in the
            // url.
            httpost.setHeader("Accept-Encoding","gzip,deflate");
            httpost.setHeader("Content-Type","application/x-www-form-urlencoded");
            httpost.setHeader("Connection","Keep-Alive");
            httpost.setHeader("Accept","application/json");
	        
            // A failed attempt may be resent according to CustomHttpRequestRetryHandler before an
            // IOException reaches the catch below.
            HttpResponse res = this.httpClient.execute(httpost);
            int httpStatusCode = res.getStatusLine().getStatusCode();
            // Taken before the status check so the finally block also releases it on an error.
            resEntity = res.getEntity();
            // Only 200 and 201 count as success. 404 becomes -112, 500 becomes -115 with the
            // server's reason phrase, and any other status is passed through. For example, a 403
            // throws LucieException(403, "Forbidden").
            if (httpStatusCode != 200 && httpStatusCode != 201 ) {
            	if ( httpStatusCode == 404) {
            		throw new LucieException(-112, "Invalid request") ;
            	} else if ( httpStatusCode == 500) {
            		throw new LucieException(-115, res.getStatusLine().getReasonPhrase()) ;
            	} else {
                    throw new LucieException(httpStatusCode, res.getStatusLine().getReasonPhrase()) ;
                }
            }
            
            if (resEntity == null) {
            	throw new LucieException(-114, "Network Response Data empty");
            }

            // run adapter with response stream
            instream = res.getEntity().getContent();

            // The 1024-byte buffer sits between the adapter and the network stream. Both streams
            // are closed in the finally block.
            int streamBufferSize = 1024;
            inBuffStream = new BufferedInputStream(instream, streamBufferSize);
            // The adapter reads the whole body here. A DataAdapterException it throws passes
            // through unchanged, and any other runtime exception is wrapped as -110 by the last
            // catch.
            Object subList_obj = responseAdapter.adapt(inBuffStream);
            subList = (AuthToken)subList_obj;
        }
		catch (DataAdapterException e) {
			throw e;
		}
		catch(LucieException l) {
			throw l;
		}
		catch (ClientProtocolException e) {
           throw new LucieException(-110, e);
        }
        catch (IOException e) {
        	throw new LucieException(-114, e);
        } catch (Exception e){
        	throw new LucieException(-110, e);
        }
        finally 
        {
            // Close errors are ignored so they cannot hide the result or the original exception.
            // consumeContent then reads out whatever is left of the entity, on success and on
            // error alike, so the shared client can reuse the connection.
            if ( instream != null) 
            {
	            try 
	            {
	            	instream.close();
	            } catch (IOException e) {
	            }
            }
            if ( inBuffStream != null) 
            {
	            try 
	            {
	            	inBuffStream.close();
	            } catch (IOException e) {
	            }
            }            	
            if (resEntity != null) 
            {
            	try {
					resEntity.consumeContent();
				} catch (Exception e) {
				}
            }
        }
        // Null only if the adapter itself returned null.
        return subList ;        
	}
	
	/**
	 * get a map of subscription urls from the configuration web service
	 * @param lc
	 * @param responseAdapter
	 * @return
	 * @throws LucieException
	 */
	public Map<String, String> getSubscriptionsUrls(LucieConfiguration lc, DataAdapter responseAdapter) throws LucieException
	{
		// Unlike the creation methods, this one checks for a null configuration and reports it as
		// -100.
		if(lc==null)
		{
			throw new LucieException(-100, "configuration not setup");
		}
		// Get base url
		String baseUrl = lc.getBaseUrl();
		String appId = lc.getAppID();
		
		// check for base URL
		if( baseUrl== null || "".equals(baseUrl.trim()) )
		{
			throw new LucieException(-100, "baseUrl not set in Configuration Object");
		}
		
		// check for app id
		if( appId== null || "".equals(appId.trim()) )
		{
			throw new LucieException(-100, "appID not set in Configuration Object");
		}
		
		// add cookie to the cookie store
		BasicClientCookie cookie = getKioskCookie(lc, "AAT");
		this.cookieStore.addCookie(cookie);

		// create URL string and send the request
		String urlStr = String.format(CONFIGURATION_URL_FMT, baseUrl, appId);
		HttpGet httpGet = new HttpGet(urlStr);
		
		InputStream instream = null;
		BufferedInputStream inBuffStream = null;
		HttpEntity resEntity = null;
		Map<String, String> subList = null;
		try
		{
			// Set the header content
            httpGet.setHeader("Accept","application/json");
	        
            // execute request
            HttpResponse res = this.httpClient.execute(httpGet);
            int httpStatusCode = res.getStatusLine().getStatusCode();
            resEntity = res.getEntity();
	            
            // Here every status other than 200 or 201, including 404 and 500, is thrown with its
            // raw HTTP code. executeRequest and login map those codes instead.
            if( httpStatusCode != 200 && httpStatusCode != 201 ) 
            {
            	throw new LucieException(httpStatusCode, res.getStatusLine().getReasonPhrase()) ;
            } 
            // if response entity is not blank...generate response from stream content
            if (resEntity == null) {
            	// An empty body is reported as -110 here, while executeRequest and login use -114
            	// for the same case.
            	throw new LucieException(-110, "Network Response Data empty");
            }

            // run adapter with response stream
            instream = resEntity.getContent();

            int streamBufferSize = 1024;
            inBuffStream = new BufferedInputStream(instream, streamBufferSize);
            Object jsonMap_obj = responseAdapter.adapt(inBuffStream);
            // The cast checks only that the result is a Map. Because of type erasure, keys or
            // values that are not strings are not noticed here; they fail later where the caller
            // reads them.
            subList = (Map<String, String>)jsonMap_obj;
		}
		catch (DataAdapterException e) {
			throw e;
		}
		catch(LucieException l) {
			throw l;
		} 
		catch (ClientProtocolException e) {
			throw new LucieException(-110, e);
		} 
		catch (IOException e) {
			throw new LucieException(-114, e);
		} 
		catch (Exception e){
        	throw new LucieException(-110, e);
        }
		finally 
        {
            if ( instream != null) 
            {
	            try 
	            {
	            	instream.close();
	            } catch (IOException e) {
	            }
            }
            if ( inBuffStream != null) 
            {
	            try 
	            {
	            	inBuffStream.close();
	            } catch (IOException e) {
	            }
            }
            if (resEntity != null) 
            {
            	try {
					resEntity.consumeContent();
				} catch (Exception e) {
				}
            }
        }
		
		return subList;
	}

	/**
	 * login custom to check if it is a valid customer. Internally, this method makes call
	 * to lucie user service to validate user with given credentials. If
	 * valid, lucie returns auth token. If authtoken is valid, returns AuthToken
	 * object, if not, throws LucieException.
	 * @param lucieConfig
	 * @param responseAdapter
	 * @return AuthToken Object
	 * @throws Exception
	 */
	public AuthToken login(LucieConfiguration lucieConfig, DataAdapter responseAdapter) throws Exception
    {
		// The flow is: validate the configuration, POST a JSON body to the login url, map the
		// status, then adapt the body into an AuthToken.
		InputStream instream = null;
		BufferedInputStream inBuffStream = null;
		HttpEntity resEntity = null;
		AuthToken subList = null;
        String username = lucieConfig.getUsername();
        String pwd = lucieConfig.getPassword();
        String baseUrl = lucieConfig.getBaseUrl();
        String magCode = lucieConfig.getMagCode();
        String appId = lucieConfig.getAppID();
        
        // check for base URL
        if( baseUrl== null || "".equals(baseUrl.trim()) )
        {
			throw new LucieException(-100, "baseUrl not set in Configuration Object");
        }
        // check for mag code
        if( magCode== null || "".equals(magCode.trim()) )
        {
			throw new LucieException(-100, "magCode not set in Configuration Object");
        }
        // check for username and password
        if( (username == null || "".equals(username.trim()) ) || (pwd== null || "".equals(pwd)) ){
            throw new LucieException(-111, "username and/or password not provided");
		}
        
        // The username is path-encoded because it forms a url segment. The mag code is inserted as
        // configured, without encoding.
        String urlStr = String.format(LOGIN_URL_FMT, baseUrl, encodePathSegment(username), magCode);
    	// The device id and client ip are always sent as empty strings in the JSON body.
    	String deviceId = "";
    	String clientIp = "";
    	// The password and app id go in the body, so credentials stay out of the url and the
    	// server's access logs.
    	JSONObject json = new JSONObject();
  	  	json.put("password", pwd);   
        json.put("deviceip", clientIp);  
        json.put("deviceid", deviceId);              
        json.put("CGI-App-Id", appId);        
        
        HttpPost request = new HttpPost(urlStr);        
        try
        { 
        	 // "UTF8" is Java's alias for UTF-8. If it were unsupported, the
        	 // UnsupportedEncodingException is an IOException and would surface as -114.
        	 ByteArrayEntity se = new ByteArrayEntity(json.toString().getBytes("UTF8"));  
        	 request.setEntity(se);            
        	// Set the header content
	        request.setHeader("Accept","application/json");         
	        request.setHeader("Content-Type","application/json;charset=UTF-8");
	        request.setHeader("Accept-Charset","utf-8");
	        
	        // execute request	        
	        HttpResponse res = this.httpClient.execute(request);
	            
	        int httpStatusCode = res.getStatusLine().getStatusCode();
	        // Taken before the status check so the finally block also releases it on an error.
	        resEntity = res.getEntity();

            if( httpStatusCode != 200 && httpStatusCode != 201 ) 
            {
            	if ( httpStatusCode == 404)
            	{
            		// invalid credential: DO NOT cross change with -114
            		throw new LucieException(-112, "Invalid credentials") ;        
            	} else if ( httpStatusCode == 500)
            	{
            		// server not available
            		throw new LucieException(-115, res.getStatusLine().getReasonPhrase()) ;        
            	} else {
                    throw new LucieException(httpStatusCode, res.getStatusLine().getReasonPhrase()) ;
                }
            }
            
	        // if response entity is not blank...generate response from stream content
	            
            if (resEntity == null) {
            	throw new LucieException(-114, "Network Response Data empty");
            }	
            
            // run adapter with response stream
            instream = res.getEntity().getContent();

            int streamBufferSize = 1024;
            inBuffStream = new BufferedInputStream(instream, streamBufferSize);
            // Same adapt-and-cast step as executeRequest: the adapter must return an AuthToken or
            // null.
            Object subList_obj = responseAdapter.adapt(inBuffStream);
            subList = (AuthToken)subList_obj;
        }
		catch (DataAdapterException e) {
			throw e;
		}
			catch(LucieException l)
		{
			throw l;
		}
		catch (ClientProtocolException e) {
           throw new LucieException(-110, e);
        }
        catch (IOException e) {
        	throw new LucieException(-114, e);
        } catch (Exception e){
        	throw new LucieException(-110, e);
        }
        finally 
        {
            if ( instream != null) 
            {
            	try {
					instream.close();
				} catch (IOException e) {
				}
            }
            if ( inBuffStream != null) 
            {
	            try 
	            {
	            	inBuffStream.close();
	            } catch (IOException e) {
	            }
            }            	
            if (resEntity != null) 
            {
            	try 
            	{
					resEntity.consumeContent();
				} catch (Exception e) {
				}
            }
        }
        return subList ;
	}

    /**
     * Checks whether the auth token is valid
     * @param lc
     * @param authToken
     * @return
     * @throws LucieException
     */
     public boolean isLucieTokenValid(LucieConfiguration lc, String authToken) {
    	 // check for auth token
         if( authToken== null || authToken.length() < 1 )
         {
             // valid token not present
             return false;
         }    	 

         // check for configuration
         if( lc== null )
		 {
             // A missing configuration yields false here rather than an exception, unlike the
             // other public methods.
             return false;
         }    	 
    	 
         // Get base url and app id
         String baseUrl = lc.getBaseUrl() ;
    	 String appId = lc.getAppID() ;         
         String urlStr = String.format(ENTITLEMENTS_URL_FMT, baseUrl, appId);
         
         HttpGet httpGet = new HttpGet(urlStr);
         // The token travels in the CGI-Token header. This method adds no cookie, but the shared
         // store may still hold an AAT cookie added by an earlier call, and that cookie is sent as
         // well.
         httpGet.setHeader("CGI-Token", authToken);       
         try {
             // execute request
             HttpResponse res = this.httpClient.execute(httpGet);
             // Returns false when the client hands back no response at all.
             if( res != null )
             {
            	 int httpStatusCode = res.getStatusLine().getStatusCode();
            	 // The body is not needed; consuming it releases the shared client's connection.
            	 if( res.getEntity() != null )
            	 {
            		 res.getEntity().consumeContent();
            	 }
            	 // 200 returns true; any status of 500 or above throws -114; 410 throws -116; 404
            	 // throws -112; anything else, such as 401, throws -117. A non-200 response never
            	 // yields false; false comes only from a missing token, a null configuration or a
            	 // null response.
            	 if( httpStatusCode == 200 )
            	 {
            		 return true;
            	 } else if( httpStatusCode>= 500 )
            	 {
                	 // server is not running
        			throw new LucieException(-114, "Server not available");            	                      		                  		
                 } else if( httpStatusCode == 410 )
                 {
                	 // auth token expired
         			throw new LucieException(-116, "Authorization refresh required");            	                      		            	                      		
                 } else if( httpStatusCode == 404 )
                 {
                	 // invalid customer credentials
         			throw new LucieException(-112, "Invalid credentials");            	                      		            	                      		                  	 
                 }
                 else{
                     throw new LucieException(-117, "Http statusCode + "+ httpStatusCode +" not handled");
                }
             } else
             {
                 Log.e("TILucieService", "null response received for auth token validation");
                 return false;
             }
                          
         }
		catch (ClientProtocolException e) {
           throw new LucieException(-110, e);
        }
        catch (IOException e) {
        	throw new LucieException(-114, e);
        } catch (LucieException l){
        	throw l;
        } catch (Exception e){
        	throw new LucieException(-110, e);
        } 
    }

    /**
     * Checks whether the customer with a given email is a valid customer
     * @param lc
     * @param responseAdapter
     * @return true if the customer is valid
     * @throws LucieException
     */
    public boolean isLucieCustomerValid(LucieConfiguration lc, DataAdapter responseAdapter)
            throws LucieException {

        // There is no null check on the configuration or the customer, so either one missing gives
        // a NullPointerException.
        NewLucieCustomer nlc = lc.getNewCustomer();
        String emailAddress = nlc.getEmail();
        String magCode = lc.getMagCode();
        // Calls toUpperCase on the origin, so a null origin throws a NullPointerException before
        // any validation runs.
        String origin = "origin=" + nlc.getOrigin().toUpperCase();
        String sharedSecret = lc.getLucieQueryKey();

        String baseUrl = lc.getBaseUrl();
        // TextUtils.isEmpty rejects only null or zero-length strings without trimming. A base url
        // of only spaces passes here, though the other methods reject it.
        if (TextUtils.isEmpty(baseUrl)) {
            throw new LucieException(-100, "baseUrl not set in Configuration Object");
        }
        if (TextUtils.isEmpty(magCode)) {
            throw new LucieException(-100, "magCode not set in Configuration Object");
        }

        if (TextUtils.isEmpty(emailAddress)) {
            throw new LucieException(-111, "Valid Email not provided");
        }

        if (TextUtils.isEmpty(origin) || TextUtils.isEmpty(sharedSecret)) {
            throw new LucieException(-111, "mandatory parameters not provided");
        }

        String urlStr = String.format(CUSTOMER_QUERY_URL_FMT, baseUrl, encodePathSegment(emailAddress), magCode);
        Log.d("isLucieCustomerValid:url", urlStr);

        HttpGet httpGet = new HttpGet(urlStr);

        InputStream instream = null;
		BufferedInputStream inBuffStream = null;
		HttpEntity resEntity = null;
		boolean userExists = false;
        try {
			// Set the header content
            httpGet.setHeader("Accept","application/json");
            // The query key goes in a request header named sharedsecret rather than in the url.
            httpGet.setHeader("sharedsecret", sharedSecret);

            // execute request
            HttpResponse res = this.httpClient.execute(httpGet);
            int httpStatusCode = res.getStatusLine().getStatusCode();

            // Taken before the status check so the finally block also releases it on any status.
            resEntity = res.getEntity();
            // 200 or 201 adapts the body; 404 leaves userExists false with no exception; 400
            // throws -112; 500 throws -115; any other status is thrown with its raw code.
            if( httpStatusCode == 200 || httpStatusCode == 201 ) {
                // if response entity is not blank...generate response from stream content
                resEntity = res.getEntity();

                if (resEntity == null) {
                    throw new LucieException(-114, "Network Response Data empty");
                }

                // run adapter with response stream
                instream = res.getEntity().getContent();

                int streamBufferSize = 1024;
                inBuffStream = new BufferedInputStream(instream, streamBufferSize);
                Object subList_obj = responseAdapter.adapt(inBuffStream);

                // adapter returns null if not the response does not contain customer key/value pair
                userExists = (((String)subList_obj) != null) ? true : false;
            }
            else if (httpStatusCode == 404) {
                // no customer found
            }
            else if (httpStatusCode == 400) {
                throw new LucieException(-112, "Invalid request");
            } else if (httpStatusCode == 500) {
                throw new LucieException(-115, res.getStatusLine().getReasonPhrase()) ;
            } else {
                throw new LucieException(httpStatusCode, res.getStatusLine().getReasonPhrase()) ;
            }
        }
        catch (DataAdapterException e) {
            throw e;
        }
        catch(LucieException l)
		{
			throw l;
		}
		catch (ClientProtocolException e) {
           throw new LucieException(-110, e);
        }
        catch (IOException e) {
        	throw new LucieException(-114, e);
        } catch (Exception e){
        	throw new LucieException(-110, e);
        }
        finally 
        {
            if ( instream != null) 
            {
            	try {
					instream.close();
				} catch (IOException e) {
				}
            }
            if ( inBuffStream != null) 
            {
	            try 
	            {
	            	inBuffStream.close();
	            } catch (IOException e) {
	            }
            }            	
            if (resEntity != null) 
            {
            	try {
					resEntity.consumeContent();
				} catch (Exception e) {
				}
            }
        }
        return userExists;
    }

    /**
     * Sends request to lucie to reset password if registered user forgets password
     * @param configuration
     * @param username
     * @return
     */
    public Task.Error resetPassword(LucieConfiguration configuration, String username) {

        // Failures are returned as a Task.Error rather than thrown, and null means success. A
        // LucieException from getKioskCookie is not caught and still propagates to the caller.
        Task.Error error = null;
        if (configuration == null) {
            error = new Task.Error(0, "configuration can't be null");
        } else if (username == null) {
            // Only a null username is rejected; an empty or blank one is still sent as a path
            // segment.
            error = new Task.Error(0, "username required for resetting password");
        } else {
            // url format: '/customers/{username}/{magcode}/password.reset'
            String forgotPasswordUrl = String.format("%s/webservices/customers/%s/%s/password.reset",
                    configuration.getBaseUrl(), encodePathSegment(username), configuration.getMagCode());
            HttpPut httpPut = new HttpPut(forgotPasswordUrl);
            BasicClientCookie cookie = getKioskCookie(configuration, "AAT");

            this.cookieStore.addCookie(cookie);

            // Sets the same store the constructor attached, so this call changes nothing beyond
            // the cookie just added.
            this.httpClient.setCookieStore(cookieStore);

            HttpResponse response = null;

            try {
                // Catches only IOException, which includes ClientProtocolException. On failure the
                // error wraps the exception and the status handling below is skipped.
                response = this.httpClient.execute(httpPut);
            } catch (IOException e) {
                error = new Task.Error(e);
                e.printStackTrace();
            }

            if( error == null && response == null)
            {
                error = new Task.Error(0,"response from forgot password call was null");
            } else if ( error== null && response!= null) {


                int httpStatusCode = response.getStatusLine().getStatusCode();
                // Any status other than 200 is an error whose message is the response body read as
                // UTF-8 text. For example, a 404 with body "not found" gives Task.Error(404, "not
                // found").
                if( httpStatusCode != 200) {
                    try {
                        // IOUtils.toString reads the stream to its end, which also drains the
                        // entity on this path.
                        String successString = IOUtils.toString(response.getEntity().getContent(), "UTF-8");

                        error = new Task.Error(httpStatusCode, successString);
                    } catch (IOException e) {
                        e.printStackTrace();
                        error = new Task.Error(e);
                    }
                } else {
                    // Releases the shared client's connection for the next request.
                    try {
                        // Drains the body of a successful response so the shared client can reuse
                        // the connection.
                        response.getEntity().consumeContent();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return error;
    }

    /**
     * Get customer entitlements
     * @param configuration
     * @param authToken
     * @return
     */
    public Object getEntitlements(LucieConfiguration configuration, String authToken, DataAdapter responseAdapter){
        if(configuration==null)
        {
            throw new LucieException(-100, "configuration not setup");
        }

        // Get base url and app id
        String baseUrl = configuration.getBaseUrl();
        String appId = configuration.getAppID();

        // check for base URL
        if( baseUrl== null || "".equals(baseUrl.trim()) )
        {
            throw new LucieException(-100, "baseUrl not set in Configuration Object");
        }

        // check for app id
        if( appId== null || "".equals(appId.trim()) )
        {
            throw new LucieException(-100, "appID not set in Configuration Object");
        }

        // The token is trimmed before its empty check, so a token of only spaces is rejected with
        // -113.
        if( authToken == null || authToken.trim().length()==0 )
        {
            throw new LucieException(-113, "The required auth token was not provided");
        }

        String urlStr = String.format(ENTITLEMENTS_URL_FMT, baseUrl, appId);

        // Builds the cookie here; retrieveContent adds it to the shared store before the GET.
        BasicClientCookie cookie = getKioskCookie(configuration, "AAT");

        // The request carries both the AAT cookie and the CGI-Token header. The adapted result is
        // returned untyped, so the caller casts it.
        return retrieveContent(configuration, urlStr, cookie, authToken, responseAdapter);
    }

    public AuthToken refreshToken(LucieConfiguration configuration, String authToken, DataAdapter responseAdapter){
        if(configuration==null)
        {
            throw new LucieException(-100, "configuration not setup");
        }

        // Get base url and app id
        String baseUrl = configuration.getBaseUrl();
        String appId = configuration.getAppID();

        // check for base URL
        if( baseUrl== null || "".equals(baseUrl.trim()) )
        {
            throw new LucieException(-100, "baseUrl not set in Configuration Object");
        }

        // check for app id
        if( appId== null || "".equals(appId.trim()) )
        {
            throw new LucieException(-100, "appID not set in Configuration Object");
        }

        if( authToken == null || authToken.trim().length()==0 )
        {
            throw new LucieException(-113, "The required auth token was not provided");
        }

        // The token and app id are query-encoded because they are query values. The null cookie
        // and null token mean retrieveContent adds no cookie and sets no headers, though cookies
        // already in the store are still sent.
        String urlStr = String.format(REFRESH_TOKEN_URL_FMT, baseUrl, encodeParam(authToken), encodeParam(appId));
        Object result = retrieveContent(configuration, urlStr, null, null, responseAdapter);
        // The adapter must return an AuthToken or null; any other type makes this cast throw a
        // ClassCastException that is not wrapped.
        AuthToken handler = (AuthToken) result;
        return handler ;
    }

    /**
     * Shared GET path. It optionally adds a cookie to the shared store, sets the token headers,
     * requires status 200 or 201 and returns whatever the adapter produces.
     */
    protected Object retrieveContent(LucieConfiguration lc, String urlStr, BasicClientCookie cookie, String authToken, DataAdapter responseAdapter){
        if(cookie != null) {
            this.cookieStore.addCookie(cookie);
        }
        HttpGet httpGet = new HttpGet(urlStr);

        InputStream instream = null;
        BufferedInputStream inBuffStream = null;
        HttpEntity resEntity = null;
        Object object = null;
        try {
            // Set the header content
            if(authToken != null) {
                httpGet.setHeader("Accept","application/json");
                httpGet.setHeader("CGI-Token", authToken);
            }

            // execute request
            HttpResponse res = this.httpClient.execute(httpGet);
            int httpStatusCode = res.getStatusLine().getStatusCode();

            resEntity = res.getEntity();

            // Every status other than 200 or 201 is thrown with its raw HTTP code and reason
            // phrase.
            if( httpStatusCode == 200 || httpStatusCode == 201 )
            {
                // if response entity is not blank...generate response from stream content
                if (resEntity == null) {
                    // An empty body on a success status is reported as -110.
                    throw new LucieException(-110, "Network Response Data empty");
                }

                // run adapter with response stream
                instream = resEntity.getContent();

                int streamBufferSize = 1024;
                inBuffStream = new BufferedInputStream(instream, streamBufferSize);
                object = responseAdapter.adapt(inBuffStream);
            }
            else
            {
                throw new LucieException(httpStatusCode, res.getStatusLine().getReasonPhrase()) ;
            }
        }
        catch (DataAdapterException e) {
            throw e;
        }
        catch(LucieException l)
        {
            throw l;
        }
        catch (ClientProtocolException e) {
            throw new LucieException(-110, e);
        }
        catch (IOException e) {
            throw new LucieException(-114, e);
        } catch (Exception e){
            throw new LucieException(-110, e);
        }
        finally
        {
            if ( instream != null)
            {
                try
                {
                    instream.close();
                } catch (IOException e) {
                }
            }
            if ( inBuffStream != null)
            {
                try
                {
                    inBuffStream.close();
                } catch (IOException e) {
                }
            }
            if (resEntity != null)
            {
                try {
                    resEntity.consumeContent();
                } catch (Exception e) {
                }
            }
        }
        return object ;
    }

	/**
	 * Get KIOSK cookie to access secured LIC api urls
	 * @param lc
	 * @param cookieTag
	 * @return
	 */
	protected BasicClientCookie getKioskCookie(LucieConfiguration lc, String cookieTag)
	{
		String KioskAT = null;
		try
	    {
	    	// Any failure while reading the kiosk token becomes -100, and the original cause is
	    	// not kept.
	    	KioskAT = lc.getKioskAAT();
	    }
	    catch(Exception e)
	    {
	    	throw new LucieException(-100, "Could not get KIOSK access token");	    	
	    }
	    
	    BasicClientCookie cookie = null;
	    try
	    {
		    // The cookie value is whatever getKioskAAT returned, which may be null.
		    cookie = new BasicClientCookie(cookieTag, KioskAT);
	    }
	    catch(Exception e)
	    {
	    	throw new LucieException(-100, "Could not create KIOSK access token cookie");	    	
	    }
	    
	    // Version 1 and the fixed domain with a leading dot make the cookie match that host and
	    // its subdomains, and path "/" makes it apply to every path there.
	    cookie.setVersion(1);
	    cookie.setDomain(".magazines.example");
	    cookie.setPath("/");
	    Date expDate = null;
	    try 
	    {
			// The fixed literal always matches the pattern, so ParseException does not occur. The
			// date is read in the device's default time zone.
			expDate =new SimpleDateFormat("yyyy-MM-dd").parse("2030-10-30");
		} 
	    catch (ParseException e) 
	    {
			// no action required
		}
	    
	    // With an expiry date set, the cookie store keeps the cookie until that date instead of
	    // treating it as a session cookie.
	    cookie.setExpiryDate(expDate);
	    return cookie;
	}

    /**
     * HTTP Request Retry Handler
     *
     */
    protected class CustomHttpRequestRetryHandler extends DefaultHttpRequestRetryHandler
    {
        /**
         * The pause in milliseconds between a failed attempt and its retry.
         */
        protected static final int RETRY_AFTER_MILLI_SECONDS = 1000;
        /**
         * Passed to the parent as its retry limit. The parent retries while the execution count is
         * at most 2, so a request runs at most three times.
         */
        protected static final int RETRY_ATTEMPTS = 2;

        public CustomHttpRequestRetryHandler() {
            // Passing false stops the parent from retrying requests that were already fully sent,
            // so the customer-creation and login POSTs are not sent again after such an I/O
            // failure.
            super(RETRY_ATTEMPTS, false);
        }

        /**
         * The parent decides whether to retry, based on the count and the exception type. When it
         * says yes, this thread sleeps for one second first, which blocks the caller of the
         * request method.
         */
        @Override
        public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
            // if the number of retries is reached, just return - no need to wait
            boolean retry = super.retryRequest(exception, executionCount, context);
            if( !retry)
            {
                // Also logged when the parent declines a retry because of the exception type, not
                // only when the retry count is used up.
                Log.e("HTTP retry-handler", "max retries reached");
                return false;
            }

            // wait on current thread to retry
            try {
                // An interrupt during the pause is swallowed, so the retry goes ahead at once and
                // the thread's interrupt flag stays cleared.
                Thread.sleep(RETRY_AFTER_MILLI_SECONDS);
            } catch (java.lang.InterruptedException e) {}

            Log.e("HTTP retry-handler", "Retrying request...");
            return true;
        }


    }
}
