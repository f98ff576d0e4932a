/*
 * Lets the user create, edit or delete a delivery address through a form and a map, and sends the
 * result to the server on background threads. onCreate reads the edit, fromCart and
 * idShippingAddress extras and starts LoadFeature, which fills the form and marker from the shared
 * address collection. The latitude and longitude fields can come from a map tap, a device location
 * fix or a city picked in ListCities, and saveShippingAddress sends them once verifyEmptyFields
 * passes. The add, edit and remove tasks call back into the doWhenFinished methods. Those switch
 * to the UI thread, show a confirmation dialog, update the stored ID_SHIPPING_ADDRESS preference
 * and then finish or open PreviewShippingAddress.
 */
package com.ixrezo.StoresBolivia;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnMapClickListener;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ixrezo.StoresBolivia.Async.AddShippingAddress;
import com.ixrezo.StoresBolivia.Async.AddShippingAddress.FinishedAddShippingAddress;
import com.ixrezo.StoresBolivia.Async.EditShippingAddress;
import com.ixrezo.StoresBolivia.Async.EditShippingAddress.FinishedEditShippingAddress;
import com.ixrezo.StoresBolivia.Async.RemoveShippingAddress;
import com.ixrezo.StoresBolivia.Async.RemoveShippingAddress.FinishedRemoveShippingAddress;
import com.ixrezo.StoresBolivia.Collections.Shipping_address_collection;
import com.ixrezo.StoresBolivia.Models.ShippingAddress;
import com.ixrezo.StoresBolivia.Utils.MyLocation;
import com.ixrezo.StoresBolivia.Utils.MyLocation.LocationResult;
import com.ixrezo.StoresBolivia.Utils.Utils;
import com.ixrezo.StoresBolivia.Widget.WorkaroundMapFragment;
import com.ixrezo.StoresBolivia.Widget.WorkaroundMapFragment.OnTouchListener;

@SuppressWarnings("deprecation")
public class Detail_shipping_address extends FragmentActivity implements OnMapClickListener, FinishedAddShippingAddress, FinishedEditShippingAddress, FinishedRemoveShippingAddress {

