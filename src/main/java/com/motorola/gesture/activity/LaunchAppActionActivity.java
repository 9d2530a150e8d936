package com.motorola.gesture.activity;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.motorola.gesture.R;
import com.motorola.gesture.action.ActionType;

import java.util.Collections;
import java.util.List;

/**
 * Add launch application action Activity, select one of the installed applications.
 */
public class LaunchAppActionActivity extends ListActivity {
    private static final String TAG = "LaunchAppActionActivity";

    protected static final int REQUEST_PICKUP_APP = 0;

    protected Context mContext = null;
    protected PackageManager mPackageManager = null;

    // the flag to indicate start the activity where
    private String mEditActionFrmWhere = null;
    // the strings of input gesture
    private String mInkStrings = null;
    // Gesture ID
    private short mGesId = -1;

    private List<ResolveInfo> mAppList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mPackageManager = getPackageManager();

        setTitle(R.string.AddLaunchAppAction_whichApp);

        // get the params from the intent
        mEditActionFrmWhere = getIntent().getStringExtra("EditActionFrmWhere");
        String gestureIdStr = getIntent().getStringExtra("GestureId");
        mGesId = gestureIdStr != null ? Short.valueOf(gestureIdStr) : -1;
        mInkStrings = getIntent().getStringExtra("InkStrings");

        Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mAppList = mPackageManager.queryIntentActivities(mainIntent, 0);
        Collections.sort(mAppList, new ResolveInfo.DisplayNameComparator(mPackageManager));

        setListAdapter(new ArrayAdapter<ResolveInfo>(this, R.layout.app_picker_item, mAppList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView != null ? convertView
                        : LayoutInflater.from(mContext).inflate(R.layout.app_picker_item, parent, false);
                ResolveInfo info = getItem(position);
                ((ImageView) v.findViewById(R.id.icon)).setImageDrawable(info.loadIcon(mPackageManager));
                ((TextView) v.findViewById(R.id.title)).setText(info.loadLabel(mPackageManager));
                return v;
            }
        });
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        ResolveInfo info = mAppList.get(position);
        String appName = info.loadLabel(mPackageManager).toString();
        // The launch intent is kept in the form LaunchAppAction runs
        Intent launch = new Intent(Intent.ACTION_MAIN);
        launch.addCategory(Intent.CATEGORY_LAUNCHER);
        launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String launchUri = launch.toURI();

        if (mEditActionFrmWhere != null) {   // edit this gesture action
            if (mEditActionFrmWhere.equals("GestureDetailView") ||
                    mEditActionFrmWhere.equals("GestureManangeView")) {
                Intent intent = new Intent();
                intent.putExtra("GestureId", Short.toString(mGesId));
                intent.putExtra("ActionType", Short.toString(ActionType.ACTIONTYPE_LAUNCHAPP));
                intent.putExtra("Param1", appName);
                intent.putExtra("Param2", launchUri);
                setResult(RESULT_OK, intent);
                finish();
            } else if (mEditActionFrmWhere.equals("GesCaptureView")) {   // need add gesture
                Intent intent = new Intent(this, AddGesFromUnknownActivity.class);
                intent.putExtra("GestureId", Short.toString(mGesId));
                intent.putExtra("InkStrings", mInkStrings);
                intent.putExtra("ActionType", Short.toString(ActionType.ACTIONTYPE_LAUNCHAPP));
                intent.putExtra("Param1", appName);
                intent.putExtra("Param2", launchUri);
                startActivityForResult(intent, REQUEST_PICKUP_APP);
            }
        } else {   // first level creating process, need assign gesture
            Intent intent = new Intent(this, AssignGestureActivity.class);
            intent.putExtra("GestureId", Short.toString(mGesId));
            intent.putExtra("ActionType", Short.toString(ActionType.ACTIONTYPE_LAUNCHAPP));
            intent.putExtra("Param1", appName);
            intent.putExtra("Param2", launchUri);
            startActivityForResult(intent, REQUEST_PICKUP_APP);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child's RESULT_OK is forwarded with its data and closes this screen too.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
