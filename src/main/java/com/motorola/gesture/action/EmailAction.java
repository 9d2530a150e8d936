package com.motorola.gesture.action;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.motorola.gesture.R;
import com.motorola.gesture.util.Utility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * EmailAction class coordinates with email API to execute send eMail action
 * 
 */

public class EmailAction extends Action {

	private static final String TAG = EmailAction.class.getSimpleName();

	private static final String EMAIL_SELECTION = "data1=? AND mimetype='vnd.android.cursor.item/email_v2'";
	private static final String[] EMAIL_PROJECTION = new String[] {
			"display_name", "mode", "contact_id" };

	private List<String> mNameList;
	private List<String> mEmailList;
	private String mEmailSubject;
	private String mEmailBody;

	/**
	 * Constructor
	 */
	public EmailAction(Context context) {
		super(context, ActionType.ACTIONTYPE_EMAIL);
		mNameList = new ArrayList<String>();
		mEmailList = new ArrayList<String>();
	}

	/**
	 * Open default eMail app to send out new email.
	 */
	@Override
	public void executeAction() {
		String emailPkgName = "com.android.email";
		String emailComposeCompName = "com.android.email.activity.MessageCompose";

		PackageManager pm = mContext.getPackageManager();

		// Compose is used only when the component is explicitly in the enabled state. The default
		// state goes to the else branch and opens the Welcome screen instead.
		int esStatus = pm.getComponentEnabledSetting(new ComponentName(
				emailPkgName, emailComposeCompName));
		if (esStatus == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
			String[] comatableEmailAddr = null;
			// Each address is paired with the entry at the same index in mNameList.
			if (mEmailList.size() > 0) {
				comatableEmailAddr = new String[mEmailList.size()];
				for (int i = 0; i < mEmailList.size(); i++) {
					final String addr = mEmailList.get(i);
					final String name = mNameList.get(i);
					// When no contact was found the name equals the address, so the bare address
					// is used.
					if (addr.equals(name)) {
						comatableEmailAddr[i] = addr;
					} else if (name
							.matches(".*[\\(\\)<>@,;:\\\\\".\\[\\]].*")) {
						// Names containing RFC 822 special characters must be quoted. For example,
						// A, B with address <addr> becomes "A, B" <addr>.
						comatableEmailAddr[i] = quoteString(name) + " <" + addr
								+ ">";
					} else {
						comatableEmailAddr[i] = name + " <" + addr + ">";
					}
				}
			}

			// To start Email application directly.
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setClassName(emailPkgName, emailComposeCompName);
			intent.setType("text/plain");
			if (mEmailList.size() > 0) {
				intent.putExtra(android.content.Intent.EXTRA_EMAIL,
						comatableEmailAddr);
			}
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT, mEmailSubject);
			intent.putExtra(android.content.Intent.EXTRA_TEXT, mEmailBody);

			// Same new-task flag as CallAction, because the context may not be an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		} else {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			String activityName = "com.android.email.activity.Welcome";
			intent.setClassName(emailPkgName, activityName);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		}

	}

	/**
	 * Format an arbitrary string into a quoted string that is safe to use as an
	 * email address in the To: or Cc: line.
	 * 
	 * @param in
	 *            The unquoted string
	 * @return a quoted string, or null if in was null
	 */
	private String quoteString(String in) {
		if (in == null) {
			return null;
		}

		// If any quoting is present at all, we assume the rest of it is correct
		if (!in.matches("^\".*\"$")) {
			return '\"' + in + '\"';
		} else {
			return in;
		}
	}

	@Override
	protected void parseParams() {
		if (mParams != null) {
			// The lists are rebuilt on each call so that repeated setActionParams calls don't
			// accumulate names.
			mNameList.clear();
			mEmailList.clear();
			// P1 packs all addresses into one string. It must not be null because trim is called
			// on it.
			mEmailList = Utility.getInstance().getStringListFrmString(
					mParams.getP1().trim());

			for (int j = 0; j < mEmailList.size(); j++) {
				String email = mEmailList.get(j);
				// Empty entries are not looked up in contacts.
				if (email.length() == 0) {
					mNameList.add(email);
					continue;
				}
				// The filter URI matches contacts by address; the display name is taken from the
				// first row.
				Uri uri = Uri.withAppendedPath(
						ContactsContract.CommonDataKinds.Email.CONTENT_FILTER_URI,
						email);
				Cursor c = mContext.getContentResolver().query(uri, null, null,
						null, null);
				if (c != null) {
					try {
						if (c.moveToFirst()) {
							// Find mail address in address book
							int colmIndex = c.getColumnIndex("display_name");
							String name = c.getString(colmIndex);
							// A blank display name falls back to the same missing-name label that
							// CallAction uses.
							if (name == null || name.trim().length() == 0) {
								name = mContext
										.getString(R.string.AddCallAction_missingContactName);
							}
							// One name is added per address, so the index pairing in executeAction
							// holds.
							mNameList.add(name);
						} else {
							// Not Find mail address in address book
							mNameList.add(email);
						}
					} finally {
						if (c != null) {
							c.close();
						}
					}
				} else {
					mNameList.add(email);
				}

			}

			mEmailSubject = mParams.getP2();
			mEmailBody = mParams.getP3();
		}
	}

	@Override
	public String getBriefDescription() {
		String emailBrief = mContext.getString(R.string.Preload_composeNewEmail);
		// With no names the brief is the compose-new-email label; otherwise the names are joined
		// by Utility.
		if (mNameList != null && mNameList.size() > 0) {
			emailBrief = mContext.getString(R.string.GesManagelistActy_ActionBrief_Email)
					+ " ";
			emailBrief = emailBrief
					+ Utility.getInstance().getStringsFrmList(mNameList, null);
		}
		return emailBrief;
	}

	/**
	 * Make the class print-out friendly.
	 */
	@Override
	public String toString() {
		String output = mContext
				.getString(R.string.GesManagelistActy_ActionBrief_Email) + " ";
		String connectSign = ",";
		StringBuffer nameListBuff = new StringBuffer();

		Iterator<String> nameIter = mNameList.iterator();
		while (nameIter.hasNext()) {
			String eachName = nameIter.next();
			if (nameListBuff.length() != 0) {
				nameListBuff.append(connectSign);
			}
			nameListBuff.append(eachName);
		}
		output += nameListBuff.toString();

		return output;
	}

}
