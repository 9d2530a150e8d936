/*
 * Short codes stored as each gesture's actionType and switched on by GesActionController to build
 * the matching Action; codes 6 to 9 all build a ToggleAction.
 */
package com.motorola.gesture.action;

/**
 * Action Type definition
 * 
 */
public interface ActionType {

	short ACTIONTYPE_CALL = 0;

	short ACTIONTYPE_VOICEMAIL = 1;

	short ACTIONTYPE_SMS = 2;

	short ACTIONTYPE_EMAIL = 3;

	short ACTIONTYPE_WEB = 4;

	short ACTIONTYPE_SHUFFLEMUSIC = 5;

	short ACTIONTYPE_AIRPLANE = 6;

	short ACTIONTYPE_WIFI = 7;

	short ACTIONTYPE_BLUETOOTH = 8;

	short ACTIONTYPE_GPS = 9;

	short ACTIONTYPE_LAUNCHAPP = 10;

	short ACTIONTYPE_UASSIGNED = 11;

}
