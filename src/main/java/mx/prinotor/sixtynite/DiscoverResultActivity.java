/*
 * Lists the properties that DiscoverActivity stored in globals, giving the adapter the user's
 * location from globals. Tapping a row opens PropertyActivity with that property's availability
 * option id. The bottom navigator behaves as on the discover screen, with the same section
 * highlighted.
 */
package mx.prinotor.sixtynite;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import mx.prinotor.sixtynite.adapter.PropertyAdapter;
import mx.prinotor.sixtynite.component.CmpBottomNavigator;
import mx.prinotor.sixtynite.location.Location;
import mx.prinotor.sixtynite.management.SessionManager;
import mx.prinotor.sixtynite.map.Account;
import mx.prinotor.sixtynite.map.AvailabilityResult;
import mx.prinotor.sixtynite.map.Property;

public class DiscoverResultActivity extends AbstractActivity {

    private Context context;
    private Location location;

    private CmpBottomNavigator bottomNavigator;
    private ListView listProperties;

    public DiscoverResultActivity() {
        super();
        context = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeContentView(R.layout.activity_discover_result, false);

        this.listProperties = (ListView) findViewById(R.id.listProperties);

        // Read before fillPropertyList because the adapter is given this location.
        this.location = getGlobals().getLocation();

        // Relies on DiscoverActivity having stored the result, which it does only for a non-empty
        // property list.
        this.fillPropertyList(getGlobals().getResultAvailabilityDiscover());

        this.bottomNavigator = (CmpBottomNavigator) findViewById(R.id.bottom_navigator);
        // Keeps the discover section highlighted, since this screen continues that search.
        this.bottomNavigator.setSelectedButton(2);
        this.bottomNavigator.setOnBottomNavigatorClick(new CmpBottomNavigator.OnBottomNavigatorClick() {
            @Override
            public void onClick(View view, int position) {
                System.out.println("Click bottomNavigator");
                Intent intent;
                switch (position){
                    case 1:
                        intent = new Intent(context, MainActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                        break;
                    case 3:
                        intent = new Intent(context, FavoritesActivity.class);
                        startActivityForResult(intent, 2);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        break;
                    case 4:
                        Account account = SessionManager.getAccount(context);
                        if(account == null){
                            intent = new Intent(context, RegisterAccountActivity.class);
                        }else{
                            intent = new Intent(context, MyAccountActivity.class);
                        }

                        startActivityForResult(intent, 1);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        break;
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTrackerInfo("List Hotels Search");
    }

    /**
     * A non-empty result gets an adapter, a row click handler and a visible count; an empty one
     * hides the results header and sets no adapter.
     */
    private void fillPropertyList(AvailabilityResult result){
        View llResults = findViewById(R.id.llResults);

        if(!result.getProperties().isEmpty()){
            int totalProperties = result.getProperties().size();

            listProperties.setAdapter(new PropertyAdapter(this, result.getProperties(), getImgLoader(), location, PropertyAdapter.SECCTION_TYPE_DISCOVER, true));

            listProperties.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // Takes the item from the adapter rather than the result list, so it matches
                    // the row tapped.
                    Property selectedItem = (Property)adapterView.getAdapter().getItem(position);
                    Intent intent = new Intent(DiscoverResultActivity.this, PropertyActivity.class);
                    // Only the availability option id is passed, under the "availabilityOptionId"
                    // key, so the next screen must work from it.
                    intent.putExtra("availabilityOptionId", selectedItem.getAvailabilityOptionId());
                    startActivity(intent);
                }
            });

            llResults.setVisibility(View.VISIBLE);
            TextView tvResults = (TextView) llResults.findViewById(R.id.tvResults);
            // Shows the total number of properties, e.g. "3" for three results.
            tvResults.setText(String.valueOf(totalProperties));
        }else{
            llResults.setVisibility(View.GONE);
        }
    }
}
