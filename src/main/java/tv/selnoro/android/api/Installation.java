/*
 * Keeps one random ID per app install in a file under the app's files directory. The first
 * getInstallationID call loads that ID into static fields, along with the app's version name,
 * version code and language. Each call rebuilds deviceObject from those fields and decides whether
 * to ask Google Cloud Messaging for a registration id in the background. The result comes back in
 * onPostExecute, which updates gcmRegId and deviceObject and saves the id in the private
 * SharedPreferences file also named INSTALLATION, which the other methods read and write.
 */
package tv.selnoro.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Installation {

    /**
     * Null until the first getInstallationID call succeeds; while it is null, that call does all
     * the one-time loading.
     */
    public static String sID = null;
    private static final String INSTALLATION = "INSTALLATION";
    public static String versionID;
    public static int versionCode = 0;
    public static String locale;
    public static JSONObject deviceObject;
    /**
     * Set only when the ID file had to be created and the preferences held no installation_id; it
     * then makes a successful registration write the whole device record.
     */
    public static boolean isNewInstallation = false;

    public static String SENDER_ID = "YOUR_GCM_SENDER_ID";
    public static String gcmRegId = "";


    /**
     * Synchronized so two threads on first use don't both create the file and load the fields.
     * Throws RuntimeException when the file can't be written or read, leaving sID null so the next
     * call tries again.
     */
    public synchronized static String getInstallationID(Context context) {
        if (sID == null) {
            File installation = new File(context.getFilesDir(), INSTALLATION);
            try {
                if (!installation.exists()) {
                    writeInstallationFile(installation);
                    // A missing file with an installation_id still in preferences is not treated
                    // as a new installation.
                    if(!isRegistered(context))
                        isNewInstallation = true;
                }
                // The ID is read back from the file, so the same value returns on every later
                // launch until the file is deleted.
                sID = readInstallationFile(installation);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }

            try {
                // If either lookup fails, versionID stays null and versionCode stays 0.
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                versionID = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            try {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                versionCode = pInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // Language code only, such as "en", with no country part.
            locale = Locale.getDefault().getLanguage();
        }
        // Rebuilt on every call, even when the fields are cached, so it picks up a gcmRegId set by
        // an earlier registration.
        deviceObject = new JSONObject();
        try {
            deviceObject.put("installation_id", sID);
            deviceObject.put("version", versionID);
            deviceObject.put("version_code", versionCode);
            deviceObject.put("locale", locale);
            deviceObject.put("device", "Android");
            deviceObject.put("gcm_id", gcmRegId);
        } catch (JSONException exception) {
            exception.printStackTrace();
        }

        if(isNewInstallation){
            registerGCMOnBackground(context);
        }else{

            SharedPreferences prefs = context.getSharedPreferences(INSTALLATION, Context.MODE_PRIVATE);

            // With nothing stored, the default is the current code, so the check below is false.
            // Example: stored 3 and running 4 gives 4 > 3, so it registers again.
            int oldVersionCode = prefs.getInt("version_code", versionCode);

            // Re-register after an app update or when no GCM id has been stored yet
            if (versionCode > oldVersionCode){
                registerGCMOnBackground(context);
            }else{
                String gcmId = prefs.getString("gcm_id","");
                if(gcmId.equalsIgnoreCase("")){
                    registerGCMOnBackground(context);
                }
            }
        }


        return sID;
    }

    /**
     * Writes the same keys that deviceObject holds, using commit, so the values are on disk before
     * it returns.
     */
    private static void saveDevice(Context context) {

        SharedPreferences prefs = context.getSharedPreferences(INSTALLATION, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("installation_id", sID);
        editor.putString("version", versionID);
        editor.putInt("version_code", versionCode);
        editor.putString("locale", locale);
        editor.putString("device", "Android");
        editor.putString("gcm_id",gcmRegId);
        editor.commit();

    }

    public static void saveDeviceId(Context context, String deviceId){
        SharedPreferences prefs = context.getSharedPreferences(INSTALLATION, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("device_id", deviceId);
        editor.commit();
    }

    /**
     * Returns an empty string when saveDeviceId has never been called.
     */
    public static String getDeviceId(Context context){
        SharedPreferences prefs = context.getSharedPreferences(INSTALLATION, Context.MODE_PRIVATE);
        return prefs.getString("device_id", "");
    }

    /**
     * Reads the stored id, not gcmRegId, so it is empty until a registration has succeeded and
     * been saved.
     */
    public static String getGCMID(Context context){
        SharedPreferences prefs = context.getSharedPreferences(INSTALLATION, Context.MODE_PRIVATE);
        return prefs.getString("gcm_id", "");
    }

    /**
     * register runs on a background thread, and onPostExecute then updates the shared fields and
     * preferences.
     */
    private static void registerGCMOnBackground(final Context context){

        new AsyncTask<Void, Void, String>(){
            @Override
            protected String doInBackground(Void... voids) {
                boolean gcmRegistered = false;
                GoogleCloudMessaging gcm = null;

                String tmpRegId = "";

                try {
                    if (!gcmRegistered) {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }
                    // On IOException the result stays empty, so onPostExecute stores nothing and
                    // the empty gcm_id makes a later call try again.
                    tmpRegId = gcm.register(SENDER_ID);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }

                return tmpRegId;
            }

            @Override
            protected void onPostExecute(String s) {
                if(!s.equalsIgnoreCase("")){
                    Log.i("GCM", "registerd: " + s);
                    gcmRegId = s;

                    try {
                        deviceObject.put("gcm_id",s);

                        // A new installation writes the full record, which stores installation_id
                        // and so makes isRegistered true on later launches.
                        if(isNewInstallation) {
                            saveDevice(context);
                        }else{
                            SharedPreferences prefs = context.getSharedPreferences(INSTALLATION, Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("gcm_id", s);
                            // The registration now belongs to this version, so it isn't seen as an update again.
                            editor.putInt("version_code", versionCode);
                            editor.commit();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.execute();
    }

    private static String readInstallationFile(File installation) throws IOException {
        RandomAccessFile f = new RandomAccessFile(installation, "r");
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        return new String(bytes);
    }

    private static void writeInstallationFile(File installation) throws IOException {
        FileOutputStream out = new FileOutputStream(installation);
        // A random UUID string, 36 characters long including hyphens.
        String id = UUID.randomUUID().toString();
        out.write(id.getBytes());
        out.close();

    }

    /**
     * True once an installation_id has been stored, which only saveDevice does here.
     */
    public static boolean isRegistered(Context context){
        SharedPreferences prefs = context.getSharedPreferences(INSTALLATION, Context.MODE_PRIVATE);
        String id = prefs.getString("installation_id", "");
        return !id.equalsIgnoreCase("");
    }
}
