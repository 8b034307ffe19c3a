/*
 * Adds a property to, or removes it from, the signed-in user's favorites on the server, depending
 * on a flag fixed at construction. execute reads the service location from configuration, builds
 * one FavoritesRequest holding the property id and the stored account's token, and hands it to
 * either the add or the delete controller. The controller's reply is not read, so callers get an
 * empty Result and learn of a failure only through a thrown exception.
 */
package mx.prinotor.sixtynite.service;

import android.content.Context;

import mx.prinotor.sixtynite.asynctask.result.Result;
import mx.prinotor.sixtynite.config.ConfigParameter;
import mx.prinotor.sixtynite.controller.AddFavoritesController;
import mx.prinotor.sixtynite.controller.DeleteFavoritesController;
import mx.prinotor.sixtynite.controller.exception.ServerCommunicationFailureException;
import mx.prinotor.sixtynite.controller.request.FavoritesRequest;
import mx.prinotor.sixtynite.controller.response.Session;
import mx.prinotor.sixtynite.management.SessionManager;
import mx.prinotor.sixtynite.map.Account;

/**
 * Implementation of add favorites service.
 */
@SuppressWarnings("rawtypes")
public class AddFavoritesService extends ServiceTask {

	private Context context;
	private Integer propertyId;
	/**
	 * True selects AddFavoritesController and false selects DeleteFavoritesController; the request
	 * sent is the same either way.
	 */
	private boolean add;
	
	public AddFavoritesService(final Context context, final Integer propertyId, final boolean add) {
		this.context = context;
		this.propertyId = propertyId;
		this.add = add;
	}

	@Override
	protected Result execute() throws ServerCommunicationFailureException {
		
		String wsdl_location = ConfigParameter.getParameterValue(context.getResources(), "wsdl_location");
		
		FavoritesRequest favoritesRequest = new FavoritesRequest();

		favoritesRequest.setPropertyId(this.propertyId);

		// An account must already be stored before this runs; a null account ends in a
		// NullPointerException on the next line.
		Account account = SessionManager.getAccount(this.context);
		Session session = new Session();
		session.setToken(account.getToken());


		favoritesRequest.setSession(session); 
				
		if(this.add) {
			AddFavoritesController addFavoritesController = new AddFavoritesController(wsdl_location);
			addFavoritesController.execute(favoritesRequest);
		}else {
			DeleteFavoritesController deleteFavoritesController = new DeleteFavoritesController(wsdl_location);
			deleteFavoritesController.execute(favoritesRequest);
		}
		
		
		return new Result();
	}
}
