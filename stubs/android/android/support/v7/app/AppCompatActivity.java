/*
 * Stand-in for the support library's v7 AppCompatActivity (not served by any registry here): a
 * FragmentActivity of support-v4 r7, which gives the members the app calls.
 */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

/**
 * Adds nothing to FragmentActivity; the library's adds setSupportActionBar and getDelegate.
 */
public class AppCompatActivity extends FragmentActivity {
}
