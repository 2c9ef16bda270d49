/*
 * Shows the legal terms screen. It inflates the terms layout and makes its toolbar a titleless
 * action bar whose back icon closes the activity. It then places a new LegalsFragment in the
 * holder frame and logs a "terms_showed" event through the shared user manager.
 */
package de.solrivel.solrivel.aboutFaqLegals;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import de.solrivel.solrivel.R;
import de.solrivel.solrivel.managers.CurrentUserManager;

public class LegalsActivity extends AppCompatActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_terms);

    Toolbar tToolbar = findViewById(R.id.tTerms);
    tToolbar.setTitle("");
    tToolbar.setNavigationIcon(R.drawable.icon_back_button);
    setSupportActionBar(tToolbar);
    tToolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        finish();
      }
    });

    // This runs on every onCreate, so after the activity is recreated a new fragment replaces the
    // one the fragment manager restored.
    getSupportFragmentManager().beginTransaction().replace(R.id.flTermsHolder, LegalsFragment
        .newInstance()).commit();
    CurrentUserManager.getInstance().trackEvents(this, "terms_showed", null);
  }
}
