/*
 * Shows the terms and conditions. An AsyncTask reads the raw HTML resource off the main thread,
 * and its onPostExecute, which runs on the main thread, configures the WebView and loads the text.
 */
package uk.co.selrarex.emap.library.appinterface.auth;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import uk.co.selrarex.emap.library.R;

public class TermsAndConditionsActivity extends FragmentActivity {

    private WebView view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.terms_and_conditions_layout);
        initView();
    }

    /**
     * The read starts on every onCreate, so a recreated activity reads the resource again.
     */
    private void initView(){
        (new LoadHtmlAsynTask()).execute();
    }

    private class LoadHtmlAsynTask extends AsyncTask<Void,Void,String> {
        @Override
        protected String doInBackground(Void... params) {
            StringBuilder text = new StringBuilder();
            try{
                InputStream inputStream =  getResources().openRawResource(R.raw.terms_and_conditions);
                InputStreamReader isReader = new InputStreamReader(inputStream, "UTF-8");
                BufferedReader bufferedReader = new BufferedReader(isReader);
                String line = "";
                // readLine drops line terminators, so the lines are appended with nothing between
                // them.
                while ((line = bufferedReader.readLine())!=null){
                    text.append(line);
                }
                inputStream.close();
                isReader.close();
                bufferedReader.close();
            }catch (IOException io){
                Log.e("TAG", "Failed to read data", io);
            }
            return text.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            // The WebView is looked up here on the main thread, once the text is ready.
            view  = (WebView) findViewById(R.id.web_view);
            view.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
            view.getSettings().setSupportZoom(true);
            // UTF-8 matches the decoding used when reading. Any U+FFFD replacement characters from
            // bytes that failed to decode are turned into apostrophes before loading.
            view.getSettings().setDefaultTextEncodingName("UTF-8");
            // replace wrong symbols; passed as plain data, so a '#' or '%' in the page stays text
            view.loadDataWithBaseURL(null, result.replaceAll("\\uFFFD", "'"), "text/html", "UTF-8", null);
            view.getSettings().setBuiltInZoomControls(true);

        }
    }
}
