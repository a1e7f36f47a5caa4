/*
 * Converts RongCloud IM model objects into React Native WritableMaps that are sent to JavaScript.
 * SerializeConversation and SerializeMessage(Message) write the conversation or message fields,
 * then pass the content to SerializeMessageContent. That method picks a typed overload by runtime
 * class and then adds the sender's user info. Read receipts go through SerializeReadReceiptInfo.
 * Most methods write into a map the caller supplies, so a message's content fields sit beside its
 * own fields in one flat map. Nullable enums, URIs and extras are checked first, so an absent
 * value leaves its key out of the map.
 */
package com.bridabex.igov.lib.modules.rong;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.ReadReceiptInfo;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.PublicServiceMultiRichContentMessage;
import io.rong.message.PublicServiceRichContentMessage;
import io.rong.message.RichContentItem;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Converter {
	public static WritableMap SerializeConversation(Conversation c){
		WritableMap m = Arguments.createMap();
		m.putInt("conversationType",c.getConversationType().getValue());
		m.putString("targetId",c.getTargetId());
		m.putString("conversationTitle",c.getConversationTitle());
		m.putString("portraitUrl",c.getPortraitUrl());
		m.putInt("unreadMessageCount",c.getUnreadMessageCount());
		m.putBoolean("isTop",c.isTop());
		m.putString("objectName",c.getObjectName());
		m.putString("senderUserId",c.getSenderUserId());
		m.putString("senderUserName",c.getSenderUserName());
		m.putInt("latestMessageId",c.getLatestMessageId());
		m.putString("draft",c.getDraft());
		// WritableMap has no long setter, so millisecond times are stored as doubles, which hold
		// them exactly up to 2^53.
		m.putDouble("sentTime",c.getSentTime());
		m.putDouble("receivedTime",c.getReceivedTime());
		m.putInt("sentStatus",c.getSentStatus().getValue());
		// Notification and received status are written only when present, so JavaScript must
		// handle the keys being missing.
		if(c.getNotificationStatus()!=null){
		  m.putInt("notificationStatus",c.getNotificationStatus().getValue());
		}
		if(c.getReceivedStatus()!=null){
		  m.putInt("receivedStatus",c.getReceivedStatus().getFlag());
		}
		
		MessageContent latestMessage = c.getLatestMessage();
		if(latestMessage!=null){
			// Unlike SerializeMessage, which flattens content into the message map, a
			// conversation's latest content is nested under its own latestMessage key.
			WritableMap msg = Arguments.createMap();
			SerializeMessageContent(latestMessage,msg);
			m.putMap("latestMessage",msg);
		}
		
		return m;
	}

  /**
   * Content of any type not matched below gets no content fields, but its user info is still
   * added.
   */
  public static void SerializeMessageContent(MessageContent m,WritableMap r){
  	if(m instanceof TextMessage){
  		SerializeMessage((TextMessage)m,r);
		}else if(m instanceof VoiceMessage){
		 	SerializeMessage((VoiceMessage)m,r);
		}else if(m instanceof ImageMessage){
		 	SerializeMessage((ImageMessage)m,r);
		}else if(m instanceof RichContentMessage){
		 	SerializeMessage((RichContentMessage)m,r);
		}else if(m instanceof LocationMessage){
		 	SerializeMessage((LocationMessage)m,r);
		}else if(m instanceof PublicServiceRichContentMessage){
		 	SerializeMessage((PublicServiceRichContentMessage)m,r);
		}else if(m instanceof PublicServiceMultiRichContentMessage){
		 	SerializeMessage((PublicServiceMultiRichContentMessage)m,r);
		}
		
		// The sender appears as a nested user map, and a portrait URI is added only when one
		// exists.
		final UserInfo userInfo = m.getUserInfo();
		if(userInfo!=null){
			WritableMap user = Arguments.createMap();
			user.putString("userid",userInfo.getUserId());
			user.putString("name",userInfo.getName());
			if(userInfo.getPortraitUri()!=null){
			  user.putString("uri",userInfo.getPortraitUri().toString());
			}
			r.putMap("user",user);
		}
  }
  
  /**
   * Message fields and content fields go into the same map r, which gives JavaScript one flat
   * object per message.
   */
  public static void SerializeMessage(Message m,WritableMap r){
  	if(m.getConversationType()!=null){
  	  r.putInt("conversationType",m.getConversationType().getValue());
  	}
  	r.putString("targetId",m.getTargetId());
  	r.putInt("messageId",m.getMessageId());
  	if(m.getMessageDirection()!=null){
  	  r.putInt("messageDirection",m.getMessageDirection().getValue());
  	}
  	r.putString("senderUserId",m.getSenderUserId());
  	if(m.getReceivedStatus()!=null){
  	  r.putInt("receivedStatus",m.getReceivedStatus().getFlag());
  	}
  	if(m.getSentStatus()!=null){
  	  r.putInt("sentStatus",m.getSentStatus().getValue());
  	}
  	r.putDouble("receivedTime",m.getReceivedTime());
  	r.putDouble("sentTime",m.getSentTime());
  	r.putString("objectName",m.getObjectName());
  	r.putString("uid",m.getUId());
  	
  	final ReadReceiptInfo info = m.getReadReceiptInfo();
  	if(info!=null){
  		final WritableMap read = Arguments.createMap();
  		// containList is false here, so a message carries only the receipt flags and the responder
  		// count, not the per-user list.
  		SerializeReadReceiptInfo(info,false,read);
  		r.putMap("read",read);
  	}
  	
  	if(m.getContent()!=null){
  		SerializeMessageContent(m.getContent(),r);
  	}
  }
  
  /**
   * With responders {a:1000, b:2000}, containList true writes count 2 and list {a:1000, b:2000},
   * while false writes only count 2. An empty map writes count 0 and no list, and a null map
   * writes neither key.
   */
  public static void SerializeReadReceiptInfo(ReadReceiptInfo info,boolean containList,WritableMap r){
  	if(info!=null){
  		r.putBoolean("isReadReceiptMessage",info.isReadReceiptMessage());
  		r.putBoolean("hasRespond",info.hasRespond());
  		
  		final HashMap<String,Long> uids = info.getRespondUserIdList();
  		if(uids!=null){
  			r.putInt("count",uids.size());
  			if(containList && uids.size()>0){
  				WritableMap ulst = Arguments.createMap();
 					Iterator<Map.Entry<String,Long>> iter = uids.entrySet().iterator();
					while (iter.hasNext()){
					  Map.Entry<String,Long> entry = iter.next();
					  // Each responder's Long value goes in as a double keyed by user id, since
					  // WritableMap has no long setter.
					  ulst.putDouble(entry.getKey(),entry.getValue());
					}
					r.putMap("list",ulst);
  			}
  		}
  	}
  }
  
  /**
   * A null message writes nothing. extra is written only when it is set.
   */
  public static void SerializeMessage(TextMessage m,WritableMap r){
  	if(m!=null){
  		r.putString("content",m.getContent());
  		String extra = m.getExtra();
  		if(extra!=null){
  			r.putString("extra",extra);
  		}
  	}
  }
  
  public static void SerializeMessage(RichContentMessage m,WritableMap r){
  	if(m!=null){
  		r.putString("content",m.getContent());
  		r.putString("title",m.getTitle());
  		if(m.getImgUrl()!=null){
  			r.putString("imgUrl",m.getImgUrl());
  		}
  		if(m.getUrl()!=null){
  			r.putString("url",m.getUrl());
  		}
  		String extra = m.getExtra();
  		if(extra!=null){
  			r.putString("extra",extra);
  		}
  	}
  }
  
  public static void SerializeMessage(PublicServiceRichContentMessage m,WritableMap r){
  	if(m!=null){
  		// Writes the rich item's fields and the public-service account's name, portrait and id at
  		// the top level. SerializeMessageContent also nests the content's user info under user.
  		final RichContentItem contentItem = m.getMessage();
  		final UserInfo info = m.getUserInfo();
	  	if(contentItem!=null){
	  		r.putString("title",contentItem.getTitle());
	  		r.putString("digest",contentItem.getDigest());
	  		r.putString("url",contentItem.getUrl());
	  		r.putString("imgUrl",contentItem.getImageUrl());
	  	}
	  	if(info!=null){
	  		r.putString("name",info.getName());
	  		if(info.getPortraitUri()!=null){
	  			r.putString("portraitUri",info.getPortraitUri().toString());
	  		}
	  		r.putString("userId",info.getUserId());
	  	}
  	}
  }
  
  public static void SerializeMessage(PublicServiceMultiRichContentMessage m,WritableMap r){
  	if(m!=null){
  		final List<RichContentItem> contentItems = m.getMessages();
  		final UserInfo info = m.getPublicServiceUserInfo();
  		if(contentItems!=null){
  			// An empty or null item list leaves out the contentItems key rather than writing an
  			// empty array.
  			if(contentItems.size()>0){
  				WritableArray array = Arguments.createArray();
  				final Iterator<RichContentItem> itemIterator = contentItems.iterator();
  				while(itemIterator.hasNext()){
  					RichContentItem contentItem = itemIterator.next();
  					WritableMap map = new WritableNativeMap();
			  		map.putString("title",contentItem.getTitle());
			  		map.putString("digest",contentItem.getDigest());
			  		map.putString("url",contentItem.getUrl());
			  		map.putString("imgUrl",contentItem.getImageUrl());
			  		// Each item becomes its own map, so the array keeps the list's order.
			  		array.pushMap(map);
			  	}
			  	r.putArray("contentItems", array);
  			}
	  	}
	  	if(info!=null){
	  		r.putString("name",info.getName());
	  		if(info.getPortraitUri()!=null){
	  			r.putString("portraitUri",info.getPortraitUri().toString());
	  		}
	  		r.putString("userId",info.getUserId());
	  	}
  	}
  }
  
  public static void SerializeMessage(VoiceMessage m,WritableMap r){
  	if(m!=null){
	  	if(m.getUri()!=null){
	  		r.putString("uri",m.getUri().toString());
	  	}
	  	// Duration is always written. The URI and extra are written only when present.
	  	r.putInt("duration",m.getDuration());
	  	String extra = m.getExtra();
  		if(extra!=null){
  			r.putString("extra",extra);
  		}
  	}
  }
  
  public static void SerializeMessage(ImageMessage m,WritableMap r){
  	if(m!=null){
  		if(m.getLocalUri()!=null){
  			r.putString("localUri",m.getLocalUri().toString());
  		}
  		if(m.getRemoteUri()!=null){
  		  r.putString("remoteUri",m.getRemoteUri().toString());
  		}
  		if(m.getThumUri()!=null){
  		  r.putString("thumbUri",m.getThumUri().toString());
  		}
  		// Both upload and full-image flags are always written, even when no URI is set.
  		r.putBoolean("isUploadExp",m.isUpLoadExp());
  		r.putBoolean("isFull",m.isFull());
  		String extra = m.getExtra();
  		if(extra!=null){
  			r.putString("extra",extra);
  		}
  	}
  }
  
  public static void SerializeMessage(LocationMessage m,WritableMap r){
  	if(m!=null){
  		// Coordinates and the poi string are always written. The image URI and extra are written
  		// only when present.
  		r.putDouble("lat",m.getLat());
  		r.putDouble("lng",m.getLng());
  		r.putString("poi",m.getPoi());
  		if(m.getImgUri()!=null){
  			r.putString("imgUri",m.getImgUri().toString());
  		}
  		String extra = m.getExtra();
  		if(extra!=null){
  			r.putString("extra",extra);
  		}
  	}
  }
}
