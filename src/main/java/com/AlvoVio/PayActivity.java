/*
 * Shows four supporter-tier buttons and starts an in-app purchase when the user taps a tier not
 * yet owned. The billing helper mHelper and the static tier flags live in G9Activity, whose
 * onCreate starts billing setup and an asynchronous inventory query, so the flags may still be
 * false when the labels are first drawn. A purchase result comes back through onActivityResult,
 * which must pass request code RC_REQUEST to the helper so that mPurchaseFinishedListener runs.
 * That listener stores premium status, sets the matching flag and refreshes the labels.
 */
package com.AlvoVio;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.AlvoVio.Utils.FunctionUtils;
import com.AlvoVio.Utils.IabHelper;
import com.AlvoVio.Utils.IabResult;
import com.AlvoVio.Utils.Purchase;

public class PayActivity extends G9Activity{
	
	private Button Gold_btn;
	private Button Silver_btn;
	private Button Bronze_btn;
	private Button Iron_btn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The parent onCreate has to run first because it creates the file manager and mHelper,
		// which the click and result handlers use.
		super.onCreate(savedInstanceState);
		FunctionUtils.setBackgroundDim(this);
		setContentView(R.layout.pay_activity);
		
		initView();
		buttontext();
	}
	
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	
	/**
	 * The lookups need setContentView to have run already, and all four buttons share one listener
	 * that tells them apart by view id.
	 */
	private void initView()
	{
		 Gold_btn = (Button) findViewById(R.id.gold);
		 Silver_btn = (Button) findViewById(R.id.silver);
		 Bronze_btn = (Button) findViewById(R.id.bronze);
		 Iron_btn = (Button) findViewById(R.id.iron);
		
		 Gold_btn.setOnClickListener(ClickListener);
		 Silver_btn.setOnClickListener(ClickListener);
		 Bronze_btn.setOnClickListener(ClickListener);
		 Iron_btn.setOnClickListener(ClickListener);
		 buttontext();
	}
	
	/**
	 * Only owned tiers get a new label; unowned ones keep the layout text. No flag is cleared
	 * here, so a changed label stays until the activity is rebuilt.
	 */
	void buttontext() {
		 if (G9Activity.mIsGolduser) {
				Gold_btn.setText(getString(R.string.st_supporter_gold_donator));
		 }
		 if (G9Activity.mIsSilveruser) {
			 Silver_btn.setText(getString(R.string.st_supporter_silver_donator));
		 }
		 if (G9Activity.mIsBronzeuser) {
			 Bronze_btn.setText(getString(R.string.st_supporter_bronze_donator));
		 }
		 if (G9Activity.mIsIronuser) {
			 Iron_btn.setText(getString(R.string.st_supporter_iron_donator));
		 }
		} 
	
	  /**
	   * Only purchase-flow results with mHelper present go to the helper. Anything the helper
	   * declines, and every other request code, falls through to G9Activity, which handles the
	   * app-lock result.
	   */
	  @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		  if (requestCode == RC_REQUEST && mHelper != null) {
	            // Pass on the activity result to the helper for handling
	            if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {            
	                super.onActivityResult(requestCode, resultCode, data);
	            }
	            else {
	                Log.d(TAG, "onActivityResult handled by IABUtil.");
	            }
	        }
		  else super.onActivityResult(requestCode, resultCode, data);
	  }   
	  
	  /**
	   * Checks run in order: disposed helper, failed result, payload check. Only then is premium
	   * saved, before the SKU is matched, so a successful purchase of an SKU outside the four
	   * tiers still sets "Premium" to true while leaving every flag unchanged.
	   */
	  IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
	    	public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
	    	{
	    	    Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
	    	         
	    	    // if we were disposed of in the meantime, quit.
	    	    if (mHelper == null) return;

	    	    if (result.isFailure()) {
	    	        complain("Error purchasing: " + result);
	    	        return;
	    	    }

	    	    if (!verifyDeveloperPayload(purchase)) {
	    	        complain("Error purchasing. Authenticity verification failed.");
	    	        return;
	    	    }

	    	  Log.d(TAG, "Purchase successful.");
	      	    
	    	    
	      	    SharedPreferences.Editor spe = getPreferences(MODE_PRIVATE).edit(); 
	        	    spe.putBoolean("Premium", true); 
	            	spe.commit();  
	            	
	    	    if (purchase.getSku().equals(SKU_GOLD)) {
	    	        // bought the premium upgrade!
	    	        Log.d(TAG, "Purchase is gold upgrade. Congratulating user.");
	    	        alert(getString(R.string.st_supporter_gold_donator));
	    	        	   
	    	        mIsGolduser = true;
	    
	    	    }
	    	    
	    	    else if (purchase.getSku().equals(SKU_SILVER)) {
		    	        // bought the premium upgrade!
		    	        Log.d(TAG, "Purchase is silver upgrade. Congratulating user.");
		    	        alert(getString(R.string.st_supporter_silver_donator));
		    	        mIsSilveruser = true;
		    	        
		    	    }
	    	    
	    	    else if (purchase.getSku().equals(SKU_BRONZE)) {
		    	        // bought the premium upgrade!
		    	        Log.d(TAG, "Purchase is bronze upgrade. Congratulating user.");
		    	        alert(getString(R.string.st_supporter_bronze_donator));  
		    	        mIsBronzeuser = true;
		    	    }
	    	    
	    	    else if (purchase.getSku().equals(SKU_IRON)) {
	    	        // bought the premium upgrade!
	    	        Log.d(TAG, "Purchase is iron upgrade. Congratulating user.");
	    	        alert(getString(R.string.st_supporter_iron_donator));  
	    	        mIsIronuser = true;
	    	    }
	    	    
	    	    
	    	    // Runs after the flag is set so the label of the tier just bought switches at
	    	    // once, without waiting for another inventory query.
	    	    buttontext();
	    	}
	      };
	      
	      
	    /**
	     * Tapping a tier whose flag is already true does nothing. RC_REQUEST is the code that
	     * onActivityResult matches to route the result back to the helper.
	     */
	    private View.OnClickListener ClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {

		         case R.id.gold:
		        	 if (!mIsGolduser) {
		        		 mHelper.launchPurchaseFlow(PayActivity.this, SKU_GOLD, RC_REQUEST, 
		        				 mPurchaseFinishedListener, "");
		             }
		        	 
			         break;
		        	 
		         case R.id.silver:
		        	 if (!mIsSilveruser) {
		        		 mHelper.launchPurchaseFlow(PayActivity.this, SKU_SILVER, RC_REQUEST, 
		        				 mPurchaseFinishedListener, "");
		             }
		        	 
			         break;

		         case R.id.bronze:
		        	 if (!mIsBronzeuser) {
		        		 mHelper.launchPurchaseFlow(PayActivity.this, SKU_BRONZE, RC_REQUEST, 
		        				 mPurchaseFinishedListener, "");
		             }
		        	 
			         break;

		         case R.id.iron:
		        	 if (!mIsIronuser) {
		        		 mHelper.launchPurchaseFlow(PayActivity.this, SKU_IRON, RC_REQUEST, 
		        				 mPurchaseFinishedListener, "");
		             }
		        	 
			         break;   			         
				}

			}
	    };


}
