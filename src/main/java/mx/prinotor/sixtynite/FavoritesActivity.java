/*
 * Shows the signed-in user's favorite properties in a list, or an empty-state panel when there are
 * none or no account or location is known. Loading runs as two chained async tasks: a session
 * check, then, only if that reports no error, the favorites request, whose result arrives in this
 * activity's own onTaskSuccess. The loader is started at the beginning of every load and stopped
 * on each exit path. A non-empty result is copied into the Globals application object before the
 * list is built from it, and loads repeat on restart and on pull-to-refresh.
 */
package mx.prinotor.sixtynite;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import mx.prinotor.sixtynite.adapter.PropertyAdapter;
import mx.prinotor.sixtynite.asynctask.AsyncTaskCallback;
import mx.prinotor.sixtynite.asynctask.result.Result;
import mx.prinotor.sixtynite.component.CmpBottomNavigator;
import mx.prinotor.sixtynite.loader.Loader;
import mx.prinotor.sixtynite.location.Location;
import mx.prinotor.sixtynite.management.Globals;
import mx.prinotor.sixtynite.management.Session;
import mx.prinotor.sixtynite.management.SessionManager;
import mx.prinotor.sixtynite.map.Account;
import mx.prinotor.sixtynite.map.Property;
import mx.prinotor.sixtynite.service.PropertiesByFavoritesService;
import mx.prinotor.sixtynite.service.SessionService;
import mx.prinotor.sixtynite.service.result.AvailabilityResult;
import mx.prinotor.sixtynite.service.result.SessionResult;

