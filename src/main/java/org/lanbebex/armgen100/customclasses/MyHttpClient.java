/*
 * Fetches the site's JSON content with HTTP GET requests and posts two forms, building every URL
 * from one configurable base address. Each fetch opens its own DefaultHttpClient, reads the body
 * as a string and parses it as JSON. Any failure is logged and replaced by an empty array, so
 * callers cannot tell an empty page from a failed request. getHome also runs getHomeWebView and
 * getEventsForHomePage, and getEventsContent also runs getEventsList, which fill shared fields on
 * AppManager. Every call blocks on network I/O, so Android requires these methods to run off the
 * main thread.
 */
package org.lanbebex.armgen100.customclasses;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.lanbebex.armgen100.AppManager;

public class MyHttpClient {
	
	/**
	 * Shared instance, created by getInstance on its first call and returned unchanged afterwards.
	 */
	private static MyHttpClient httpClient = null;
	/**
	 * Read from the site.url system property once, when the class loads. It must end in a slash
	 * because each path is appended with no leading one: a base ending in "example/" plus
	 * "api/index/" gives "example/api/index/".
	 */
	public static final String baseUrl = System.getProperty("site.url", "http://archive-site.example/");
	
	public static MyHttpClient getInstance(){
		if(httpClient == null){
			httpClient = new MyHttpClient();
		}
		return httpClient;
	}
	
		
	public JSONArray getHome() {
    	
	     DefaultHttpClient httpClient = new DefaultHttpClient();   
    	 String url = baseUrl+"api/page/home/";
    	 HttpGet httpGet = new HttpGet(url);
    	 // Starts as an empty array, so a network failure, a body read failure or a JSON parse
    	 // failure still returns a zero-length result.
    	 JSONArray jsArray = new JSONArray();
	     try {
	        HttpResponse response = httpClient.execute(httpGet);
	        String responseString = EntityUtils.toString(response.getEntity());
	    	 jsArray = new JSONArray(responseString);
        } catch (Exception e) {
            Log.e("Info", "exception is "+e.getLocalizedMessage());
        }
	     
	     // These two run even when the home request failed. Each stores its result on AppManager
	     // instead of returning it here. The three requests run one after another, and the home
	     // array is returned only after both have finished.
	     getHomeWebView();
	     getEventsForHomePage();

	     return jsArray;
    }
	
	
	public void getHomeWebView(){
    	
	     DefaultHttpClient httpClient = new DefaultHttpClient();   
    	 String url = baseUrl+"api/index/";
    	 HttpGet httpGet = new HttpGet(url);
	     try {
	    	 HttpResponse response = httpClient.execute(httpGet);
	        String responseString = EntityUtils.toString(response.getEntity());
	     	 // The field is assigned only after the JSON parses, so on any failure it keeps its
	     	 // earlier value.
	     	 AppManager.getInstanse().homeWebViewJS = new JSONObject(responseString);
        } catch (Exception e) {
            Log.e("Info", "exception is "+e.getLocalizedMessage());
        }
     
	}
		
	
	public JSONArray getAbout() {
    	
	     DefaultHttpClient httpClient = new DefaultHttpClient();    
   		 String url = baseUrl+"api/page/about/";
		 HttpGet httpGet = new HttpGet(url);
		 JSONArray jsArray = new JSONArray();

	     try {
	         HttpResponse response = httpClient.execute(httpGet);
	         String responseString = EntityUtils.toString(response.getEntity());
         	 Log.e("Info", "responseString getAbout = "+responseString);
	     	 jsArray = new JSONArray(responseString);
       } catch (Exception e) {
           Log.e("Info", "exception is "+e.getLocalizedMessage());
       }
	     return jsArray;
    }

