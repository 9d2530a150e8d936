/*
 * Collects SMS recipients and a message body, then hands them on as an SMS action in one of three
 * ways, chosen by the EditActionFrmWhere extra. From GestureDetailView or GestureManangeView it
 * returns the gesture id, action type and parameters to the caller. From GesCaptureView it opens
 * AddGesFromUnknownActivity with the captured ink so the unknown gesture can be saved. With no
 * extra it opens AssignGestureActivity so a gesture can be picked. In every case recipients become
 * a comma-separated Param1 and the body becomes Param2, and any RESULT_OK from an opened activity
 * is forwarded to this activity's caller and closes it.
 */
package com.motorola.gesture.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.motorola.gesture.R;
import com.motorola.gesture.action.ActionType;
import com.motorola.gesture.view.SmsRecipientsEditor;

import java.util.Iterator;

/**
 * Add SMS action subactivity, select or input the recipients and message body.
 *
 * @category Gesture
 *
 */

public class AddSMSActionActivity extends Activity {
	private static final String TAG = "AddSMSActionActivity";
	
	// define for request code of start activity other activity
    protected static final int REQUEST_PICKUP_CONTACT = 0;
    
    // Dialog ID
    private static final int DLG_ID_NO_VALID_RECIPIENT = 0;
    private static final int DLG_ID_HAS_INVALID_RECIPIENT = 1;
    
    // Limit the recipients editor's max len
    private static final int SMS_RECIPIENTS_MAX_LENGTH = 312;
    
    protected Context mContext = null;
    
    protected TextView mTxVSendMsg = null;
    protected TextView mTxVSendMsgBody = null;
    
    protected EditText mEdtVSMSBody = null;
    private Button mBtnCont = null;

    // UI widgets
    protected SmsRecipientsEditor mToView = null;
    private SMSAddressAdapter mAddressAdapter;
    
    // Gesture ID 
    private short mGesId = -1;
    
    // the flag to indicate start the activity where
    private String mEditActionFrmWhere = null;
    // the strings of input gesture
    private String mInkStrings = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        setContentView(R.layout.add_sms_action);
        
        setTitle(R.string.AddMessageAction_messageWho);

        // get the params from the intent
        mEditActionFrmWhere = getIntent().getStringExtra("EditActionFrmWhere");        
        String gestureIdStr = getIntent().getStringExtra("GestureId");
        // A present but non-numeric GestureId makes Short.valueOf throw.
        mGesId = gestureIdStr!=null ? Short.valueOf(gestureIdStr) : -1;
        mInkStrings = getIntent().getStringExtra("InkStrings");
        
        // init UI
        mTxVSendMsg = (TextView)findViewById(R.id.txtSendmsg);
        mTxVSendMsg.setTextSize(20);
        
        // initial the recipients editor and adapter
        mToView = (SmsRecipientsEditor)findViewById(R.id.txtSMSto);
        mAddressAdapter = new SMSAddressAdapter(this);
        mToView.setAdapter(mAddressAdapter); 
        // setFilters replaces any filters the editor already had with this single length cap.
        mToView.setFilters(new InputFilter[] {new InputFilter.LengthFilter(SMS_RECIPIENTS_MAX_LENGTH)});
        
        mTxVSendMsgBody = (TextView)findViewById(R.id.txtSendmsgBody);
        mTxVSendMsgBody.setTextSize(20);
        
        mEdtVSMSBody = (EditText)findViewById(R.id.editSMSBody);
        
        // initial the button
        mBtnCont = (Button) findViewById(R.id.btnCont);
        mBtnCont.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				// If find invalid or duplicated recipients, can't go ahead. 
				// So we show the dialog to highlight the problem to user
				if (ifExistInvalidRecipients()){
					return;
				}

				// Get recipients
                StringBuffer recipients = new StringBuffer();
				
				 Iterator<String> iter = mToView.getNumbers().iterator();
                 while (iter.hasNext()) {                      
                     String number = iter.next();
                     if (recipients.length() != 0) {
                         recipients.append(",");                                                
                     }
                     recipients.append(number);
                 }
                 
