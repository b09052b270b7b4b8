/*
 * Builds an XML dump of the on-device log plus device details and posts it to a SOAP web service
 * from a background task. SendLog is the entry point: it fills the version, device id, email,
 * build and carrier fields, then starts the manual or the automatic task. Both tasks read those
 * fields instead of taking parameters, so the fields must be set before execute. Each task reads
 * ecm2log.xml and wraps it in a root element after an XML declaration and a devinfo element. It
 * sends the result as the dumpLog property of iDumpLog and returns a status string, which
 * onPostExecute turns into a Toast or an append call on the UI thread.
 */
package ecm2.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Gathers device details and uploads ecm2log.xml from external storage to a SOAP service. The file
 * is emptied only after a reply ends with the success marker.
 */
public class Logging {

	/**
	 * Passed as the filename argument of append when a send fails.
	 */
	public final String className = "Logging";
	/**
	 * NAMESPACE and METHOD_NAME name the SOAP operation; SOAP_ACTION is that namespace followed by
	 * the method name and is sent with the call as its action.
	 */
	private static String NAMESPACE = "http://tempuri.org/";
	/**
	 * Static, and filled from the webservice_url string resource at the start of each task's
	 * doInBackground, so it stays null until a task has run.
	 */
	private static String URL;
	private static String METHOD_NAME = "iDumpLog";
	private static String SOAP_ACTION = "http://tempuri.org/iDumpLog";
	/**
	 * The test is made on the printed form of the response object, which follows ksoap2's
	 * name{property=value; } layout, not on parsed fields, so a change in the shape of the
	 * server's reply stops the match and the log is never cleared.
	 */
	private String successMarker = "anyType{string=OK; }";
	public static final String EXTRA_ADDRESS = "Address";
	private Context context;
	private String email;
	private String deviceId;
	/**
	 * devId, version and email hold the values last passed to SendLog and are read later, on
	 * another thread, by the background tasks.
	 */
	private String devId;
	private String version;
	private String sEmail;
	private String sVersion;
	Utilities util;
	SharedPreferences pref;
	/**
	 * Set in SendLog before the network check and used there only to read the SIM and network
	 * operator names.
	 */
	TelephonyManager phoneManager;
	private String phoneModel; // Device model
	private String phoneMake; // Phone make
	private String osVersion; // OS Version
	private String serviceProvider; // Service Provider (AT&T, Verizon etc.)
	private String networkProvider; // Service Provider (AT&T being roaming on Verizon etc)
	private String tempLog; // String containing the entire Log in its original form
	private String finalLog; // String containing the final Log with XML header and device information
	

	public Logging(Context con) {
		this.context = con;
	}

	public void append(String eOrF, String filename, String methodName, String message) {
	}

	/** The value as XML attribute text: quotes, ampersands and angle brackets escaped; null gives "null". */
	private static String attr(String value) {
		// Every devinfo attribute passes through this, so an email or carrier name containing a
		// quote cannot end the attribute early.
		return TextUtils.htmlEncode(String.valueOf(value));
	}

	/**
	 * Checks whether the log file is larger than 700k
	 * 
	 * @return true if the log file is larger than 700000 bytes
	 */
	private boolean checkLogSize() {
		File Root = Environment.getExternalStorageDirectory();
		File LogFile = new File(Root, "ecm2log.xml");
		long size = LogFile.length();
		if (size > 700000) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * A non-null active NetworkInfo counts as available; its connection state is not checked, so a
	 * network that is still connecting also passes.
	 */
	private boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null;
	}

	/*
	 * Sends the log to the server, automatically (only if it is at least 700k) or manually. - XML File
	 * was stored in the external storage as: ecm2log.xml
	 */
	public void SendLog(String version, String devId, String email, String sendType) {
		// A null context, or an empty or null email, goes to the else branch; with no active
		// network the method returns without any message.
		if (context != null && email != null && !email.isEmpty()) {
			phoneManager = ((TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE));
			if (isNetworkAvailable(context)) {
				Log.e("Logging::SendLog", "************* Send the logfile to the server...***************");
				this.version = version;
				this.devId = devId;
				this.email = email;
				// Build and carrier details are captured here on the calling thread and written
				// into the devinfo element later by the task.
				this.phoneModel = android.os.Build.MODEL;
				this.phoneMake = android.os.Build.MANUFACTURER;
				this.osVersion = android.os.Build.VERSION.RELEASE;
				this.serviceProvider = phoneManager.getSimOperatorName(); 
				this.networkProvider = phoneManager.getNetworkOperatorName(); 
				// Any sendType containing AUTO picks the size-gated task and every other value
				// sends at once; a null sendType throws here.
				if(sendType.contains("AUTO")) {
					new AutomaticSendLogAsync().execute();
				}
				else  //Manual
				{
					new ManualSendLogAsync().execute();
				}
			}
		} else {
			Toast.makeText(context, "Log was not sent, no internet connection", Toast.LENGTH_SHORT)
					.show();
			append("E", className, "SendLog", "Sending of Log Failed. No Internet"); 
		}
	}

