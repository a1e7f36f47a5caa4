/*
 * Bridges the RongIMClient instant-messaging SDK to React Native JavaScript and also drives local
 * voice recording and playback. JavaScript calls the @ReactMethod methods. Most of them settle a
 * Promise once the SDK callback arrives, while asynchronous news (connection changes, incoming
 * messages, read receipts, typing, send results, recorder and playback updates) goes out as named
 * device events through sendEvent. Sending a message uses both paths: the promise resolves with
 * the stored message, and a separate SENDMSG event reports delivery success or failure. The
 * instance holds the last connection status and a recorder, player and proximity sensor that are
 * created lazily on first use. onSensorChanged relies on the player and sensor being set before
 * the listener is registered.
 */
package com.bridabex.igov.lib.modules.rong;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.TypingMessage.TypingStatus;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.ReadReceiptInfo;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Rong SDK API module
 *
 */
public class RongManager
        extends ReactContextBaseJavaModule
		implements RongIMClient.ConnectionStatusListener,
		RongIMClient.OnReceiveMessageListener,
		RongIMClient.ReadReceiptListener,
		RongIMClient.TypingStatusListener,
		AudioRecoderUtils.OnAudioStatusUpdateListener,
		SensorEventListener
{
	// 消息通知管理
	private RongNotifier notifier = null;

	ReactApplicationContext reactContext;
	// 发送图片进度
	private final String SENDIMAGE_PROGRESS_CHANGED="SendImageProgressChanged";
	// 当前连接状态
	private RongIMClient.ConnectionStatusListener.ConnectionStatus mConnectionStatus;
	/**
	 * Each of these string constants is the event name JavaScript subscribes to. This one is
	 * emitted by onChanged with the numeric "value" and the "message" of the new status.
	 */
	private final String CONNECTION_STATUS_CHANGED="ConnectionStatusChanged";
	// 正在输入状态
	private final String TYPING_STATUS_CHANGED="TypingStatusChanged";
	// 已读回执
	private final String READ_RECEIPT_RECEIVED ="ReadReceiptReceived";
	// 消息回执-收到请求端
	private final String MESSAGE_RECEIPT_REQUEST = "MessageReceiptRequest";
	// 消息回执-收到响应端
	private final String MESSAGE_RECEIPT_RESPONSE = "MessageReceiptResponse";
	// 收消息
	private final String RECEIVED ="Received";
	// 发消息
	private final String SENDMSG="SendMessage";
	// 当前会话对象
	private final String CONVERSATION_CHANGED="ConversationChanged";
	// 当前录音状态
	private final String RECODER_UPDATING="RecorderUpdating";
	/**
	 * Emitted by onStop(filePath) once a recording finishes, with the file under "path";
	 * JavaScript can hand that path to sendVoiceMessage.
	 */
	private final String RECODER ="Recoder";
	/**
	 * Emitted when playback completes or is stopped, with the same uri/msgid map that was built
	 * when playback started.
	 */
	private final String AUDIOSTOP ="AudioStop";
	/**
	 * Created by startRecorder on first use. stopRecorder and cancelRecord use it as is, so
	 * startRecorder must have run before them.
	 */
	private AudioRecoderUtils mAudioRecoderUtils;

	// 语音播放
	private PlayerManager playerManager;
	/**
	 * Both sensor fields are set together on the first playback. A null sensorManager is what
	 * tells playVoiceByURLAndID the proximity listener has not been registered yet.
	 */
	private Sensor sensor;
	private SensorManager sensorManager;

	@Override
	public String getName() {
		// JavaScript reaches this module under this name through NativeModules.
		return "RongManager";
	}

	public RongManager(ReactApplicationContext reactContext) {
		super(reactContext);
		// Listeners go onto the SDK singleton in the constructor, before any connect call, so
		// status changes raised while connecting already reach onChanged and fill
		// mConnectionStatus.
		RongIMClient.getInstance().setConnectionStatusListener(this);
		RongIMClient.getInstance().setOnReceiveMessageListener(this);
		RongIMClient.getInstance().setTypingStatusListener(this);
		RongIMClient.getInstance().setReadReceiptListener(this);
		// onReceived calls notifier.onNewMsg for every incoming message, so the notifier has to
		// exist before any message can arrive.
		startRong();
	}
	/*
     * Start Rong service
     */
	private void startRong(){
		// Broadcast notifier service.
		notifier = new RongNotifier();
		// The notifier is built from the application context rather than an activity, so it does
		// not need an activity in the foreground.
		notifier.init(this.getReactApplicationContext().getApplicationContext());
		//设置聊天通知聊天内容样式
		notifier.setNotificationInfoProvider(getNotificationListener());
	}


	/**
	 * 聊天消息监听
	 */
	protected RongNotifier.HXNotificationInfoProvider getNotificationListener() {
		//可以override此方法
		//比如说，如果你的应用中需要对不同用户的消息显示不同的内容，那么开发者可以做相应的处理
		return null;
	}

	@ReactMethod
	public void logout(){
		// Only forwards to the SDK. mConnectionStatus is not cleared here, so any change arrives
		// later through onChanged.
		RongIMClient.getInstance().logout();
	}
	/**
	 * 连接融云服务器
	 * @param token
	 */
	@ReactMethod
	public void connect(String token, final Promise promise) {
		// A one-element array lets the anonymous callback change the flag, because captured locals
		// must be effectively final. It keeps the promise from being rejected a second time if
		// both onTokenIncorrect and onError fire. onSuccess does not consult it.
		final boolean[] rejected = {false};
		// connect is called statically with the token, while every other SDK call here goes
		// through getInstance().
		RongIMClient.connect(token, new RongIMClient.ConnectCallback() {
			/**
			 * Token 错误。可以从下面两点检查 1.
			 * Token 是否过期，如果过期您需要向 App Server 重新请求一个新的 Token
			 * 2. token 对应的 appKey 和工程里设置的 appKey 是否一致
			 */
			@Override
			public void onTokenIncorrect() {
				if(!rejected[0]) {
					// Token problems reject with code "-1", so JavaScript can tell them apart from
					// SDK errors, which use the error code's text.
					promise.reject("-1","ConnectTokenIncorrect");
					Log.d("LoginActivity", "--onTokenIncorrect");
					rejected[0]=true;
				}
			}

			/**
			 * 连接融云成功
			 * @param userid 当前 token 对应的用户 id
			 */
			@Override
			public void onSuccess(String userid) {
				promise.resolve(userid);
				Log.d("LoginActivity", "--onSuccess---" + userid);
			}

			/**
			 * 连接融云失败
			 * @param errorCode 错误码，可到官网 查看错误码对应的注释
			 */
			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
				if(!rejected[0]) {
					// The rejection code here is the ErrorCode's toString(), unlike most methods
					// below, which pass String.valueOf(e.getValue()).
					promise.reject(errorCode.toString(), "onError");
					Log.d("LoginActivity", "--onError" + errorCode);
					rejected[0]=true;
				}
			}
		});
	}

	/**
	 * 重连服务器
	 */
	@ReactMethod
	public void reconnect(final Promise promise){
		// Same result mapping as connect, but without the rejected flag: every callback settles
		// the promise directly.
		RongIMClient.getInstance().reconnect(new RongIMClient.ConnectCallback() {
			/**
			 * Token 错误。可以从下面两点检查 1.
			 * Token 是否过期，如果过期您需要向 App Server 重新请求一个新的 Token
			 * 2. token 对应的 appKey 和工程里设置的 appKey 是否一致
			 */
			@Override
			public void onTokenIncorrect() {
				promise.reject("-1","ConnectTokenIncorrect");
				Log.d("LoginActivity", "--onTokenIncorrect");
			}

			/**
			 * 连接融云成功
			 * @param userid 当前 token 对应的用户 id
			 */
			@Override
			public void onSuccess(String userid) {
				promise.resolve(userid);
				Log.d("LoginActivity", "--onSuccess---" + userid);
			}

			/**
			 * 连接融云失败
			 * @param errorCode 错误码，可到官网 查看错误码对应的注释
			 */
			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
				promise.reject(errorCode.toString(),"onError");
				Log.d("LoginActivity", "--onError" + errorCode);
			}
		});
	}

	/**
	 * 获取连接状态
	 * @param promise
	 */
	@ReactMethod
	public void getConnectionStatus(final Promise promise) {
		// mConnectionStatus is only assigned in onChanged, so until the SDK reports a status this
		// method rejects with code "0".
		if(mConnectionStatus!=null){
			// Resolves the same numeric getValue() that the ConnectionStatusChanged event carries
			// under "value".
			int status = mConnectionStatus.getValue();
			promise.resolve(status);
		}
		else{
			promise.reject("0","获取连接状态错误");
		}
	}

	/**
	 * 获取单个会话
	 * @param conversationType
	 * @param targetId
	 * @param promise
	 */
	@ReactMethod
	public void getConversation(int conversationType, String targetId, final Promise promise){
		// ConversationType.setValue turns the integer from JavaScript into the SDK enum; every
		// method taking conversationType uses this mapping.
		RongIMClient.getInstance().getConversation(Conversation.ConversationType.setValue(conversationType), targetId, new RongIMClient.ResultCallback<Conversation>() {
			@Override
			public void onSuccess(Conversation conversation) {
				// A conversation the SDK cannot find resolves to JavaScript null instead of
				// rejecting.
				promise.resolve(conversation==null?null:Converter.SerializeConversation(conversation));
			}

			@Override
			public void onError(RongIMClient.ErrorCode e) {
				promise.reject(String.valueOf(e.getValue()),e.getMessage());
			}
		});
	}

	/**
	 * 获取会话列表
	 *
	 * @param promise
	 */
	@ReactMethod
	public void getConversationList(final Promise promise){
		RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
			@Override
			public void onSuccess(List<Conversation> conversations) {
				// A null or empty list resolves to an empty array, never to null.
				WritableArray r = new WritableNativeArray();
				if(conversations!=null){
					for (int i = 0;i<conversations.size();i++){
						Conversation c = conversations.get(i);
						WritableMap m = Converter.SerializeConversation(c);
						r.pushMap(m);
					}
				}
				promise.resolve(r);
			}

			@Override
			public void onError(RongIMClient.ErrorCode e) {
				promise.reject(String.valueOf(e.getValue()),e.getMessage());
			}
		});
	}

	/**
	 * 设置会话消息为已读的状态
	 * @param conversationType
	 * @param targetId
	 * @param promise
	 */
	@ReactMethod
	public void clearMessagesUnreadStatus(int conversationType, final String targetId,final Promise promise){
		RongIMClient.getInstance().getConversation(Conversation.ConversationType.setValue(conversationType), targetId, new RongIMClient.ResultCallback<Conversation>() {
			@Override
			public void onSuccess(Conversation conversation) {
				// The unread count is set to zero on the local object and ConversationChanged is
				// broadcast before the SDK clear call returns, so the UI updates even if that call
				// later fails.
				if (conversation!=null&&conversation.getUnreadMessageCount()>0) {
					conversation.setUnreadMessageCount(0);
					WritableMap r = Converter.SerializeConversation(conversation);
					sendEvent(CONVERSATION_CHANGED,r);
					// The promise is settled only by this inner callback or by the outer onError.
					RongIMClient.getInstance().clearMessagesUnreadStatus(Conversation.ConversationType.setValue(conversationType), targetId, new RongIMClient.ResultCallback<Boolean>() {
						@Override
						public void onSuccess(Boolean aBoolean) {
							promise.resolve(aBoolean);
						}

						@Override
						public void onError(RongIMClient.ErrorCode e) {
							promise.reject(String.valueOf(e.getValue()),e.getMessage());
						}
					});
				}
			}
			@Override
			public void onError(RongIMClient.ErrorCode e) {
				promise.reject(String.valueOf(e.getValue()),e.getMessage());
				}
		});
	}
	/**
	 * 获取历史消息
	 * @param conversationType
	 * @param targetId
	 * @param oldestMessageId
	 * @param count
	 * @param promise
	 */
	@ReactMethod
	public void getHistoryMessages(int conversationType, final String targetId, int oldestMessageId, int count, final Promise promise){
		// oldestMessageId and count go to the SDK unchanged; the SDK decides which page of history
		// they select.
		RongIMClient.getInstance().getHistoryMessages(Conversation.ConversationType.setValue(conversationType), targetId, oldestMessageId, count, new RongIMClient.ResultCallback<List<Message>>() {
			@Override
			public void onSuccess(List<Message> messages) {
				WritableArray r = new WritableNativeArray();
				// Collects received group messages that still owe a read-receipt response, so they
				// can be answered in one batch after the loop.
				List<Message> messageList = new ArrayList<>();
				if(messages!=null&&messages.size()>0){
					for (int i = 0;i<messages.size();i++){
						Message m = messages.get(i);
						WritableMap r1 = Arguments.createMap();
						Converter.SerializeMessage(m,r1);
						r.pushMap(r1);
						ReadReceiptInfo readReceiptInfo = m.getReadReceiptInfo();
						// A message qualifies only if all four checks hold. For example, in a
						// group page of three messages with one sent by the user and one already
						// answered, only the remaining received message is added.
						if (Conversation.ConversationType.setValue(conversationType) == Conversation.ConversationType.GROUP && readReceiptInfo != null && !readReceiptInfo.hasRespond() && m.getMessageDirection() == Message.MessageDirection.RECEIVE) {
							messageList.add(m);
						}
					}
				}
				if (messageList.size() > 0) {
					// One batched response covers every collected message. The callback is null,
					// so its outcome is not reported to JavaScript.
					RongIMClient.getInstance().sendReadReceiptResponse(Conversation.ConversationType.setValue(conversationType), targetId, messageList, null);
				}
				// The promise resolves before any read receipt is sent, so receipt failures never
				// change what JavaScript gets back.
				promise.resolve(r);
				// Only private conversations get the read receipt. It marks messages read up to the
				// sent time of the first element of the returned list.
				if (messages!=null&&messages.size()>0&&Conversation.ConversationType.setValue(conversationType) == Conversation.ConversationType.PRIVATE){
					RongIMClient.getInstance().sendReadReceiptMessage(Conversation.ConversationType.setValue(conversationType), targetId, messages.get(0).getSentTime());
				}
			}

			@Override
			public void onError(RongIMClient.ErrorCode e) {
				promise.reject(String.valueOf(e.getValue()),e.getMessage());
			}
		});
	}

	@ReactMethod
	public void sendReadReceiptMessage(final int conversationType, final String targetId, final int msgid){
		// The receipt uses the device's current time, so it marks everything up to now as read no
		// matter which msgid is passed.
		RongIMClient.getInstance().sendReadReceiptMessage(Conversation.ConversationType.setValue(conversationType), targetId, new Date().getTime());
		// Only a positive msgid triggers the group-response lookup. This method takes no promise,
		// so nothing is reported back to JavaScript.
		if(msgid>0){
			RongIMClient.getInstance().getMessage(msgid, new RongIMClient.ResultCallback<Message>() {
				@Override
				public void onSuccess(Message message) {
					List<Message> messageList = new ArrayList<>();
					// Same qualifying test as in getHistoryMessages, applied to the single
					// looked-up message.
					ReadReceiptInfo readReceiptInfo = message.getReadReceiptInfo();
					if (Conversation.ConversationType.setValue(conversationType) == Conversation.ConversationType.GROUP && readReceiptInfo != null && !readReceiptInfo.hasRespond() && message.getMessageDirection() == Message.MessageDirection.RECEIVE) {
						messageList.add(message);
					}
					if (messageList.size() > 0) {
						RongIMClient.getInstance().sendReadReceiptResponse(Conversation.ConversationType.setValue(conversationType), targetId, messageList, null);
					}
				}
				@Override
				public void onError(RongIMClient.ErrorCode e) {

				}
			});
		}
	}
	@ReactMethod
	public void getMessageReadReceipt(final int msgid, boolean containList, final Promise promise){
		RongIMClient.getInstance().getMessage(msgid, new RongIMClient.ResultCallback<Message>() {
			@Override
			public void onSuccess(Message message) {
				WritableMap r = Arguments.createMap();
				// containList is passed to Converter, which decides whether the serialized receipt
				// includes its list.
				Converter.SerializeReadReceiptInfo(message.getReadReceiptInfo(),containList,r);
				promise.resolve(r);
			}

			@Override
			public void onError(RongIMClient.ErrorCode e) {
				promise.reject(String.valueOf(e.getValue()),e.getMessage());
			}
		});
	}

	/**
	 * 获取推送消息
	 */
	private String getPushContent(){
		// Every send method passes this value as push content, so a change here affects all
		// message types at once.
		return  null;
	}

	/**
	 * 获取推送内容
	 */
	private String getPushData(){
		// Passed as push data next to getPushContent() in every send call.
		return null;
	}
	/**
	 * 发送文本消息
	 * @param conversationType 会话类型
	 * @param targetId
	 * @param promise
	 */
	@ReactMethod
	public void sendTextMessage(int conversationType, final String targetId, final String text, String ext, final Promise promise) {
		// ext is stored as the message's extra field, letting JavaScript attach its own data to a
		// text message.
		TextMessage msg = TextMessage.obtain(text);
		msg.setExtra(ext);
		// Two callbacks follow. The first reports delivery through the SendMessage event, with the
		// message id under "result" and "success" true or false. The second gets the stored
		// message and settles the promise, which can happen before delivery is known.
		RongIMClient.getInstance().sendMessage(Conversation.ConversationType.setValue(conversationType), targetId, msg, getPushContent(), getPushData(), new RongIMClient.SendMessageCallback() {
			@Override
			public void onError(Integer integer, RongIMClient.ErrorCode e) {
				WritableMap r = Arguments.createMap();
				r.putBoolean("success",false);
				r.putInt("result",integer);
				r.putString("error",e.getMessage());
				sendEvent(SENDMSG,r);
			}

			@Override
			public void onSuccess(Integer integer) {
				WritableMap r = Arguments.createMap();
				r.putBoolean("success",true);
				r.putInt("result",integer);
				sendEvent(SENDMSG,r);
			}
		}, new RongIMClient.ResultCallback<Message>() {
			@Override
			public void onSuccess(Message message) {
				WritableMap r = Arguments.createMap();
				Converter.SerializeMessage(message,r);
				promise.resolve(r);
				// A Received event with a null payload tells JavaScript the local message list
				// changed. Real incoming messages come from onReceived with "left" and "message".
				sendEvent(RECEIVED,null);
				// The message is reloaded by its id to read its conversation type. Only group
				// conversations go on to request read receipts.
				RongIMClient.getInstance().getMessage(message.getMessageId(), new RongIMClient.ResultCallback<Message>() {
					@Override
					public void onSuccess(final Message m) {
						if(m.getConversationType()== Conversation.ConversationType.GROUP){
							// When the request succeeds, the reloaded message m is marked as a
							// read-receipt message, with a ReadReceiptInfo created if it has none.
							// Failures are ignored.
							RongIMClient.getInstance().sendReadReceiptRequest(m, new RongIMClient.OperationCallback() {
								@Override
								public void onSuccess() {
									ReadReceiptInfo readReceiptInfo = m.getReadReceiptInfo();
									if (readReceiptInfo == null) {
										readReceiptInfo = new ReadReceiptInfo();
										m.setReadReceiptInfo(readReceiptInfo);
									}
									readReceiptInfo.setIsReadReceiptMessage(true);
								}
								@Override
								public void onError(RongIMClient.ErrorCode e) {

								}
							});
						}
					}
					@Override
					public void onError(RongIMClient.ErrorCode e) {
					}
				});
			}
			@Override
			public void onError(RongIMClient.ErrorCode e) {
				promise.reject(String.valueOf(e.getValue()),e.getMessage());
			}
		});
	}

	/**
	 * 发送图片消息
	 * @param conversationType
	 * @param targetId
	 * @param path
	 * @param promise
	 */
	@ReactMethod
	public void sendImageMessage(int conversationType, String targetId, String path, final Promise promise) {
		// The same URI serves as both thumbnail and local image source.
		ImageMessage imgMsg = ImageMessage.obtain(Uri.parse(path),Uri.parse(path));
		RongIMClient.getInstance().sendImageMessage(Conversation.ConversationType.setValue(conversationType), targetId, imgMsg,getPushContent(),getPushData(),new RongIMClient.SendImageMessageCallback(){
			@Override
			public void onAttached(Message message) {
				WritableMap r = Arguments.createMap();
				Converter.SerializeMessage(message,r);
				promise.resolve(r);
				sendEvent(RECEIVED,null);
			}

			@Override
			public void onError(Message message, RongIMClient.ErrorCode e) {
				WritableMap r = Arguments.createMap();
				r.putBoolean("success",false);
				// The message id is taken from the message object, matching the "result" field of
				// the text-message path.
				r.putInt("result",message.getMessageId());
				r.putString("error",e.getMessage());
				sendEvent(SENDMSG,r);
			}

			@Override
			public void onSuccess(Message message) {
				WritableMap r = Arguments.createMap();
				r.putBoolean("success",true);
				r.putInt("result",message.getMessageId());
				sendEvent(SENDMSG,r);
			}

			@Override
			public void onProgress(Message message, int i) {
				WritableMap r = Arguments.createMap();
				r.putInt("id",message.getMessageId());
				r.putInt("progress",i);
				// Reports the SDK's progress integer together with the message id, so JavaScript
				// can match progress to the message it received from onAttached.
				sendEvent(SENDIMAGE_PROGRESS_CHANGED,r);
			}
		});
	}

	/**
	 * 发送地理位置消息
	 * @param conversationType
	 * @param targetId
	 * @param lat
	 * @param lng
	 * @param poi
	 * @param imgPath
	 * @param promise
	 */
	@ReactMethod
	public void sendLocationMessage(int conversationType, final String targetId, double lat, double lng, String poi, String imgPath, final Promise promise) {
		// imgPath is read as a plain file-system path and turned into a file URI through File.
		// sendRichContentMessage instead parses a URI and takes its path.
		File imgFile = new File(imgPath);
		LocationMessage s = LocationMessage.obtain(lat,lng,poi,Uri.fromFile(imgFile));
		RongIMClient.getInstance().sendMessage(Conversation.ConversationType.setValue(conversationType), targetId, s, getPushContent(), getPushData(), new RongIMClient.SendMessageCallback() {
			@Override
			public void onError(Integer integer, RongIMClient.ErrorCode e) {
				WritableMap r = Arguments.createMap();
				r.putBoolean("success",false);
				r.putInt("result",integer);
				r.putString("error",e.getMessage());
				sendEvent(SENDMSG,r);
			}
			@Override
			public void onSuccess(Integer integer) {
				WritableMap r = Arguments.createMap();
				r.putBoolean("success",true);
				r.putInt("result",integer);
				sendEvent(SENDMSG,r);
			}
		}, new RongIMClient.ResultCallback<Message>() {
			@Override
			public void onSuccess(Message message) {
				WritableMap r = Arguments.createMap();
				Converter.SerializeMessage(message,r);
				promise.resolve(r);
				sendEvent(RECEIVED,null);
			}
			@Override
			public void onError(RongIMClient.ErrorCode e) {
				promise.reject(String.valueOf(e.getValue()),e.getMessage());
			}
		});
	}

	/**
	 * 发送富文本消息
	 * @param conversationType
	 * @param targetId
	 * @param title
	 * @param content
	 * @param imgPath
	 * @param promise
	 */
	@ReactMethod
	public void sendRichContentMessage(int conversationType, final String targetId, String title, String content, String imgPath, final Promise promise) {
		RichContentMessage richContentMessage = RichContentMessage.obtain(title, content,Uri.parse(imgPath).getPath());
		RongIMClient.getInstance().sendMessage(Conversation.ConversationType.setValue(conversationType), targetId, richContentMessage, getPushContent(), getPushData(), new RongIMClient.SendMessageCallback() {
			@Override
			public void onError(Integer integer, RongIMClient.ErrorCode e) {
				WritableMap r = Arguments.createMap();
				r.putBoolean("success",false);
				r.putInt("result",integer);
				r.putString("error",e.getMessage());
				sendEvent(SENDMSG,r);
			}
			@Override
			public void onSuccess(Integer integer) {
				WritableMap r = Arguments.createMap();
				r.putBoolean("success",true);
				r.putInt("result",integer);
				sendEvent(SENDMSG,r);
			}
		}, new RongIMClient.ResultCallback<Message>() {
			@Override
			public void onSuccess(Message message) {
				WritableMap r = Arguments.createMap();
				Converter.SerializeMessage(message,r);
				promise.resolve(r);
				sendEvent(RECEIVED,null);
			}
			@Override
			public void onError(RongIMClient.ErrorCode e) {
				promise.reject(String.valueOf(e.getValue()),e.getMessage());
			}
		});
	}

	/**
	 * 发送语音消息
	 * @param conversationType
	 * @param targetId
	 * @param path
	 * @param duration
	 * @param promise
	 */
	@ReactMethod
	public void sendVoiceMessage(int conversationType, String targetId, final String path, int duration,final Promise promise) {
		// duration is passed through unchanged; its unit is whatever VoiceMessage.obtain expects.
		VoiceMessage voiceMsg = VoiceMessage.obtain(Uri.parse(path), duration);
		// A single ISendMessageCallback does both jobs. onAttached resolves with the stored
		// message, and onError and onSuccess emit SendMessage. Unlike text messages, no group
		// read-receipt request is made.
		RongIMClient.getInstance().sendMessage(Conversation.ConversationType.setValue(conversationType), targetId, voiceMsg,getPushContent(),getPushData(),new IRongCallback.ISendMessageCallback(){
			@Override
			public void onAttached(Message message) {
				WritableMap r = Arguments.createMap();
				Converter.SerializeMessage(message,r);
				promise.resolve(r);
				sendEvent(RECEIVED,null);
			}
			@Override
			public void onError(Message message, RongIMClient.ErrorCode e) {
				WritableMap r = Arguments.createMap();
				r.putBoolean("success",false);
				r.putInt("result",message.getMessageId());
				r.putString("error",e.getMessage());
				sendEvent(SENDMSG,r);
			}
			@Override
			public void onSuccess(Message message) {
				WritableMap r = Arguments.createMap();
				r.putBoolean("success",true);
				r.putInt("result",message.getMessageId());
				sendEvent(SENDMSG,r);
			}
		});
	}
	/**
	 * 开始录制音频
	 */
	@ReactMethod
	public void startRecorder(final Promise promise){
		// The recorder is created once, with this module as its listener, so onUpdate and onStop
		// become RecorderUpdating and Recoder events.
		if (mAudioRecoderUtils == null) {
			mAudioRecoderUtils = new AudioRecoderUtils();
			mAudioRecoderUtils.setOnAudioStatusUpdateListener(this);
		}
		try {
			// Any exception during start rejects with code "0" instead of crashing the bridge
			// call.
			mAudioRecoderUtils.startRecord();
			promise.resolve(true);
		} catch (Exception e) {
			promise.reject("0","录音错误");
		}
	}

	@ReactMethod
	public void stopRecorder(final Promise promise){
		try{
			// If startRecorder never ran, the field is null. The NullPointerException that causes
			// is caught here and becomes a rejection.
			mAudioRecoderUtils.stopRecord();
			promise.resolve(true);
		}catch (Exception e){
			promise.reject("0","录音错误");
		}
	}

	@ReactMethod
	public void cancelRecord(final Promise promise){
		try{
			// Same contract as stopRecorder: every exception, including a missing recorder, turns
			// into a "0" rejection.
			mAudioRecoderUtils.cancelRecord();
			promise.resolve(true);
		}catch (Exception e){
			promise.reject("0","录音错误");
		}
	}

	@ReactMethod
	public void playVoice(final String uri,final Promise promise)throws IOException {
		// msgid 0 marks playback that is not tied to a stored message, and JavaScript sees that 0
		// in the AudioStop payload.
		playVoiceByURLAndID(uri,0,promise);
	}

	private void playVoiceByURLAndID(final String uri,final int msgid, final Promise promise) throws IOException{
		// The player is built from the current activity on the first playback and reused
		// afterwards.
		if(playerManager==null){
			playerManager = PlayerManager.getManager(getCurrentActivity());
		}
		// The proximity listener is registered only on the first playback. The null check stops
		// later plays from registering it again.
		if(sensorManager==null){
			sensorManager = (SensorManager)getCurrentActivity().getSystemService(Context.SENSOR_SERVICE);
			sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
		}
		// The same map goes to both onComplete and onStop, so JavaScript can tell which clip ended
		// by its uri and msgid.
		final WritableMap m = Arguments.createMap();
		m.putString("uri",uri);
		m.putInt("msgid",msgid);
		playerManager.play(uri,new PlayerManager.PlayCallback() {
			@Override
			public void onPrepared() {
			}

			@Override
			public void onComplete() {
				sendEvent(AUDIOSTOP,m);
			}

			@Override
			public void onStop() {
				sendEvent(AUDIOSTOP,m);
			}
		});
		// Resolves as soon as play is requested, not when playback finishes; the end is signalled
		// by AudioStop.
		promise.resolve(true);
	}

	@ReactMethod
	public void playVoiceWithMsgID(final int id,  final Promise promise){
		RongIMClient.getInstance().getMessage(id, new RongIMClient.ResultCallback<Message>() {
			@Override
			public void onSuccess(Message message) {
				// The stored message's content is read as a VoiceMessage, and its URI is played
				// with the message id, so AudioStop carries that id.
				VoiceMessage msg = (VoiceMessage) message.getContent();
				try {
					playVoiceByURLAndID(msg.getUri().toString(),id,promise);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onError(RongIMClient.ErrorCode e) {
				// A failed message lookup rejects with code "0".
				promise.reject("0","获取消息错误");
			}
		});
	}
	@ReactMethod
	public void stopVoice(){
		// Does nothing if no playback has ever started. Otherwise the player's onStop callback is
		// expected to emit AudioStop.
		if(playerManager!=null)
			playerManager.stop();
	}

	/**
	 * 创建讨论组
	 * @param name
	 * @param userIdList
	 * @param promise
	 */
	@ReactMethod
	public void createDiscussion(final String name, ReadableArray userIdList, final Promise promise){
		// Copies the ReadableArray into a List<String>, one getString per index; an empty array
		// yields an empty member list.
		List<String> uids = new ArrayList<String>();
		for(int i=0;i<userIdList.size();i++){
			uids.add(userIdList.getString(i));
		}
		RongIMClient.getInstance().createDiscussion(name, uids, new RongIMClient.CreateDiscussionCallback() {
			@Override
			public void onSuccess(String s) {
				// Resolves with the string the SDK passes to onSuccess.
				promise.resolve(s);
			}
			@Override
			public void onError(RongIMClient.ErrorCode e) {
				promise.reject(String.valueOf(e.getValue()),e.getMessage());
			}
		});

	}
	@ReactMethod
	public void addMemberToDiscussion(String id,  ReadableArray userIdList, final Promise promise){
		// Same array-to-list copy as createDiscussion.
		List<String> uids = new ArrayList<String>();
		for(int i=0;i<userIdList.size();i++){
			uids.add(userIdList.getString(i));
		}
		RongIMClient.getInstance().addMemberToDiscussion(id, uids, new RongIMClient.OperationCallback() {
			@Override
			public void onSuccess() {
				promise.resolve(true);
			}
			@Override
			public void onError(RongIMClient.ErrorCode e) {
				promise.reject(String.valueOf(e.getValue()),e.getMessage());
			}
		});
	}
	@ReactMethod
	public void removeMemberFromDiscussion(String id, String userId, final Promise promise){
		// Removes a single user, so unlike addMemberToDiscussion it needs no array conversion.
		RongIMClient.getInstance().removeMemberFromDiscussion(id, userId, new RongIMClient.OperationCallback() {
			@Override
			public void onSuccess() {
				promise.resolve(true);
			}
			@Override
			public void onError(RongIMClient.ErrorCode e) {
				promise.reject(String.valueOf(e.getValue()),e.getMessage());
			}
		});
	}

	@ReactMethod
	public void quitDiscussion(String id, final Promise promise){
		RongIMClient.getInstance().quitDiscussion(id, new RongIMClient.OperationCallback() {
			@Override
			public void onSuccess() {
				promise.resolve(true);
			}
			@Override
			public void onError(RongIMClient.ErrorCode e) {
				promise.reject(String.valueOf(e.getValue()),e.getMessage());
			}
		});
	}
	@ReactMethod
	public void setDiscussionName(String id, String name, final Promise promise){
		RongIMClient.getInstance().setDiscussionName(id, name, new RongIMClient.OperationCallback() {
			@Override
			public void onSuccess() {
				promise.resolve(true);
			}
			@Override
			public void onError(RongIMClient.ErrorCode e) {
				promise.reject(String.valueOf(e.getValue()),e.getMessage());
			}
		});
	}

	/**
	 * 删除单个会话
	 * @param conversationType
	 * @param targetId
	 * @param promise
	 */
	@ReactMethod
	public void removeConversation(int conversationType, String targetId, final Promise promise){
		RongIMClient.getInstance().removeConversation(Conversation.ConversationType.setValue(conversationType),targetId,new RongIMClient.ResultCallback<Boolean>() {
			@Override
			public void onSuccess(Boolean aBoolean) {
				// Resolves true whatever Boolean the SDK returns; only onError leads to a
				// rejection.
				promise.resolve(true);
			}

			@Override
			public void onError(RongIMClient.ErrorCode e) {
				promise.reject(String.valueOf(e.getValue()),e.getMessage());
			}
		});
	}

	/**
	 * 删除消息
	 * @param messageIds
	 * @param promise
	 */
	@ReactMethod
	public void deleteMessages(ReadableArray messageIds, final Promise promise){
		// The int array is sized to the input; an empty JavaScript array leads to an empty array
		// being passed to the SDK.
		int[] ids = new int[messageIds.size()];
		for(int i= 0;i<messageIds.size();i++)
		ids[i] = messageIds.getInt(i);
		RongIMClient.getInstance().deleteMessages(ids,new RongIMClient.ResultCallback<Boolean>() {
			@Override
			public void onSuccess(Boolean aBoolean) {
				// Like removeConversation, the SDK's Boolean is not passed on; success always
				// resolves true.
				promise.resolve(true);
			}
			@Override
			public void onError(RongIMClient.ErrorCode e) {
				promise.reject(String.valueOf(e.getValue()),e.getMessage());
			}
		});
	}

	/**
	 * 删除会话消息记录
	 * @param conversationType
	 * @param targetId
	 * @param promise
	 */
	@ReactMethod
	public void deleteAllMessages(int conversationType, final String targetId, final Promise promise){
		// This overload takes a conversation instead of ids, so it removes that conversation's
		// whole stored history.
		RongIMClient.getInstance().deleteMessages(Conversation.ConversationType.setValue(conversationType),targetId,new RongIMClient.ResultCallback<Boolean>() {
			@Override
			public void onSuccess(Boolean aBoolean) {
				promise.resolve(true);
			}
			@Override
			public void onError(RongIMClient.ErrorCode e) {
				promise.reject(String.valueOf(e.getValue()),e.getMessage());
			}
		});
	}
	/**
	 *  设置对话框置顶状态
	 * @param conversationType 会话类型
	 * @param targetId 目标id
	 * @param istop 是否置顶
	 * @param promise 结果
	 *
	 */
	@ReactMethod
	public void setConversationToTop(int conversationType, final String targetId, Boolean istop,final Promise promise){
		// istop comes in boxed and is unboxed here.
		RongIMClient.getInstance().setConversationToTop(Conversation.ConversationType.setValue(conversationType),targetId ,istop.booleanValue(),new RongIMClient.ResultCallback<Boolean>() {
			@Override
			public void onSuccess(Boolean aBoolean) {
				// Resolves true regardless of the SDK's returned Boolean.
				promise.resolve(true);
			}
			@Override
			public void onError(RongIMClient.ErrorCode e) {
				promise.reject(String.valueOf(e.getValue()), e.getMessage());
			}
		});
	}
	@ReactMethod
	public void getTotalUnreadCount(final Promise promise){
		// The total is computed on the device by summing per-conversation counts. For example,
		// conversations with 2, 0 and 5 unread give 7. A null list gives 0.
		RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
			@Override
			public void onSuccess(List<Conversation> conversations) {
				int r = 0;
				if(conversations!=null){
					for (int i = 0;i<conversations.size();i++){
						Conversation c = conversations.get(i);
						r+=c.getUnreadMessageCount();
					}
				}
				promise.resolve(r);
			}

			@Override
			public void onError(RongIMClient.ErrorCode e) {
				promise.reject(String.valueOf(e.getValue()),e.getMessage());
			}
		});
	}

	/**
	 * 获取会话未读消息
	 * @param conversationType
	 * @param targetId
	 * @param promise
	 */
	@ReactMethod
	public void getUnreadCount(int conversationType, String targetId, final Promise promise){
		RongIMClient.getInstance().getConversation(Conversation.ConversationType.setValue(conversationType), targetId, new RongIMClient.ResultCallback<Conversation>() {
			@Override
			public void onSuccess(Conversation conversation) {
				// A conversation the SDK cannot find reports 0 unread instead of rejecting.
				int result = 0;
				if(conversation!=null)
					result = conversation.getUnreadMessageCount();
				promise.resolve(result);
			}

			@Override
			public void onError(RongIMClient.ErrorCode e) {
				promise.reject(String.valueOf(e.getValue()),e.getMessage());
			}
		});
	}

	private void sendEvent(String eventName, WritableMap params) {
		ReactApplicationContext reactContext = getReactApplicationContext();
		// Events go out through RCTDeviceEventEmitter, so JavaScript subscribes by event name;
		// emission is skipped if there is no context.
		if (reactContext != null) {
			reactContext
					.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
					.emit(eventName, params);
		}
	}
	/**
	 * 连接状态
	 * @param connectionStatus 连接状态
     */
	@Override
	public void onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus) {
		// Null statuses are ignored. The cache is updated before the event is sent, so a
		// getConnectionStatus call made from the event handler sees the new value.
		if(connectionStatus!=null){
			mConnectionStatus = connectionStatus;
			WritableMap r = Arguments.createMap();
			r.putInt("value",connectionStatus.getValue());
			r.putString("message",connectionStatus.getMessage());
			sendEvent(CONNECTION_STATUS_CHANGED,r);
		}
	}

	/**
	 * 收消息
	 * @param message 消息
     * @param left 剩余未拉取消息数目 大于0时可以循环拉取
     */
	@Override
	public boolean onReceived(Message message, int left) {
		// The payload has the shape {left, message}; left is the count of messages the SDK has yet
		// to deliver.
		WritableMap msg = Arguments.createMap();
		final WritableMap r = Arguments.createMap();
		Converter.SerializeMessage(message,msg);
		r.putInt("left",left);
		r.putMap("message",msg);
		sendEvent(RECEIVED,r);
		// Every incoming message also goes to the notifier, whatever JavaScript does with the
		// event.
		notifier.onNewMsg(message);
		return false;
	}


	@Override
	public void onReadReceiptReceived(Message message) {
		// The serialized message itself is the event payload, with no wrapper map.
		WritableMap r = Arguments.createMap();
		Converter.SerializeMessage(message,r);
		sendEvent(READ_RECEIPT_RECEIVED,r);
	}

	/**
	 * 消息回执请求端（消息接收端）
	 * @param conversationType
	 * @param targetId
	 * @param msgUId
     */
	@Override
	public void onMessageReceiptRequest(Conversation.ConversationType conversationType, String targetId, String msgUId) {
		// The payload gives the conversation as an integer type and target id, plus the message
		// uid, so JavaScript can find the message asking for a receipt.
		WritableMap r = Arguments.createMap();
		r.putString("targetId",targetId);
		r.putString("uid",msgUId);
		r.putInt("conversationType",conversationType.getValue());
		sendEvent(MESSAGE_RECEIPT_REQUEST,r);
	}

	/**
	 * 消息回执响应端（发送端）
	 * @param conversationType
	 * @param targetId
	 * @param msgUId
	 * @param hashMap
     */
	@Override
	public void onMessageReceiptResponse(Conversation.ConversationType conversationType, String targetId, String msgUId, HashMap<String, Long> hashMap) {
		WritableMap r = Arguments.createMap();
		r.putString("targetId",targetId);
		r.putString("uid",msgUId);
		r.putInt("conversationType",conversationType.getValue());
		// "count" is the number of entries in the responder map, e.g. two responders give 2. The
		// key is left out when the map is null.
		if(hashMap!=null)
		r.putInt("count",hashMap.size());
		sendEvent(MESSAGE_RECEIPT_RESPONSE,r);
	}

	/**
	 * 正在输入状态回调
	 * @param conversationType
	 * @param targetId
	 * @param collection
	 */
	@Override
	public void onTypingStatusChanged(Conversation.ConversationType conversationType, String targetId, Collection<TypingStatus> collection) {
		WritableMap r = Arguments.createMap();
		r.putString("targetId",targetId);
		r.putInt("conversationType",conversationType.getValue());
		WritableArray ary = new WritableNativeArray();
		// Each typing status becomes one map. An empty collection yields an empty "typingStatus"
		// array.
		for (Iterator<TypingStatus> it = collection.iterator(); it.hasNext(); ) {
			TypingStatus status = it.next();
			WritableMap map = Arguments.createMap();
			// WritableMap has no long setter, so the send time is stored as a double.
			map.putDouble("sendTime",status.getSentTime());
			map.putString("userId",status.getUserId());
			map.putString("typingContentType",status.getTypingContentType());
			ary.pushMap(map);
		}
		r.putArray("typingStatus",ary);
		sendEvent(TYPING_STATUS_CHANGED,r);
	}

	/**
	 * 录音中
	 * @param db
	 * @param time
     */
	@Override
	public void onUpdate(double db, long time) {
		WritableMap r = Arguments.createMap();
		r.putDouble("db",db);
		// The time is stored under "d" as a double for the same reason, since it arrives as a
		// long.
		r.putDouble("d",time);
		sendEvent(RECODER_UPDATING,r);
	}

	/**
	 * 录音结束
	 * @param filePath
     */
	@Override
	public void onStop(String filePath) {
		WritableMap r = Arguments.createMap();
		r.putString("path",filePath);
		// Sends the finished recording's file path so JavaScript can pass it on, for example to
		// sendVoiceMessage.
		sendEvent(RECODER,r);
	}

	// 距离传感器：远离时切换到扬声器，靠近且正在播放时切换到听筒
	@Override
	public void onSensorChanged(SensorEvent event) {
		// With a headset in (MODE_HEADSET), proximity readings are ignored entirely and the audio
		// route is left as it is.
		if (playerManager.getCurrentMode() != PlayerManager.MODE_HEADSET) {
			// values[0] is the distance reading of the proximity sensor.
			float value = event.values[0];
			if (playerManager.isPlaying()) {
				// Only a reading exactly equal to the sensor's maximum range counts as far. For
				// example, with a range of 5.0, a reading of 5.0 during playback selects the
				// speaker and 0.0 selects the earpiece.
				if (value == sensor.getMaximumRange()) {
					playerManager.changeToSpeakerMode();
				} else {
					playerManager.changeToEarpieceMode();
				}
			} else {
				// When nothing is playing, a far reading still switches to the speaker, but a near
				// reading leaves the mode unchanged.
				if (value == sensor.getMaximumRange())
					playerManager.changeToSpeakerMode();
			}
		}
	}

	/**
	 * Accuracy changes do not affect audio routing, so this callback is empty.
	 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}
}