	public JSONArray getHistory() {
    	
	     DefaultHttpClient httpClient = new DefaultHttpClient();    
   		 String url = baseUrl+"api/page/history/";
		 HttpGet httpGet = new HttpGet(url);
		 JSONArray jsArray = new JSONArray();

	     try {
	         HttpResponse response = httpClient.execute(httpGet);
	         String responseString = EntityUtils.toString(response.getEntity());
         	 Log.e("Info", "responseString getHistory = "+responseString);
	     	 jsArray = new JSONArray(responseString);
       } catch (Exception e) {
           Log.e("Info", "exception is "+e.getLocalizedMessage());
       }
	     
	     return jsArray;
   }
	
	public JSONArray getEventsContent() {
    	
	     DefaultHttpClient httpClient = new DefaultHttpClient();    
   		 String url = baseUrl+"api/page/events/";
		 HttpGet httpGet = new HttpGet(url);
		 JSONArray jsArray = new JSONArray();

	     try {
	         HttpResponse response = httpClient.execute(httpGet);
	         String responseString = EntityUtils.toString(response.getEntity());
	     	 jsArray = new JSONArray(responseString);
      } catch (Exception e) {
          Log.e("Info", "exception is "+e.getLocalizedMessage());
      }
	     
	     // Called for its side effect of refreshing AppManager's eventsList. Its returned array is
	     // discarded.
	     getEventsList();
       
	     return jsArray;
}
	
	
	public JSONArray getEventsList() {
    	
	     DefaultHttpClient httpClient = new DefaultHttpClient();    
   		 String url = baseUrl+"api/news/list/";
		 HttpGet httpGet = new HttpGet(url);
		 JSONArray jsArray = new JSONArray();

	     try {
	         HttpResponse response = httpClient.execute(httpGet);
	         String responseString = EntityUtils.toString(response.getEntity());
	     	// The body is parsed twice, so AppManager and the caller each get a separate array. If
	     	// parsing fails here, neither is set and the shared field keeps its earlier value.
	     	AppManager.getInstanse().eventsList = new JSONArray(responseString);
	     	jsArray = new JSONArray(responseString);
      } catch (Exception e) {
          Log.e("Info", "exception is "+e.getLocalizedMessage());
      }
	     return jsArray;
}

	public JSONArray getEventsForHomePage() {
    	
	     DefaultHttpClient httpClient = new DefaultHttpClient();    
   		 // Same news list endpoint as getEventsList, but with the cover=y query, and stored in a
   		 // different AppManager field.
   		 String url = baseUrl+"api/news/list/?cover=y";
		 HttpGet httpGet = new HttpGet(url);
		 JSONArray jsArray = new JSONArray();

	     try {
	         HttpResponse response = httpClient.execute(httpGet);
	         String responseString = EntityUtils.toString(response.getEntity());
	     	AppManager.getInstanse().eventsListForHomePage = new JSONArray(responseString);
	     	jsArray = new JSONArray(responseString);
     } catch (Exception e) {
         Log.e("Info", "exception is "+e.getLocalizedMessage());
     }
	     return jsArray;
}


	public JSONArray getContribute() {
    	
	     DefaultHttpClient httpClient = new DefaultHttpClient();    
   		 String url = baseUrl+"api/page/contribute/";
		 HttpGet httpGet = new HttpGet(url);
		 JSONArray jsArray = new JSONArray();

	     try {
	         HttpResponse response = httpClient.execute(httpGet);
	         String responseString = EntityUtils.toString(response.getEntity());
		     	jsArray = new JSONArray(responseString);
        } catch (Exception e) {
            Log.e("Info", "exception is "+e.getLocalizedMessage());
        }
	     return jsArray;
}



	public JSONArray getDonate() {
    	
	     DefaultHttpClient httpClient = new DefaultHttpClient();    
   		 String url = baseUrl+"api/page/donate/";
		 HttpGet httpGet = new HttpGet(url);
		 JSONArray jsArray = new JSONArray();

	     try {
	         HttpResponse response = httpClient.execute(httpGet);
	         String responseString = EntityUtils.toString(response.getEntity());
		     	 jsArray = new JSONArray(responseString);
     } catch (Exception e) {
         Log.e("Info", "exception is "+e.getLocalizedMessage());
     }
	     return jsArray;
}



