/*
 * Lists the properties available through a membership and lets the user enter a membership code.
 * loadMembershipProperties first gets a session from SessionService. When an account is stored, it
 * asks GetMembershipService, using the account token, whether the user already holds a membership.
 * With a membership, the properties are fetched with the user session and the code header is
 * removed; otherwise they are fetched with the plain session and the code header is shown. Every
 * property response arrives in onTaskSuccess, which fills the list. Entering a code validates it
 * by length and Luhn checksum, registers an account if needed, then assigns the membership and
 * relaunches the screen on success.
 */
package mx.prinotor.sixtynite;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import mx.prinotor.sixtynite.adapter.PropertyAdapter;
import mx.prinotor.sixtynite.asynctask.AsyncTaskCallback;
import mx.prinotor.sixtynite.asynctask.result.Result;
import mx.prinotor.sixtynite.component.CmpBottomNavigator;
import mx.prinotor.sixtynite.inputtext.membership.MembershipCard;
import mx.prinotor.sixtynite.loader.Loader;
import mx.prinotor.sixtynite.location.Location;
import mx.prinotor.sixtynite.management.Session;
import mx.prinotor.sixtynite.management.SessionManager;
import mx.prinotor.sixtynite.map.Account;
import mx.prinotor.sixtynite.map.Property;
import mx.prinotor.sixtynite.service.GetMembershipService;
import mx.prinotor.sixtynite.service.MembershipAssignService;
import mx.prinotor.sixtynite.service.PropertiesByMembershipService;
import mx.prinotor.sixtynite.service.SessionService;
import mx.prinotor.sixtynite.service.result.AvailabilityResult;
import mx.prinotor.sixtynite.service.result.MembershipResult;
import mx.prinotor.sixtynite.service.result.MembershipsResult;
import mx.prinotor.sixtynite.service.result.SessionResult;
import mx.prinotor.sixtynite.util.dialog.DialogCallback;
import mx.prinotor.sixtynite.util.dialog.DialogError;
import mx.prinotor.sixtynite.util.dialog.DialogSuccess;
import mx.prinotor.sixtynite.util.payment.LuhnValidator;

public class PremiumActivity extends AbstractActivity implements AsyncTaskCallback, SwipeRefreshLayout.OnRefreshListener {

    /**
     * This activity, kept so the anonymous listeners and callbacks can pass it where a Context is
     * needed.
     */
    private Context context;
    private Loader loader;

    private CmpBottomNavigator bottomNavigator;
    private ListView listProperties;

    /**
     * Session built from the stored account's token, used for the membership lookup, the
     * membership-based property query and the assignment.
     */
    private Session userSession;
    /**
     * Session returned by SessionService, used for property queries when the user has no
     * membership.
     */
    private Session session;

    private Location location;

    private View rlProperties;

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Header inflated once in onCreate; it is attached to the list only when the code entry must
     * be offered, and removed when a membership exists.
     */
    private View memebershipMoreInfo;
    private MembershipCard membershipCard;

    /**
     * Lets the nested service callbacks route property results to this activity's onTaskSuccess,
     * since this inside them means the anonymous callback.
     */
    private AsyncTaskCallback asyncTaskCallback;

    public PremiumActivity() {
        context = this;
        asyncTaskCallback = this;
    }

    /**
     * Refreshed in loadMembershipProperties, on the code button and after registration;
     * activeMembership does nothing while it is null.
     */
    private Account account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initializeContentView(R.layout.activity_premium, false);

        listProperties = (ListView) findViewById(R.id.listProperties);
        bottomNavigator = (CmpBottomNavigator) findViewById(R.id.bottom_navigator);

