/*
 * Connects the plugin payment interface to the MiCommplatform online payment flow. A purchase
 * request runs on the main thread and checks, in order, SDK init state, network and the product
 * table. If the user is not logged in, it logs in through XiaoMiWrapper first. It then posts the
 * order fields to IAPWrapper.getPayOrderId to get a server order id, and launches miUniPayOnline
 * with that id. Outcomes go to IAPWrapper.onPayResult as integer codes, and the last order id is
 * kept for getOrderId.
 */
package com.elravik.framework;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.elravik.Util.SdkHttpListener;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfoOnline;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class IAPOnlineXiaoMi implements InterfaceIAP {
	private static final String LOG_TAG = "IAPOnlineXiaoMi";
	private static final String ORDER_TYPE = "78";
	/**
	 * Set from the order-id response just before payment launches; null until the first successful
	 * response and overwritten by each later one.
	 */
	private String mOrderId;
	private Activity mActivity = null;
	/**
	 * Holds this instance so inner callbacks can pass it to IAPWrapper.onPayResult.
	 */
	private IAPOnlineXiaoMi mIAPOnlineXiaoMi = null;
	private boolean mDebug = false;

	public IAPOnlineXiaoMi(Context context) {
		this.mActivity = (Activity) context;
		this.mIAPOnlineXiaoMi = this;
		// Starts SDK initialisation as soon as the object is built; the context must be an
		// Activity or the cast above throws ClassCastException.
		configDeveloperInfo(Wrapper.getDeveloperInfo());
	}
	
	@Override
	public void payForProduct(final Hashtable<String, String> pInfo) {
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// Each failed check reports its code and stops, so a network check never runs
				// before init has succeeded.
				if (!XiaoMiWrapper.isInited()) {
					IAPOnlineXiaoMi.this.payResult( 6, "inited fialed!");
					return;
				}
				
				if (!XiaoMiWrapper.networkReachable(mActivity)) {
					IAPOnlineXiaoMi.this.payResult(1,
							"Network not available!");
					return;
				}

				if (pInfo == null) {
					LogD("ProductInfo error!");
					payResult(1, "ProductInfo error!");
					return;
				}

				// A logged-out user goes through login first, and payment continues only from the
				// login success callback.
				if (!XiaoMiWrapper.isLogined()) {
					userLogin(pInfo);
				} else {
					addPayment(pInfo);
				}
			}
		});
	}

	@Override
	public String getSDKVersion() {
		return XiaoMiWrapper.getSDKVersion();
	}

	@Override
	public String getPluginVersion() {
		return XiaoMiWrapper.getPluginVersion();
	}

	@Override
	public String getPluginId() {
		return XiaoMiWrapper.getPluginId();
	}

	private void configDeveloperInfo(final Hashtable<String, String> curCPInfo) {
		LogD("initDeveloperInfo invoked " + curCPInfo.toString());
		PluginWrapper.runOnMainThread(new Runnable(){
			@Override
			public void run() {
				// initSDK returns true at once when already initialised, so every later instance
				// also reports code 5 here.
				if(XiaoMiWrapper.initSDK(mActivity,curCPInfo)){
					LogD("initSDK successed!");
					payResult(5, "");
				}
				else {
					payResult(6, "");
				}
			}
		});
		
	}

	private void LogE(String msg, Exception e) {
		Log.e(LOG_TAG, msg, e);
		e.printStackTrace();
	}

	private void LogD(String msg) {
		if (mDebug) {
			Log.d(LOG_TAG, msg);
		}
	}

	@Override
	public void setDebugMode(boolean debug) {
		this.mDebug = debug;
	}
	
	/**
	 * Reports to IAPWrapper before logging, so the debug line appears after listeners have run.
	 */
	private void payResult(int ret, String msg){
		IAPWrapper.onPayResult(mIAPOnlineXiaoMi, ret, msg);
		LogD("XiaoMi result : " + ret + " msg : " + msg);	
	}
	
	private void userLogin(final Hashtable<String, String> info) {
		XiaoMiWrapper.userLogin(mActivity, new ILoginCallback() {

			@Override
			public void onSuccessed(int errorCode, String msg) {
				addPayment(info);
			}

			@Override
			public void onFailed(int errorCode, String msg) {
				// Login failure is reported as code 1 with the login message, bypassing payResult
				// and so without its debug log.
				IAPWrapper.onPayResult(IAPOnlineXiaoMi.this,1, msg);
			}
		});
	}
	
	private void addPayment(final Hashtable<String, String> pInfo) {
		try {
			final String productId = pInfo.get("Product_Id");//道具商品ID
			final String ProductPriceStr = pInfo.get("Product_Price");//道具商品价格，低于1时按1计算
			final String productName = pInfo.get("Product_Name");//道具商品名
			final String productCountStr = pInfo.get("Product_Count");//道具商品数量
			final String roleID = pInfo.get("Role_Id"); //玩家的游戏角色
			final String roleName = pInfo.get("Role_Name"); //角色名称
			final String serverId = pInfo.get("Server_Id") ; //玩家所在服务器
			final String roleLevel = pInfo.get("Role_Grade"); //玩家的游戏等级
			final String roleBalance = pInfo.get("Role_Balance"); //玩家余额

			// All nine fields are required; if any is missing the call ends with code 4 and sends
			// no network request, while EXT alone is optional.
			if (productId == null || ProductPriceStr == null || productName== null 
					|| productCountStr == null || roleID == null
					|| roleName == null || serverId == null || roleLevel == null || roleBalance == null) {
				payResult(4, "something is null");
				return;
			}
			
			String extrasParams = pInfo.get("EXT");

			// A non-numeric price or count throws NumberFormatException, which the outer catch
			// reports as code 1.
			float fProductPrice = Float.parseFloat(ProductPriceStr);
			if(fProductPrice<1.0f)
				fProductPrice = 1.0f;
			int productCount = 	Integer.parseInt(productCountStr);
			// The fraction is dropped after multiplying: price "6.5" with count 2 gives 13, and
			// price "0.3" is first raised to 1.
			final int money = (int)(fProductPrice *productCount);
			
			// The order-id request carries the configured uapi credentials, the fixed order type,
			// the computed money and the product count as coin_num.
			Hashtable<String, String> postParams = new Hashtable<String, String>();
			postParams.put("uapi_key" , XiaoMiWrapper.getUapiKey());
			postParams.put("uapi_secret" , XiaoMiWrapper.getUapiSecret());	
			postParams.put("order_type" , ORDER_TYPE);
			postParams.put("money" , String.valueOf(money));
			postParams.put("coin_num" , String.valueOf(productCount));
			postParams.put("user_id" , XiaoMiWrapper.getUserID());			//uid
			postParams.put("game_user_id" , roleID);			
			postParams.put("game_server_id" , serverId);		
			postParams.put("product_id" , productId);	 //商品id
			postParams.put("product_name" , productName);//商品id对应的名字
			// private_data is sent only when EXT is present and non-empty.
			if (extrasParams != null && extrasParams.length()>0)
				postParams.put("private_data" , extrasParams);

			IAPWrapper.getPayOrderId(mActivity, postParams, new SdkHttpListener() {
				@Override
				public void onResponse(String msg) {
					LogD("onResponse:" + msg);
					try {
						JSONObject json = new JSONObject(msg);
						String status = json.getString("status");
						// Only status "ok" with data.order_id continues; a missing key throws
						// JSONException and is reported as code 1.
						if (status.equals("ok"))
						{
							JSONObject jsonData = json.getJSONObject("data");
							mOrderId = jsonData.getString("order_id");

							// The SDK payment call is posted to the main thread rather than made
							// directly from the HTTP callback.
							PluginWrapper.runOnMainThread(new Runnable() {
								@Override
								public void run() {
									miUniPayOnline(mOrderId, money, roleID, roleName, serverId, roleLevel, roleBalance);
								}
							});
						}
						else
						{
							payResult(1, "getPayOrderId faild");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						payResult(
								1, "getPayOrderId faild"
										+ e.toString());
					}
				}

				@Override
				public void onError() {
					payResult( 1,
							"getPayOrderId->onError");
				}
			});
		} catch (Exception e) {
			LogE("Error during payment", e);
			payResult(1, "getPayOrderId faild "
					+ e.toString());
		}
	}
	
	/**
	 * Builds the purchase from the server order id and money, passes the server id as CP user info
	 * and the role details in a Bundle, then maps finishPayProcess codes: 0 becomes 0, -18004
	 * becomes 2, -18006 is dropped, and any other code becomes 1.
	 */
	private void miUniPayOnline(String payOrderId,int money,String roleID,String roleName,String serverId,String roleLevel,String roleBalance) {

		MiBuyInfoOnline online = new MiBuyInfoOnline();
		online.setCpOrderId(payOrderId);
		online.setCpUserInfo(serverId);
		online.setMiBi(money);

		Bundle bundle = new Bundle();
		bundle.putString("balance", roleBalance);
		bundle.putString("lv", roleLevel);
		bundle.putString("roleName", roleName);
		bundle.putString("roleId", roleID);
		bundle.putString("serverName", serverId);

		int aError = MiCommplatform.getInstance().miUniPayOnline(
				this.mActivity, online, bundle,
				new OnPayProcessListener() {

					@Override
					public void finishPayProcess(int code) {
						LogD("finishPayProcess code : " + code);
						switch (code) {
						case 0:
							payResult(0,
									"miUniPayOnline success");
							break;
						case -18004:
							payResult(
									2,
									"miUniPayOnline cancel");
							break;
						case -18003:
							payResult(1,
									"miUniPayOnline failed");
							break;
						// No result is reported for -18006, so listeners receive nothing for that
						// outcome.
						case -18006:
							break;
						default:
							payResult(1,
									"miUniPayOnline failed");
							break;
						}
					}
				});
		// A nonzero return from miUniPayOnline is reported as code 1 with that value in the
		// message, separately from any listener result.
		if (aError != 0)
			payResult(1,
					"miUniPayOnline failed!code=" + aError);
	}
	@Override
	public String getOrderId() {
		return mOrderId;
	}
}