public class FavoritesActivity extends AbstractActivity implements AsyncTaskCallback, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Held so the anonymous listeners below can pass the activity as a Context, since this inside
     * them refers to the listener instead.
     */
    private Context context = this;

    private View rlProperties;
    private View rlNotFavorites;
    private ListView listProperties;
    private Session userSession;
    private Loader loader;
    /**
     * Kept for the same reason: the session callback hands the favorites task this activity rather
     * than itself, so the result lands in onTaskSuccess below.
     */
    private AsyncTaskCallback asyncTaskCallback = this;
    private Location location;
    private SwipeRefreshLayout swipeRefreshLayout;
    private CmpBottomNavigator bottomNavigator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeContentView(R.layout.activity_favorites, false);

        listProperties = (ListView) findViewById(R.id.listProperties);
        rlNotFavorites = findViewById(R.id.rlNotFavorites);
        // Starts in the empty state; only a non-empty favorites result swaps the two panels.
        rlNotFavorites.setVisibility(View.VISIBLE);
        rlProperties = findViewById(R.id.rlProperties);
        rlProperties.setVisibility(View.GONE);

        loader = new Loader(this);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.slSwipeRefresh);
        swipeRefreshLayout.setOnRefreshListener(this);

        bottomNavigator = (CmpBottomNavigator) findViewById(R.id.bottom_navigator);
        // Button 3 stands for this screen, so its case below does nothing.
        bottomNavigator.setSelectedButton(3);
        bottomNavigator.setOnBottomNavigatorClick(new CmpBottomNavigator.OnBottomNavigatorClick() {
            @Override
            public void onClick(View view, int buttonId) {
                System.out.println("Click bottomNavigator");

                switch (buttonId) {

                    case 1:
                        Intent intent = new Intent(context, MainActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                        break;
                    case 3:
                        break;
                    case 2:
                        Intent discoverIntent = new Intent(context, DiscoverActivity.class);
                        startActivity(discoverIntent);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                        break;
                    case 4:
                        Account account = SessionManager.getAccount(context);
                        Intent accountIntent;
                        if (account == null) {
                            accountIntent = new Intent(context, RegisterAccountActivity.class);
                        } else {
                            accountIntent = new Intent(context, MyAccountActivity.class);
                        }
                        // Both account screens start with request code 1; when the user comes back
                        // the list is reloaded through onRestart.
                        startActivityForResult(accountIntent, 1);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        break;
                }
            }
        });

        loadFavorites();
    }

    public void loadFavorites() {
        loader.startLoader();
        final Account account = SessionManager.getAccount(this);
        location = getGlobals().getLocation();
        // Without an account token or a location neither request can be built, so the empty state
        // is shown and the loader stopped before returning.
        if (account == null || location == null) {
            rlNotFavorites.setVisibility(View.VISIBLE);
            rlProperties.setVisibility(View.GONE);
            loader.stopLoader();
            return;
        }

        userSession = new Session();
        userSession.setConnectionToken(account.getToken());

        // The favorites request runs only after the session check passes; its callback is
        // asyncTaskCallback, which routes the result to this activity's onTaskSuccess.
        getServiceTaskController().execute(new SessionService(this), new AsyncTaskCallback() {
            @Override
            public void onTaskSuccess(Result result) {
                if (result.getError() != null) {
                    // the session could not be validated
                    loader.stopLoader();
                } else {
                    SessionResult sessionResult = (SessionResult) result;
                    // valid session: request the favorite properties
                    getServiceTaskController().execute(
                            new PropertiesByFavoritesService(context, userSession, location),
                            asyncTaskCallback);
                }
            }

            @Override
            public void onTaskException(Exception e) {
                loader.stopLoader();
            }

            @Override
            public void onCommunicationFailureException() {
                loader.stopLoader();
            }
        });
    }


    @Override
    public void onTaskSuccess(Result result) {
        // Obtain the result and clean the screen.
        AvailabilityResult availabilityResult = (AvailabilityResult) result;

        // A null result, a null property list or an empty list all show the empty state.
        if (availabilityResult == null || availabilityResult.getProperties() == null || availabilityResult.getProperties().isEmpty()) {
            rlNotFavorites.setVisibility(View.VISIBLE);
            rlProperties.setVisibility(View.GONE);
        } else {
            // The properties are added to a fresh result object's own list rather than storing the
            // service result itself.
            mx.prinotor.sixtynite.map.AvailabilityResult favorites = new mx.prinotor.sixtynite.map.AvailabilityResult();
            favorites.getProperties().addAll(availabilityResult.getProperties());

            Globals globals = (Globals) getApplication();
            globals.setResultAvailabilityFavorites(favorites);

            // The adapter is built from the object just stored in Globals, so the list and Globals
            // hold the same instance.
            fillPropertyList(globals.getResultAvailabilityFavorites());

            rlNotFavorites.setVisibility(View.GONE);
            rlProperties.setVisibility(View.VISIBLE);
        }

        // Runs on both branches, so the loader ends even when the result is empty.
        loader.stopLoader();
    }

    @Override
    public void onTaskException(Exception e) {
        loader.stopLoader();
    }

    @Override
    public void onCommunicationFailureException() {
        loader.stopLoader();
    }

    private void fillPropertyList(mx.prinotor.sixtynite.map.AvailabilityResult availabilityResult) {
        // An empty list leaves any earlier adapter and click listener in place.
        if (!availabilityResult.getProperties().isEmpty()) {
            PropertyAdapter propertyAdapter = new PropertyAdapter(
                    this,
                    availabilityResult.getProperties(),
                    getImgLoader(),
                    location,
                    PropertyAdapter.SECCTION_TYPE_FAVORITES,
                    true);
            listProperties.setAdapter(propertyAdapter);

            listProperties.setOnItemClickListener((new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                    // The item is read back from the adapter by position, and its
                    // availabilityOptionId is the only extra PropertyActivity receives.
                    Property property = (Property) parent.getAdapter().getItem(position);
                    Intent intent = new Intent(FavoritesActivity.this, PropertyActivity.class);
                    intent.putExtra("availabilityOptionId", property.getAvailabilityOptionId());
                    startActivity(intent);
                }
            }));
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        setTrackerInfo("List Hotels Favorites");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads whenever the activity returns from being stopped, such as after coming back from
        // PropertyActivity or the account screens.
        loadFavorites();
    }

    @Override
    public void onRefresh() {
        // The swipe spinner is cleared at once; the Loader shows progress for the reload instead.
        swipeRefreshLayout.setRefreshing(false);
        loadFavorites();
    }
}
