package mx.prinotor.sixtynite;

import android.content.Intent;
import android.os.Bundle;

public class InfoActivity extends AbstractActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initializeContentView(R.layout.activity_info, false);
        Intent intent = getIntent();
        // The title comes from the caller's "page_title" extra.
        setTitle(intent.getStringExtra("page_title"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTrackerInfo("InfoActivity");

    }
}
