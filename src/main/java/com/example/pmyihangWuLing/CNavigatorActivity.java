/*
 * Runs turn-by-turn navigation inside the BNavigator SDK map view, with overlay icons for SMS,
 * talk, service-center and assistant calls, answer/hang-up and back. onCreate starts a geocode of
 * the destination, registers navHandler with CMainActivity.stateDispatcher (message 1050), builds
 * the map view and starts navigation; onDestroy sends 1050 again with a null handler. Taps all go
 * to onClick, which chooses an action from the drawable the tapped icon is showing. The refresh
 * methods set those drawables from the call and talk state held in CMainActivity's static
 * managers, so icon state and click behaviour are coupled. exitNavigation tears navigation down
 * and hands a prompt back to the main handler.
 */
package com.example.pmyihangWuLing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.navisdk.BaiduNaviManager;
import com.baidu.navisdk.comapi.mapcontrol.BNMapController;
import com.baidu.navisdk.comapi.routeplan.BNRoutePlaner;
import com.baidu.navisdk.ui.routeguide.BNavigator;
import com.baidu.navisdk.ui.routeguide.IBNavigatorListener;
import com.baidu.navisdk.ui.widget.RoutePlanObserver;
import com.baidu.nplatform.comapi.map.MapGLSurfaceView;
import com.example.model.ContactInfo;
import com.example.model.PromptInfo;
import com.example.util.AppConfig;
import com.example.util.DensityUtil;
import com.example.util.DownloadPaths;
import com.example.util.GeocodeTask;
import com.example.util.ModeConstants;
import com.example.util.StatusUtil;

/**
 * 导航的Activity
 */
