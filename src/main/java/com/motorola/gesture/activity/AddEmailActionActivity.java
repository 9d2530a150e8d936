/*
 * Collects e-mail recipients, subject and body for an e-mail action on a gesture and routes them
 * by the EditActionFrmWhere extra, as the call picker does. The To field is a
 * MultiAutoCompleteTextView given an RFC 822 tokenizer, an address adapter, a validator and an
 * input filter on typed spaces. Pressing Continue checks every token with isAllValid and
 * isValidAddress and shows an error dialog if any fails. Otherwise it joins the bare addresses
 * with commas into Param1, with the subject and body as Param2 and Param3. A RESULT_OK from a
 * launched activity is forwarded to the caller.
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
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.motorola.gesture.R;
import com.motorola.gesture.action.ActionType;

public class AddEmailActionActivity extends Activity 
{
    private static final String TAG = "AddEmailActionActivity";
    protected static final int REQUEST_PICKUP_CONTACT = 0;
    /**
     * Handled by onCreateDialog; showDialog creates this dialog once and then reuses it.
     */
    private static final int DLG_ID_HAS_INVALID_RECIPIENT = 0; 
    
    protected Context mContext = null; 
    protected TextView mTxVSendEmail = null;
    protected TextView mTxVSendEmailSub = null;
    protected TextView mTxVSendEmailBody = null;
    protected EditText mEdtVEmailSub = null;
    protected EditText mEdtVEmailBody = null;   
    protected MultiAutoCompleteTextView mToView = null;   
    private Button mBtnCont = null;
    /**
     * Stays -1 when no GestureId extra arrives, and is then passed on as "-1".
     */
    private short mGesId = -1;
    private String mEditActionFrmWhere = null;
    private String mInkStrings = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {    
        super.onCreate(savedInstanceState);
        
        mContext = this;
        
        setContentView(R.layout.add_email_action);  
        setTitle(R.string.AddEmailAction_emailWho);
        
        mEditActionFrmWhere = getIntent().getStringExtra("EditActionFrmWhere");
        
        String strGesID = getIntent().getStringExtra("GestureId");
        if (strGesID != null)
        {
            mGesId = Short.valueOf(strGesID);
        }
        mInkStrings = getIntent().getStringExtra("InkStrings");
        
        mTxVSendEmail = (TextView)findViewById(R.id.txtSendEmail);
        mTxVSendEmail.setTextSize(20);
        
        mToView = (MultiAutoCompleteTextView) findViewById(R.id.txtEmailto);   
        // If the To field is missing from the layout, only an error is logged, and none of the
        // other views or the Continue listener are set up.
        if (mToView == null)
        {
            Log.e(TAG,"Inflate error !!");
        }
        else
        {
            // Turns a typed space after a complete address into a separator
            InputFilter recipientFilter = new InputFilter() 
            {   
                // Returning null keeps the typed text as it is; returning text replaces the typed
                // range with it.
                public CharSequence filter(CharSequence source, int start, int end, 
                                                        Spanned dest, int dstart, int dend) 
                {
                    // Only a single typed space is examined; pastes and other characters pass
                    // through unchanged.
                    if ((end - start) == 1 && source.charAt(start) == ' ') 
                    {
                        boolean hasDotInDomain = false;
                        
                        for (int i = dstart; i > 0; ) 
                        {
                            i--;
                            char c = dest.charAt(i);
                            switch (c)
                            {
                                case ',':                  
                                return null;
                                
                                case '@':                                
                                    if (!hasDotInDomain)
                                        return null;
                                    // A Spanned source keeps its spans by having a comma put in
                                    // front of it, so its own space follows the comma.
                                    if (source instanceof Spanned) 
                                    {
                                        SpannableStringBuilder sb = new SpannableStringBuilder(",");
                                        sb.append(source);
                                        return sb;
                                    } 
                                    else 
                                    {
                                    	return ", ";                   	
                                    }
                                     
                                case '.':
                                   // Falls through to default, which does nothing more.
                                   hasDotInDomain = true;
                                default:                             
                            }    
                        }    
                    }
                    return null;
                }
            };   
            
            // setFilters replaces whatever filters the view had before, including any from the
            // layout.
            InputFilter[] recipientFilters = new InputFilter[1];
            recipientFilters[0] = recipientFilter;
            mToView.setFilters(recipientFilters);            
            
            EmailAddressAdapter addressAdapter = new EmailAddressAdapter(this);            
            EmailAddressValidator addressValidator = new EmailAddressValidator();              
            
            mToView.setAdapter(addressAdapter);
            // The tokenizer splits the field at commas, so autocomplete and validation work on
            // each address separately.
            mToView.setTokenizer(new Rfc822Tokenizer());
            mToView.setValidator(addressValidator);
        
            mTxVSendEmailSub = (TextView)findViewById(R.id.txtSubject);
            mTxVSendEmailSub.setTextSize(20);
            
            mEdtVEmailSub = (EditText)findViewById(R.id.editEmailSub);
                       
            mTxVSendEmailBody = (TextView)findViewById(R.id.txtEmailBody);
            mTxVSendEmailBody.setTextSize(20);
                      
            mEdtVEmailBody = (EditText)findViewById(R.id.editEmailBody);
            
            mBtnCont = (Button)findViewById(R.id.btnCont);
                                  
            mBtnCont.setOnClickListener(new View.OnClickListener() 
            {
                
                @Override
                public void onClick(View v) 
                {
                    if (!isAddressAllValid()) 
                    {
                        showDialog(DLG_ID_HAS_INVALID_RECIPIENT);
                    } 
                    else 
                    {
                        StringBuffer to = new StringBuffer();
                        String text = mToView.getText().toString(); 
                        Rfc822Token[] tokens = Rfc822Tokenizer.tokenize(text);
                        for (int i = 0; i < tokens.length; i++)
                        {
                            String address = tokens[i].getAddress();
                            
                            if (to.length() != 0)
                            {
                                to.append(",");
                            }                                
                            to.append(address);
                        }
                        
                        // Edit screens get the result directly, the capture screen leads on to
                        // AddGesFromUnknownActivity with the ink, a missing origin leads to
                        // AssignGestureActivity, and any other origin leaves the screen as it is.
                        if (mEditActionFrmWhere != null)
                        {
                            if (mEditActionFrmWhere.equals("GestureDetailView") || mEditActionFrmWhere.equals("GestureManangeView"))
                            {
                                Intent aIntent = new Intent();  
                                aIntent.putExtra("GestureId", Short.toString(mGesId));
                                aIntent.putExtra("ActionType", Short.toString(ActionType.ACTIONTYPE_EMAIL));                
                                aIntent.putExtra("Param1", to.toString());
                                aIntent.putExtra("Param2", mEdtVEmailSub.getText().toString());
                                aIntent.putExtra("Param3", mEdtVEmailBody.getText().toString());                             
                                setResult(RESULT_OK, aIntent);
                                finish();
                            }
                            else if (mEditActionFrmWhere.equals("GesCaptureView"))
                            {
                                Intent intent = new Intent(AddEmailActionActivity.this, AddGesFromUnknownActivity.class);
                                intent.putExtra("GestureId", Short.toString(mGesId));
                                intent.putExtra("ActionType", Short.toString(ActionType.ACTIONTYPE_EMAIL));
                                intent.putExtra("InkStrings", mInkStrings);
                                intent.putExtra("Param1", to.toString());
                                intent.putExtra("Param2", mEdtVEmailSub.getText().toString());
                                intent.putExtra("Param3", mEdtVEmailBody.getText().toString()); 
                                startActivityForResult(intent,REQUEST_PICKUP_CONTACT);
                            }
                        }
                        else
                        {
                            Intent intent = new Intent(AddEmailActionActivity.this, AssignGestureActivity.class);
                            intent.putExtra("GestureId", Short.toString(mGesId));
                            intent.putExtra("ActionType", Short.toString(ActionType.ACTIONTYPE_EMAIL));
                            intent.putExtra("Param1", to.toString());
                            intent.putExtra("Param2", mEdtVEmailSub.getText().toString());
                            intent.putExtra("Param3", mEdtVEmailBody.getText().toString());    
                            startActivityForResult(intent,REQUEST_PICKUP_CONTACT);
                        }                         	
                    }                   
                }            
            });   
             
        }
    }
        
    private boolean isAddressAllValid() 
    {       
        // The first field that fails gets an inline error and stops the check.
        TextView[] views = new TextView[] { mToView };
        
        for (TextView view : views) 
        {
            String address = view.getText().toString().trim();
            if (!AddEmailActionActivity.isAllValid(address)) 
            {
                view.setError(getString(R.string.AddEmailAction_compose_error_invalid_email));
                return false;
            }

        }
        return true;
    }   
    
    public static boolean isAllValid(String address) 
    {
        // An empty or null field counts as valid, so Continue proceeds with an empty recipient
        // list.
        if (address == null || address.length() <= 0) 
        {
            return true;
        }
        
        Rfc822Token[] tokens = Rfc822Tokenizer.tokenize(address);
        for (Rfc822Token token : tokens) 
        {
            String addr = token.getAddress();
            // Tokens with no address part, such as the empty piece after a trailing comma, are
            // skipped instead of failing.
            if (!TextUtils.isEmpty(addr))
            {        
                if (!isValidAddress(addr))
                {                
                    return false;
                }            
            }
        }       
        return true;
    }
    
    // Requires a single '@' with a non-empty local part and a dotted domain not ending in '.'
    public static boolean isValidAddress(String text) 
    {
        int firstAt, lastAt, firstDot, lastDot;
        int len = text.length();

        // The local part must be non-empty: "@b.c" fails because firstAt is 0.
        if ((firstAt = text.indexOf('@')) <= 0)
        {
            return false;
        }
        
        if ((lastAt = text.lastIndexOf('@')) != firstAt)
        {
            return false;
        }
        
        // At least one character must sit between '@' and the domain's first dot: "a@.c" fails
        // because firstDot 2 equals lastAt + 1.
        if ((firstDot = text.indexOf('.', lastAt + 1)) <= (lastAt + 1))
        {
            return false;
        }
        
        if ((lastDot = text.lastIndexOf('.')) < firstDot || lastDot >= len - 1)
        {
            return false;
        }
        
        return true;
    }
    
    @Override
    protected Dialog onCreateDialog(int id) 
    {            
        Dialog dialog = null;
                
        switch (id) 
        {
            case DLG_ID_HAS_INVALID_RECIPIENT:
                
                dialog = new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getString(R.string.AddEmailAction_warningTitle))
                    .setMessage(R.string.AddEmailAction_compose_error_invalid_email)
                    .setPositiveButton(R.string.DlgCommonBtn_OK, new Dialog.OnClickListener() 
                    {
                        
                        public void onClick(DialogInterface dialog, int whichButton) 
                        {
                            // Only closes the warning, leaving the field's inline error for the
                            // user to correct.
                            dialog.dismiss();
                        }
                    }).create();           
                break;      
                                
            default:
                
                break;
        }
        
        return dialog;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result is forwarded and closes this screen; any other result keeps the
        // entered text open for editing.
        if (resultCode == RESULT_OK) 
        {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
