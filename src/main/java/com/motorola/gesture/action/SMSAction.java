/*
 * Turns a stored gesture parameter into a text-message action. parseParams splits P1 into a list
 * of numbers with repeats removed, looks each one up in the contacts provider to build a list of
 * display names, and keeps P2 as the message body. executeAction then opens a compose screen
 * addressed to those numbers with the body filled in, while getBriefDescription and toString show
 * the resolved names. parseParams has to run before the other methods for any of this to be set;
 * until then the lists stay empty and the body null.
 */
package com.motorola.gesture.action;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;

import com.motorola.gesture.R;
import com.motorola.gesture.util.Utility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SMSAction extends Action{
    private String mSMSBody;
    /**
     * Display names filled by parseParams in lookup order; an entry is the contact's name, the
     * missing-name string when that name is blank, or the raw number when no contact matches.
     */
    private List<String> mNameList = new ArrayList<String>();
    private List<String> mNumberList = new ArrayList<String>();

    private static final String TAG = "SMSAction";

    public SMSAction(Context context) {
        super(context, ActionType.ACTIONTYPE_SMS);
    }

    @Override
    protected void parseParams() {
        if(mParams != null) {
            mNameList.clear();
            mNumberList.clear();
            // The contains check below keeps the first occurrence of each number and the original
            // order, so a split result of 555, 555 and 777 leaves 555 and 777.
            List<String> allNumbs =
                    Utility.getInstance().getStringListFrmString(mParams.getP1().trim());
            for(int i = 0; i < allNumbs.size(); i++) {
                String tmp = allNumbs.get(i);
                if(!mNumberList.contains(tmp)) {
                    mNumberList.add(tmp);
                }
            }
            for(int i=0; i<mNumberList.size(); i++) {
                String num = mNumberList.get(i);
                // Empty numbers stay in mNumberList but get no name entry, and a null cursor adds
                // none either, so the name list can be shorter than the number list.
                if(num.length() == 0){
                    continue;
                }
                Uri contactUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(num));

                Cursor c = mContext.getContentResolver().query(contactUri, null,
                                          Phone.TYPE + "=" + Phone.TYPE_MOBILE + " OR " + Phone.TYPE + "=" + Phone.TYPE_WORK_MOBILE, null, null);
                if(c != null){
                    try{
                        if(c.moveToFirst()) {
                            int colmIndex = c.getColumnIndex(PhoneLookup.DISPLAY_NAME);
                            String name = c.getString(colmIndex);
                            if(name == null || name.trim().length() == 0){
                                name = mContext.getString(R.string.AddCallAction_missingContactName);
                            }
                            mNameList.add(name);
                        }else {
                            // no such a contact item exist, put the number instead
                            mNameList.add(num);
                        }
                    }finally{
                        c.close();
                    }
                }
            }
            mSMSBody = mParams.getP2();
        } 
    }
    
    @Override
    public void executeAction() {
        Intent intent = null;
        if(mNumberList.size()>0) {
            // Recipients are joined with semicolons into one sms: URI, so numbers 555 and 777
            // become sms:555;777.
            String target = Utility.getInstance().getStringsFrmList(mNumberList, ";");
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("sms:"+ target));
            intent.putExtra("sms_body", mSMSBody); 
        } else {
            // With no numbers, a plain-text send goes straight to the messaging compose activity
            // so the user picks recipients there; the body is still attached.
            intent = new Intent(Intent.ACTION_SEND);
            intent.setClassName("com.android.mms", "com.android.mms.ui.ComposeMessageActivity");
            intent.setType("text/plain");
            intent.putExtra("sms_body", mSMSBody); 
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    @Override
    public String getBriefDescription() {
        String ret = mContext.getString(R.string.GesDetailActy_smsSomeone) + " ";

        if(mNameList != null) {
            ret += Utility.getInstance().getStringsFrmList(mNameList, null);
        }
        return ret;
    }
    
    @Override
    public String toString() {    	
        String result = mContext.getString(R.string.GesDetailActy_smsContent) + " ";
	    String sp = ",";
	    StringBuffer sb = new StringBuffer();
	    Iterator<String> nameIter = mNameList.iterator();
	    while (nameIter.hasNext()) {
	        String name = nameIter.next();
	        // A comma goes in only before the second and later names, so names Ann and 777 give
	        // "Ann,777" with no trailing separator.
	        if (sb.length() != 0) {
	            sb.append(sp);
	        }
	        sb.append(name);
	    }
	    result += sb.toString();
        return result;	
    }
}
