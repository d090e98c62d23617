/*
 * Keeps a list of portal servers as one JSON array string under "server_list" in the
 * "server_portal" preferences and lets the user add entries, delete the default one and reload it.
 * Every change rewrites that string first and then calls GetServerList, which rebuilds the
 * in-memory list the RecyclerView adapter shows. When the screen starts, the default entry's URL
 * is copied into the "default_server_url" preferences and sent to a remote check, and a positive
 * answer opens WebViewActivity. Separate request codes route responses for a MAC address check, a
 * storage permission request, a version lookup and an APK download that ends by launching the
 * installer.
 */
package com.lornetec.arzo.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.lornetec.arzo.Activity.Adapter.ServerListAdapter;
import com.lornetec.arzo.Activity.NetworkOperation.IJSONParseListener;
import com.lornetec.arzo.Activity.NetworkOperation.JSONRequestResponse;
import com.lornetec.arzo.Activity.NetworkOperation.MyVolley;
import com.lornetec.arzo.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Network results arrive through IJSONParseListener with the request code that was passed to
 * getResponse, and ReloadProtalCallback supplies LoadServer, which reloads the default portal.
 */
public class ServerPortalSettingsTVActivity extends Activity implements IJSONParseListener, ReloadProtalCallback {
    FrameLayout btnserverportalsubmit, btnserverportaldelete, btnserverportalreloadportal;
    LinearLayout layout_servername, layout_serverurl;
    EditText etserverportalurl, etserverportalservername;
    RecyclerView recycleview_server_list;
    ArrayList<JSONObject> server_list_arr;
    TextView tvserverportalnoservertext, tvserverportalsettingsmacaddress;
    SharedPreferences server_portal, default_server_url;
    ServerListAdapter adapter_server_list;
    /**
     * These codes tell SuccessResponse and ErrorResponse which request answered. REGISTER_URL is
     * also used as the permission request code, so onRequestPermissionsResult matches on it too.
     */
    final int REGISTER_URL = 101, GET_UPDATE = 1201, VALIDATE_MAC_ADDRESS = 1303;
    ProgressDialog pDialog;
    /**
     * When true, InitiateApp skips the automatic check of the stored default and only builds the
     * screen. InitiateApp sets it back to false, so the skip lasts for one call.
     */
    public static Boolean isFromWebView = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        server_portal = getSharedPreferences("server_portal", Context.MODE_PRIVATE);
        default_server_url = getSharedPreferences("default_server_url", MODE_PRIVATE);
        // Must run before the size check, because InitViews inside it creates server_list_arr;
        // without it the list would be null here.
        InitiateApp();
        // Reset to the built-in portal list when fewer than six servers are stored
        if (server_list_arr.size() < 6) {
            // Clearing removes "server_list", so the first InsertServerDetails call below starts a
            // new array instead of appending to the old one.
            SharedPreferences.Editor rem = server_portal.edit();
            rem.clear();
            rem.commit();
            // Only this first entry is inserted with isDefault true, so after the reset it is the
            // single default and the rest keep false.
            InsertServerDetails("Portal One", "http://portal-one.example", true);
            InsertServerDetails("Portal Two", "http://portal-two.example", false);
            InsertServerDetails("Portal Three", "http://portal-three.example/", false);
            InsertServerDetails("Portal Four", "http://portal-four.example/", false);
            InsertServerDetails("Portal Five", "http://portal-five.example:88", false);
            InsertServerDetails("Portal Six", "http://portal-six.example", false);
            InsertServerDetails("Portal Seven", "http://portal-seven.example", false);
            // InitiateApp already filled the list from the old store, so the screen is refreshed
            // here from the rebuilt one.
            GetServerList();
        }
    }

    /**
     * Also runs again after the update is declined or fails and after the permission result. Each
     * call calls setContentView and InitViews again, so views, list and adapter are all replaced.
     */
    void InitiateApp() {

        if (!isFromWebView) {
            // An empty string means nothing is stored yet, so no check is sent.
            if (!server_portal.getString("server_list", "").equalsIgnoreCase("")) {
                try {

                    JSONArray server_list = new JSONArray(server_portal.getString("server_list", ""));
                    for (int i = 0; i < server_list.length(); i++) {

                        // Every entry flagged as default sends its own check. InsertServerDetails
                        // clears other flags before adding a default, so normally only one request
                        // goes out.
                        if (server_list.getJSONObject(i).getBoolean("server_default")) {
                            // The URL is saved under "url" in the separate preference file before
                            // the check is sent, so it is stored whatever the check answers.
                            SharedPreferences.Editor rem = default_server_url.edit();
                            rem.putString("url", server_list.getJSONObject(i).getString("server_url"));
                            rem.commit();
                            RecordAndCheckURL(server_list.getJSONObject(i).getString("server_url"));
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            isFromWebView = false;
        }
        // The layout must be set before InitViews, because findViewById finds nothing until it
        // exists.
        setContentView(R.layout.server_portal);
        InitViews();
        GetServerList();
        isFromWebView = false;
        // The URL and name fields only swap the background of their surrounding layout, which
        // gives D-pad users a visible focus highlight.
        etserverportalurl.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                setfocuschangeportal(layout_serverurl, hasFocus);

            }

        });

        etserverportalservername.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                setfocuschangeportal(layout_servername, hasFocus);

            }

        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REGISTER_URL) {

            try {

                // If the request was interrupted, grantResults can be empty and indexing it
                // throws; the catch then continues without the update check, the same as a denial.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Get_update();

                }
                else {
                    InitiateApp();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                InitiateApp();
            }
        }
    }

    /**
     * The adapter keeps the same ArrayList that GetServerList clears and refills in place, so
     * notifyDataSetChanged is enough to refresh rows.
     */
    void InitViews() {
        server_list_arr = new ArrayList<>();
        btnserverportalsubmit = findViewById(R.id.btnserverportalsubmit);
        btnserverportaldelete = findViewById(R.id.btnserverportaldelete);
        btnserverportalreloadportal = findViewById(R.id.btnserverportalreloadportal);
        layout_servername = findViewById(R.id.layout_servername);
        layout_serverurl = findViewById(R.id.layout_serverurl);
        etserverportalurl = findViewById(R.id.etserverportalurl);
        etserverportalservername = findViewById(R.id.etserverportalservername);
        tvserverportalnoservertext = findViewById(R.id.tvserverportalnoservertext);
        tvserverportalsettingsmacaddress=findViewById(R.id.tvserverportalsettingsmacaddress);
        // Shows the first entry returned by getMacAddresses, the same value ValidateMACAddtress
        // posts as "mac".
        tvserverportalsettingsmacaddress.setText("MAC Address: "+NetworkUtility.getMacAddresses(ServerPortalSettingsTVActivity.this)[0]);

        recycleview_server_list = findViewById(R.id.recycleview_server_list);
        recycleview_server_list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter_server_list = new ServerListAdapter(server_list_arr, this);
        recycleview_server_list.setAdapter(adapter_server_list);

        btnserverportalsubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Checks run in this order: name, then URL, then an "http" prefix. The prefix test
                // also accepts "https".
                if (etserverportalservername.getText().toString().trim().equalsIgnoreCase(""))
                    Utils.ShowErrorAlert(ServerPortalSettingsTVActivity.this, "Enter Server Name");

                else if (etserverportalurl.getText().toString().trim().equalsIgnoreCase(""))
                    Utils.ShowErrorAlert(ServerPortalSettingsTVActivity.this, "Enter Server URL");

                else if (!etserverportalurl.getText().toString().trim().startsWith("http"))
                    Utils.ShowErrorAlert(ServerPortalSettingsTVActivity.this, "Enter Valid Server URL");

                else {
                    // A server added by hand always becomes the default, and InsertServerDetails
                    // clears the flag on every other entry.
                    InsertServerDetails(etserverportalservername.getText().toString().trim(), etserverportalurl.getText().toString().trim(), true);
                    GetServerList();
                }

            }

        });

        // Removes the default entry and, if any remain, marks the new first entry as default.
        // Example: [A default, B, C] is saved as [B, C], then reread and saved as [B default, C].
        btnserverportaldelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    JSONArray server_list = new JSONArray(server_portal.getString("server_list", ""));
                    for (int i = 0; i < server_list.length(); i++) {

                        if (server_list.getJSONObject(i).getBoolean("server_default")) {
                            server_list.remove(i);
                            SharedPreferences.Editor rem = server_portal.edit();
                            // An emptied list is stored as "" rather than "[]", because
                            // GetServerList and InitiateApp treat only the empty string as having
                            // no servers.
                            rem.putString("server_list", server_list.length() > 0 ? server_list.toString() : "");
                            rem.commit();
                            Toast.makeText(ServerPortalSettingsTVActivity.this, "Deleted Successfully", Toast.LENGTH_SHORT).show();
                            GetServerList();
                            // With nothing left there is no entry to promote, so the loop stops
                            // before reading index 0.
                            if (server_list.length() == 0)
                                break;
                            // Reads back the list just saved and sets index 0 as the default, then
                            // saves it again.
                            JSONArray server_list_modified = new JSONArray(server_portal.getString("server_list", ""));
                            server_list_modified.getJSONObject(0).put("server_default", true);
                            SharedPreferences.Editor remem = server_portal.edit();
                            remem.putString("server_list", server_list_modified.toString());
                            remem.commit();
                            GetServerList();


                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });

        btnserverportalreloadportal.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ReloadProtal();
            }
        });

    }

    /**
     * Does the same default lookup as InitiateApp but ignores isFromWebView. The reload button and
     * LoadServer both use it.
     */
    void ReloadProtal() {
        try {
            JSONArray server_list = new JSONArray(server_portal.getString("server_list", ""));
            for (int i = 0; i < server_list.length(); i++) {

                if (server_list.getJSONObject(i).getBoolean("server_default")) {
                    SharedPreferences.Editor rem = default_server_url.edit();
                    rem.putString("url", server_list.getJSONObject(i).getString("server_url"));
                    rem.commit();
                    RecordAndCheckURL(server_list.getJSONObject(i).getString("server_url"));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void setfocuschangeportal(View v, boolean hasFocus) {
        if (hasFocus)
            v.setBackground(getResources().getDrawable(R.drawable.buttonbackground));
        else
            v.setBackground(getResources().getDrawable(R.drawable.server_list_selector_default));
    }

    /**
     * Appends a new entry to the end of the stored array. Duplicate names or URLs are added again
     * without a check. The input fields are cleared only after a successful commit; on any
     * exception nothing is stored and a toast is shown.
     */
    void InsertServerDetails(String server_name, String server_url, Boolean isDefault) {
        try {
            JSONArray server_list;
            // No stored list means the new entry starts a fresh array, so there are no other
            // default flags to clear.
            if (server_portal.getString("server_list", "").equalsIgnoreCase(""))
                server_list = new JSONArray();
            else {
                server_list = new JSONArray(server_portal.getString("server_list", ""));
                if (isDefault) {
                    for (int i = 0; i < server_list.length(); i++) {
                        server_list.getJSONObject(i).put("server_default", false);
                    }
                }
            }
            JSONObject each_server = new JSONObject();
            each_server.put("server_name", server_name);
            each_server.put("server_url", server_url);
            each_server.put("server_default", isDefault);
            server_list.put(each_server);
            SharedPreferences.Editor rem = server_portal.edit();
            rem.putString("server_list", server_list.toString());
            rem.commit();
            etserverportalservername.setText("");
            etserverportalurl.setText("");
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Error occured!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rebuilds server_list_arr from the stored string on every call, so the adapter always
     * reflects the last committed state.
     */
    void GetServerList() {
        try {
            server_list_arr.clear();
            if (!server_portal.getString("server_list", "").equalsIgnoreCase("")) {
                JSONArray server_list = new JSONArray(server_portal.getString("server_list", ""));
                for (int i = 0; i < server_list.length(); i++) {
                    server_list_arr.add(server_list.getJSONObject(i));
                }

                tvserverportalnoservertext.setVisibility(View.GONE);
                recycleview_server_list.setVisibility(View.VISIBLE);
                btnserverportalreloadportal.setVisibility(View.VISIBLE);
                btnserverportaldelete.setVisibility(View.VISIBLE);

                adapter_server_list.notifyDataSetChanged();
            } else {
                tvserverportalnoservertext.setVisibility(View.VISIBLE);
                recycleview_server_list.setVisibility(View.GONE);
                btnserverportalreloadportal.setVisibility(View.GONE);
                btnserverportaldelete.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the device MAC as "mac". The answer comes back under VALIDATE_MAC_ADDRESS, and on
     * "success" the code moves on to the storage permission and then the version check.
     */
    void ValidateMACAddtress() {
        JSONRequestResponse mResponse = new JSONRequestResponse(this);
        Bundle parms = new Bundle();
        parms.putString("mac", NetworkUtility.getMacAddresses(ServerPortalSettingsTVActivity.this)[0]);
        MyVolley.init(this);
        ShowProgressDilog(this);
        mResponse.getResponse(Request.Method.POST, "http://203.0.113.10/dev/extreme_iptv/getMacAddress.php", VALIDATE_MAC_ADDRESS, this, parms, false);

    }


    /**
     * Uri.encode percent-escapes the portal URL, so characters like ':' and '/' in it don't break
     * the query string of the check request.
     */
    void RecordAndCheckURL(String url) {
        JSONRequestResponse mResponse = new JSONRequestResponse(this);
        Bundle parms = new Bundle();
        MyVolley.init(this);
        ShowProgressDilog(this);
        mResponse.getResponse(Request.Method.GET, "http://portal-check.example/check/checkUrl.php?url=" + Uri.encode(url) + "&type=stalker_xtream", REGISTER_URL, this, parms, false);
    }

    /**
     * A failed version lookup just continues into the normal screen, and a failed MAC check shows
     * an alert. Any other failure, meaning the URL check, still opens WebViewActivity and finishes
     * this screen.
     */
    @Override
    public void ErrorResponse(VolleyError error, int requestCode) {
        DismissProgress(this);
        if (requestCode == GET_UPDATE) {
            InitiateApp();
        }else if (requestCode == VALIDATE_MAC_ADDRESS) {
            Utils.ShowErrorAlert(this,"MAC address Validation failed");
        }
        else {
            startActivity(new Intent(this, WebViewActivity.class));
            finish();
        }
    }

    @Override
    public void SuccessResponse(JSONObject response, int requestCode) {
        DismissProgress(this);
        if (requestCode == REGISTER_URL) {
            System.out.println("Response for Submit REGISTER_URL::" + response);
            try {
                // Only a "status" of "true" (any case) opens the web view. A missing key throws,
                // is only printed, and leaves this screen showing.
                if (response.getString("status").equalsIgnoreCase("true")) {
                    startActivity(new Intent(this, WebViewActivity.class));
                    finish();
                } else
                    Utils.ShowErrorAlert(this, "Invaild App user!");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if(requestCode == GET_UPDATE)
        {
            System.out.println("Response --------------------"+response.toString());
            try {
                if (response.getString("status").equalsIgnoreCase("success")) {
                    JSONObject jobj=response.getJSONObject("data");
                    // current_version comes as a string and is parsed to int. A non-numeric value
                    // throws NumberFormatException, and the catch below continues with
                    // InitiateApp.
                    int current_vesrion=Integer.parseInt(jobj.getString("current_version"));
                    final String D_link=jobj.getString("download_apk_link");
                    // Offers the update only when the server version is above the fixed value 3.
                    // Example: "4" shows the dialog, while "3" goes straight to InitiateApp.
                    if(current_vesrion > 3){
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                        alertDialogBuilder.setTitle("Update Available");
                        alertDialogBuilder.setMessage("A new version of this app is availble " +
                                "\nDo you want to install the update?");
                        // The dialog can't be cancelled by back or by touching outside, so the
                        // user must pick YES (download) or No (continue).
                        alertDialogBuilder.setCancelable(false);
                        alertDialogBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                new DownloadAPK(D_link).execute();
                            }
                        });
                        alertDialogBuilder.setNegativeButton("No",new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                InitiateApp();
                            }
                        });


                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.setCanceledOnTouchOutside(false);

                        alertDialog.show();


                    }
                    else{
                        InitiateApp();
                    }
                } else
                    InitiateApp();
            } catch (Exception e) {
                e.printStackTrace();
                InitiateApp();
            }
        }
        else if(requestCode == VALIDATE_MAC_ADDRESS) {

            System.out.println("Response for Submit VALIDATE_MAC_ADDRESS::" + response);
            try {
                if (response.getString("status").equalsIgnoreCase("success")) {


                    // Runtime permission checks exist only from Android M. Below that,
                    // WRITE_EXTERNAL_STORAGE is granted at install, so the version check starts at
                    // once.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                        if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // The answer comes back in onRequestPermissionsResult, which runs
                            // Get_update on grant and InitiateApp on denial.
                            requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, REGISTER_URL);

                        } else {
                            Get_update();
                        }
                    }else{
                        Get_update();
                    }


                }else{
                    Utils.ShowErrorAlert(this, "MAC address not registered\n Please register your MAC address\nDevice MAC : " + NetworkUtility.getMacAddresses(ServerPortalSettingsTVActivity.this)[0]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Array and raw responses aren't checked by request code; any of them just rebuilds the
     * screen.
     */
    @Override
    public void SuccessResponseArray(JSONArray response, int requestCode) {
        DismissProgress(this);
        InitiateApp();
    }

    @Override
    public void SuccessResponseRaw(String response, int requestCode) {
        DismissProgress(this);
        InitiateApp();
    }

    /**
     * Builds a new dialog on every call and stores it in pDialog. show() comes before
     * setContentView and the transparent background, so the stock window is replaced by the custom
     * progress layout.
     */
    void ShowProgressDilog(Context c) {
        pDialog = new ProgressDialog(c);
        pDialog.show();
        pDialog.setCancelable(false);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        pDialog.setContentView(R.layout.layout_progress_dilog);
    }

    void DismissProgress(Context c) {
        // The null check covers responses that could arrive before any dialog was created.
        if (pDialog != null && pDialog.isShowing())
            pDialog.dismiss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // A left D-pad press while the delete button isn't focused rebinds all rows; the key still
        // goes on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && !btnserverportaldelete.hasFocus()) {
            adapter_server_list.notifyDataSetChanged();
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Posts get_version=1; SuccessResponse handles the answer under GET_UPDATE.
     */
    void Get_update() {
        JSONRequestResponse mResponse = new JSONRequestResponse(this);
        Bundle parms = new Bundle();
        parms.putString("get_version", "1");
        MyVolley.init(this);
        ShowProgressDilog(this);
        mResponse.getResponse(Request.Method.POST, "http://203.0.113.10/dev/versionGet.php", GET_UPDATE, this, parms, false);
    }

    @Override
    public void LoadServer() {
        ReloadProtal();
    }

    /**
     * Downloads the APK from the URL given to the constructor. The execute() arguments are
     * ignored. It returns the saved path, or null on failure, to onPostExecute.
     */
    public class DownloadAPK extends AsyncTask<String, String, String> {
        File file;
        String url = "";

        public DownloadAPK(String url2) {
            url = url2;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the download, so the progress dialog is up while
            // doInBackground works.
            ShowProgressDilog(ServerPortalSettingsTVActivity.this);

        }

        @Override
        protected String doInBackground(String... params) {
            try {
                URL url2 = new URL(this.url);
                HttpURLConnection urlConnection;
                urlConnection = (HttpURLConnection) url2.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setDoOutput(true);
                urlConnection.connect();

                // A second connection is opened only to read the content length. The bytes
                // themselves come from a third stream opened by url2.openStream().
                URLConnection conexion = url2.openConnection();
                conexion.connect();
                // might be -1: server did not report the length
                int lengthOfFile = conexion.getContentLength();

                // Writing to external storage depends on the WRITE_EXTERNAL_STORAGE permission
                // requested before Get_update.
                String PATH = Environment.getExternalStorageDirectory() + "/extremeTV/";
                file = new File(PATH);
                // The return value of mkdirs is ignored; an existing directory is fine, and any
                // real failure shows up as an IOException from FileOutputStream.
                file.mkdirs();
                File outputFile = new File(file, "extremeTV.apk");
                // try-with-resources closes both streams even on error, and the finally block
                // disconnects the first connection after them.
                try (FileOutputStream fos = new FileOutputStream(new File(outputFile.toString()));
                     InputStream input = new BufferedInputStream(url2.openStream())) {
                    byte data[] = new byte[1024];

                    long total = 0;
                    int count;
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // publishing the progress....
                        publishProgress("" + (int) ((total * 100) / lengthOfFile));
                        fos.write(data, 0, count);
                    }
                } finally {
                    urlConnection.disconnect();
                }
                return outputFile.getPath();

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Reached only after one of the caught exceptions; null tells onPostExecute the
            // download failed.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            DismissProgress(ServerPortalSettingsTVActivity.this);
            if (result == null) {
                Utils.ShowErrorAlert(ServerPortalSettingsTVActivity.this, "Download failed");
                return;
            }

            // Rebuilds the same path doInBackground wrote to instead of using result, so both must
            // keep the same folder and file name.
            File file = new File(Environment.getExternalStorageDirectory() + "/extremeTV/", "extremeTV.apk");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // A file Uri with the package-archive MIME type asks the system installer to open the
            // APK, and this screen then finishes.
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            startActivity(intent);
            finish();

        }
    }
}