	/*
	 * Background Thread/Task to send XML File to the servers. Manually
	 */
	public class ManualSendLogAsync extends AsyncTask<Void, Void, String> {
		/**
		 * Sends the whole log whatever its size. value starts empty and becomes Success or Send
		 * Error only once a reply is read; an IOException, a missing file included, leaves it
		 * empty, and onPostExecute then shows nothing.
		 */
		protected String doInBackground(Void... params) {
			String value = new String();
			// The server gets the version with DEBUG appended, for example 4.2 becomes 4.2 DEBUG,
			// while devinfo keeps the plain version.
			String versionName = version + " DEBUG";
			URL = context.getString(R.string.webservice_url);
			File Root = Environment.getExternalStorageDirectory();
			File LogFile = new File(Root, "ecm2log.xml");
			BufferedReader br = null;
			try {
				StringBuilder text = new StringBuilder();
				br = new BufferedReader(new FileReader(LogFile));
				String line;
				// readLine drops line terminators, so each line gets a single newline back; lines
				// that ended in carriage return plus newline are sent with newline only.
				while ((line = br.readLine()) != null) {
					text.append(line);
					text.append('\n');
				}
				String deviceInfo = "<devinfo devType=\"1\" devEmail=\"" + attr(email)
						+ "\" devVer=\"" + attr(version) + "\" devID=\"" + attr(devId)
						+ "\" deviceMaker=\"" + attr(phoneMake) + "\" deviceModel=\"" 
						+ attr(phoneModel) + "\" osVersion=\"" + attr(osVersion) + "\" serviceProvider=\"" 
							+ attr(serviceProvider) + "\" networkProvider=\"" + attr(networkProvider) + "\"/>\n";
				
				tempLog = text.toString();
				// The file's lines go in as they are, without escaping, between the devinfo
				// element and the closing root tag.
				finalLog = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?>\n<root>\n"
						+ deviceInfo + tempLog + "</root>";
				Log.d("Final Log Length", Long.toString(finalLog.length()));
				Log.d("Logging::SendLog", "Final Log Contents:" + finalLog);
				SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
				request.addProperty("VerNum", versionName);
				request.addProperty("DevID", devId);
				request.addProperty("eMailAddress", email);
				request.addProperty("devType", "1");
				request.addProperty("dumpLog", finalLog); 
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER11);
				// dotNet makes ksoap2 write the request in the form .NET SOAP services expect.
				envelope.dotNet = true;
				envelope.setOutputSoapObject(request);
				HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
				androidHttpTransport
						.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
				try {
					androidHttpTransport.call(SOAP_ACTION, envelope);
				} catch (XmlPullParserException e) {
					Log.e("Logging::SendLog", "Error:", e);
					e.printStackTrace();
				}
				SoapObject response = (SoapObject) envelope.getResponse();
				Log.d("Logging::GetResults", "Response: " + response);
				String responseVal = String.valueOf(response);
				if (responseVal.endsWith(successMarker) == true) {
					Log.e("Logging::SendLog", "Log Sent Successfully......clear the log's contents.");
					if (LogFile.exists()) {  									// if the ecm2log exists in the files path
						try {
							Log.d("Logging::SendLog", "****** PREVIOUS DEBUG LOG FOUND: CLEAR FOR REUSE *****");
							// Opening a PrintWriter on the file truncates it to zero bytes;
							// printing an empty string adds nothing, so later entries start a
							// fresh log.
							PrintWriter writer = new PrintWriter(LogFile);
							writer.print("");
							writer.close();
							Log.d("LogFile Length", Long.toString(LogFile.length()));		//Check length
						} catch (Exception e) {
							Log.e("Logging::SendLog", "Error:", e);
							e.printStackTrace();
						}
					}
					value = "Success";
				}
				else {   		//Send NOT Successful
					value = "Send Error";
				}
			} catch (IOException e1) {
				Log.e("Logging::SendLog", "Error:", e1);
				e1.printStackTrace();
			}
			return value;
		}

