/*
 * Builds and runs a payment dialog with three parts: a title bar with a close icon, a left column
 * with one selectable row per known channel code, and a right panel showing account, goods, amount
 * and a confirm button. The constructor reads the order details from the PayInfo held by
 * PayManager. onCreate builds the whole view tree through createContentView, which ends by
 * selecting the first row. A row click marks that row as selected by disabling it, and the confirm
 * button maps the selected row back to its channel code and starts the matching payer. While
 * payInfo.waitingForResult is set, regaining window focus closes the dialog and queries the order
 * status on the server.
 */
package com.cyvatix.sdk.pay.inner.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.cyvatix.sdk.pay.inner.base.PayInfo;
import com.cyvatix.sdk.pay.inner.log.PayLogger;
import com.cyvatix.sdk.pay.inner.platform.ControlUI;
import com.cyvatix.sdk.pay.inner.platform.PayManager;
import com.cyvatix.sdk.pay.inner.model.PayResponse;
import com.cyvatix.sdk.pay.inner.service.OrderQueryService;
import com.cyvatix.sdk.pay.inner.ui.Activity.MainLandUI;
import com.cyvatix.sdk.pay.inner.ui.ImageCache;
import com.cyvatix.sdk.pay.inner.ui.uiUtils;
import com.cyvatix.sdk.pay.inner.utils.PackageUtils;
import com.cyvatix.sdk.pay.inner.utils.payment.AlipayPayer;
import com.cyvatix.sdk.pay.inner.utils.payment.AlipayUrlPayer;
import com.cyvatix.sdk.pay.inner.utils.payment.AsyncRequestTask;
import com.cyvatix.sdk.pay.inner.utils.payment.OrderProcessor;
import com.cyvatix.sdk.pay.inner.utils.payment.RequestCallback;
import com.cyvatix.sdk.pay.inner.utils.payment.WechatPay;

import java.util.ArrayList;

public class PayDialog extends Dialog implements View.OnClickListener {
	/**
	 * 充值通道
	 */
	private ArrayList<String> channelCodes;
	
	/**
	 * 默认选择通道
	 */
	private String defaultChannel = "3";
	
	/**
	 * 上下文对象
	 */
	private Context context;
	
	/**
	 * Shared with PayManager: checkOrderStatus and onWindowFocusChanged both read its
	 * waitingForResult flag, and checkOrderStatus reads the order id from it.
	 */
	private PayInfo payInfo;
	/**
	 * 用户名
	 */
	private String userName;
	/**
	 * 充值金额
	 */
	private String price;
	/**
	 * 商品名称
	 */
	private String goodsName;
	
	/**
	 * Same list object as channelCodes. Its size picks the spacer weight in createContentView, and
	 * that size also counts codes that got no row.
	 */
	private ArrayList<String> channelList;
	
	/** The code of each channel view, in view order: the codes of channelList that got a view. */
	private ArrayList<String> channelViewCodes;
	
	private Button confirmButton;
	
	/**
	 * The no-title feature is requested here, before any content is set, and the transparent
	 * background lets the content's own colors show. The order fields are read once here, so later
	 * changes to PayInfo do not reach the labels.
	 */
	public PayDialog(Context context, final ArrayList<String> channelCodes) {
		super(context);
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		this.context = context;
		this.channelCodes = channelCodes;
		channelList = this.channelCodes;
		payInfo = PayManager.getInstance().getPayInfo();
		userName = payInfo.orderInfo.getUserName();
		price = payInfo.orderInfo.getPrice();
		goodsName = payInfo.orderInfo.getGoodsName();
	}
	
	private LinearLayout channelContainer;
	/**
	 * Number of children in channelContainer: the channel rows plus the trailing spacer.
	 */
	private int count;
	/**
	 * Child position of the selected row. It starts at 0 and indexes channelViewCodes when confirm
	 * is pressed.
	 */
	private int selectedIndex;
	private ArrayList<RelativeLayout> channelViews;
	
