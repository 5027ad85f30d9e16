/*
 * Handles the editor action of the home screen's router-name field. The typed name is looked up in
 * the routers database. A match fills the fragment's IP, username and password views, reveals them
 * in place of the animation and may show the interstitial ad.
 */
package listeners;

import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrero.anyroutersetup.R;
import com.lorrero.anyroutersetup.ui.home.HomeFragment;

import data.RouterDataHelper;

/**
 * On the keyboard action of the router-name field, shows that router's default IP, username and
 * password from Sheet1.
 */
public class RouterNameActionListener implements TextView.OnEditorActionListener {

    public final HomeFragment fragment;

    public RouterNameActionListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Trimmed, so a name of only spaces counts as empty.
        final String name = view.getText().toString().trim();
        if (name.isEmpty()) {
            Toast.makeText(view.getContext(), R.string.enter_router_name, Toast.LENGTH_SHORT).show();
            // Every path returns true, which consumes the action so the keyboard's default
            // handling does not run as well.
            return true;
        }
        // A new helper per lookup, closed in the finally block; the first lookup also builds the
        // database from its asset.
        final RouterDataHelper db = new RouterDataHelper(view.getContext());
        try (Cursor cursor = db.getReadableDatabase().rawQuery(
                "SELECT ip, username, password FROM Sheet1 WHERE name = ? COLLATE NOCASE", new String[]{name})) {
            if (!cursor.moveToFirst()) {
                Toast.makeText(view.getContext(), R.string.router_not_found, Toast.LENGTH_SHORT).show();
                // The finally block still closes the helper on this early return.
                return true;
            }
            fragment.routerDefaultIpText.setText(cursor.getString(0));
            fragment.usernameText.setText(cursor.getString(1));
            fragment.passwordText.setText(cursor.getString(2));
        } finally {
            db.close();
        }
        // Reached only after a match has filled the three views.
        fragment.defaultLayout.setVisibility(View.VISIBLE);
        fragment.animationView.setVisibility(View.GONE);
        // The ad is shown only when it exists and reports that it is ready.
        if (fragment.interstitialAd != null && fragment.interstitialAd.isReady()) {
            fragment.interstitialAd.showAd();
        }
        return true;
    }
}
