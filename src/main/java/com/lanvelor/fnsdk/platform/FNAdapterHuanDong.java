/*
 * Bridges the FN adapter calls to the XdGame channel SDK. init must run first, because it stores
 * the Activity that logout, the exit dialog, role updates and lifecycle forwarders such as onStart
 * and onStop use. Only after the channel init succeeds does it register the login callback that
 * feeds mUserListener and records mUid. pay fetches an FN order id before building the channel
 * PayInfo, and the role logging methods cache role and server fields that updateRoleInfo and pay
 * later send to the channel. init, login, logout, switchUser and pay post their work to the UI
 * thread.
 */
package com.lanvelor.fnsdk.platform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.lanvelor.fnsdk.core.SsjjFNAdapter;
import com.lanvelor.fnsdk.core.SsjjFNException;
import com.lanvelor.fnsdk.core.SsjjFNListener;
import com.lanvelor.fnsdk.core.SsjjFNLogManager;
import com.lanvelor.fnsdk.core.SsjjFNParams;
import com.lanvelor.fnsdk.core.SsjjFNSplashManager;
import com.lanvelor.fnsdk.core.entity.SsjjFNProduct;
import com.lanvelor.fnsdk.core.entity.SsjjFNTag;
import com.lanvelor.fnsdk.core.entity.SsjjFNUser;
import com.lanvelor.fnsdk.core.listener.SsjjFNExitDialogListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNExitListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNInitListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNOrderListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNPayListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNUserListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNUserListenerImpl;
import com.rallabex.sdk.base.bean.PayInfo;
import com.rallabex.sdk.base.bean.RoleInfo;
import com.rallabex.sdk.base.bean.User;
import com.rallabex.sdk.base.callback.ExitCallback;
import com.rallabex.sdk.base.callback.InitCallback;
import com.rallabex.sdk.base.callback.PayCallback;
import com.rallabex.sdk.base.callback.UserCallback;
import com.rallabex.sdk.base.impl.RoleImpl;
import com.rallabex.xdsy.XdGame;

import org.json.JSONException;
import org.json.JSONObject;

public class FNAdapterHuanDong extends SsjjFNAdapter {
	private Activity mActivity;
	private String mUid = "";
	/**
	 * Starts as a default listener so login callbacks have a target before setUserListener
	 * replaces it.
	 */
	private SsjjFNUserListener mUserListener = new SsjjFNUserListenerImpl(null);

	/**
	 * Copies this channel's ids and tag into the shared FNConfig, which toUser later reads for
	 * fnpid and fngid.
	 */
	FNAdapterHuanDong() {
		FNConfig.fn_gameId = FNConfigHuanDong.fn_gameId;
		FNConfig.fn_platformId = FNConfigHuanDong.fn_platformId;
		FNConfig.fn_platformTag = FNConfigHuanDong.fn_platformTag;
	}

	@Override
	public boolean isSurportFunc(String name) {
		return this.isIn(name, SsjjFNTag.FUNC_logout, SsjjFNTag.FUNC_showPlatformExitDialog, "onRequestPermissionsResult", "onConfigurationChanged");
	}

