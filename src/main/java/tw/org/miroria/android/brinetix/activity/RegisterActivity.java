/*
 * Registers this device for the DRM build. If a license key is already stored, or the build tag is
 * not "drm", it goes straight to HymnalActivity. Otherwise it shows a form with a device serial
 * that is generated once and kept in preferences. Submitting the form cleans up the product number
 * and mail and sends them with the serial through ServerRequestTask. A successful reply stores the
 * license key, product number and mail, then opens the hymnal.
 */
package tw.org.miroria.android.brinetix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Random;

import network.ServerRequestTask;

import brinetix.support.AppConfig;

import tw.org.miroria.android.hymnsdrm.R;

public class RegisterActivity extends Activity {

	SharedPreferences prefs;
	String serialNumber;
	String licenseKey;

	EditText productSnField;
	EditText mailField;
	
	/**
	 * Has the signature of a dialog click listener, so it can serve as the OK button handler. It
	 * opens HymnalActivity and closes this screen.
	 */
	private void openHymnal(DialogInterface dialog, int whichButton) {
	    Intent intent = new Intent();
		intent.setClass(RegisterActivity.this, HymnalActivity.class);
	    startActivity(intent);
	    finish();
	}

	/**
	 * The reply code is the start of result: "1##" means success, "2##", "3##" and "4##" show
	 * their own messages, and anything else, or null, shows "Wrong License".
	 */
	private void handleRegisterResponse(final String productSn, String mail, String result) {

		if (result == null) {
			Toast.makeText(getApplicationContext(), "Wrong License", Toast.LENGTH_SHORT).show();				    		
		} else if (result.startsWith("1##")) {
			
			// The key is the 24 characters after "1##" (indices 3 to 26). A reply shorter than 27
			// characters throws StringIndexOutOfBoundsException.
			String licenseKey = result.substring(3,27);
			
			SharedPreferences.Editor editor = prefs.edit();
			// onCreate checks for a stored LicenseKey to skip this screen on later launches.
			editor.putString("LicenseKey", licenseKey);
			editor.putString("ProductSN", productSn);
			editor.putString("Mail", mail);
			editor.commit();
	
			final AlertDialog alertDialog = new AlertDialog.Builder(RegisterActivity.this).create();
			alertDialog.setMessage(getString(R.string.register_msg_1));
		    alertDialog.setButton("Ok", this::openHymnal);
		    alertDialog.show();				    
		    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.white));
		    alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.white));
	
		} else if (result.startsWith("2##")) {
			Toast.makeText(getApplicationContext(), getString(R.string.register_msg_2), Toast.LENGTH_SHORT).show();				    		
		} else if (result.startsWith("3##")) {
			Toast.makeText(getApplicationContext(), getString(R.string.register_msg_3), Toast.LENGTH_SHORT).show();				    		
		} else if (result.startsWith("4##")) {
            Toast.makeText(getApplicationContext(), getString(R.string.register_msg_4), Toast.LENGTH_SHORT).show();
        } else {
			Toast.makeText(getApplicationContext(), "Wrong License", Toast.LENGTH_SHORT).show();				    		
		}
	}

	public void registerProduct(String productSn, String mail) {

		// An empty product number shows register_msg_3 and sends no request.
		if (productSn == null || productSn.length() == 0) {
			Toast.makeText(getApplicationContext(), getString(R.string.register_msg_3), Toast.LENGTH_SHORT).show();				    		
			return;
		}

		String getAsk = "http://mail.registration.example/~webadm/eProduct/android002_register.php?" +
				"SNumber=" + getOrCreateSerialNumber() + "&" +
				"PNumber=" + productSn + "&" + 
				"EAddress=" + mail;

	    // ServerRequestTask runs the request and passes the reply string to this lambda. The
	    // handler treats a null reply as a failure.
	    new ServerRequestTask((result) -> {
		    handleRegisterResponse(productSn, mail, result);
	    }).execute(getAsk);
	}
	
	private String getOrCreateSerialNumber() {

		// "NULL" is the value onCreate stores in the field when no serial has been saved.
		if (serialNumber.compareTo("NULL") != 0) {
			return serialNumber;
		}

	    Random random = new Random(System.currentTimeMillis());
	    // nextDouble lies in [0,1), so number is between 0 and 999,999,999,999,999 and always fits
	    // in 15 digits. %015d pads it with zeros, so 42 becomes "000000000000042".
	    long number = (long) (random.nextDouble() * 1000000000000000d);
		String serialNumber = String.format("%015d", number);

	    SharedPreferences.Editor editor = prefs.edit();
	    // Saving it under "LicensSN", the key onCreate reads, keeps the same serial across
	    // launches.
	    editor.putString("LicensSN", serialNumber);
	    editor.commit();

	    return serialNumber;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		setTheme(R.style.AppSettingThemeDark);
		super.onCreate(savedInstanceState);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		serialNumber = prefs.getString("LicensSN", "NULL");
		licenseKey = prefs.getString("LicenseKey", "NULL");

		// already licensed, or not the DRM build

		if(licenseKey.compareTo("NULL") != 0 || !"drm".equals(AppConfig.tag())){
		    Intent intent = new Intent();
			intent.setClass(RegisterActivity.this, HymnalActivity.class);
			startActivity(intent);
			finish();
		} else {				

			setContentView(R.layout.activity_register);
			setTitle(getString(R.string.register_title));
			
			productSnField = findViewById(R.id.product_sn_data);
			mailField = findViewById(R.id.mail_data);
	
			// Putting the serial in the field makes later calls, such as the one in
			// registerProduct, return it instead of generating another.
			serialNumber = getOrCreateSerialNumber();
			
			TextView txtView = findViewById(R.id.license_id);
			txtView.setText(getString(R.string.device_id) + " : " + serialNumber);
		}

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		boolean lock_screen_orientation = settings.getBoolean("check_box_preference_1", false);
		if(lock_screen_orientation == true)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
	}

	public void verification(View v) {
	    // All whitespace is removed and the product number is uppercased, so " ab 12 " becomes
	    // "AB12".
	    String productSn = productSnField.getText().toString().trim().replaceAll("\\s+","").toUpperCase();
	    String mail = mailField.getText().toString().trim().replaceAll("\\s+","");
		registerProduct(productSn, mail);
	}
}
