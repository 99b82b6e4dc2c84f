/*
 * Runs the settings screen, where each of three options is shown as a checkbox seeded from values
 * stored through CmPrefers. Tapping an option's row or its checkbox opens a confirmation dialog;
 * confirming writes the new "Y"/"N" value back to the same preference key and sets the checkbox to
 * match. The push and auto-login choices then POST the device's current preferences to the server.
 * Choices this screen cannot finish on its own (logging in first, first fingerprint setup,
 * clearing the cache) are handed back as an extra on a RESULT_OK intent, and the screen closes.
 */
package com.valdezo.jungoneshop.mobile.android;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.valdezo.jungoneshop.mobile.android.constant.TotalConstant;
import com.valdezo.jungoneshop.mobile.android.util.CmLog;
import com.valdezo.jungoneshop.mobile.android.util.CmPrefers;
import com.valdezo.jungoneshop.mobile.android.util.CmUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SettingActivity extends AppCompatActivity {

    private final String TAG = "SettingActivity";
    /**
     * The logger is fetched once per activity instance, and every method in this class logs
     * through it under TAG.
     */
    private CmLog Log = CmLog.getInstance(false);
    private Context mContext;
    private Activity mActivity;

    private RelativeLayout mRlAuto;
    private RelativeLayout mRlPush;
    private RelativeLayout mRlFinger;
    private RelativeLayout mRlCache;
    private CheckBox mChkAuto;
    private CheckBox mChkPush;
    private CheckBox mChkFinger;
    private TextView mTvVersion;
    private Button mBtnQuit;
    /**
     * These hold the raw preference strings read when the screen opens, before any dialog changes
     * them.
     */
    private String initLogin;
    private String initPush;
    private String initFinger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG,"onCreate()");
        setContentView(R.layout.activity_setting);

        mContext = this;
        mActivity = this;

        // 뷰 getting
        mBtnQuit = findViewById(R.id.setting_iv_0); // 설정 화면 닫기

        mRlAuto = findViewById(R.id.setting_rl_auto);   // 자동로그인
        mRlPush = findViewById(R.id.setting_rl_push);   // 푸시허용
        mRlFinger = findViewById(R.id.setting_rl_finger);   // 지문로그인

        mChkAuto = findViewById(R.id.setting_chk_auto);   // 자동로그인 아이콘
        mChkPush = findViewById(R.id.setting_chk_push);   // 푸시허용 아이콘
        mChkFinger = findViewById(R.id.setting_chk_finger);   // 지문로그인 아이콘

        mTvVersion = findViewById(R.id.setting_tv_ver);   // 버전 정보
        mRlCache = findViewById(R.id.setting_rl_cache); // 캐쉬 정리

        // The fingerprint option can be used only when the stored "finger" value is exactly
        // "true"; a missing or other value leaves it unusable.
        if( "true".equals(CmPrefers.readCmPrefer(mContext, "finger")) ){
            mRlFinger.setEnabled(true);
            mChkFinger.setEnabled(true);
        }else{
            // A disabled row and checkbox do not fire their click listeners, so fingerLogin cannot
            // be reached from the UI here; the alpha of 0.25 only makes this visible.
            mRlFinger.setAlpha(0.25f);
            mRlFinger.setEnabled(false);
            mChkFinger.setEnabled(false);
        }

        // 액션 제어
        mBtnQuit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Listeners are attached only after the views are found and the fingerprint row's enabled
        // state is set, so every field used by the handlers is already assigned.
        initAction();
    }

    @Override
    protected void onDestroy() {   Log.i(TAG,"onDestroy()");  super.onDestroy();   }

    // 저장된 설정 값을 읽어 설정 화면의 초기값을 설정
    private void initAction(){

        Log.i(TAG, "initAction()");

        // Only an exact "Y" checks a box, so an empty or unknown stored value shows as unchecked.
        initLogin = CmPrefers.readCmPrefer(mContext, "autoLoginYn");
        if( "Y".equals(initLogin) )
            mChkAuto.setChecked(true);
        else
            mChkAuto.setChecked(false);

        initPush = CmPrefers.readCmPrefer( mContext, "pushYn" );
        if( "Y".equals( initPush ) )
            mChkPush.setChecked(true);
        else
            mChkPush.setChecked(false);

        initFinger = CmPrefers.readCmPrefer( mContext, "fingerLoginYn" );
        if( "Y".equals( initFinger ) )
            mChkFinger.setChecked(true);
        else
            mChkFinger.setChecked(false);

        // The row and its checkbox share one handler, so a tap anywhere on the option opens the
        // same dialog.
        mRlAuto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                autoLogin();
            }
        });
        // A CheckBox flips its own checked state before this listener runs, so each dialog button
        // sets the box explicitly afterwards; the "no" buttons put back the state the stored value
        // implies.
        mChkAuto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                autoLogin();
            }
        });

        mRlPush.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agreePUSH();
            }
        });
        mChkPush.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agreePUSH();
            }
        });

        mRlFinger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fingerLogin();
            }
        });

        mChkFinger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fingerLogin();
            }
        });

        mRlCache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearCache();
            }
        });

        // The version label is set once here and is not refreshed while the screen stays open.
        mTvVersion.setText(CmUtil.getInstance().getAppVersion(mContext));   // 버전정보 표시
    }

    // 푸시 정보를 devices 에 업데이트
    private void processModifyDevice(JSONObject response){

        // A null response is ignored without logging.
        if( response != null ){
            try{
                // The server wraps its payload under "rsp" as a string, so that string is parsed
                // again as its own JSON object before "stat" can be read.
                String responseStr = CmUtil.getInstance().getJSONString(response, "rsp");
                JSONObject responseJson = new JSONObject(responseStr);

                // getString throws if "stat" is missing, and the catch below only logs that, so a
                // malformed reply leaves the screen unchanged.
                String stat = responseJson.getString("stat");
                if("ok".equals(stat)){

                }else if("fail".equals(stat)){

                }
            }catch (Exception e){
                Log.e(TAG,"Exception",e);
            }
        }
    }
    /**
     * The values are read from preferences at call time, so they reflect whatever a dialog handler
     * has just written.
     */
    private Map<String, String> requestModifyDeviceParams(){
        Log.i(TAG,"requestModifyDeviceParams()");
        Map<String, String> params = new HashMap<String, String>();
        params.put("osType","android");
        // The device id comes from CmUtil, so the same device should send the same id on each
        // request.
        params.put("deviceId", CmUtil.getInstance().getUniqueDeviceId(mContext));
        params.put("pushYn", CmPrefers.readCmPrefer(mContext, "pushYn"));
        params.put("pushToken", CmPrefers.readCmPrefer(mContext, "pushToken"));
        params.put("autoLoginYn", CmPrefers.readCmPrefer(mContext, "autoLoginYn"));
        return  params;
    }
    private void requestModifyDevice(){

        Log.i(TAG,"requestModifyDevice()");
        // The body map is built before the request object exists, so it holds the values as they
        // were when this method ran.
        Map<String, String> params1st = requestModifyDeviceParams();
        Log.i(TAG,"1st params=" + params1st.toString());
        // The JSONObject built from the map becomes the POST body.
        JSONObject jObj = new JSONObject(params1st);
        // Volley runs the request in the background and calls these listeners on the main thread;
        // errors are only logged, so a failed update leaves the local preference already changed.
        Request<JSONObject> jsObjRequest = new JsonObjectRequest(Request.Method.POST, "https://www.mall.example/app/modifyDevice", jObj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e(TAG,"onResponse() response=" + response.toString());
                processModifyDevice(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "onErrorResponse Error: " + error.getMessage());
            }
        }) {

            // Volley calls getHeaders when it sends the request, so the same key/value pairs are
            // read again and also sent as HTTP headers. They may differ from the body if a
            // preference changed in between.
            @Override
            public Map getHeaders() throws AuthFailureError {
                Map<String, String> params2nd = requestModifyDeviceParams();
                Log.i(TAG,"2nd params=" + params2nd.toString());
                return params2nd;
            }

        };

        // The shared retry policy from TotalConstant decides how long to wait and how many times
        // to retry.
        jsObjRequest.setRetryPolicy(TotalConstant.mDefaultRetryPolicy);
        // The request is queued through the app-wide singleton and tagged with TAG, so requests
        // from this screen can be grouped under one tag in that queue.
        JungoneShop.getInstance().addToRequestQueue(jsObjRequest,TAG);
    }

    // 푸시 수신 동의 여부를 사용자에게 묻고 처리
    public void agreePUSH(){
        Log.i(TAG, "agreePUSH()");

        // Only "Y" counts as agreed. "N" and any other stored value leave agreed false, so the
        // dialog offers to turn push on.
        final boolean agreed = "Y".equals(CmPrefers.readCmPrefer(mContext, "pushYn"));
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(R.string.alter_title);
        // The message is chosen from the current state: agreed users are asked whether to turn
        // push off, others whether to turn it on.
        alert.setMessage(getString(agreed ? R.string.setting_agreepush_no : R.string.main_agreepush));
        alert.setCancelable(false);
        // The "no" button keeps the current state: with pushYn "Y" it writes "Y" again and
        // re-checks the box; otherwise it writes "N". This repairs the box the click already
        // toggled.
        alert.setNegativeButton(getString(R.string.alter_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (agreed) {
                    CmPrefers.writeCmPrefer(mContext, "pushYn", "Y");
                    mChkPush.setChecked(true);
                    Toast.makeText(mContext, "" + CmUtil.getInstance().getToday() + " " + getString(R.string.push_agree) , Toast.LENGTH_LONG).show();
                } else {
                    CmPrefers.writeCmPrefer(mContext, "pushYn", "N");
                    mChkPush.setChecked(false);
                    Toast.makeText(mContext, "" + CmUtil.getInstance().getToday() + " " + getString(R.string.push_disagree), Toast.LENGTH_LONG).show();
                }
            }
        });

        // The "ok" button flips the state. For example, with pushYn "Y" it writes "N", unchecks
        // the box and shows the date with the disagree message.
        alert.setPositiveButton(getString(R.string.alter_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (agreed) {
                    CmPrefers.writeCmPrefer(mContext, "pushYn", "N");
                    mChkPush.setChecked(false);
                    Toast.makeText(mContext, "" + CmUtil.getInstance().getToday() + " " + getString(R.string.push_disagree), Toast.LENGTH_LONG).show();
                } else {
                    CmPrefers.writeCmPrefer(mContext,"pushYn","Y");
                    mChkPush.setChecked(true);
                    Toast.makeText(mContext, "" + CmUtil.getInstance().getToday() + " " + getString(R.string.push_agree), Toast.LENGTH_LONG).show();
                }
                // The server update runs only after "ok", and only after the new value is written,
                // so requestModifyDeviceParams sends the updated pushYn.
                requestModifyDevice();
            }
        });
        AlertDialog dialog = alert.create();
        dialog.show();
    }

    // 자동로그인 여부를 사용자에게 묻고 처리
    public void autoLogin(){
        Log.i(TAG, "autoLogin()");

        // An empty or "N" loginYn counts as logged out; auto-login cannot be set without a login,
        // so the user is offered to leave and log in.
        if( "".equals(CmPrefers.readCmPrefer(mContext, "loginYn")) ||  "N".equals(CmPrefers.readCmPrefer(mContext, "loginYn"))){
            // login 하지 않은 경우

            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(R.string.alter_title);
            alert.setCancelable(false);
            alert.setMessage(getResources().getString(R.string.setting_autologin_scr));
            alert.setNegativeButton(getString(R.string.alter_no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    mChkAuto.setChecked(false);
                }
            });
            alert.setPositiveButton(getString(R.string.alter_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // The caller receives appAutoYn "Y" in the result intent; this screen itself
                    // writes no preference on this path.
                    Intent intent = new Intent();
                    intent.putExtra("appAutoYn", "Y");
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            AlertDialog dialog = alert.create();
            dialog.show();

        }else if( "Y".equals(CmPrefers.readCmPrefer(mContext, "loginYn")) ){
            // login 된 상태 --> 자동로그인 적용..

            final String autoYn = CmPrefers.readCmPrefer(mContext, "autoLoginYn");

            // Reached only when loginYn is exactly "Y"; any other value of loginYn makes this
            // method do nothing.
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(R.string.alter_title);
            alert.setCancelable(false);
            // When auto-login is on, "no" keeps it on, and "confirm" turns it off and tells the
            // server.
            if( autoYn.equals("Y")) {
                alert.setMessage(getResources().getString(R.string.setting_autologin_y));
                alert.setNegativeButton(getString(R.string.alter_no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        CmPrefers.writeCmPrefer(mContext, "autoLoginYn", "Y");
                        mChkAuto.setChecked(true);
                    }
                });
                // Writing "N" happens before requestModifyDevice, so the request carries
                // autoLoginYn "N".
                alert.setPositiveButton(getString(R.string.alter_confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        CmPrefers.writeCmPrefer(mContext, "autoLoginYn", "N");
                        mChkAuto.setChecked(false);
                        requestModifyDevice();
                    }
                });
            }else if ( "".equals(autoYn) || autoYn.equals("N")){
                alert.setMessage(getResources().getString(R.string.setting_autologin_n));
                alert.setNegativeButton(getString(R.string.alter_no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        CmPrefers.writeCmPrefer(mContext, "autoLoginYn", "N");
                        mChkAuto.setChecked(false);
                    }
                });
                // Turning auto-login on, such as from "" to "Y", is also reported to the server.
                // Cancelling writes "N" explicitly, so an empty value becomes "N".
                alert.setPositiveButton(getString(R.string.alter_confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        CmPrefers.writeCmPrefer(mContext, "autoLoginYn", "Y");
                        mChkAuto.setChecked(true);
                        requestModifyDevice();
                    }
                });
            }
            AlertDialog dialog = alert.create();
            dialog.show();
        }
    }

    // 캐쉬 정리 여부를 사용자에게 묻고 처리
    public void clearCache(){
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(R.string.alter_title);
        alert.setCancelable(false);
        alert.setMessage(getResources().getString(R.string.setting_clearcache));
        // The empty handler only closes the dialog; nothing is cleared unless the user confirms.
        alert.setNegativeButton(getString(R.string.alter_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        alert.setPositiveButton(getString(R.string.alter_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // No cache is cleared here. The caller receives appClearCache "Y" and is expected
                // to do the clearing after this screen finishes.
                Intent intent = new Intent();
                intent.putExtra("appClearCache","Y");
                setResult( RESULT_OK, intent );
                finish();
            }
        });
        AlertDialog dialog = alert.create();
        dialog.show();
    }

    // 지문로그인 사용 여부를 사용자에게 묻고 처리
    public void fingerLogin(){

        Log.i(TAG, "fingerLogin()");

        // A logged-out user can change an existing fingerprint setting directly; only the
        // never-set case, an empty fingerLoginYn, is sent back to log in first.
        if( "".equals(CmPrefers.readCmPrefer(mContext, "loginYn")) ||
                "N".equals(CmPrefers.readCmPrefer(mContext, "loginYn"))){

            //지문 등록을 한번도 안한 상태면 안내 후 결과를 돌려주고 화면을 닫는다
            if("".equals(CmPrefers.readCmPrefer(mContext, "fingerLoginYn"))){
                // The dialog reuses the auto-login login-required message, and confirming returns
                // fristfinger "Y" to the caller and closes the screen.
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setTitle(R.string.alter_title);
                alert.setCancelable(false);
                alert.setMessage(getResources().getString(R.string.setting_autologin_scr));
                alert.setNegativeButton(getString(R.string.alter_no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        mChkFinger.setChecked(false);
                    }
                });
                alert.setPositiveButton(getString(R.string.alter_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Intent intent = new Intent();
                        intent.putExtra("fristfinger", "Y");
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
                AlertDialog dialog = alert.create();
                dialog.show();
            }else{
                // A stored "Y" or "N" means the fingerprint option was set before, so the on/off
                // dialog is shown even without a login.
                settingFingerLogin();
            }

        }else if( "Y".equals(CmPrefers.readCmPrefer(mContext, "loginYn")) ){
            // A logged-in user always goes straight to the on/off choice, even if fingerLoginYn
            // has never been set.
            settingFingerLogin();

        }
    }

    // 지문 등록 여부를 결정하는 함수
    private void settingFingerLogin(){
        // Unlike push and auto-login, both fingerprint branches only write the preference and
        // update the checkbox; no server request is made.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(R.string.alter_title);
        alert.setCancelable(false);
        // The stored value picks the dialog: "Y" offers to turn it off, while "" or "N" offer to
        // turn it on. Any other value leaves the dialog without buttons.
        if( "Y".equals(CmPrefers.readCmPrefer(mContext, "fingerLoginYn"))) {
            alert.setMessage(getResources().getString(R.string.setting_finger_y));
            alert.setNegativeButton(getString(R.string.alter_no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    CmPrefers.writeCmPrefer(mContext, "fingerLoginYn", "Y");
                    mChkFinger.setChecked(true);
                }
            });
            alert.setPositiveButton(getString(R.string.alter_confirm), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    CmPrefers.writeCmPrefer(mContext, "fingerLoginYn", "N");
                    mChkFinger.setChecked(false);
                }
            });
        }else if ( "".equals(CmPrefers.readCmPrefer(mContext, "fingerLoginYn")) ||
                "N".equals(CmPrefers.readCmPrefer(mContext, "fingerLoginYn"))){
            // Cancelling writes "N" even when the stored value was "", so after any answer the key
            // holds "Y" or "N".
            alert.setMessage(getResources().getString(R.string.setting_finger_n));
            alert.setNegativeButton(getString(R.string.alter_no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    CmPrefers.writeCmPrefer(mContext, "fingerLoginYn", "N");
                    mChkFinger.setChecked(false);
                }
            });
            alert.setPositiveButton(getString(R.string.alter_confirm), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    CmPrefers.writeCmPrefer(mContext, "fingerLoginYn", "Y");
                    mChkFinger.setChecked(true);
                }
            });
        }
        AlertDialog dialog = alert.create();
        dialog.show();
    }

    private void alertError( String msg){
        Log.i(TAG, "alertError()");

        // This builder is the framework AlertDialog rather than the AppCompat one used elsewhere,
        // so this dialog takes the platform theme. Its only button just dismisses it.
        android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(this);
        alert.setTitle(getResources().getString(R.string.app_name));
        alert.setMessage(msg);
        alert.setCancelable(false);
        alert.setPositiveButton(getResources().getString(R.string.alter_confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        alert.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen with no result set, so none of the result extras above reach
        // the caller on this path.
        if( keyCode == KeyEvent.KEYCODE_BACK ){
            finish();
        }
        // The key event is still passed to the superclass after finish(), so the default back
        // handling also runs.
        return super.onKeyDown(keyCode, event);
    }
}
