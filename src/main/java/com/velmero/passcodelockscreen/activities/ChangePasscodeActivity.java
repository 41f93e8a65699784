/*
 * Changes the stored passcode after checking the old passcode and a repeated new one. The button
 * listener reads "password" from "MY_PREFS" and runs its checks in a fixed order, reporting only
 * the first failure as a toast. On success it saves the new value and closes the screen. A posted
 * task also shows a reminder toast while the stored passcode is still "1234".
 */
package com.velmero.passcodelockscreen.activities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.velmero.passcodelockscreen.R;

public class ChangePasscodeActivity extends Activity {

    /**
     * Inside the anonymous listener `this` is the listener, not a Context, so the toasts use this
     * field instead.
     */
    private ChangePasscodeActivity activity;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_passcode);
        activity = this;
        handler = new Handler();

        final EditText etOldPass = (EditText) findViewById(R.id.id_old_passcode);
        final EditText etNewPass = (EditText) findViewById(R.id.id_new_passcode);
        final EditText etReenterPass = (EditText) findViewById(R.id.id_reenter_new_passcode);
        final Button btnOK = (Button) findViewById(R.id.id_btn_ok);

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final SharedPreferences myPreferences = getSharedPreferences("MY_PREFS", Context.MODE_PRIVATE);
                // A missing passcode is the default "1234" that the hint below advertises.
                String passcode = myPreferences.getString("password", "1234");
                // If the stored passcode is an empty string, the button does nothing, not even
                // show a toast.
                if (!passcode.equalsIgnoreCase("")) {
                    String oldPass = etOldPass.getText().toString();
                    // The checks run in this order: blank old passcode, blank new passcode, blank
                    // repeat, wrong old passcode, then a repeat that differs from the new one.
                    if (oldPass.equalsIgnoreCase("")) {
                        Toast.makeText(activity, R.string.toast_blank_old_passcode, Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        String newPass = etNewPass.getText().toString();
                        if (newPass.equalsIgnoreCase("")) {
                            Toast.makeText(activity, R.string.toast_blank_new_passcode, Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            String reenterPass = etReenterPass.getText().toString();
                            if (reenterPass.equalsIgnoreCase("")) {
                                Toast.makeText(activity, R.string.toast_blank_reenter_new_passcode, Toast.LENGTH_SHORT)
                                        .show();
                            } else if (!oldPass.equalsIgnoreCase(passcode)) {
                                Toast.makeText(activity, R.string.toast_invalid_old_passcode, Toast.LENGTH_SHORT)
                                        .show();
                            } else if (!newPass.equalsIgnoreCase(reenterPass)) {
                                Toast.makeText(activity, R.string.toast_invalid_new_passcode, Toast.LENGTH_SHORT)
                                        .show();
                            } else if (!newPass.matches("") && oldPass.equalsIgnoreCase(passcode)
                                    && reenterPass.equalsIgnoreCase(newPass)) {
                                // apply saves in the background, but the new value is visible in
                                // memory to the next reader at once.
                                SharedPreferences.Editor editor = myPreferences.edit();
                                editor.putString("password", newPass);
                                editor.apply();
                                Toast.makeText(activity, R.string.toast_success_change_passcode, Toast.LENGTH_SHORT)
                                        .show();
                                // The screen closes only on success; the failed checks above leave
                                // the typed text in the fields.
                                finish();
                            }else{
                                Toast.makeText(activity, R.string.toast_failed_change_passcode, Toast.LENGTH_SHORT)
                                        .show();
                                etOldPass.setText("");
                                etNewPass.setText("");
                                etReenterPass.setText("");
                            }
                        }
                    }
                }
            }
        });

        // Posting to the main-thread handler runs this check after onCreate returns. A long toast
        // is shown when the stored value equals "1234" exactly.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    SharedPreferences myPreferences = getSharedPreferences("MY_PREFS", MODE_PRIVATE);
                    String passcode = myPreferences.getString("password", "1234");
                    boolean isDefaultPassword = passcode.equals("1234");
                    if (isDefaultPassword){
                        Toast.makeText(getApplicationContext(), R.string.toast_default_passcode, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
