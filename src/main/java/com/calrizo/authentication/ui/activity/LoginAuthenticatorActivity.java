package com.calrizo.authentication.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.calrizo.R;
import com.calrizo.rootapp.app.MainActivity;

import java.io.IOException;

import auth.AuthManager;

/**
 * The launcher: signs in with email and password, then opens the main screen, or returns
 * RESULT_OK to the screen that asked for the sign-in. Started with the LOGOUT action it signs out
 * first.
 */
public class LoginAuthenticatorActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AuthManager authManager = AuthManager.getInstance(this);
        if (AuthManager.ACTION_LOGOUT.equals(getIntent().getAction())) {
            authManager.signOut();
        } else if (authManager.isAuthenticated() && getCallingActivity() == null) {
            signedIn();
            return;
        }
        setContentView(R.layout.login);
        findViewById(R.id.sign_in).setOnClickListener(view -> {
            String email = ((EditText) findViewById(R.id.email)).getText().toString().trim();
            String password = ((EditText) findViewById(R.id.password)).getText().toString();
            view.setEnabled(false);
            new Thread(() -> {
                try {
                    authManager.signIn(this, email, password);
                    runOnUiThread(this::signedIn);
                } catch (IOException e) {
                    runOnUiThread(() -> {
                        view.setEnabled(true);
                        Toast.makeText(this, R.string.sign_in_failed, Toast.LENGTH_LONG).show();
                    });
                }
            }).start();
        });
    }

    private void signedIn() {
        if (getCallingActivity() != null) {
            setResult(RESULT_OK);
        } else {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }
}
