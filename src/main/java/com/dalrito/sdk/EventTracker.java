package com.dalrito.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.dalrito.sdk.conversion.PocketMathConversion;
import com.dalrito.sdk.conversion.SmadexConversion;
import com.dalrito.sdk.storage.Logger;

public class EventTracker
{
	private Context context;
	
	EventTracker(final Context context)
	{
		this.context = context;
	}
	
	/**
	 * Sends event informing about purchase
	 * @param currencyCode  - currency for a given amount from {@link Currency}
	 * @param amount  - amount of the purchase
	 * @param itemId  - name of the item purchased
	 */
	public void sendRevenueEvent(String currencyCode, float amount, String itemId)
	{
		// 1. Create event:
		EventBuilder builder = new EventBuilder();
		String event = builder.setEventType(EventType.TRANSACTION).setCurrencyCode(currencyCode).setValueFloat(amount).setName(itemId).build();
		// Store it in the database
		store(DatabaseKind.EVENTS, event);
	}
	
	/**
	 * Sends an event having certain weight.
	 * @param activityId  - identifier describing this event for future analysis (name, function, function parameters combination or anything else)
	 * @param weight  - weight of this event. E.g. if user spends the same amount of time 3 times, instead of sending 3 events you can send 1 event with spent time as weight
	 */
	public void sendEvent(String activityId, long weight)
	{
		// 1. Create event:
		EventBuilder builder = new EventBuilder();
		String event = builder.setEventType(EventType.ACCUMULATED).setName(activityId).setValueLong(weight).build();
		// Store it in the database
		store(DatabaseKind.EVENTS, event);
	}
	
	/**
	 * Sends an event marking that certain action event occurred
	 * @param activityId
	 */
	public void sendEvent(String activityId)
	{
		// 1. Create event:
		EventBuilder builder = new EventBuilder();
		String event = builder.setEventType(EventType.BINARY).setName(activityId).build();
		// Store it in the database
		store(DatabaseKind.EVENTS, event);
	}
	
	/**
	 * Inform about social event
	 * @param comment - free form text 
	 */
	public void sendSocialEvent(String comment)
	{
		// 1. Create event:
		EventBuilder builder = new EventBuilder();
		String event = builder.setEventType(EventType.SOCIAL).setName(comment).build();
		// Store it in the database
		store(DatabaseKind.EVENTS, event);
	}
	
	
	/**
	 * @param adNetwork - name of ad network
	 * @param adFormat - ad format
	 * @param adAction - ad action
	 */
	public void sendAdEvent(String adNetwork, AdFormat adFormat, AdAction adAction)
	{
		trackAd(adNetwork, adFormat, adAction, false, null, null);	
	}
	
	
	/**
	 * Internal method to track Ad event. For more details see {@link #sendAdEvent(String, AdFormat, AdAction)}
	 * Parameters {@code isBaseline}, {@code age}, {@code gender} are system information.
	 */
	void trackAd(String adNetwork, AdFormat adFormat, AdAction adAction, boolean isBaseline, Integer age, Character gender)
	{
		// 1. Create event:
		EventBuilder builder = new EventBuilder();
		String event = builder.setEventType(EventType.AD).setAdNetwork(adNetwork).setAdFormat(adFormat).setAdAction(adAction)
				.setBaseline(isBaseline).setAge(age).setGender(gender).build();
		// Store it in the database
		store(DatabaseKind.EVENTS, event);
	}
	
	/**
	 * Tracks existence of a referral.
	 */
	void trackReferral(String referral)
	{
		// 1. Create event:
		EventBuilder builder = new EventBuilder();
		String event = builder.setEventType(EventType.REFERRAL).setRefString(referral).build();
		Logger.log(316, 311, event);
		
		// Store it in the database
		store(DatabaseKind.INSTALLS, event);
		
		SmadexConversion.onReferrer(referral);
		PocketMathConversion.onReferrer(referral);
	}
	
	/**
	 * Records the "first install" event.
	 * Method silently exits if it was already recorded before.
	 * If the recorded flag cannot be saved, StorageException is thrown
	 */
	void trackFirstInstall()
	{
		try
		{
			SharedPreferences prefs = context.getSharedPreferences("fip", Context.MODE_PRIVATE);
			boolean fic = prefs.getBoolean("fic", false);
			if (fic)
				return; // already sent
			
			// Create event:
			EventBuilder builder = new EventBuilder();
			String event = builder.setEventType(EventType.FIRST_INSTALLATION).setInstallTime(context).setUpdateTime(context).build();
			Logger.log(316, 311, event);
			
			// Store it in the database
			store(DatabaseKind.INSTALLS, event);
				
			if (!prefs.edit().putBoolean("fic", true).commit())
				throw new StorageException();
		}
		catch (Throwable undeclared)
		{
			throw sneakyThrow(undeclared);
		}
	}
	
	// Helper method
	private void store(DatabaseKind db, String json)
	{
		Bundle bundle = new Bundle();
		bundle.putInt("EDB", db.ordinal());
		bundle.putString("ED", json);
		SdkBootReceiver.dispatchBundle(context, bundle);
	}
	
	// Rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