		protected void onPostExecute(String value) {
			// The manual task returns only Success, Send Error or an empty string, and the empty
			// string matches no branch.
			if (value.equals("Success")) {
				Toast.makeText(context, "Debug Log Sent Successfully!", Toast.LENGTH_LONG).show();
			}
			else if(value.equals("Exception")) {
				append("E", className, "SendLog", "Log Sending Failed with Exception.");
			}
			else if(value.equals("Length Error")) {
				Toast.makeText(context, "Debugging Log Size Limit Exceeded! " +
						"\nPlease send via email to support@helpdesk.example.",	Toast.LENGTH_LONG).show();
			}
			else if(value.equals("Send Error")) {
				append("E", className, "SendLog", "Sending of Log Failed.");
				Toast.makeText(context, "Debug Log Sending Failed!" +
						"\nPlease send via email to support@helpdesk.example.",	Toast.LENGTH_LONG).show();
			}
		}
	}

	/*
	 * Background Thread/Task to send XML File to the servers. Automatically
	 */
	public class AutomaticSendLogAsync extends AsyncTask<Void, Void, String> {
		/**
		 * Sends only when ecm2log.xml is at least 700000 bytes; a smaller file returns an empty
		 * value, onPostExecute shows nothing, and the log keeps growing until a later AUTO call
		 * finds it large enough.
		 */
		protected String doInBackground(Void... params) {
			String value = new String();
			String versionName = version + " DEBUG";
			URL = context.getString(R.string.webservice_url);
			File Root = Environment.getExternalStorageDirectory();
			File LogFile = new File(Root, "ecm2log.xml");
			if(LogFile.length() >= 700000) { // only send once the log reaches 700k
				try {
					BufferedReader br = null;
					StringBuilder text = new StringBuilder();
					br = new BufferedReader(new FileReader(LogFile));
					String line;
					while ((line = br.readLine()) != null) {
						text.append(line);
						text.append('\n');
					}
					String deviceInfo = "<devinfo devType=\"1\" devEmail=\"" + attr(email)
							+ "\" devVer=\"" + attr(version) + "\" devID=\"" + attr(devId)
							+ "\" deviceMaker=\"" + attr(phoneMake) + "\" deviceModel=\"" 
							+ attr(phoneModel) + "\" osVersion=\"" + attr(osVersion) + "\" serviceProvider=\"" 
								+ attr(serviceProvider) + "\" networkProvider=\"" + attr(networkProvider) + "\"/>\n";
					tempLog = text.toString();
					finalLog = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?>\n<root>\n" + deviceInfo
								+ tempLog + "</root>";
					Log.d("Final Log Length", Long.toString(finalLog.length()));
					Log.d("Logging::SendLog", "Final Log Contents:" + finalLog + "Final Log Length" + finalLog.length());
				
					// This second check counts characters, not bytes; the declaration and devinfo
					// text make the string longer than the file, so it fails only when multibyte
					// characters shrink the count below 700000.
					if (finalLog.length() >= 700000) {
						Log.d("Final Log Length", Long.toString(finalLog.length()));
						SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
						request.addProperty("VerNum", versionName);
						request.addProperty("DevID", devId);
						request.addProperty("eMailAddress", email);
						request.addProperty("devType", "1");
						request.addProperty("dumpLog", finalLog);
						SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
								SoapEnvelope.VER11);
						envelope.dotNet = true;
						envelope.setOutputSoapObject(request);
						HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
						androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
						// Any exception from the call or from the reply cast is caught by the
						// outer catch and reported as Exception.
						androidHttpTransport.call(SOAP_ACTION, envelope);
						SoapObject response = (SoapObject) envelope.getResponse();
						Log.d("Logging::GetResults", "Response: " + response);
						String responseVal = String.valueOf(response);
						if (responseVal.endsWith(successMarker) == true) {
							Log.e("Logging::SendLog", "Log Sent Successfully......clear the log's contents.");
							if (LogFile.exists()) {  						       	// if the ecm2log exists in the files path
								try {
									Log.d("Logging::SendLog", "****** PREVIOUS DEBUG LOG FOUND: CLEAR FOR REUSE *****");
									PrintWriter writer = new PrintWriter(LogFile);
									writer.print("");
									writer.close();
									Log.d("LogFile Length", Long.toString(LogFile.length()));		//Check length
								} catch (Exception e) {
									Log.e("Logging::SendLog", "Error:", e);
									e.printStackTrace();
									// A failure to truncate is reported as Exception even though
									// the upload succeeded, so the same lines are sent again next
									// time.
									return "Exception";
								}
							}
							value = "Success";
						}
						else {				//Send NOT Successful
							value = "Send Error";
						}
					}
				} catch (Exception e) {
					value = "Exception";
				}
			}
			return value;
		}

		protected void onPostExecute(String value) {
			// Exception only logs through append with no Toast; Send Error both logs and shows a
			// Toast.
			if (value.equals("Success")) {
				Toast.makeText(context, "Debug Log Sent Successfully!", Toast.LENGTH_LONG).show(); // Show Toast
			}
			else if(value.equals("Exception")) {
				append("E", className, "SendLog", "Log Sending Failed with Exception.");
			}
			else if(value.equals("Length Error")) {
				Toast.makeText(context, "Debugging Log Size Limit Exceeded! " +
						"\nPlease send via email to support@helpdesk.example.",	Toast.LENGTH_LONG).show();
			}
			else if(value.equals("Send Error")) {
				append("E", className, "SendLog", "Sending of Log Failed.");
				Toast.makeText(context, "Debug Log Sending Failed!" +
						"\nPlease send via email to support@helpdesk.example.",	Toast.LENGTH_LONG).show(); // Show Toast
			}
		}
	}
}
