/*
 * Shows the app's help PDF in a WebView by loading it through the Google Docs viewer in embedded
 * mode, which renders the PDF as a web page and needs JavaScript enabled.
 */
package ecm2.android;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

/*
 * Class for the PDF webview
 */
public class PdfWebView extends Activity  
{  
@Override  
public void onCreate(Bundle savedInstanceState){  
    super.onCreate(savedInstanceState);  
    setContentView(R.layout.pdf_view);  
    WebView webView = findViewById(R.id.webView);  
      
    webView.getSettings().setJavaScriptEnabled(true);  
    webView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);  
    webView.loadUrl("https://docs.google.com/gview?embedded=true&url=" + "http://helpdocs.example/Images/ANDROID_APPHelpDoc.pdf");
}

}