public class CNavigatorActivity
  extends Activity
  implements View.OnClickListener
{
  private ImageView backIcon;
  AudioManager audioManager = null;
  private ImageView dialIcon;
  /**
   * Created in onCreate and handed to the state dispatcher; exitNavigation removes its pending
   * 1049 messages before teardown.
   */
  NavHandler navHandler;
  /**
   * Set on the navigator in onCreate before startNav is called.
   */
  private IBNavigatorListener navListener = new NavListenerImpl(this);
  private ImageView i66PhoneIcon;
  private Configuration lastConfiguration;
  private LinearLayout leftLayout;
  /**
   * Created by the navigation manager in onCreate and passed to BNavigator.init, which returns the
   * view that is actually added to the layout.
   */
  private MapGLSurfaceView mapView = null;
  private LinearLayout playStateLayout;
  private LinearLayout rightLayout;
  private ImageView secretaryIcon;
  private ImageView smsIcon;
  private ImageView talkIcon;
  
  /**
   * Joins the prompt content, the optional detail and a countdown line. For example, content "A",
   * detail null and promptCountdown 10 give "A", then a line of spaces followed by "(10)秒". The
   * dialog is built on the application context, and the confirm listener receives the prompt
   * itself.
   */
  final AlertDialog createPromptDialog(PromptInfo prompt)
  {
    String message = prompt.content;
    if (prompt.detail != null) {
      message = message + "\r\n" + prompt.detail;
    }
    message = message + "\r\n                           (" + AppConfig.promptCountdown + ")秒";
    AlertDialog.Builder builder = new AlertDialog.Builder(getApplicationContext());
    builder.setTitle("导航提示");
    builder.setMessage(message);
    builder.setPositiveButton("确定", new PromptConfirmListener(this, prompt));
    builder.setNegativeButton("取消", new PromptCancelListener(this));
    return builder.create();
  }
  
  /**
   * The order matters: pending 1049 messages are dropped first so none reaches the handler during
   * teardown. The navigator is paused, quit and destroyed before the map container is emptied, and
   * the activity finishes before the main handler receives message 1135 with the prompt 1500 ms
   * later.
   */
  final void exitNavigation(PromptInfo prompt)
  {
    DownloadPaths.setMainPageActive(this, true);
    this.navHandler.removeMessages(1049);
    CMainActivity.waitDialog.dismiss();
    BNavigator.getInstance().pause();
    BNavigator.getInstance().quitNav();
    BNavigator.destory();
    ((ViewGroup)findViewById(R.id.CNavigatorActivity_mapview)).removeAllViews();
    finish();
    CMainActivity.mainHandler.sendMessageDelayed(CMainActivity.mainHandler.obtainMessage(1135, prompt), 1500L);
  }
  
  /**
   * Back is handed to the navigator instead of calling super, so pressing back does not finish
   * this activity directly.
   */
  @Override
  public void onBackPressed()
  {
    BNavigator.getInstance().onBackPressed();
  }
  
  /**
   * Buttons are told apart by the ConstantState of the drawable they currently show, not by view
   * id. This relies on drawables loaded from the same resource sharing a ConstantState. It lets
   * one view trigger different actions depending on its icon, for example the dial icon answering
   * while showing main_hangoff and hanging up while showing main_hangon.
   */
  @Override
  public void onClick(View paramView)
  {
    Drawable.ConstantState localConstantState = ((ImageView)paramView).getDrawable().getConstantState();
    if (localConstantState.equals(getResources().getDrawable(R.drawable.icon_back).getConstantState()))
    {
      onBackPressed();
    }
    else if (localConstantState.equals(getResources().getDrawable(R.drawable.icon_message).getConstantState()))
    {
      // A missing smsManager is treated like a missing SIM card.
      if (CMainActivity.smsManager != null)
      {
        Intent localIntent = new Intent();
        localIntent.setClass(this, CShortNewsActivity.class);
        startActivity(localIntent);
      }
      else
      {
        DownloadPaths.showToast(getApplicationContext(), "检测不到SIM卡。使用 秘书/对讲/简讯 等用户功能，请插入SIM卡。", Toast.LENGTH_SHORT);
      }
    }
    else if ((localConstantState.equals(getResources().getDrawable(R.drawable.icon_secrery).getConstantState())) || (localConstantState.equals(getResources().getDrawable(R.drawable.icon_secrery2).getConstantState())))
    {
      // The service-center contact is always dialled with AppConfig.serviceCenterPhone and a fixed
      // name.
      ContactInfo localContactInfo = new ContactInfo();
      localContactInfo.number = AppConfig.serviceCenterPhone;
      localContactInfo.name = "客服中心";
      if (CMainActivity.callManager != null)
      {
        // State 0 (idle) starts a call with message 1007 unless a talk is active or no SIM serial
        // is recorded. State 1, the state where updateHangStateIcons shows icon_secrery2, sends
        // 1045. Any other state only shows the busy toast.
        switch (CMainActivity.callManager.callState)
        {
        case 0: 
          if ((CMainActivity.talkManager != null) && (CMainActivity.talkManager.talkType != -1))
          {
            DownloadPaths.showToast(getApplicationContext(), "正在对讲中，请结束当前对讲！", Toast.LENGTH_SHORT);
            break;
          }
          if ((AppConfig.simSerial != null) && (!AppConfig.simSerial.equals("")))
          {
            CMainActivity.callManager.getHandler().sendMessage(CMainActivity.callManager.getHandler().obtainMessage(1007, localContactInfo));
            break;
          }
          DownloadPaths.showToast(getApplicationContext(), "检测不到SIM卡。使用 秘书/对讲/简讯 等用户功能，请插入SIM卡。", Toast.LENGTH_SHORT);
          break;
        case 1: 
          if (CMainActivity.callManager != null) {
            CMainActivity.callManager.getHandler().sendEmptyMessage(1045);
          }
          break;
        default: 
          DownloadPaths.showToast(getApplicationContext(), "正在通话中，请结束当前通话！", Toast.LENGTH_SHORT);
          break;
        }
      }
      else
      {
        DownloadPaths.showToast(getApplicationContext(), "检测不到SIM卡。使用 秘书/对讲/简讯 等用户功能，请插入SIM卡。", Toast.LENGTH_SHORT);
      }
    }
    else if ((localConstantState.equals(getResources().getDrawable(R.drawable.icon_talk).getConstantState())) || (localConstantState.equals(getResources().getDrawable(R.drawable.stop_tts).getConstantState())))
    {
      // Talk requires a registered user (userId not -1) and no ongoing call. Clicks within 3000 ms
      // of lastTalkClickTime are rejected: a click 2500 ms after the last start is refused, one
      // 3001 ms after is accepted.
      if (AppConfig.userId == -1L)
      {
        DownloadPaths.showToast(getApplicationContext(), "没有检测到用户，请先注册", Toast.LENGTH_SHORT);
      }
      else if ((CMainActivity.callManager != null) && (CMainActivity.callManager.callState != 0))
      {
        // These messages go through the main handler with the text as obj instead of a direct
        // toast.
        CMainActivity.mainHandler.sendMessage(CMainActivity.mainHandler.obtainMessage(1065, "正在通话中，请结束当前通话！"));
      }
      else if ((CMainActivity.talkManager != null) && (System.currentTimeMillis() - CMainActivity.talkManager.lastTalkClickTime <= 3000L))
      {
        CMainActivity.mainHandler.sendMessage(CMainActivity.mainHandler.obtainMessage(1065, "请不要频繁点击对讲按钮！"));
      }
      else
      {
        Log.i("ProcessLog", "点击多人对讲按钮");
        if (CMainActivity.talkManager != null)
        {
          // lastTalkClickTime is refreshed only when starting a talk (talkType -1), so clicks that
          // end a talk do not restart the 3000 ms window.
          switch (CMainActivity.talkManager.talkType)
          {
          case -1: 
            CMainActivity.talkManager.lastTalkClickTime = System.currentTimeMillis();
            DownloadPaths.showProgressDialog(this, "正在发起对讲，请稍等···", false);
            break;
          case 0: 
            DownloadPaths.showProgressDialog(this, "正在结束IP对讲，请稍等···", false);
            break;
          case 1: 
            DownloadPaths.showProgressDialog(this, "正在结束专线对讲，请稍等···", false);
            break;
          default: 
            break;
          }
          // Message 1040 is sent for every talkType, including unknown ones, which get no progress
          // dialog.
          CMainActivity.talkManager.getHandler().sendEmptyMessage(1040);
        }
        else
        {
          DownloadPaths.showToast(getApplicationContext(), "对讲正在初始化···", Toast.LENGTH_SHORT);
        }
      }
    }
    else if ((localConstantState.equals(getResources().getDrawable(R.drawable.main_activity_logo).getConstantState())) || (localConstantState.equals(getResources().getDrawable(R.drawable.main_activity_logo_hangon2).getConstantState())))
    {
      // Without a configured assistant number, the only response is a tip dialog shown for 3000 ms
      // explaining how to set it.
      if ((AppConfig.assistantPhone != null) && (!AppConfig.assistantPhone.equals("")))
      {
        if (CMainActivity.callManager == null)
        {
          DownloadPaths.showToast(getApplicationContext(), "检测不到SIM卡。使用 秘书/对讲/简讯 等用户功能，请插入SIM卡。", Toast.LENGTH_SHORT);
          return;
        }
        // This mirrors the service-center branch, but the hang-up message 1045 is sent in state 2,
        // the state where updateHangStateIcons shows main_activity_logo_hangon2.
        switch (CMainActivity.callManager.callState)
        {
        case 0: 
          if ((CMainActivity.talkManager != null) && (CMainActivity.talkManager.talkType != -1))
          {
            DownloadPaths.showToast(getApplicationContext(), "正在对讲中，请结束当前对讲！", Toast.LENGTH_SHORT);
            break;
          }
          ContactInfo localContactInfo = new ContactInfo();
          localContactInfo.number = AppConfig.assistantPhone;
          localContactInfo.name = "私人助理";
          if (CMainActivity.callManager != null)
          {
            CMainActivity.callManager.getHandler().sendMessage(CMainActivity.callManager.getHandler().obtainMessage(1007, localContactInfo));
            break;
          }
          DownloadPaths.showToast(getApplicationContext(), "检测不到SIM卡。使用 秘书/对讲/简讯 等用户功能，请插入SIM卡。", Toast.LENGTH_SHORT);
          break;
        case 2: 
          if (CMainActivity.callManager != null) {
            CMainActivity.callManager.getHandler().sendEmptyMessage(1045);
          }
          break;
        default: 
          DownloadPaths.showToast(getApplicationContext(), "正在通话中，请结束当前通话！", Toast.LENGTH_SHORT);
          break;
        }
      }
      else
      {
        DownloadPaths.showTipDialog(this, "助理电话", "该按键是<助理电话>按键。\r\n请先通过微信公众号《一键导航》，菜单操作”一键导航功能 | 我的信息”，设置<助理电话>。", true, 3000);
      }
    }
    else if (((localConstantState.equals(getResources().getDrawable(R.drawable.main_hangoff).getConstantState())) || (localConstantState.equals(getResources().getDrawable(R.drawable.main_hangon).getConstantState()))) && (CMainActivity.callManager != null))
    {
      switch (CMainActivity.callManager.callState)
      {
      case 3: 
        CMainActivity.callManager.getHandler().sendEmptyMessage(1045);
        break;
      case 4: 
        // Answering sets callState to 3 here, before the main handler is told with 1080. State 3
        // then makes the icon show main_hangon, so the next tap sends 1045.
        DownloadPaths.answerCall();
        CMainActivity.callManager.callState = 3;
        CMainActivity.mainHandler.sendEmptyMessage(1080);
        break;
      case 5: 
        CMainActivity.callManager.getHandler().sendEmptyMessage(1045);
        Log.i("ProcessLog", "发送挂断电话消息");
        break;
      default: 
        break;
      }
    }
  }
  
  /**
   * The navigator receives the configuration before super runs. onResume also calls this with the
   * current configuration, so the layout is applied on every resume, not only on rotation.
   */
  @Override
  public void onConfigurationChanged(Configuration paramConfiguration)
  {
    Log.i("ProcessLog", "onConfigurationChanged");
    BNavigator.getInstance().onConfigurationChanged(paramConfiguration);
    super.onConfigurationChanged(paramConfiguration);
    this.lastConfiguration = paramConfiguration;
    // Any other orientation leaves the layout as it was, but the play state is still refreshed.
    if (paramConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE)
    {
      this.leftLayout.setOrientation(LinearLayout.HORIZONTAL);
      this.rightLayout.setOrientation(LinearLayout.HORIZONTAL);
      // The children are removed before being added back because addView fails for a view that
      // already has a parent. Re-adding them also sets their order for the new orientation.
      this.leftLayout.removeAllViews();
      // Landscape order is sms, talk, i66Phone, laid out in a row with a 15 dp gap to the right of
      // each item except the last.
      this.leftLayout.addView(this.smsIcon);
      this.leftLayout.addView(this.talkIcon);
      this.leftLayout.addView(this.i66PhoneIcon);
      LinearLayout.LayoutParams localLayoutParams = (LinearLayout.LayoutParams)this.smsIcon.getLayoutParams();
      localLayoutParams.setMargins(0, 0, DensityUtil.dip2px(this, 15.0F), 0);
      this.smsIcon.setLayoutParams(localLayoutParams);
      localLayoutParams = (LinearLayout.LayoutParams)this.talkIcon.getLayoutParams();
      localLayoutParams.setMargins(0, 0, DensityUtil.dip2px(this, 15.0F), 0);
      this.talkIcon.setLayoutParams(localLayoutParams);
      localLayoutParams = (LinearLayout.LayoutParams)this.i66PhoneIcon.getLayoutParams();
      localLayoutParams.setMargins(0, 0, 0, 0);
      this.i66PhoneIcon.setLayoutParams(localLayoutParams);
      localLayoutParams = (LinearLayout.LayoutParams)this.dialIcon.getLayoutParams();
      localLayoutParams.setMargins(0, 0, DensityUtil.dip2px(this, 15.0F), 0);
      this.dialIcon.setLayoutParams(localLayoutParams);
      localLayoutParams = (LinearLayout.LayoutParams)this.secretaryIcon.getLayoutParams();
      localLayoutParams.setMargins(0, 0, DensityUtil.dip2px(this, 15.0F), 0);
      this.secretaryIcon.setLayoutParams(localLayoutParams);
      localLayoutParams = (LinearLayout.LayoutParams)this.backIcon.getLayoutParams();
      localLayoutParams.setMargins(0, 0, 0, 0);
      this.backIcon.setLayoutParams(localLayoutParams);
      // Landscape uses 70 dp side padding and a small bottom padding; portrait below uses 10 dp
      // sides and lifts the columns 150 dp from the bottom.
      this.leftLayout.setPadding(DensityUtil.dip2px(this, 70.0F), 0, 0, DensityUtil.dip2px(this, 10.0F));
      this.rightLayout.setPadding(0, 0, DensityUtil.dip2px(this, 70.0F), DensityUtil.dip2px(this, 10.0F));
      this.playStateLayout.setPadding(0, 0, DensityUtil.dip2px(this, 10.0F), DensityUtil.dip2px(this, 90.0F));
    }
    else if (paramConfiguration.orientation == Configuration.ORIENTATION_PORTRAIT)
    {
      this.leftLayout.setOrientation(LinearLayout.VERTICAL);
      this.rightLayout.setOrientation(LinearLayout.VERTICAL);
      this.leftLayout.removeAllViews();
      // Portrait reverses the order to i66Phone, talk, sms, stacked in a column with a 10 dp gap
      // below each item except the last.
      this.leftLayout.addView(this.i66PhoneIcon);
      this.leftLayout.addView(this.talkIcon);
      this.leftLayout.addView(this.smsIcon);
      LinearLayout.LayoutParams localLayoutParams = (LinearLayout.LayoutParams)this.i66PhoneIcon.getLayoutParams();
      localLayoutParams.setMargins(0, 0, 0, DensityUtil.dip2px(this, 10.0F));
      this.i66PhoneIcon.setLayoutParams(localLayoutParams);
      localLayoutParams = (LinearLayout.LayoutParams)this.talkIcon.getLayoutParams();
      localLayoutParams.setMargins(0, 0, 0, DensityUtil.dip2px(this, 10.0F));
      this.talkIcon.setLayoutParams(localLayoutParams);
      localLayoutParams = (LinearLayout.LayoutParams)this.smsIcon.getLayoutParams();
      localLayoutParams.setMargins(0, 0, 0, 0);
      this.smsIcon.setLayoutParams(localLayoutParams);
      localLayoutParams = (LinearLayout.LayoutParams)this.dialIcon.getLayoutParams();
      localLayoutParams.setMargins(0, 0, 0, DensityUtil.dip2px(this, 10.0F));
      this.dialIcon.setLayoutParams(localLayoutParams);
      localLayoutParams = (LinearLayout.LayoutParams)this.secretaryIcon.getLayoutParams();
      localLayoutParams.setMargins(0, 0, 0, DensityUtil.dip2px(this, 10.0F));
      this.secretaryIcon.setLayoutParams(localLayoutParams);
      localLayoutParams = (LinearLayout.LayoutParams)this.backIcon.getLayoutParams();
      localLayoutParams.setMargins(0, 0, 0, 0);
      this.backIcon.setLayoutParams(localLayoutParams);
      this.leftLayout.setPadding(DensityUtil.dip2px(this, 10.0F), 0, 0, DensityUtil.dip2px(this, 150.0F));
      this.rightLayout.setPadding(0, 0, DensityUtil.dip2px(this, 10.0F), DensityUtil.dip2px(this, 150.0F));
      this.playStateLayout.setPadding(0, 0, DensityUtil.dip2px(this, 10.0F), DensityUtil.dip2px(this, 95.0F));
    }
    // This runs for every orientation so icons reflect the current call and talk state after
    // layout changes.
    refreshPlayState();
  }
  
  @Override
  public void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    setContentView(R.layout.activity_cnavigate);
    Log.i("ProcessLog", "CNavigatorActivity----onCreate");
    // Extras must be present. end_x and end_y are integers scaled by 100000, so end_x 11639750
    // becomes 116.3975 degrees before the gcj02 geocode.
    Bundle extras = getIntent().getExtras();
    int endX = extras.getInt("end_x");
    int endY = extras.getInt("end_y");
    new GeocodeTask(endX / 100000.0D, endY / 100000.0D, "gcj02").execute();
    this.audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
    this.i66PhoneIcon = findViewById(R.id.CNavigate_IV_I66Phone);
    this.talkIcon = findViewById(R.id.CNavigate_IV_talk);
    this.smsIcon = findViewById(R.id.CNavigate_IV_sm);
    this.dialIcon = findViewById(R.id.CNavigate_IV_dial);
    this.secretaryIcon = findViewById(R.id.CNavigate_IV_secretary);
    this.backIcon = findViewById(R.id.CNavigate_IV_back);
    this.i66PhoneIcon.setOnClickListener(this);
    this.talkIcon.setOnClickListener(this);
    this.smsIcon.setOnClickListener(this);
    this.dialIcon.setOnClickListener(this);
    this.secretaryIcon.setOnClickListener(this);
    this.backIcon.setOnClickListener(this);
    this.leftLayout = findViewById(R.id.CNavigate_LinearLayout_left);
    this.rightLayout = findViewById(R.id.CNavigate_LinearLayout_right);
    this.playStateLayout = findViewById(R.id.CNavigate_LinearLayout_PlayState);
    // The main page is marked inactive while navigating; exitNavigation sets it active again.
    DownloadPaths.setMainPageActive(this, false);
    this.navHandler = new NavHandler(this);
    // Message 1050 carries navHandler so the dispatcher can send state to this activity; onDestroy
    // sends 1050 with null obj.
    Message localMessage = new Message();
    localMessage.what = 1050;
    localMessage.obj = this.navHandler;
    if (CMainActivity.stateDispatcher != null) {
      CMainActivity.stateDispatcher.getHandler().sendMessage(localMessage);
    }
    // The map view must exist before init, which wraps it into the view returned and placed in the
    // container.
    this.mapView = BaiduNaviManager.getInstance().createNMapView(this);
    View localView = BNavigator.getInstance().init(this, getIntent().getExtras(), this.mapView);
    BNMapController.getInstance().switchITSMode(true);
    BNMapController.getInstance().showTrafficMap(true);
    ((ViewGroup)findViewById(R.id.CNavigatorActivity_mapview)).addView(localView);
    BNavigator.getInstance().setListener(this.navListener);
    BNavigator.getInstance().startNav();
    // onDestroy clears this observer so the planner no longer holds a callback into this activity.
    BNRoutePlaner.getInstance().setObserver(new RoutePlanObserver(this, new RoutePlanCallback(this)));
    // A pending navigate run mode is consumed here so it applies only once.
    if (CMainActivity.runMode == ModeConstants.MODE_NAVIGATE) {
      CMainActivity.runMode = ModeConstants.MODE_NORMAL;
    }
  }
  
  @Override
  public void onDestroy()
  {
    BNavigator.destory();
    // The observer is cleared and a null handler is sent before super.onDestroy, so neither the
    // planner nor the dispatcher keeps a reference to this destroyed activity.
    BNRoutePlaner.getInstance().setObserver(null);
    Message localMessage = new Message();
    localMessage.what = 1050;
    localMessage.obj = null;
    if (CMainActivity.stateDispatcher != null) {
      CMainActivity.stateDispatcher.getHandler().sendMessage(localMessage);
    }
    super.onDestroy();
  }
  
  @Override
  public void onPause()
  {
    // The navigator pauses before super and the map controller after it; onResume keeps the same
    // sequence.
    BNavigator.getInstance().pause();
    super.onPause();
    BNMapController.getInstance().onPause();
    // Background playback continues unless the pauseOnBackground setting asks for a pause.
    if ((CMainActivity.playerController != null) && (AppConfig.pauseOnBackground)) {
      CMainActivity.playerController.pause();
    }
  }
  
  @Override
  public void onResume()
  {
    BNavigator.getInstance().resume();
    super.onResume();
    BNMapController.getInstance().onResume();
    // Reapplies the orientation layout, which also refreshes the icons, so the call below
    // refreshes them a second time.
    onConfigurationChanged(getResources().getConfiguration());
    refreshPlayState();
    StatusUtil.setNavigating(true);
  }
  
  /**
   * Does nothing while talkManager is null, and then hang icons are not refreshed either, even if
   * callManager exists. A ttsState other than 15 lets the TTS state pick the talk icon; at 15 the
   * dialog state picks it.
   */
  public void refreshPlayState()
  {
    if (CMainActivity.talkManager != null)
    {
      if (CMainActivity.talkManager.ttsState != 15) {
        updateTalkIcon();
      } else {
        updateCallStateView();
      }
      updateHangStateIcons();
    }
  }
  
  /**
   * dialogState 0 shows the talk icon and 1, 6 and 8 show the stop icon. States 2 to 5 only log,
   * and other values leave the icon unchanged.
   */
  public void updateCallStateView()
  {
    if (CMainActivity.talkManager != null)
    {
      switch (CMainActivity.talkManager.dialogState)
      {
      case 0: 
        this.talkIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_talk));
        Log.i("ProcessLog", "对话状态：空闲");
        break;
      case 1: 
        this.talkIcon.setImageDrawable(getResources().getDrawable(R.drawable.stop_tts));
        Log.i("ProcessLog", "对话状态：忙碌");
        break;
      case 2: 
        Log.i("ProcessLog", "对话状态：注册成功");
        break;
      case 3: 
        Log.i("ProcessLog", "对话状态：注册失败");
        break;
      case 4: 
        Log.i("ProcessLog", "对话状态：注销成功");
        break;
      case 5: 
        Log.i("ProcessLog", "对话状态：注销失败");
        break;
      case 6: 
      case 8: 
        this.talkIcon.setImageDrawable(getResources().getDrawable(R.drawable.stop_tts));
        break;
      default: 
        break;
      }
    }
  }
  
  /**
   * Only state 0 resets all three icons. States 1 and 2 change just one icon, so the others keep
   * whatever an earlier state set. These drawables decide which branch onClick takes on the next
   * tap.
   */
  public void updateHangStateIcons()
  {
    if (CMainActivity.callManager != null)
    {
      switch (CMainActivity.callManager.callState)
      {
      case 0: 
        this.secretaryIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_secrery));
        this.dialIcon.setImageDrawable(getResources().getDrawable(R.drawable.main_hangoff));
        // The dial icon is shown only in call states 3 to 5.
        this.dialIcon.setVisibility(View.GONE);
        this.i66PhoneIcon.setImageDrawable(getResources().getDrawable(R.drawable.main_activity_logo));
        break;
      case 1: 
        this.secretaryIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_secrery2));
        break;
      case 2: 
        this.i66PhoneIcon.setImageDrawable(getResources().getDrawable(R.drawable.main_activity_logo_hangon2));
        break;
      case 3: 
        // States 3 and 5 show main_hangon and state 4 shows main_hangoff. onClick answers from
        // state 4 and sends 1045 from 3 and 5.
        this.dialIcon.setImageDrawable(getResources().getDrawable(R.drawable.main_hangon));
        this.dialIcon.setVisibility(View.VISIBLE);
        break;
      case 4: 
        this.dialIcon.setImageDrawable(getResources().getDrawable(R.drawable.main_hangoff));
        this.dialIcon.setVisibility(View.VISIBLE);
        break;
      case 5: 
        this.dialIcon.setImageDrawable(getResources().getDrawable(R.drawable.main_hangon));
        this.dialIcon.setVisibility(View.VISIBLE);
        break;
      default: 
        break;
      }
    }
  }
  
  public void updateTalkIcon()
  {
    if (CMainActivity.talkManager != null)
    {
      // ttsState 10 to 14 show the stop icon and 15 shows the talk icon; any other value leaves
      // the icon unchanged.
      switch (CMainActivity.talkManager.ttsState)
      {
      case 10: 
      case 11: 
      case 12: 
      case 13: 
      case 14: 
        this.talkIcon.setImageDrawable(getResources().getDrawable(R.drawable.stop_tts));
        break;
      case 15: 
        this.talkIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_talk));
        Log.i("ProcessLog", "对话状态：空闲");
        break;
      default: 
        break;
      }
    }
  }
}
