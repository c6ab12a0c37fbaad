/*
 * Fetches the forecast XML for the saved city in the background and caches it. onHandleIntent
 * reads "city_id" and starts a DownloadWebPage with this service as its delegate. processResult
 * later stores valid output under "wData", the cache the widget reads, and stores the update time
 * under "updateDate".
 */
package net.solvizo.solvizo;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Date;

public class UpdateService extends IntentService implements AsyncResponse {

   /**
    * The saved city id is appended directly to this prefix.
    */
   static final String FORECAST_URL = "http://forecast.example/includes/cityxml.php?cityid=";

   public UpdateService() {
      super(UpdateService.class.getName());
   }

   @Override
   public void processResult(String output) {
      Boolean isValid = false;
      // Only non-marker output of at least 50 characters replaces the cache. Otherwise the
      // previous data is kept. An "Error: " text is a marker too, however long.
      if(!output.equals("nointernet") && !output.equals("slowinternet") && !output.startsWith("Error: ")){
         // Shorter bodies, such as an empty response, count as invalid.
         if(output.length() >= 50){
            isValid = true;
         }
      }
      if(isValid == true){
         SharedPreferences settings = getSharedPreferences("wData", MODE_PRIVATE);
         SharedPreferences.Editor editor = settings.edit();
         editor.putString("wData", output);
         editor.commit();

         editor = getSharedPreferences("updateDate", MODE_PRIVATE).edit();
         Date dt = new Date();
         // Stores whole minutes since the epoch as text. For example, 90000 ms stores "1".
         editor.putString("updateDate", Long.valueOf(dt.getTime() / 60000).toString());
         editor.commit();
      }
   }

   @Override
   protected void onHandleIntent(Intent workIntent) {		
   
      SharedPreferences settings = getSharedPreferences("city_id", MODE_PRIVATE);
      String city_id = settings.getString("city_id", "");
      // Nothing is fetched until a city id has been saved.
      if(city_id.isEmpty() != true){
         DownloadWebPage asyncTask = new DownloadWebPage(this);
         asyncTask.delegate = this;
         // execute returns at once, and the result arrives later through processResult.
         asyncTask.execute(FORECAST_URL + city_id);
      }
   }

   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {
      return super.onStartCommand(intent, flags, startId);
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
   }
}