	/**
	 * Form inputs. Their text is read again at save time, so whatever is on screen when the user
	 * taps save is what gets sent.
	 */
	private EditText shipping_address, street_address, number_address, phone_address, additional_indications,zone_address;
	/**
	 * Home marker placed by onResume, LoadFeature or showUserLocation; showUserLocation removes
	 * the previous one before drawing a new one.
	 */
	private Marker userLocationMarker;
	private GoogleMap mMap;
	private MyLocation myLocation;
	private LocationManager locationManager;
	/**
	 * Coordinates sent with the address. The last writer wins among LoadFeature, onResume,
	 * showUserLocation and onMapClick.
	 */
	private double longitude, latitude;
	/**
	 * first and pickingCity together decide whether onResume reloads the city from preferences;
	 * edit and fromCart come from the intent and steer save and callback behaviour.
	 */
	private boolean fromCart, edit, first, pickingCity;
	/**
	 * preferred is 0 or 1. It starts at 0, LoadFeature copies it from the stored address, and
	 * MakeFavoriteShippingAddress sets it to 1.
	 */
	private int preferred,idShipping;
	private ShippingAddress shippingAddress;
	private Button buttonCity, deleteShippingAddress;
	private ScrollView mScrollView;
	/**
	 * Pixels of padding passed to newLatLngBounds around the single-point bounds.
	 */
	private static final int VIEW_WINDOW_PADDING = 70;
	/**
	 * Holds the one validation sentence built by verifyEmptyFields, which saveShippingAddress
	 * shows when validation fails.
	 */
	private StringBuilder message;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shipping_address);
        // The launching intent must carry extras, because getExtras() is dereferenced directly. A
        // missing key reads as false or 0, so without idShippingAddress the id is 0.
        edit = getIntent().getExtras().getBoolean("edit");
        fromCart = getIntent().getExtras().getBoolean("fromCart");
        idShipping = getIntent().getExtras().getInt("idShippingAddress");
        
		shipping_address = (EditText)findViewById(R.id.title_address);
		street_address = (EditText)findViewById(R.id.title_street);
		number_address = (EditText)findViewById(R.id.id_home);
		zone_address = (EditText) findViewById(R.id.zone);
		phone_address = (EditText)findViewById(R.id.phone_home);
		buttonCity = (Button)findViewById(R.id.button_name_city);
		additional_indications = (EditText)findViewById(R.id.aditional_information);
		deleteShippingAddress = (Button)findViewById(R.id.deleteShippingAddress);
		// The delete button only makes sense for an existing address, so it is hidden in add mode.
		if(edit == false){
			deleteShippingAddress.setVisibility(View.GONE);
		}
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		
		try {
			// If the fragment lookup or getMap throws, the exception is swallowed and mMap stays
			// null.
			mMap = ((WorkaroundMapFragment)getSupportFragmentManager().findFragmentById(R.id.mapLocator_detail_shipping_address)).getMap();
			mMap.setOnMapClickListener(this);
        }
        catch (Exception e) {
        }
		mScrollView = (ScrollView) findViewById(R.id.scrool);
	    ((WorkaroundMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapLocator_detail_shipping_address)).setListener(new OnTouchListener() {
	      @Override
	      public void onTouch() {
	        // Stops the enclosing ScrollView from taking over drags that start on the map, so the
	        // map can pan instead of the page scrolling.
	        mScrollView.requestDisallowInterceptTouchEvent(true);
	      }
	    });
	    // Reset to 0 before LoadFeature runs, so a new address is not preferred unless the star is
	    // tapped.
	    preferred =0;
	    // The thread only posts its work back to the UI thread, so the prefill runs after onCreate
	    // returns and after the map has been looked up.
	    new Thread(new LoadFeature()).start();
	    
    }
	
	@Override
	public void onResume(){
		super.onResume();
		if(Utils.appContext==null){
			Utils.appContext=this.getApplicationContext();
		}
		// edit is read from the intent again on every resume, so it always reflects the extras the
		// activity was started with.
		edit = getIntent().getExtras().getBoolean("edit");
		// first is false on the resume that follows onCreate, so LoadFeature's prefill is not
		// overwritten. Only a return from ListCities (pickingCity, set by ShowCities) reloads the
		// chosen city and its coordinates from preferences; other resumes, such as from the
		// location settings, keep the form's city and position.
		if(first && pickingCity){
			pickingCity = false;
			try  {
				SharedPreferences _sharedPrefs = getSharedPreferences(getString(R.string.config_access_key),Context.MODE_PRIVATE);
				// The literal string "null" is used as the default, and it marks that no city has
				// been stored.
				String cityName = _sharedPrefs.getString("name", "null");
				if(cityName.equals("null") == false)
				{
					buttonCity.setText(_sharedPrefs.getString("name", "null"));
					// Coordinates are stored as strings. A missing key parses "0.00" to 0.0, and a
					// non-numeric value throws NumberFormatException, which lands in the catch
					// below and places the marker at 0,0.
					latitude = Double.valueOf(_sharedPrefs.getString("latitude","0.00"));
					longitude = Double.valueOf(_sharedPrefs.getString("longitude", "0.00"));
					LatLng userLatLng = new LatLng(latitude, longitude);
					userLocationMarker = mMap.addMarker(new MarkerOptions().position(userLatLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_home)));
					LatLngBounds.Builder newViewWindow =  new LatLngBounds.Builder();
					newViewWindow.include(userLatLng);
					mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(newViewWindow.build(), VIEW_WINDOW_PADDING));
				}else{
					// Restores the placeholder label, which verifyEmptyFields rejects, so the user
					// must pick a city before saving.
					buttonCity.setText("Ciudad");
					latitude = Double.valueOf(_sharedPrefs.getString("latitude","0.00"));
					longitude = Double.valueOf(_sharedPrefs.getString("longitude", "0.00"));
					LatLng userLatLng = new LatLng(latitude, longitude);
					userLocationMarker = mMap.addMarker(new MarkerOptions().position(userLatLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_home)));
					LatLngBounds.Builder newViewWindow =  new LatLngBounds.Builder();
					newViewWindow.include(userLatLng);
					mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(newViewWindow.build(), VIEW_WINDOW_PADDING));
				}
			} catch (Exception e) {
				e.printStackTrace();
				latitude = 0.0;
				longitude = 0.0;
				LatLng userLatLng = new LatLng(latitude, longitude);
				userLocationMarker = mMap.addMarker(new MarkerOptions().position(userLatLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_home)));
				LatLngBounds.Builder newViewWindow =  new LatLngBounds.Builder();
				newViewWindow.include(userLatLng);
				mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(newViewWindow.build(), VIEW_WINDOW_PADDING));
			}
		}else{
			// Marks that the first resume has passed, so later resumes can take the branch above.
			first= true;
		}
	}

	public void deleteShippingAddress(View view){
		// The id is sent as a string. The task runs on its own thread and reports back through
		// doWhenFinishedRemoveShippingAdress.
		RemoveShippingAddress removeShipping = new  RemoveShippingAddress(Detail_shipping_address.this, String.valueOf(idShipping));
		removeShipping.setFinishedRemoveShippingAddress(Detail_shipping_address.this);
		new Thread(removeShipping).start();
	}
	
	public void ShowCities(View view){
		// Tells onResume to reload the city and coordinates that ListCities leaves in preferences
		// once this activity comes back to the front.
		pickingCity = true;
		Intent intent = new Intent(this, ListCities.class);
		startActivity(intent);
	}
	
	public void MakeFavoriteShippingAddress(View v){
		// There is no way to set preferred back to 0 here; the star image only switches on.
		preferred =1;
		ImageView image = (ImageView)findViewById(R.id.image_start);
		image.setImageResource(R.drawable.image_market_start);
	}
	
	@Override
	public void doWhenFinishedRemoveShippingAdress(){
		runOnUiThread(new Runnable(){
			public void run(){
				
				// If the deleted address was the preferred one, the stored selection is reset to
				// "-1", the same value this file uses as a default when an id key is absent.
				if(preferred==1){
					SharedPreferences _sharedPrefs = getSharedPreferences(getString(R.string.config_access_key),Context.MODE_PRIVATE);
					SharedPreferences.Editor prefsEditor2 = _sharedPrefs.edit();
					prefsEditor2.putString("ID_SHIPPING_ADDRESS", "-1");
					prefsEditor2.commit();
				}
				
				final Dialog customDialog = new Dialog(Detail_shipping_address.this,R.style.CustomDialogTheme);
	    		customDialog.setContentView(R.layout.stupid_message);
	    		LinearLayout ll = (LinearLayout)customDialog.findViewById(R.id.main_container);
	    		ll.getBackground().setAlpha(17);			
	    		TextView tv = (TextView)customDialog.findViewById(R.id.lbl_message);
	    		tv.setText(R.string.lbl_shipping_address_deleted);
	    		Button bt = (Button)customDialog.findViewById(R.id.button_accept);
	    		bt.setOnClickListener(new View.OnClickListener() {
	    			@Override
	    			public void onClick(View arg0) {
	    				customDialog.dismiss();
	    				// The address is removed from the shared in-memory collection only after
	    				// the user confirms the dialog, and the screen then closes.
	    				ShippingAddress shippingAddress = Shipping_address_collection.getInstance().getShippingAddress(idShipping);
	    				Shipping_address_collection.getInstance().removeObject(shippingAddress);
	    				finish();
	    			}
	    		});
	    		customDialog.show();
			}
		});
	}
	
	public void showUserLocationOnMap(View v) {
        // Clears every overlay, including the marker of a stored address or a tapped point, before
        // a new fix is drawn.
        mMap.clear();
        Criteria locationCriteria = locationCriteria();
        String providerName = locationManager.getBestProvider(locationCriteria, true);
        // Needs an enabled provider other than the passive one. The passive provider only relays
        // fixes that other requests produce, so it cannot be counted on to deliver one here. Any
        // other case sends the user to the location settings.
        if(providerName != null && locationManager.isProviderEnabled(providerName) && providerName.equals(LocationManager.PASSIVE_PROVIDER) == false) {
     
        	myLocation = new MyLocation();
        	// Two sources are asked for a position, MyLocation and a single update from the chosen
        	// criteria. Whichever answers later replaces the marker and coordinates set by the
        	// earlier one.
        	myLocation.getLocation(this, new LocationResult() {
                @Override
                public void gotLocation(Location location) {
                    showUserLocation(location);
                }
            });
        	// A null Looper means the callback is delivered on the calling thread's looper, which
        	// here is the main thread, so showUserLocation can touch the map directly.
        	locationManager.requestSingleUpdate(locationCriteria, new LocationListener() {
     
                @Override
                public void onLocationChanged(Location location) {
                    showUserLocation(location);
                }
     
                @Override
                public void onStatusChanged(String s, int i, Bundle bundle) {
                    // Don't need to do anything here.
                }
     
                @Override
                public void onProviderEnabled(String s) {
                    // Don't need to do anything here.
                }
     
                @Override
                public void onProviderDisabled(String s) {
                    Toast.makeText(Detail_shipping_address.this, R.string.location_service_disabled, Toast.LENGTH_LONG).show();
                }
            }, null);
        }
        else {
            promptUserToEnableLocation();
        }
    }
     
    public void promptUserToEnableLocation() {
        Toast.makeText(this, R.string.locator_disabled_error, 2).show();
        // Opens the system location settings. On return, onResume does not reload the city,
        // because pickingCity is false.
        Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(myIntent);
    }
     
    public void showUserLocation(Location location) {
        // A null fix leaves latitude and longitude unchanged and only shows a toast.
        if(location != null) {
            if(userLocationMarker != null) { userLocationMarker.remove(); }
            LatLng userLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            userLocationMarker = mMap.addMarker(new MarkerOptions().position(userLatLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_home)));
            LatLngBounds.Builder newViewWindow =  new LatLngBounds.Builder();
            newViewWindow.include(userLatLng);
            // Bounds that contain a single point are centred on it. The camera moves there, and
            // the coordinates are recorded for saving.
            mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(newViewWindow.build(), VIEW_WINDOW_PADDING));
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
        else {
            Toast.makeText(this, R.string.location_not_found, Toast.LENGTH_SHORT).show();
        }
    }
     
 
    public Criteria locationCriteria() {
        Criteria locationCriteria = new Criteria();
        // With enabledOnly set to true in getBestProvider, these criteria allow only enabled
        // providers that are free of cost, preferring fine accuracy and ignoring power, altitude
        // and bearing.
        locationCriteria.setAccuracy(Criteria.ACCURACY_FINE);
        locationCriteria.setAltitudeRequired(false);
        locationCriteria.setBearingRequired(false);
        locationCriteria.setCostAllowed(false);
        locationCriteria.setPowerRequirement(Criteria.NO_REQUIREMENT);
        return locationCriteria;
    }
	
	public void saveShippingAddress(View v)
    {
		SharedPreferences _sharedPrefs = getSharedPreferences(getString(R.string.config_access_key),Context.MODE_PRIVATE);
    	// Both ids come from preferences, and "-1" is sent when a key has never been stored.
    	String idMobileuser  = _sharedPrefs.getString("ID_MOBILE_USER_KEY", "-1");
    	String idCity  =_sharedPrefs.getString("ID_CURRENT_CITY", "-1");
    	
       	// A failed check skips all encoding and sending and shows the single sentence left in
       	// message.
       	if(verifyEmptyFields()){
       		try {
       			// Text fields are trimmed, turned into UTF-8 bytes and Base64 encoded. Flag 10 is
       			// Base64.NO_WRAP (2) plus Base64.URL_SAFE (8), so the output has no line breaks
       			// and uses - and _ in place of + and /.
       			String Title = Base64.encodeToString( shipping_address.getText().toString().trim().getBytes("UTF-8"), 10);
       			String Address = Base64.encodeToString( street_address.getText().toString().trim().getBytes("UTF-8"), 10);
       			String Number= Base64.encodeToString( number_address.getText().toString().trim().getBytes("UTF-8"), 10);
       			String zoneaddress = Base64.encodeToString( zone_address.getText().toString().trim().getBytes("UTF-8"), 10);
       			String aditional = additional_indications.getText().toString();
       			String additionalindications;
       			// Only "" and a single space count as empty, and those send the encoded word
       			// "null", which LoadFeature turns back into an empty field. Two spaces pass this
       			// check and are trimmed to an empty string before encoding.
       			if(!aditional.equals("") && !aditional.equals(" ")) {
       			additionalindications = Base64.encodeToString( additional_indications.getText().toString().trim().getBytes("UTF-8"), 10);
       			} else {
       				additionalindications = Base64.encodeToString( "null".trim().getBytes("UTF-8"), 10);
       			}
       			// Non-digit input or a value above 2147483647 throws NumberFormatException. The
       			// catch then asks the user to check the number and phone, and nothing is sent. For
       			// example, "70012345" parses, but "+59170012345" does not.
       			int phone = Integer.valueOf(phone_address.getText().toString());
	    		// In add mode the remote task goes first, and its callback is
	    		// doWhenFinishedShippingAddress; edit mode uses EditShippingAddress and
	    		// doWhenFinishedEditShippingAddress.
	    		if(edit == false){
	    			AddShippingAddress shippingAdresss = new AddShippingAddress(this, idMobileuser, Title, Address, Number, phone, additionalindications, idCity,
					String.valueOf(latitude),String.valueOf(longitude), preferred,zoneaddress);
	    			// The house number is sent as Base64 text but is parsed to an int for the
	    			// local model, so input such as "12A" throws here. The throw comes before the
	    			// thread starts, so nothing is sent and the catch shows its hint.
	    			ShippingAddress shippingAddress = new ShippingAddress(idShipping, shipping_address.getText().toString(), street_address.getText().toString(), buttonCity.getText().toString(), 
	    					Integer.valueOf(number_address.getText().toString()), phone, latitude, longitude, aditional, zone_address.getText().toString(), preferred);
	    			// The local model is stored through Utils before the server replies, with
	    			// idShipping as its id (0 when the intent had none).
	    			Utils.setShippingAddress(shippingAddress);
	    			shippingAdresss.setFinishedShippingAdd(this);
	    			new Thread(shippingAdresss).start();
	    		} else {
	    			// idShipping + "" turns the int id into the string the edit task expects.
	    			EditShippingAddress shippingAdresss = new EditShippingAddress(this, idShipping+"",idMobileuser, Title, Address, Number, phone, additionalindications, idCity,
						String.valueOf(latitude),String.valueOf(longitude), preferred,zoneaddress);
	    			ShippingAddress shippingAddress = new ShippingAddress(idShipping, shipping_address.getText().toString(), 
	    					street_address.getText().toString(), buttonCity.getText().toString(), Integer.valueOf(number_address.getText().toString()), 
	    					phone, latitude, longitude, aditional, zone_address.getText().toString(), preferred);
	    			Utils.setShippingAddress(shippingAddress);
	    			shippingAdresss.setFinishedEditShippingAddress(this);
	    			new Thread(shippingAdresss).start();
	    		}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "por favor revise el numero de casa y el telefono", Toast.LENGTH_LONG).show();
			}
		}else{
			Toast.makeText(getApplicationContext(), message.toString(), Toast.LENGTH_LONG).show();
		}
    }
	
	@Override
	public void doWhenFinishedShippingAddress(final String response){
		runOnUiThread(new Runnable(){
			public void run(){
				
				// When the form was opened from the cart, the new id returned by the server
				// becomes the selected address and the preview screen opens. Otherwise the dialog
				// just closes the activity.
				if(fromCart){
					if(edit ==true){
						final Dialog customDialog = new Dialog(Detail_shipping_address.this,R.style.CustomDialogTheme);
						customDialog.setContentView(R.layout.stupid_message);
						LinearLayout ll = (LinearLayout)customDialog.findViewById(R.id.main_container);
						ll.getBackground().setAlpha(17);			
						TextView tv = (TextView)customDialog.findViewById(R.id.lbl_message);
						tv.setText(R.string.lbl_shipping_address_created);
						Button bt = (Button)customDialog.findViewById(R.id.button_accept);
						bt.setOnClickListener(new View.OnClickListener() {
    			
	    					@Override
	    					public void onClick(View arg0) {
	    						customDialog.dismiss();
	    						SharedPreferences _sharedPrefs = getSharedPreferences(getString(R.string.config_access_key),Context.MODE_PRIVATE);
	    						SharedPreferences.Editor prefsEditor = _sharedPrefs.edit();
	    				    	// response is the server reply, stored as the current shipping
	    				    	// address id and passed on as the preview's idShipping extra.
	    				    	prefsEditor.putString("ID_SHIPPING_ADDRESS", response);
	    				    	prefsEditor.commit();
      				    	
	    						Intent intent = new Intent (Detail_shipping_address.this, PreviewShippingAddress.class);
	    						intent.putExtra("idShipping", response);
	    						startActivity(intent);
	    					}
	    				});
						customDialog.show();
					}else{
						final Dialog customDialog = new Dialog(Detail_shipping_address.this,R.style.CustomDialogTheme);
						customDialog.setContentView(R.layout.stupid_message);
						LinearLayout ll = (LinearLayout)customDialog.findViewById(R.id.main_container);
						ll.getBackground().setAlpha(17);			
						TextView tv = (TextView)customDialog.findViewById(R.id.lbl_message);
						tv.setText(R.string.lbl_shipping_address_created);
						Button bt = (Button)customDialog.findViewById(R.id.button_accept);
						bt.setOnClickListener(new View.OnClickListener() {
    			
	    					@Override
	    					public void onClick(View arg0) {
	    						customDialog.dismiss();
	    						SharedPreferences _sharedPrefs = getSharedPreferences(getString(R.string.config_access_key),Context.MODE_PRIVATE);
	    						SharedPreferences.Editor prefsEditor = _sharedPrefs.edit();
	    				    	prefsEditor.putString("ID_SHIPPING_ADDRESS", response);
	    				    	prefsEditor.commit();
                            // This branch differs from the one above only by this extra success
                            // toast.
                            Toast.makeText(getApplicationContext(), "Direccion guardada exitosamente", Toast.LENGTH_LONG).show();
                            Intent intent = new Intent (Detail_shipping_address.this, PreviewShippingAddress.class);
	    						intent.putExtra("idShipping", response);
	    						startActivity(intent);
	    					}
	    				});
						customDialog.show();
					}
				}else{
					final Dialog customDialog = new Dialog(Detail_shipping_address.this,R.style.CustomDialogTheme);
					customDialog.setContentView(R.layout.stupid_message);
					LinearLayout ll = (LinearLayout)customDialog.findViewById(R.id.main_container);
					ll.getBackground().setAlpha(17);			
					TextView tv = (TextView)customDialog.findViewById(R.id.lbl_message);
					tv.setText(R.string.lbl_shipping_address_created);
					Button bt = (Button)customDialog.findViewById(R.id.button_accept);
					bt.setOnClickListener(new View.OnClickListener() {
			
						@Override
						public void onClick(View arg0) {
							customDialog.dismiss();
							finish();
						}
					});
					customDialog.show();
				}
			}
		});
	}
	
	@Override
	public void doWhenFinishedEditShippingAddress(final String response){
		runOnUiThread(new Runnable(){
			public void run(){
				final Dialog customDialog = new Dialog(Detail_shipping_address.this,R.style.CustomDialogTheme);
				customDialog.setContentView(R.layout.stupid_message);
				LinearLayout ll = (LinearLayout)customDialog.findViewById(R.id.main_container);
				ll.getBackground().setAlpha(17);			
				TextView tv = (TextView)customDialog.findViewById(R.id.lbl_message);
				tv.setText(R.string.lbl_shipping_address_edited);
				Button bt = (Button)customDialog.findViewById(R.id.button_accept);
				bt.setOnClickListener(new View.OnClickListener() {
		
					@Override
					public void onClick(View arg0) {
						customDialog.dismiss();
						SharedPreferences _sharedPrefs = getSharedPreferences(getString(R.string.config_access_key),Context.MODE_PRIVATE);
						SharedPreferences.Editor prefsEditor = _sharedPrefs.edit();
    			    	// After an edit, the reply is stored as the selected address id before the
    			    	// screen closes.
    			    	prefsEditor.putString("ID_SHIPPING_ADDRESS", response);
    			    	prefsEditor.commit();
    			    	finish();
    				}
    			});
    			customDialog.show();
			}
		});
	}
	
	@Override
    public void onMapClick(LatLng point) {
		// A tap wipes all overlays, draws a single marker at that point and makes its coordinates
		// the ones sent on save. userLocationMarker is not changed.
		mMap.clear();
		mMap.addMarker(new MarkerOptions().position(point).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_home)));
		latitude = point.latitude;
		longitude = point.longitude;
	}
	
	/**
	 * Runs from the thread started in onCreate but does all its work on the UI thread, because it
	 * writes views and the map.
	 */
	public class LoadFeature implements Runnable {
	    @Override
	    public void run() {
	         runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	                try {
	                	// When the collection has no address for idShipping, the form stays empty
	                	// and the map is not moved.
	                	shippingAddress = Shipping_address_collection.getInstance().getShippingAddress(idShipping);
	                	if(shippingAddress!=null){
	                	shipping_address.setText(shippingAddress.getName());
	                	street_address.setText(shippingAddress.getAddress());
	                	number_address.setText(""+shippingAddress.getNumber());
	                	phone_address.setText(""+shippingAddress.getPhone());
	                	preferred = shippingAddress.getPreferred();
	                	buttonCity.setText(shippingAddress.getCity());
	                	// The stored "null" marker written by saveShippingAddress is shown as an
	                	// empty field.
	                	if(!shippingAddress.getAditional().equals("null")){
	                		additional_indications.setText(shippingAddress.getAditional());
	                	}else{
	                		additional_indications.setText("");
	                	}
	                	if(shippingAddress.getPreferred()==1){
	                		ImageView image = (ImageView)findViewById(R.id.image_start);
	                		image.setImageResource(R.drawable.image_market_start);
	                	}
	                	longitude = shippingAddress.getLongitude();
						latitude = shippingAddress.getLatitude();
						LatLng userLatLng = new LatLng(latitude, longitude);
						userLocationMarker = mMap.addMarker(new MarkerOptions().position(userLatLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_home)));
						LatLngBounds.Builder newViewWindow =  new LatLngBounds.Builder();
						newViewWindow.include(userLatLng);
						// The bounds contain one point, so their centre is the address itself. The
						// camera is set to zoom 15, bearing 45 and tilt 70 there.
						CameraPosition camPos = new CameraPosition.Builder().target(newViewWindow.build().getCenter()).zoom(15).bearing(45).tilt(70).build();
						CameraUpdate camUpd3 = CameraUpdateFactory.newCameraPosition(camPos);
						// The width and height form of newLatLngBounds does not need the map to be
						// laid out yet. The animation that follows interrupts this one, so the
						// final view is the tilted camera.
						mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(newViewWindow.build(), 200, 200, VIEW_WINDOW_PADDING));
						mMap.animateCamera(camUpd3);
						// The zone is set last, so an exception thrown earlier in this block
						// leaves it empty; the catch only logs it.
						zone_address.setText(shippingAddress.getZone());
	                	}
	                }
	                catch (Exception e) {
	                    e.printStackTrace();
	                    
	                }
	            }
	         });
	    }
	}
	
	/**
	 * Checks the fields in form order and stops at the first failure, so message holds exactly one
	 * sentence. matches("") is true only for an empty string, so a field holding only spaces
	 * passes.
	 */
	private boolean verifyEmptyFields(){
		boolean validate = true;
		message = new StringBuilder();
		if(shipping_address.getText().toString().matches("")) {
			message.append("por favor introduzca el titulo de su direecion");
			shipping_address.setFocusable(true);
			shipping_address.setHintTextColor(getResources().getColor(R.color.red));
			validate = false;
		} else if(street_address.getText().toString().matches("")) {
			message.append("por favor introduzca el nombre de su calle");
			street_address.setFocusable(true);
			street_address.setHintTextColor(getResources().getColor(R.color.red));
			validate = false;
		} else if(number_address.getText().toString().matches("")){
			message.append("por favor introduzca el numero de su casa");
			number_address.setFocusable(true);
			number_address.setHintTextColor(getResources().getColor(R.color.red));
			validate = false;
		} else if(zone_address.getText().toString().matches("")){
			message.append("por favor introduzca la zona donde vive");
			zone_address.setFocusable(true);
			zone_address.setHintTextColor(getResources().getColor(R.color.red));
			validate = false;
		} else if(phone_address.getText().toString().matches("")){
			message.append("por favor introduzca el telefono de su domicilio");
			phone_address.setFocusable(true);
			phone_address.setHintTextColor(getResources().getColor(R.color.red));
			validate = false;
		} else if(buttonCity.getText().equals("Ciudad")) {
			message.append("por favor seleccione ciudad");
			buttonCity.setFocusable(true);
			buttonCity.setTextColor(getResources().getColor(R.color.red));
			validate = false;
		} 
		return validate;
	}
}