        // Inflated with a null parent because ListView.addHeaderView attaches it later.
        memebershipMoreInfo = (ViewGroup) getLayoutInflater().inflate(R.layout.list_membership_info, null);
        membershipCard = (MembershipCard) memebershipMoreInfo.findViewById(R.id.membership_code);
        memebershipMoreInfo.setVisibility(View.GONE);
        View btnInfo = memebershipMoreInfo.findViewById(R.id.memebership_more_info_btn);
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://hotels.example"));
                startActivity(browserIntent);
            }
        });
        memebershipMoreInfo.findViewById(R.id.membership_go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent (PremiumActivity.this, MembershipInfoActivity.class);
                startActivity(intent);
            }
        });
        // A view keeps one click listener, so this replaces the browser listener set above;
        // tapping the button validates the entered code.
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isMembershipValid()) {

                    account = SessionManager.getAccount(context);

                    if (account == null) {
                        Intent intent = new Intent(context, RegisterAccountActivity.class);
                        // Request code 10 is the one onActivityResult answers by activating the
                        // membership once registration succeeds.
                        startActivityForResult(intent, 10);
                    } else {
                        activeMembership();
                    }
                }
            }
        });

        rlProperties = findViewById(R.id.rlProperties);
        rlProperties.setVisibility(View.GONE);

        loader = new Loader(this);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.slSwipeRefresh);
        swipeRefreshLayout.setOnRefreshListener(this);

        //Set selected
        bottomNavigator.setSelectedButton(3);
        // Index 3 is this screen, so its case does nothing; 1 and 2 open other screens with a
        // slide animation.
        bottomNavigator.setOnBottomNavigatorClick(new CmpBottomNavigator.OnBottomNavigatorClick() {
            @Override
            public void onClick(View v, int buttonIdx) {
                System.out.println("Click bottomNavigator");

                switch (buttonIdx) {
                    case 1:
                        Intent intent = new Intent(context, MainActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                        break;
                    case 2:
                        intent = new Intent(context, DiscoverActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                        break;
                    case 3:
                        break;
                    case 4:

                        Account account = SessionManager.getAccount(context);

                        if (account == null) {
                            intent = new Intent(context, RegisterAccountActivity.class);
                        } else {
                            intent = new Intent(context, MyAccountActivity.class);
                        }
                        // onActivityResult acts only on request code 10, so returning from this
                        // request changes nothing on this screen.
                        startActivityForResult(intent, 1);
                        break;
                }
            }
        });

        loadMembershipProperties();

    }

    /**
     * Shows the loader before the chain of requests; every final branch, including failures, stops
     * it either here or in onTaskSuccess and its two failure handlers.
     */
    public void loadMembershipProperties() {
        loader.startLoader();

        account = SessionManager.getAccount(this);

        location = getGlobals().getLocation();
        getServiceTaskController().execute(new SessionService(this), new AsyncTaskCallback() {
            @Override
            public void onTaskSuccess(Result response) {
                // A response with an error stops the loader and loads nothing.
                if (response.getError() == null) {
                    SessionResult sessionResult = (SessionResult) response;
                    //Connection token
                    session = sessionResult.getSession();

                    if (account != null) {
                        userSession = new Session();
                        userSession.setConnectionToken(account.getToken());
                        getServiceTaskController().execute(new GetMembershipService(context, userSession), new AsyncTaskCallback() {
                            @Override
                            public void onTaskSuccess(Result response) {
                                MembershipsResult membershipsResult = (MembershipsResult) response;
                                // A null result or an empty membership list counts as no
                                // membership.
                                if ((membershipsResult != null) && !membershipsResult.getMemberships().isEmpty()) {
                                    listProperties.removeHeaderView(memebershipMoreInfo);
                                    memebershipMoreInfo.setVisibility(View.GONE);
                                    // With a membership, the query gets the user session and no
                                    // plain session, and the code header is taken off the list.
                                    getServiceTaskController().execute(new PropertiesByMembershipService(context, null, userSession, location), asyncTaskCallback);
                                } else {
                                    getServiceTaskController().execute(new PropertiesByMembershipService(context, session, null, location), asyncTaskCallback);
                                    // The header is added only when the list has none yet, so
                                    // repeated refreshes do not stack copies; it is the only
                                    // header this screen adds.
                                    if (listProperties.getHeaderViewsCount() == 0) {
                                        listProperties.addHeaderView(memebershipMoreInfo);
                                    }
                                    memebershipMoreInfo.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onTaskException(Exception e) {
                                // On failure the code header is made visible and the property area
                                // hidden; the header shows only if it was attached to the list
                                // earlier.
                                memebershipMoreInfo.setVisibility(View.VISIBLE);
                                rlProperties.setVisibility(View.GONE);
                                loader.stopLoader();
                            }

                            @Override
                            public void onCommunicationFailureException() {
                                memebershipMoreInfo.setVisibility(View.VISIBLE);
                                rlProperties.setVisibility(View.GONE);
                                loader.stopLoader();
                            }
                        });

                    } else {
                        // Without a stored account the code header is always offered, and
                        // properties are queried with the plain session.
                        if (listProperties.getHeaderViewsCount() == 0) {
                            listProperties.addHeaderView(memebershipMoreInfo);

                        }
                        memebershipMoreInfo.setVisibility(View.VISIBLE);
                        getServiceTaskController().execute(new PropertiesByMembershipService(context, session, null, location), asyncTaskCallback);
                    }
                } else {
                    loader.stopLoader();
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



    /**
     * Receives the PropertiesByMembershipService results; the properties are copied into a map
     * AvailabilityResult before the list is built.
     */
    @Override
    public void onTaskSuccess(Result result) {
        AvailabilityResult availabilityResult = (AvailabilityResult)result;

        // A null result, a null property list or an empty one hides the property area instead of
        // clearing the list.
        if ((availabilityResult != null) && (availabilityResult.getProperties() != null) && !availabilityResult.getProperties().isEmpty()) {

            mx.prinotor.sixtynite.map.AvailabilityResult map = new mx.prinotor.sixtynite.map.AvailabilityResult();

            map.getProperties().addAll(availabilityResult.getProperties());

            //Fill the prperty list
            fillPropertyList(map);
            rlProperties.setVisibility(View.VISIBLE);
        }
        else {
            rlProperties.setVisibility(View.GONE);
        }
        // Runs in both branches, so the loader started in loadMembershipProperties always ends on
        // this path.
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

    private void fillPropertyList(mx.prinotor.sixtynite.map.AvailabilityResult result) {
        if (!result.getProperties().isEmpty()) {

            // A new adapter is set on each load, so a refresh replaces the whole list.
            listProperties.setAdapter(new PropertyAdapter(this, result.getProperties(), getImgLoader(), location, PropertyAdapter.SECCTION_TYPE_PREMIUM, true));
            listProperties.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // With a header attached, parent.getAdapter() is the list's header-aware
                    // wrapper and position counts the header, so the item is read through it
                    // rather than from PropertyAdapter directly.
                    Property property = (Property) parent.getAdapter().getItem(position);
                    Intent intent = new Intent(PremiumActivity.this, PropertyActivity.class);
                    intent.putExtra("availabilityOptionId", property.getAvailabilityOptionId());
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTrackerInfo("List Hotels Membership");
    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }
    @Override
    public void onRefresh() {
        // The swipe spinner is stopped at once; the loader shows progress while
        // loadMembershipProperties runs.
        swipeRefreshLayout.setRefreshing(false);
        loadMembershipProperties();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the registration started with code 10 continues; the
        // account is reread because registration may have just stored it.
        if (resultCode == RESULT_OK && requestCode == 10) {
            account = SessionManager.getAccount(context);
            activeMembership();
        }
    }

    /**
     * Rejects codes shorter than 12 characters or failing the Luhn checksum, showing an error
     * dialog; an 11-character code fails on length before the Luhn check runs.
     */
    private boolean isMembershipValid() {
        boolean valid = false;

        if (membershipCard.getMembershipCode().length() < 12 || !LuhnValidator.isLuhnNumberValid(membershipCard.getMembershipCode())) {
            dialog = new DialogError(context, null);

            dialog.setTitle(getResources().getString(R.string.membership_membership_code_error));
            dialog.setDescription(getResources().getString(R.string.membership_input_valid_membership_code));

            dialog.show();
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * Validates the code again, so an invalid code shows its error dialog here too; without an
     * account nothing happens and the loader never starts.
     */
    private void activeMembership() {
        if (isMembershipValid() && account != null) {
            loader.startLoader();

            getServiceTaskController().execute(new SessionService(this), new AsyncTaskCallback() {
                @Override
                public void onTaskSuccess(Result response) {
                    // A fresh session is requested first, and only after it succeeds is the
                    // membership code sent with the user session.
                    if (response.getError() == null) {
                        SessionResult sessionResult = (SessionResult) response;
                        //Connection token
                        session = sessionResult.getSession();

                        if (account != null) {
                            userSession = new Session();
                            userSession.setConnectionToken(account.getToken());
                            getServiceTaskController().execute(new MembershipAssignService(context, userSession, membershipCard.getMembershipCode()), new AsyncTaskCallback() {
                                @Override
                                public void onTaskSuccess(Result response) {
                                    MembershipResult membershipResult = (MembershipResult) response;
                                    // Success needs both an error-free response and a non-null
                                    // membership result; anything else shows the registration
                                    // error dialog.
                                    if ((response.getError() == null) && (membershipResult != null)) {
                                        dialog = new DialogSuccess(context, new DialogCallback() {
                                            @Override
                                            public void onSuccess() {
                                                // Confirming the dialog finishes this activity and
                                                // starts it again with the same intent, so the list
                                                // reloads, and it also runs the membership lookup
                                                // with the account token.
                                                finish();
                                                Session logSesion = new Session();
                                                logSesion.setConnectionToken(account.getToken());
                                                getServiceTaskController().execute(new GetMembershipService(context, logSesion), null);
                                                startActivity(getIntent());
                                            }

                                            @Override
                                            public void onCancel() {
                                            }
                                        });

                                        dialog.setTitle(getResources().getString(R.string.dialog_success));
                                        dialog.setDescription(getResources().getString(R.string.membership_register_membership_code_success));
                                        dialog.show();
                                    } else {
                                        dialog = new DialogError(context, null);
                                        dialog.setTitle(getResources().getString(R.string.dialog_error));
                                        dialog.setDescription(getResources().getString(R.string.membership_register_membership_code_error));
                                        dialog.show();
                                    }
                                    // Stops the loader after either dialog is shown; the dialog
                                    // stays up on its own.
                                    loader.stopLoader();
                                }

                                @Override
                                public void onTaskException(Exception e) {
                                    // Assignment failures show the code header again, hide the
                                    // property area and stop the loader without a dialog.
                                    memebershipMoreInfo.setVisibility(View.VISIBLE);
                                    rlProperties.setVisibility(View.GONE);
                                    loader.stopLoader();
                                }

                                @Override
                                public void onCommunicationFailureException() {
                                    memebershipMoreInfo.setVisibility(View.VISIBLE);
                                    rlProperties.setVisibility(View.GONE);
                                    loader.stopLoader();
                                }
                            });

                        } else {
                            loader.stopLoader();
                        }
                    } else {
                        loader.stopLoader();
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
    }
}