	/**
	 * Each row gets a weight of 1 in the column's height. Its image and underline use state lists,
	 * so one setEnabled call on the row switches its whole look.
	 */
	private RelativeLayout createChannelItem(Context context, MainLandUI.PAYTYPE payType) {
		LinearLayout.LayoutParams lp = null;
		LayoutParams imgViewLP = null;
		lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1);
		RelativeLayout layout = new RelativeLayout(context);
		layout.setBackgroundColor(0xfffafafa);
		layout.setLayoutParams(lp);
		ImageView imgView = uiUtils.createImageView(context);
		imgViewLP = new LayoutParams(uiUtils.scaleFloat(100), uiUtils.dpToPx(25));
		imgViewLP.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
		imgViewLP.addRule(RelativeLayout.CENTER_VERTICAL, 1);
		imgViewLP.setMargins(0, uiUtils.dpToPx(8), 0, 0);
		imgView.setLayoutParams(imgViewLP);
		StateListDrawable drawable;
		
		// A StateListDrawable uses the first state set that matches, and the empty set matches
		// every state, so the enabled entry must be added first. A disabled row, which is the
		// selected one, shows the image stored under the key with the _enable suffix.
		switch (payType) {
			case ALI:
				drawable = new StateListDrawable();
				drawable.addState(new int[]{android.R.attr.state_enabled}, new BitmapDrawable(ImageCache.getImages().get("qiqu_ll_alipay")));
				drawable.addState(new int[]{}, new BitmapDrawable(ImageCache.getImages().get("qiqu_ll_alipay_enable")));
				imgView.setImageDrawable(drawable);
				break;
			case WECHAT:
				drawable = new StateListDrawable();
				drawable.addState(new int[]{android.R.attr.state_enabled}, new BitmapDrawable(ImageCache.getImages().get("qiqu_ll_wechatpay")));
				drawable.addState(new int[]{}, new BitmapDrawable(ImageCache.getImages().get("qiqu_ll_wechatpay_enable")));
				imgView.setImageDrawable(drawable);
				break;
			case JD:
				drawable = new StateListDrawable();
				drawable.addState(new int[]{android.R.attr.state_enabled}, new BitmapDrawable(ImageCache.getImages().get("qiqu_ll_jdpay")));
				drawable.addState(new int[]{}, new BitmapDrawable(ImageCache.getImages().get("qiqu_ll_jdpay_enable")));
				imgView.setImageDrawable(drawable);
				break;
			case PLATFORM:
				drawable = new StateListDrawable();
				drawable.addState(new int[]{android.R.attr.state_enabled}, new BitmapDrawable(ImageCache.getImages().get("qiqu_ll_platform")));
				drawable.addState(new int[]{}, new BitmapDrawable(ImageCache.getImages().get("qiqu_ll_platform_enable")));
				imgView.setImageDrawable(drawable);
				break;
			case TICKET:
				drawable = new StateListDrawable();
				drawable.addState(new int[]{android.R.attr.state_enabled}, new BitmapDrawable(ImageCache.getImages().get("qiqu_ll_ticket")));
				drawable.addState(new int[]{}, new BitmapDrawable(ImageCache.getImages().get("qiqu_ll_ticket_enable")));
				imgView.setImageDrawable(drawable);
				break;
			case PAYCHANNEL_IPAYNOWALI:
				drawable = new StateListDrawable();
				drawable.addState(new int[]{android.R.attr.state_enabled}, new BitmapDrawable(ImageCache.getImages().get("qiqu_ll_alipay")));
				drawable.addState(new int[]{}, new BitmapDrawable(ImageCache.getImages().get("qiqu_ll_alipay_enable")));
				imgView.setImageDrawable(drawable);
				break;
		}
		