	public JSONArray getContests() {
    	
	     DefaultHttpClient httpClient = new DefaultHttpClient();    
   		 String url = baseUrl+"api/page/contest/";
		 HttpGet httpGet = new HttpGet(url);
		 JSONArray jsArray = new JSONArray();

	     try {
	         HttpResponse response = httpClient.execute(httpGet);
	         String responseString = EntityUtils.toString(response.getEntity());
	     	 jsArray = new JSONArray(responseString);
    } catch (Exception e) {
        Log.e("Info", "exception is "+e.getLocalizedMessage());
    }
	     return jsArray;
}


	public JSONArray getExhibition() {
    	
	     DefaultHttpClient httpClient = new DefaultHttpClient();    
   		 String url = baseUrl+"api/page/exhibition/";
		 HttpGet httpGet = new HttpGet(url);
		 JSONArray jsArray = new JSONArray();

	     try {
	         HttpResponse response = httpClient.execute(httpGet);
	         String responseString = EntityUtils.toString(response.getEntity());
	     	 jsArray = new JSONArray(responseString);
    } catch (Exception e) {
        Log.e("Info", "exception is "+e.getLocalizedMessage());
    }
	     return jsArray;
}
		
	
	/** Returns false when the form could not be sent. */
	public boolean sendInfo(String first_name, String last_name, String city, String contactNumber, String email, String message){
		String url = baseUrl+"api/page/contribute/";
		
	    DefaultHttpClient httpClient = new DefaultHttpClient();
	    HttpPost httppost = new HttpPost(url);
	     List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(7);
	     // Besides the user's fields, the form always carries act=1. The contact number is sent
	     // under the key contact_name.
	     nameValuePairs.add(new BasicNameValuePair("act", "1"));
	     nameValuePairs.add(new BasicNameValuePair("first_name", first_name));
	     nameValuePairs.add(new BasicNameValuePair("last_name",last_name));
	     nameValuePairs.add(new BasicNameValuePair("email",email));
	     nameValuePairs.add(new BasicNameValuePair("city",city));
	     nameValuePairs.add(new BasicNameValuePair("contact_name",contactNumber));
	     nameValuePairs.add(new BasicNameValuePair("message",message));

	     try {
	         // Naming UTF-8 keeps non-ASCII names and messages encoded consistently. An
	         // unsupported charset would surface as an IOException and make the method return
	         // false.
	         httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
	        HttpResponse response = httpClient.execute(httppost);
	        String responseString = EntityUtils.toString(response.getEntity());
	     	Log.e("Info", "responseString = "+responseString);

	    } catch (IOException e) {
	         // Only I/O errors count as failure. Any completed exchange returns true whatever its
	         // status code or body, and runtime exceptions from the client propagate to the
	         // caller.
	         e.printStackTrace();
	         return false;
	     }
		return true;
	}




	public void subscribePost(String email) {
		// The target comes from the subscribe.url system property, read on every call, with the
		// built-in default used when the property is unset.
		String url = System.getProperty("subscribe.url", "http://archive-site.us10.list-manage.com/subscribe/post?u=YOUR_MAILCHIMP_USER_ID&id=YOUR_MAILCHIMP_LIST_ID");
		
	    DefaultHttpClient httpClient = new DefaultHttpClient();
	    HttpPost httppost = new HttpPost(url);
    	Log.e("Info","email = "+email);
	    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(7);
	    nameValuePairs.add(new BasicNameValuePair("EMAIL", email));
	    
	     try {
	         // No charset is given here, unlike in sendInfo, so the form uses the library's
	         // default encoding.
	         httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	        HttpResponse response = httpClient.execute(httppost);
	        String responseString = EntityUtils.toString(response.getEntity());

	     	Log.e("Info", "subscribePost responseString = "+responseString);

	    } catch (IOException e) {
	         // Failures are only printed. The method returns nothing, so callers cannot learn
	         // whether the subscription went through.
	         e.printStackTrace();
	     }
		
	}


}
