/*
 * Releases this device's registration. The form is filled from the product number and mail saved
 * at registration, and the stored serial is shown. Submitting sends the serial, product number and
 * mail through ServerRequestTask. A "1##" reply clears all default shared preferences and restarts
 * at RegisterActivity in a fresh task; other replies only show a message.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import network.ServerRequestTask;

import tw.org.miroria.android.hymnsdrm.R;

public class UnRegisterActivity extends Activity {

	SharedPreferences prefs;
	String serialNumber;

	EditText productSnField;
	EditText mailField;

	private void returnToRegister(DialogInterface dialog, int whichButton) {
	    Intent intent = new Intent();
		intent.setClass(UnRegisterActivity.this, RegisterActivity.class);
		// NEW_TASK together with CLEAR_TASK drops the existing task stack, so RegisterActivity
		// becomes the only screen. With preferences cleared, it finds no license key and no
		// serial, so a DRM build shows the form with a newly generated serial.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	    startActivity(intent);
	    finish();	
	}
	
	/**
	 * Uses the same reply codes as registration; only "1##" changes stored state.
	 */
	private void handleUnregisterResponse(String result) {

		if (result == null) {
			Toast.makeText(getApplicationContext(), "Wrong License", Toast.LENGTH_SHORT).show();				    		
		} else if(result.startsWith("1##")) {

		    // clear all stored preferences, including the license

			SharedPreferences.Editor editor = prefs.edit();
			editor.clear();
			editor.commit();

			final AlertDialog alertDialog = new AlertDialog.Builder(UnRegisterActivity.this).create();
		    alertDialog.setMessage(getString(R.string.un_register_msg_1));		    
		    alertDialog.setButton("Ok", this::returnToRegister);
		    alertDialog.show();
		    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.white));
		    alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.white));

		}else if(result.startsWith("2##")){
			Toast.makeText(getApplicationContext(), getString(R.string.register_msg_2), Toast.LENGTH_SHORT).show();				    		
		}else if(result.startsWith("3##")){
			Toast.makeText(getApplicationContext(), getString(R.string.register_msg_3), Toast.LENGTH_SHORT).show();				    		
		}else if(result.startsWith("4##")){
            Toast.makeText(getApplicationContext(), getString(R.string.register_msg_4), Toast.LENGTH_SHORT).show();
        } else{
			Toast.makeText(getApplicationContext(), "Wrong License", Toast.LENGTH_SHORT).show();				    		
		}
	}

	public void requestUnregister(String productSn, String mail) {

		// A null mail is sent as the literal text "null".
		if (mail == null) {
            mail = "null";
		}

		// An empty product number shows un_register_msg_2 and sends no request.
		if (productSn == null || productSn.length() == 0) {
			Toast.makeText(getApplicationContext(), getString(R.string.un_register_msg_2), Toast.LENGTH_SHORT).show();				    		
			return;
		}

		// The query carries the stored serial, the product number, the mail and a fixed product
		// code in PD.
		String getAsk = "http://mail.registration.example/~webadm/eProduct/ResetREG4androidbyuser.php?" +
				"SNumber=" + serialNumber + "&" +
				"PNumber=" + productSn + "&" + 
				"EAddress=" + mail + "&" + 
				"PD=e-BRINETIX_ANDROID";

		new ServerRequestTask((result) -> {
			handleUnregisterResponse(result);
		}).execute(getAsk);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		setTheme(R.style.AppSettingThemeDark);
		super.onCreate(savedInstanceState);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// If no serial was ever stored, the value "NULL" is displayed and sent as SNumber.
		serialNumber = prefs.getString("LicensSN", "NULL");
		String productSn = prefs.getString("ProductSN", "NULL");
		String mail = prefs.getString("Mail", "NULL");

	    setContentView(R.layout.activity_un_register);
	    setTitle(getString(R.string.un_register_title));

	    productSnField = findViewById(R.id.product_sn_data);
	    mailField = findViewById(R.id.mail_data);

	    TextView txtView = findViewById(R.id.license_id);
	    txtView.setText(this.getString(R.string.device_id) + " : " + serialNumber);
	    
	    // Skips the "NULL" value, so a field saved at registration comes back filled and a missing
	    // one stays empty.
	    if (productSn.compareTo("NULL") != 0) {
	    	productSnField.setText(productSn);
	    }

	    if (mail.compareTo("NULL") != 0) {
	    	mailField.setText(mail);
	    }

	    ((Button)findViewById(R.id.btn_submit)).setOnClickListener(new View.OnClickListener() {
	    	// The submit button calls verification, which cleans up both fields before sending.
	    	public void onClick(View v) {
	    		verification(v);
	    	}
	    });

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		boolean lock_screen_orientation = settings.getBoolean("check_box_preference_1", false);
		if(lock_screen_orientation == true)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
	}

	public void verification(View v) {
		// Cleaned the same way as in registration: whitespace removed and the product number
		// uppercased.
		String productSn = productSnField.getText().toString().trim().replaceAll("\\s+","").toUpperCase();
	String mail = mailField.getText().toString().trim().replaceAll("\\s+","");
		requestUnregister(productSn, mail);
	}
}