                 // Editing callers only need the new parameters, so the result goes straight back
                 // and this activity finishes.
                 if (mEditActionFrmWhere != null){   // edit this gesture action
					if (mEditActionFrmWhere.equals("GestureDetailView") ||
						mEditActionFrmWhere.equals("GestureManangeView")){
						Intent intent = new Intent();
		                 
		                intent.putExtra("GestureId", Short.toString(mGesId));
		                intent.putExtra("ActionType", Short.toString(ActionType.ACTIONTYPE_SMS));

		                intent.putExtra("Param1", recipients.toString());
		                intent.putExtra("Param2", mEdtVSMSBody.getText().toString()); 

		                setResult(RESULT_OK, intent);
		                finish();
					}else if (mEditActionFrmWhere.equals("GesCaptureView")){	// need add gesture 
		                Intent intent = new Intent(AddSMSActionActivity.this, AddGesFromUnknownActivity.class);
		                // Pass the gesture id to the second level subactivity
		                intent.putExtra("GestureId", Short.toString(mGesId));
		                intent.putExtra("InkStrings", mInkStrings);
		                intent.putExtra("ActionType", Short.toString(ActionType.ACTIONTYPE_SMS));

		                intent.putExtra("Param1", recipients.toString());
		                intent.putExtra("Param2", mEdtVSMSBody.getText().toString()); 

						startActivityForResult(intent, REQUEST_PICKUP_CONTACT);
					}
				}else{		// first level creating process, need assign gesture
					// New action with no gesture yet: AssignGestureActivity picks one, and
					// GestureId is sent as -1 unless the intent supplied one.
					Intent intent = new Intent(AddSMSActionActivity.this, AssignGestureActivity.class);
	                
	                intent.putExtra("GestureId", Short.toString(mGesId));
	                intent.putExtra("ActionType", Short.toString(ActionType.ACTIONTYPE_SMS));

	                intent.putExtra("Param1", recipients.toString());
	                intent.putExtra("Param2", mEdtVSMSBody.getText().toString()); 
	                
					startActivityForResult(intent, REQUEST_PICKUP_CONTACT);
				}
			}
		});        
	}
	
	/**
	 * Returns true and shows a dialog when the editor reports any invalid recipient: the
	 * has-invalid warning if valid ones remain, the no-valid warning if none do. With no invalid
	 * recipient it returns false and shows nothing.
	 */
	private boolean ifExistInvalidRecipients(){
		boolean ifInvalidRecipientsExist = false;
		
		if (mToView.hasInvalidRecipient()){
			if (mToView.hasValidRecipient()){
				// display DLG_ID_HAS_INVALID_RECIPIENT
				showDialog(DLG_ID_HAS_INVALID_RECIPIENT);
			} else {
				// display DLG_ID_NO_VALID_RECIPIENT
				showDialog(DLG_ID_NO_VALID_RECIPIENT);
			}
			ifInvalidRecipientsExist = true;
		}
		
		return ifInvalidRecipientsExist;
	}
	
    @Override
    protected Dialog onCreateDialog(int id) {
  	   Dialog dialog = null;
  	   switch (id) {
  	   		   case DLG_ID_HAS_INVALID_RECIPIENT:
  	   			   dialog = new AlertDialog.Builder(this)
  		               .setIcon(android.R.drawable.ic_dialog_alert)
  		               .setTitle(getString(R.string.AddMessageAction_warningTitle))
  		               .setMessage(R.string.AddMessageAction_has_invalid_recipient)
  		               .setPositiveButton(R.string.DlgCommonBtn_OK, new DialogInterface.OnClickListener()  
		                {  
		                    public void onClick(DialogInterface dialog, int whichButton)  
		                    {  
		                        dialog.dismiss();
		                    }
		                }) 
  		                .create();
  		              break;
  		   	   case DLG_ID_NO_VALID_RECIPIENT:
  		         dialog = new AlertDialog.Builder(this)
  		            .setIcon(android.R.drawable.ic_dialog_alert)
  		            .setTitle(getString(R.string.AddMessageAction_warningTitle))
  		            .setMessage(R.string.AddMessageAction_no_valid_recipient)
  		            .setPositiveButton(R.string.DlgCommonBtn_OK, new DialogInterface.OnClickListener()  
  		           {  
  		               public void onClick(DialogInterface dialog, int whichButton)  
  		               {  
  		                   dialog.dismiss();
  		               }
  		           }) 
  		            .create();
  		            break;
			default:
               dialog = null;
               break;
		}
  		return dialog;
  	}
    
    /* (non-Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);       
        
        // Forwards the sub-activity's data to this activity's caller so the whole chain closes
        // together; a result other than RESULT_OK leaves this form open for another try.
        if (resultCode == RESULT_OK){
        	
            setResult(RESULT_OK, data);
        	
            finish();
        }
    }
}