	@Override
	public void init(final Activity activity, final SsjjFNInitListener initListener) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mActivity = activity;
				SsjjFNLogManager.getInstance().logAppOpen(activity);
				SsjjFNSplashManager.showSplash(activity);
				XdGame.getInstance().onCreate(mActivity);
				// The user callback is registered only inside onSuccess, so login events are wired
				// up just before initListener hears of success. On failure, the channel's message
				// goes straight to onFailed.
				XdGame.getInstance().init(mActivity, new InitCallback() {
					@Override
					public void onSuccess() {
						XdGame.getInstance().setUserCallback(new UserCallback() {
							@Override
							public void onLoginSuccess(User user) {
								// mUid is kept so later FN log calls carry this uid unless
								// logLoginFinish replaces it.
								SsjjFNUser u = FNAdapterHuanDong.this.toUser(user);
								mUid = u.uid;
								mUserListener.onLoginSucceed(u);
							}

							@Override
							public void onLoginError(String s) {
								if (mUserListener != null) {
									mUserListener.onLoginFailed(s);
								}
							}

							@Override
							public void onLogout() {
								if (mUserListener != null) {
									mUserListener.onLogout();
								}
							}
						});
						initListener.onSucceed();
					}

					@Override
					public void onError(String s) {
						initListener.onFailed(s);
					}
				});
			}
		});
	}

	@Override
	public void setUserListener(SsjjFNUserListener userListener) {
		this.mUserListener = userListener;
	}

	@Override
	public void login(final Activity activity) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SsjjFNLogManager.getInstance().logBeforeLogin();
				mActivity = activity;
				XdGame.getInstance().login(mActivity);

			}
		});
	}

	/**
	 * Builds an FN user whose ext is a JSON string holding uid, an empty name, a fixed sdkVersion,
	 * the FN platform and game ids, and the channel sign and tstamp. The uid is turned into a
	 * string by concatenation. A JSONException only prints, leaving ext with whatever keys were
	 * already set.
	 */
	private SsjjFNUser toUser(User u) {
		JSONObject json = new JSONObject();
		String uid = u.getUid() + "";
		try {
			json.put("uid", uid);
			json.put("name", "");
			json.put("sdkVersion", "1.0.0");
			json.put("fnpid", FNConfig.fn_platformId);
			json.put("fngid", FNConfig.fn_gameId);
			json.put("sign", u.getSign());
			json.put("tstamp", u.getTstamp());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		SsjjFNUser user = new SsjjFNUser();
		user.uid = uid;
		user.name = "";
		user.ext = json.toString();
		return user;
	}



	@Override
	public void logout(final Activity activity) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Uses the stored mActivity rather than the activity argument.
				XdGame.getInstance().logout(mActivity);
			}
		});
	}

	@Override
	public void switchUser(final Activity activity) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	@Override
	public void pay(final Activity activity, final SsjjFNProduct product, final SsjjFNPayListener payListener) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mActivity = activity;
				// 获取FNSDK服务器分配的 orderId
				SsjjFNLogManager.getInstance().getOrderId(product.uid, product.serverId, product.price, product.callbackInfo, new SsjjFNOrderListener() {
					@Override
					public void onException(SsjjFNException e) {
						Log.d("mFNSDKOrderId", e.getMessage());
						payListener.onFailed(e.getMessage());
					}

					@Override
					public void onCompleted(Bundle bundle) {
						// For example, orderId 123 and uid u9 give 123_u9, and splitting on '_'
						// takes 123 back. With callbackInfo cb and serverId 1, the channel order
						// id becomes 123c__cbs__1u__u9.
						mFNSDKOrderId = bundle.getString("orderId") + "_" + product.uid;
						// 拼装orderId: the FN order id is only known here, once the request has answered
						String orderId = mFNSDKOrderId.split("_")[0] + "c__" + product.callbackInfo + "s__" + product.serverId + "u__" + product.uid;
						String productName = product.coinName;
						int price = 0;
						try {
							// The price must be a whole-number string: 6 parses, while 6.00 fails,
							// reports the bad value and skips the payment.
							price = Integer.valueOf(product.price);
						} catch (NumberFormatException e) {
							e.printStackTrace();
							payListener.onFailed("金额格式不正确，price=" + product.price);
							return;
						}
						PayInfo payInfo = new PayInfo();
						payInfo.setOrderId(orderId);
						payInfo.setAmount(price);
						payInfo.setItemName(productName);
						payInfo.setRatio(product.rate);
						payInfo.setCount(1);
						payInfo.setDesc(product.productDesc);
						RoleInfo roleInfo = new RoleInfo();
						roleInfo.setBalance("0");
						roleInfo.setPartyName("");
						roleInfo.setRoleId(product.roleId);
						roleInfo.setRoleLevel(product.level);
						roleInfo.setRoleName(product.roleName);
						roleInfo.setVip("0");
						roleInfo.setZoneId(product.serverId);
						// The zone name comes from mServerName cached by logCreateRole or
						// logEnterGame, and stays empty if neither has run.
						roleInfo.setZoneName(mServerName);
						payInfo.setRoleInfo(roleInfo);
						XdGame.getInstance().pay(mActivity, payInfo, new PayCallback() {
							@Override
							public void onError(String s) {
							}

							@Override
							public void onSuccess() {
							}
						});
					}
				});
			}
		});
	}

	@Override
	public void logLoginFinish(String userId) {
		// A null or blank id keeps the uid from login, but the FN log is still sent with the id as
		// given.
		if (userId != null && userId.trim().length() > 0) {
			mUid = userId;
		}
		SsjjFNLogManager.getInstance().logLoginFinish(userId);
	}

	/**
	 * Role and server details cached from the logging calls for updateRoleInfo and pay; the role
	 * level starts at 1 until a call sets it.
	 */
	private String mFNSDKOrderId = "";
	private String mRoleId = "";
	private String mRoleName = "";
	private String mRoleLevel = "1";
	private String mServerId = "";
	private String mServerName = "";

	@Override
	public void logSelectServer(String roleLevel, String roleId, String serverId) {
		mRoleLevel = roleLevel;
		mServerId = serverId;
		SsjjFNLogManager.getInstance().logSelectServer(roleLevel, mUid, roleId, serverId);
	}

	@Override
	public void logCreateRole(String roleId, String roleName, String serverId, String serverName) {
		mRoleId = roleId;
		mRoleName = roleName;
		mServerId = serverId;
		mServerName = serverName;
		SsjjFNLogManager.getInstance().logCreateRole(roleName, mUid, serverId);

		updateRoleInfo(RoleImpl.TYPE_ROLE_CREATE);
	}

	@Override
	public void logRoleLevel(String roleLevel, String serverId) {
		mRoleLevel = roleLevel;
		mServerId = serverId;
		SsjjFNLogManager.getInstance().logRoleLevel(roleLevel, mUid, serverId);

		updateRoleInfo(RoleImpl.TYPE_ROLE_LEVEL_UP);
	}

	@Override
	public void logEnterGame(String roleId, String roleName, String roleLevel, String serverId, String serverName) {
		mRoleId = roleId;
		mRoleName = roleName;
		mRoleLevel = roleLevel;
		mServerId = serverId;
		mServerName = serverName;

		updateRoleInfo(RoleImpl.TYPE_ROLE_ENTER);
	}

	/**
	 * Fills a RoleInfo from the cached fields, then asks RoleHelper for the role's creation time.
	 * The channel receives the role info with the given type whether the lookup succeeds or fails.
	 */
	private void updateRoleInfo(final String type) {
		final RoleInfo roleInfo = new RoleInfo();
		roleInfo.setBalance("0");
		roleInfo.setPartyName("");
		roleInfo.setRoleId(mRoleId);
		roleInfo.setRoleLevel(mRoleLevel);
		roleInfo.setRoleName(mRoleName);
		roleInfo.setVip("0");
		roleInfo.setZoneId(mServerId);
		roleInfo.setZoneName(mServerName);

		RoleHelper.getRoleCreateTime(mActivity, mUid, mServerId, mRoleId, new RoleHelper.RoleInfoListener() {
			@Override
			public void onSucceed(JSONObject jsonObject) {
				String creationTime = jsonObject.optString("creation_time", "0");
				// Values longer than ten characters keep only the first ten, so 1700000000123
				// becomes 1700000000; a missing key yields 0.
				if (creationTime != null && creationTime.length() > 10) {
					creationTime = creationTime.substring(0, 10);
				}
				try {
					Long.parseLong(creationTime);
				} catch (Exception e) {
				}
				roleInfo.setCreateTime(creationTime);
				XdGame.getInstance().setRoleInfo(mActivity, type, roleInfo);
			}

			@Override
			public void onFailed(String s) {
				// A failed lookup still sends the role info, with an empty creation time.
				roleInfo.setCreateTime("");
				XdGame.getInstance().setRoleInfo(mActivity, type, roleInfo);
			}
		});
	}

	@Override
	public void exit(SsjjFNExitListener exitLitener) {
		exitLitener.onCompleted();
	}

	@Override
	public void showPlatformExitDialog(final SsjjFNExitDialogListener l) {
		// l.onExit runs only from the channel's onSuccess callback.
		XdGame.getInstance().exit(mActivity, new ExitCallback() {
			@Override
			public void onSuccess() {
				l.onExit();
			}
		});
	}

	/**
	 * Each lifecycle hook calls the base adapter first, then forwards to the channel, passing the
	 * stored mActivity where the channel expects an Activity.
	 */
	@Override
	public void onStart() {
		super.onStart();
		XdGame.getInstance().onStart(mActivity);
	}

	@Override
	public void onRestart() {
		super.onRestart();
		XdGame.getInstance().onRestart(mActivity);
	}

	@Override
	public void onResume() {
		super.onResume();
		XdGame.getInstance().onResume(mActivity);
	}

	@Override
	public void onPause() {
		super.onPause();
		XdGame.getInstance().onPause(mActivity);
	}

	@Override
	public void onStop() {
		super.onStop();
		XdGame.getInstance().onStop(mActivity);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		XdGame.getInstance().onDestroy(mActivity);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		XdGame.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		XdGame.getInstance().onNewIntent(intent);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Returns true only for the two callback names it handles. The permission result is matched
	 * case-insensitively and forwarded to the channel, with requestCode defaulting to 0.
	 * onConfigurationChanged must match exactly; its configuration is read but not forwarded.
	 */
	@Override
	public boolean invoke(Activity activity, String methodName, SsjjFNParams args, SsjjFNListener listener) {
		boolean ret = false;

		// 申请权限回调
		if (methodName.equalsIgnoreCase("onRequestPermissionsResult")) {
			int requestCode = args.get("requestCode", Integer.valueOf(0)).intValue();
			String[] permissions = (String[]) args.getObj("permissions");
			int[] grantResults = (int[]) args.getObj("grantResults");
			XdGame.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
			ret = true;
		}
		// 配置改变时的回调
		if (methodName.equals("onConfigurationChanged")) {
			args.getObj("configuration");
			ret = true;
		}

		return ret;
	}
}
