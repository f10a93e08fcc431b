/*
 * Shows a single support Fragment whose class name comes from the starting Intent, made by
 * reflection when the activity first starts. TitleBar reaches it to place a right-hand action bar
 * button. The action bar's up arrow acts as back.
 */
package com.telralor.game.framework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.telralor.game.coinmarket.R;

/**
 * Hosts one FragmentRoot, named by class name in the launching Intent. The fragment reads its
 * extras from getActivity().getIntent(); activity results reach it through the support library.
 */
public class CommonFragmentActivity extends AppCompatActivity {

    public static final String EXTRA_FRAGMENT_CLASS = "CommonFragmentActivity_Fragment";

    /**
     * Only the class name is put in the Intent; callers add any other extras the fragment reads.
     */
    public static Intent createIntent(Activity activity, String fragmentClassName) {
        Intent intent = new Intent(activity, CommonFragmentActivity.class);
        intent.putExtra(EXTRA_FRAGMENT_CLASS, fragmentClassName);
        return intent;
    }

    public static void startFragment(Activity activity, String fragmentClassName) {
        activity.startActivity(createIntent(activity, fragmentClassName));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the FragmentManager restores the fragment itself, so adding it again would
        // show two copies.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, createFragment())
                    .commit();
        }
    }

    protected Fragment createFragment() {
        try {
            // newInstance needs a public no-argument constructor. A name that cannot be loaded or
            // built becomes an IllegalArgumentException.
            return (Fragment) Class.forName(getIntent().getStringExtra(EXTRA_FRAGMENT_CLASS)).newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Shows an icon button at the right end of the action bar, or removes it (null listener). */
    void setRightButton(int drawableRes, View.OnClickListener listener) {
        ActionBar bar = getSupportActionBar();
        if (bar == null) {
            return;
        }
        if (listener == null) {
            // A null listener only hides the custom view; the old button is dropped when the next
            // one is set.
            bar.setDisplayShowCustomEnabled(false);
            return;
        }
        // A new button is made on each call and replaces the previous custom view. It gets the
        // title_right id so other code can find it.
        ImageView button = new ImageView(this);
        button.setId(R.id.title_right);
        button.setImageResource(drawableRes);
        button.setOnClickListener(listener);
        bar.setCustomView(button, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));
        bar.setDisplayShowCustomEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow that TitleBar.setBackVisible turns on, so it behaves
        // like back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
