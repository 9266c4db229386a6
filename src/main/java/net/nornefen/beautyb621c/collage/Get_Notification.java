/*
 * Downloads an XML message feed from a fixed URL on a background task and shows the entries in a
 * ListView through NotificationAdapter. Each <Message> element becomes a map with "Id", "text" and
 * "CreatedOn" values read by XmlParser. A progress bar is visible from onPreExecute until
 * onPostExecute. onCreate also sends the same Analytics and Firebase screen events used by the
 * other screens.
 */
package net.nornefen.beautyb621c.collage;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.HitBuilders;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;

import net.nornefen.beautyb621c.Controller;
import net.nornefen.beautyb621c.R;
import net.nornefen.beautyb621c.parse.XmlParser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Get_Notification extends Activity {

    ListView listView;
    NotificationAdapter adapter;
    ProgressBar progressBar;

    private FirebaseAnalytics analytics;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.get_notification);
        listView = (ListView) findViewById(R.id.listViewnotifications);
        progressBar = (ProgressBar) findViewById(R.id.progressBarNotification);

        Tracker t = ((Controller) getApplication()).getTracker(Controller.TrackerType.APP_TRACKER);

        t.enableAdvertisingIdCollection(true);
        t.setScreenName("Notification Screen");
        // Send a screen view.

        t.send(new HitBuilders.ScreenViewBuilder().build());

        analytics=FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Notification Screen");
        analytics.logEvent("select_content", bundle);

        // execute() must be called on the UI thread; any exception it throws is only logged, which
        // leaves the progress bar in its layout state.
        try {
            new LoadNotificationsTask().execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    /**
     * Fetch and parse happen in doInBackground; onPostExecute, on the UI thread, hides the
     * progress bar and fills the list.
     */
    class LoadNotificationsTask extends AsyncTask<Void, String, ArrayList<HashMap<String, String>>> {

        /**
         * Starts as an empty list, so a failed fetch or parse, or a feed with no Message elements,
         * returns an empty list and leads to the "No Category" toast.
         */
        ArrayList<HashMap<String, String>> results = new ArrayList<HashMap<String, String>>();

        @Override
        protected ArrayList<HashMap<String, String>> doInBackground(Void... voids) {
            try {
                ArrayList<HashMap<String, String>> menuItems = new ArrayList<HashMap<String, String>>();
                XmlParser parser = new XmlParser();
                String xml = parser.fetchUrlLine("http://notifications.example/PhotoEditorMessage/api/xml_message.aspx");
                if (!xml.equals(null)) {
                    Document doc = parser.parseXml(xml);
                    NodeList nl = doc.getElementsByTagName("Message");
                    for (int i = 0; i < nl.getLength(); i++) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        Element e = (Element) nl.item(i);
                        map.put("Id", parser.getTagValue(e, "Id"));
                        map.put("text", parser.getTagValue(e, "text"));
                        map.put("CreatedOn", parser.getTagValue(e, "CreatedOn"));
                        menuItems.add(map);

                        // Reassigning inside the loop has the same effect as assigning once
                        // afterwards: results ends up pointing at menuItems.
                        results = menuItems;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return results;
        }

        @Override
        protected void onPostExecute(ArrayList<HashMap<String, String>> s) {
            progressBar.setVisibility(View.GONE);
            try {
                if (s != null) {
                    // An empty result gets a toast instead of an adapter, leaving the list with no
                    // adapter set.
                    if (s.size() == 0) {
                        Toast.makeText(Get_Notification.this, "No Category", Toast.LENGTH_SHORT).show();
                    } else {
                        adapter = new NotificationAdapter(Get_Notification.this, s);
                        listView.setAdapter(adapter);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }
    }

}