		View underline = uiUtils.createView(context);
		LayoutParams underlineLP = new LayoutParams(LayoutParams.MATCH_PARENT, uiUtils.dpToPx(2));
		underlineLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
		underline.setLayoutParams(underlineLP);
		// The underline is light grey while the row is enabled and orange once setEnabledRecursive
		// disables it as the selected row.
		StateListDrawable bgLayer = new StateListDrawable();
		bgLayer.addState(new int[]{android.R.attr.state_enabled}, new ColorDrawable(0xfff5f5f5));
		bgLayer.addState(new int[]{}, new ColorDrawable(0xfffea501));
		underline.setBackgroundDrawable(bgLayer);
		layout.addView(imgView);
		layout.addView(underline);
		return layout;
	}
	
	private void bindClickListener(View view) {
		view.setOnClickListener(this);
	}
	
	/**
	 * Recurses so that the row's image and underline change state along with the row itself. Group
	 * backgrounds become white when disabled, matching the white info pane, and go back to
	 * off-white 0xfffafafa when enabled.
	 */
	private void setEnabledRecursive(View v, boolean enabled) {
		if (v instanceof ViewGroup && enabled) {
			v.setBackgroundColor(0xfffafafa);
		} else if (v instanceof ViewGroup) {
			v.setBackgroundColor(0xffffffff);
		}
		v.setEnabled(enabled);
		if (v instanceof ViewGroup) {
			for (int k = 0, len = ((ViewGroup) v).getChildCount(); k < len; k++) {
				setEnabledRecursive(((ViewGroup) v).getChildAt(k), enabled);
			}
		}
	}
	
	/**
	 * Fixed view ids used by RelativeLayout rules and by onClick, so they must stay distinct from
	 * each other. Channel rows and the spacer get no id.
	 */
	int titleBarId = 1;
	int closeButtonId = 3;
	int accountLabelId = 4;
	int accountValueId = 5;
	int goodsLabelId = 6;
	int goodsValueId = 7;
	int amountLabelId = 8;
	int amountValueId = 9;
	int confirmButtonId = 10;
	
	/**
	 * Lays out three label and value rows with RelativeLayout rules. Each label sits below the
	 * previous label and aligns to the first label's left edge, and each value sits to the right
	 * of its own label. This method also assigns confirmButton, which onClick reads on every call,
	 * so it must run before any onClick.
	 */
	private RelativeLayout createInfoPanel(Context context) {
		RelativeLayout root = null;
		LayoutParams rootLP;
		TextView accountLabel;
		LayoutParams accountLabelLP;
		TextView accountValue;
		LayoutParams accountValueLP;
		TextView goodsLabel;
		LayoutParams goodsLabelLP;
		TextView goodsValue;
		LayoutParams goodsValueLP;
		TextView amountLabel;
		LayoutParams amountLabelLP;
		TextView amountValue;
		LayoutParams amountValueLP;
		rootLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		root = new RelativeLayout(context);
		root.setLayoutParams(rootLP);
		accountLabel = new TextView(context);
		accountLabelLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		accountLabelLP.setMargins(uiUtils.dpToPx(25), uiUtils.dpToPx(30), 0, 0);
		accountLabel.setText("支付账户 : ");
		accountLabel.setTextColor(0xff737373);
		accountLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		accountLabel.setId(accountLabelId);
		accountLabel.setLayoutParams(accountLabelLP);
		accountValue = new TextView(context);
		accountValueLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		accountValueLP.setMargins(0, uiUtils.dpToPx(30), 0, 0);
		accountValue.setSingleLine(true);
		accountValue.setEllipsize(TruncateAt.END);
		// A null name leaves the text empty. A long name stays on one line and is cut with an
		// ellipsis.
		if (userName != null) {
			accountValue.setText(userName);
		}
		accountValue.setTextColor(0xff737373);
		accountValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		accountValue.setId(accountValueId);
		accountValueLP.addRule(RelativeLayout.RIGHT_OF, accountLabel.getId());
		accountValue.setLayoutParams(accountValueLP);
		goodsLabel = new TextView(context);
		goodsLabelLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		goodsLabelLP.setMargins(0, uiUtils.dpToPx(8), 0, 0);
		goodsLabel.setText("购买商品 : ");
		goodsLabel.setTextColor(0xff737373);
		goodsLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		goodsLabel.setId(goodsLabelId);
		goodsLabelLP.addRule(RelativeLayout.BELOW, accountLabel.getId());
		goodsLabelLP.addRule(RelativeLayout.ALIGN_LEFT, accountLabel.getId());
		goodsLabel.setLayoutParams(goodsLabelLP);
		goodsValue = new TextView(context);
		goodsValueLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		goodsValueLP.setMargins(0, uiUtils.dpToPx(8), 0, 0);
		goodsValue.setSingleLine(true);
		goodsValue.setEllipsize(TruncateAt.END);
		if (goodsName != null) {
			goodsValue.setText(goodsName);
		}
		goodsValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		goodsValue.setTextColor(0xfff34755);
		goodsValue.setId(goodsValueId);
		goodsValueLP.addRule(RelativeLayout.BELOW, accountLabel.getId());
		
		goodsValueLP.addRule(RelativeLayout.RIGHT_OF, goodsLabel.getId());
		goodsValue.setLayoutParams(goodsValueLP);
		amountLabel = new TextView(context);
		amountLabelLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		amountLabelLP.setMargins(0, uiUtils.dpToPx(12), 0, 0);
		amountLabel.setText("充值金额 : ");
		amountLabel.setTextColor(0xff737373);
		amountLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		amountLabel.setId(amountLabelId);
		amountLabelLP.addRule(RelativeLayout.BELOW, goodsLabel.getId());
		amountLabelLP.addRule(RelativeLayout.ALIGN_LEFT, goodsLabel.getId());
		amountLabel.setLayoutParams(amountLabelLP);
		amountValue = new TextView(context);
		amountValueLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		amountValueLP.setMargins(0, uiUtils.dpToPx(12), 0, 0);
		amountValue.setText(price + "元");
		amountValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		amountValue.setTextColor(0xfff34755);
		amountValue.setId(amountValueId);
		amountValueLP.addRule(RelativeLayout.BELOW, goodsLabel.getId());
		amountValueLP.addRule(RelativeLayout.RIGHT_OF, amountLabel.getId());
		amountValue.setLayoutParams(amountValueLP);
		GradientDrawable border = new GradientDrawable();
		border.setShape(GradientDrawable.RECTANGLE);
		border.setColor(0xfffea501);
		border.setStroke(uiUtils.dpToPx(1), 0xffc9c9c9);
		// setCornerRadius takes pixels, so the radius is 3 px rather than 3 dp.
		border.setCornerRadius(3);
		confirmButton = new Button(context);
		LayoutParams rechargeButtonLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The button sits 60 dp below the amount and lines up with the labels' left edge. Because
		// it wraps its content, the uneven 60 and 80 dp side padding sets its width.
		rechargeButtonLP.setMargins(0, uiUtils.dpToPx(60), 0, 0);
		rechargeButtonLP.addRule(RelativeLayout.BELOW, amountValue.getId());
		rechargeButtonLP.addRule(RelativeLayout.ALIGN_LEFT, goodsLabel.getId());
		confirmButton.setText("确认充值");
		confirmButton.setTextColor(Color.WHITE);
		confirmButton.setBackgroundDrawable(border);
		
		confirmButton.setPadding(uiUtils.dpToPx(60), uiUtils.dpToPx(8), uiUtils.dpToPx(80), uiUtils.dpToPx(8));
		confirmButton.setLayoutParams(rechargeButtonLP);
		confirmButton.setId(confirmButtonId);
		// The listener is set directly, and onClick recognises this button by its id 10.
		confirmButton.setOnClickListener(this);
		root.addView(accountLabel);
		root.addView(accountValue);
		root.addView(goodsLabel);
		root.addView(goodsValue);
		root.addView(amountLabel);
		root.addView(amountValue);
		root.addView(confirmButton);
		return root;
	}
	
	/**
	 * Builds a 40 dp white bar with an 18 dp close icon aligned right and a 1 dp grey line along
	 * its bottom. Its id is what the content area is placed below.
	 */
	private RelativeLayout createTitleBar(Context context) {
		RelativeLayout titleBar = null;
		LayoutParams titleBarLP = null;
		ImageView closeButton = null;
		LayoutParams closeButtonLP = null;
		View underline = null;
		LayoutParams underlineLP = null;
		// titleBar
		titleBarLP = new LayoutParams(LayoutParams.MATCH_PARENT, uiUtils.dpToPx(40));
		titleBar = (RelativeLayout) uiUtils.createLayout(context, uiUtils.LAYOUT.RELATIVELAYOUT, titleBarLP);
		titleBar.setBackgroundColor(Color.WHITE);
		titleBar.setId(titleBarId);
		// closeButton
		closeButton = uiUtils.createImageView(context);
		closeButtonLP = new LayoutParams(uiUtils.dpToPx(18), uiUtils.dpToPx(18));
		closeButtonLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
		closeButtonLP.addRule(RelativeLayout.CENTER_VERTICAL, 1);
		closeButtonLP.setMargins(0, uiUtils.scaleInt(10), uiUtils.scaleInt(5), uiUtils.scaleInt(5));
		
		
		closeButton.setImageDrawable(new BitmapDrawable(ImageCache.getImages().get("qiqu_close")));
		closeButton.setVisibility(View.VISIBLE);
		closeButton.setId(closeButtonId);
		bindClickListener(closeButton);
		// underline
		underline = uiUtils.createView(context);
		underline.setBackgroundColor(0xffe7e7e7);
		underlineLP = new LayoutParams(LayoutParams.MATCH_PARENT, uiUtils.dpToPx(1));
		underlineLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
		titleBar.addView(closeButton, closeButtonLP);
		titleBar.addView(underline, underlineLP);
		return titleBar;
	}
	
	/**
	 * Puts the channel column (weight 4) and the info pane (weight 7.5) side by side under the
	 * title bar. It recreates channelViews and channelViewCodes, so each call rebuilds the
	 * selection state.
	 */
	public View createContentView(Context context) {
		this.context = context;
		RelativeLayout contentView = null;
		LayoutParams contentViewLP = null;
		
		
		RelativeLayout titleBar = null;
		
		LinearLayout contentAreaContainer = null;
		LayoutParams contentAreaLP = null;
		LinearLayout.LayoutParams channelAreaLP = null;
		FrameLayout infoPane = null;
		LinearLayout.LayoutParams infoPaneLP = null;
		
		
		// 创建UI
		contentViewLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		contentView = (RelativeLayout) uiUtils.createLayout(context, uiUtils.LAYOUT.RELATIVELAYOUT, contentViewLP);
		
		
		titleBar = createTitleBar(context);
		
		contentAreaLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		contentAreaContainer = (LinearLayout) uiUtils.createLayout(context, uiUtils.LAYOUT.LINEARLAYOUT, contentAreaLP);
		// The BELOW rule is added to the same params object after the layout is created. Without
		// it, the content area would start at the top and overlap the title bar.
		contentAreaLP.addRule(RelativeLayout.BELOW, titleBarId);
		
		channelAreaLP = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 4);
		channelContainer = (LinearLayout) uiUtils.createLayout(context, uiUtils.LAYOUT.LINEARLAYOUT, channelAreaLP);
		channelContainer.setOrientation(LinearLayout.VERTICAL);
		channelViews = new ArrayList<RelativeLayout>();
		channelViewCodes = new ArrayList<String>();

		PayLogger.debug("payChannel:" + channelList);
		// Codes 3, 4, 6, 10 and 19 each get a row, and any other code is skipped.
		for (String code : channelList) {
			// 按通道码创建对应的支付方式，未知通道码跳过
			if (code.equals("3")) {
				channelViews.add(createChannelItem(context, MainLandUI.PAYTYPE.ALI));
			} else if (code.equals("4")) {
				channelViews.add(createChannelItem(context, MainLandUI.PAYTYPE.TICKET));
			} else if (code.equals("6")) {
				channelViews.add(createChannelItem(context, MainLandUI.PAYTYPE.PLATFORM));
			} else if (code.equals("10")) {
				channelViews.add(createChannelItem(context, MainLandUI.PAYTYPE.WECHAT));
			} else if (code.equals("19")) {
				channelViews.add(createChannelItem(context, MainLandUI.PAYTYPE.PAYCHANNEL_IPAYNOWALI));
			}
			// A code is added only when this pass added a row, which keeps channelViewCodes
			// aligned by index with channelViews. For example, codes [3, 7, 10] give rows for 3
			// and 10 and channelViewCodes [3, 10].
			if (channelViews.size() > channelViewCodes.size()) {
				channelViewCodes.add(code);
			}
		}
		for (int i = 0; i < channelViews.size(); i++) {
			channelContainer.addView(channelViews.get(i));
		}
		
		// Weight of the blank spacer under the rows, where each row has weight 1. For example, 3
		// codes give rate 4: in layoutMode 0 each row takes 1/7 of the column height, and
		// otherwise the spacer weight is 8 and each row takes 1/11. Sizes of 0 or above 6 fall to
		// 2.
		float rate;
		switch (channelList.size()) {
			case 1:
				rate = 6;
				break;
			case 2:
				rate = 5;
				break;
			case 3:
				rate = 4;
				break;
			case 4:
				rate = 3;
				break;
			case 5:
				rate = 2;
				break;
			case 6:
				rate = 1;
				break;
			default:
				rate = 2;
				break;
		}
		View view = new FrameLayout(context);
		if (ImageCache.layoutMode == 0) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, rate);
			channelContainer.addView(view, lp);
		} else {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, rate + 4);
			channelContainer.addView(view, lp);
		}
		// This count includes the spacer, so it is one more than channelViews.size().
		count = channelContainer.getChildCount();
		// 所有通道
		for (int i = 0; i < count; i++) {
			channelContainer.getChildAt(i).setOnClickListener(this);
		}
		
		infoPaneLP = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 7.5f);
		infoPane = (FrameLayout) uiUtils.createLayout(context, uiUtils.LAYOUT.FRAMELAYOUT, infoPaneLP);
		infoPane.setBackgroundColor(0xffffffff);
		
		infoPane.addView(createInfoPanel(context));
		
		
		contentAreaContainer.addView(channelContainer, channelAreaLP);
		contentAreaContainer.addView(infoPane, infoPaneLP);
		contentView.addView(titleBar);
		contentView.addView(contentAreaContainer);
		// Selects the first row, which disables it and enables the rest. With no rows, child 0 is
		// the spacer and the call changes nothing. This call must come after createInfoPanel,
		// because onClick reads confirmButton.
		onClick(channelContainer.getChildAt(0));
		return contentView;
	}
	
	/**
	 * Queries the server only while a result is awaited. The query runs in the background and its
	 * answer is handled on the main thread. A null response reports failure but leaves
	 * waitingForResult set, so the next focus gain queries again. Any other response clears the
	 * flag first, so each order result is reported once.
	 */
	public void checkOrderStatus() {
		PayLogger.info("pay dialog dismiss");
		/**
		 * 仅在等待支付结果时查询订单状态
		 */
		if (payInfo.waitingForResult) {
			new AsyncRequestTask(new RequestCallback() {
				@Override
				public void onStart() {
				}
				
				@Override
				public void onProgress(int progress) {
				}
				
				@Override
				public PayResponse request() {
					OrderQueryService queryService = new OrderQueryService();
					return queryService.queryOrder(payInfo.orderInfo.getOrderId());
				}
				
				@Override
				public void onResult(PayResponse payResponse) {
					if (payResponse == null) {
						PayManager.getInstance().notifyFailure(-3, "订单返回为空");
					} else {
						// The flag is cleared before the response is parsed, so a parse error
						// still ends the wait and reports one failure.
						PayManager.getInstance().getPayInfo().waitingForResult = false;
						try {
							int status = payResponse.data.optInt("code");
							String cause = payResponse.data.optString("msg");
							// Only code 1 counts as paid. Any other code is reported as failure -3
							// with the server's msg, or with the default cancel text when msg is
							// empty.
							if (status == 1) {
								PayLogger.info("pay dialog dismiss" + status);
								PayManager.getInstance().notifyPaySuccess(payInfo.orderInfo.getOrderId());
							} else {
								if (TextUtils.isEmpty(cause)) {
									cause = "支付取消";
								}
								PayManager.getInstance().notifyFailure(-3, cause);
							}
						} catch (Throwable e) {
							PayLogger.info("pay dialog dismiss" + e);
							e.printStackTrace();
							PayManager.getInstance().notifyFailure(-3, "查询支付结果出错");
						}
						
					}
				}
			}).execute();
		}
	}
	
	@Override
	public void onClick(View view) {
		// Every click comes through this method: the confirm button, the close icon, the rows and
		// the spacer. The confirm branch returns early, so it never changes the selection.
		if (view.getId() == confirmButton.getId()) {
			// selectedIndex is a child position in channelContainer, so it indexes the codes that
			// got a view. With no channel view there is nothing to start.
			String payChannelCode = channelViewCodes.isEmpty() ? "" : channelViewCodes.get(selectedIndex);
			// Codes 3, 10 and 19 go to their own payers, while 4 and 6 use different submit
			// methods of OrderProcessor. An empty code, from a dialog without rows, matches no
			// case and does nothing. Code 10 first checks that WeChat is installed and shows a
			// toast otherwise.
			switch (payChannelCode) {
				case "3":
					new AlipayPayer(context).pay(payChannelCode);
					break;
				case "10":
					if (PackageUtils.isWechatInstalled(context)) {
						new WechatPay(context).pay(payChannelCode);
					} else {
						PayManager.getInstance().showToast("未安装微信");
					}
					break;
				case "19":
					new AlipayUrlPayer(context).payByUrl(payChannelCode);
					break;
				case "4":
					new OrderProcessor(context).submitPayDirect(payChannelCode);
					break;
				case "6":
					new OrderProcessor(context).submitPay(payChannelCode);
					break;
				default:
					break;
			}
			return;
		}
		
		// Closing reports the cancel to PayManager as failure -3. The method then carries on to
		// the row lookup below.
		if (view.getId() == closeButtonId) {
			ControlUI.getInstance().closeDialog();
			PayManager.getInstance().notifyFailure(-3, "支付取消");
		}
		
		
		// Row positions run from 0 to channelViews.size() - 1, and the spacer sits at
		// channelViews.size().
		int index = channelContainer.indexOfChild(view);
		
		if (index >= channelViews.size()) {
			return;
		}
		selectedIndex = index;
		
		// Disables only the clicked row, which gives it the selected look, and enables every other
		// child, including the spacer.
		for (int j = 0; j < count; j++) {
			setEnabledRecursive(channelContainer.getChildAt(j), index != j);
		}
		
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Builds the content from the context given to the constructor; createContentView stores
		// that same context again.
		setContentView(createContentView(context));
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		PayLogger.debug("pay dialog onWindowFocusChanged:" + hasFocus);
		// The fullscreen flag is set on every focus change. The immersive system UI flags are
		// applied again each time focus returns on API 19 and later.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			this.getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}
		
		
		// Regaining focus while a result is awaited, for example on coming back to this window
		// from another one, closes the dialog and queries the order. checkOrderStatus checks the
		// same flag again before it sends the request.
		if (hasFocus && payInfo.waitingForResult) {
			ControlUI.getInstance().closeDialog();
			checkOrderStatus();
		}
		
	}
	
	@Override
	public void show() {
		super.show();
		PayLogger.debug("PayDialog:show()...");
		// The size is set after super.show(), so the window takes the ImageCache dialog width and
		// height in place of the size it was shown with.
		WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
		layoutParams.width = ImageCache.dialogWidth;
		layoutParams.height = ImageCache.dialogHeight;
		this.getWindow().setAttributes(layoutParams);
	}
}
