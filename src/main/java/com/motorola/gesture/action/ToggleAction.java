/*
 * Flips one device setting each time a gesture fires, with the setting chosen by the action type
 * given to the constructor: airplane mode, Wi-Fi, Bluetooth or GPS. executeAction dispatches on
 * that type to a private helper that reads the current state and writes its opposite.
 * getBriefDescription and toString map the same four types to their labels. Each helper reads the
 * state at call time rather than keeping it in a field.
 */
package com.motorola.gesture.action;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.util.Log;

import com.motorola.gesture.R;

public class ToggleAction extends Action {
    
    private static final String TAG = "ToggleAction";
    
    /**
     * Any type is accepted and stored; only the four toggle types produce an effect or a label.
     */
    public ToggleAction(Context context, short actionType) {
        super(context, actionType);
    }

    @Override
    public void executeAction() {
	switch (mActionType) {
	case ActionType.ACTIONTYPE_AIRPLANE:
	    toggleAirplaneMode();
	    break;
	case ActionType.ACTIONTYPE_WIFI:
	    toggleWifiSetting();
	    break;
	case ActionType.ACTIONTYPE_BLUETOOTH:
	    toggleBTSetting();
	    break;
	case ActionType.ACTIONTYPE_GPS:
	    toggleGPS();
	    break;
	// Any other type only logs an error and changes nothing.
	default:
	    Log.e(TAG, "Suppose we could not get here !!");
	    break;
	}
    }
    
    private void toggleGPS() {
	ContentResolver resolver = mContext.getContentResolver();
	// The GPS provider state is read and its negation written, so enabled becomes disabled and
	// disabled becomes enabled.
	boolean enabled = Settings.Secure.isLocationProviderEnabled(resolver, "gps");
	Settings.Secure.setLocationProviderEnabled(resolver, "gps", !enabled);
    }

    private void toggleAirplaneMode() {
	int airMode = 0;
	try {
	    airMode = Settings.System.getInt(mContext.getContentResolver(),
		    Settings.System.AIRPLANE_MODE_ON);
	} catch (Settings.SettingNotFoundException snfe) {
	    Log.e(TAG, snfe.toString());
	    return;
	}
	
	// The setting is written before the broadcast, and the boolean "state" extra carries the new
	// value. For example, 0 is written as 1 and true is broadcast.
	Settings.System.putInt(mContext.getContentResolver(),
	        Settings.System.AIRPLANE_MODE_ON, airMode==0 ? 1 : 0);
	Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
	intent.putExtra("state", airMode==0);
	mContext.sendBroadcast(intent);
    }

    private void toggleWifiSetting() {
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE); 
        wifiManager.setWifiEnabled(! wifiManager.isWifiEnabled());
    }
    
    private void toggleBTSetting() {
        BluetoothAdapter btDevice = BluetoothAdapter
                .getDefaultAdapter();
        // getDefaultAdapter returns null on a device without Bluetooth; in that case the error is
        // logged and nothing is toggled.
        if (btDevice != null) {
            boolean btEnabled = btDevice.isEnabled();
            if (btEnabled) {
                btDevice.disable();
            } else {
                btDevice.enable();
            }
        } else {
            Log.e(TAG, "Could not get BluetoothService");
        }
    }

    @Override
    public String getBriefDescription() {
        // Starts as null, so an unmatched type returns null here, whereas toString returns an
        // empty string for the same case.
        String ret = null;
        switch(mActionType) {
        case ActionType.ACTIONTYPE_AIRPLANE:
            ret = mContext.getString(R.string.ActionPickerActy_toggleAirplaneMode);
            break;
        case ActionType.ACTIONTYPE_WIFI:
            ret = mContext.getString(R.string.ActionPickerActy_toggleWifi);
            break;
        case ActionType.ACTIONTYPE_BLUETOOTH:
            ret = mContext.getString(R.string.ActionPickerActy_toggleBluetooth);
            break;
        case ActionType.ACTIONTYPE_GPS:
            ret = mContext.getString(R.string.ActionPickerActy_toggleGPS);
            break;
        }
        return ret;
    }
    
    @Override
    public String toString() {    	
        String result = "";
        switch(mActionType) {
        case ActionType.ACTIONTYPE_AIRPLANE:
            result = mContext.getString(R.string.ActionPickerActy_toggleAirplaneMode);
            break;
        case ActionType.ACTIONTYPE_WIFI:
            result = mContext.getString(R.string.ActionPickerActy_toggleWifi);
            break;
        case ActionType.ACTIONTYPE_BLUETOOTH:
            result = mContext.getString(R.string.ActionPickerActy_toggleBluetooth);
            break;
        case ActionType.ACTIONTYPE_GPS:
            result = mContext.getString(R.string.ActionPickerActy_toggleGPS);
            break;
        }
        return result;	
    }
}
