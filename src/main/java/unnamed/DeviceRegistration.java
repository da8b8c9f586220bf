package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class DeviceRegistration {

	private static String registrationId= "isregied";
	private static SharedPreferences prefs;
	
	
	public static void registerDevice(final Context context){
		prefs = context.getSharedPreferences("StDevice", Context.MODE_PRIVATE);
		String regStatus = getRegStatus(context);
		if (TextUtils.isEmpty(regStatus)){
			Thread thread = new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						
						if (!TextUtils.isEmpty(registrationId)){
							boolean isSuccess = sendRegistration(registrationId,context);
							if (isSuccess){
								saveRegStatus(registrationId, context);							
							}
						}												
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
			});
			thread.start();	
		}
		
		
	}
	
	private static boolean sendRegistration(String registrationId,Context context)throws Exception{
		boolean result = false;
		HttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost("http://push-service.example/s8/api/Services/GCM/json/GCMPost");		
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("deviceId", "myid"));
        params.add(new BasicNameValuePair("registrationGcmId",registrationId));
        params.add(new BasicNameValuePair("packageName", context.getPackageName()));
        params.add(new BasicNameValuePair("gMail", "a@b.example"));
        
        post.setEntity(new UrlEncodedFormEntity(params));
        HttpResponse resp = client.execute(post);
        String jsonStr = readResponse(resp);
        if (!TextUtils.isEmpty(jsonStr)){
	        JSONObject res = new JSONObject(jsonStr);
			
			int statusCode = res.getInt("StatusCode");
			if (statusCode == 1){
				result = true;
			}
        }
        
		return result;
	}
	
	
	private static final String readResponse(HttpResponse response) throws Exception {
		InputStream inputStream = response.getEntity().getContent();
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
		StringBuilder stringBuilder = new StringBuilder();
		String line = null;
		while ((line = bufferedReader.readLine()) != null) {
			stringBuilder.append(line);
		}
		inputStream.close();
		return stringBuilder.toString();
	}
	
	public static String getRegStatus(Context context){
		String res =  prefs.getString("RegStatus", "");
		if (TextUtils.isEmpty(res)){
			res = "";
		}
		return res;
	}
	
	public static void saveRegStatus(String status,Context context){
		prefs.edit().putString("RegStatus", status).commit();
	}
	
}
