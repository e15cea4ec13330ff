/*
 * Parses a SIP message body once as XML and passes the document to the UMS and then the NAB
 * notification handler. A handler that throws is logged and the next one still runs; a body that
 * cannot be parsed reaches neither handler.
 */
package my.cybelix.sip;

import com.jalvatra.sip.MessageContentHandler;
import com.jalvatra.sip.SipEngine;
import com.jalvatra.sip.SipMessage;
import com.jalvatra.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import my.cybelix.util.XmlUtils;

import org.w3c.dom.Document;

public final class VndOmaPushHandler implements MessageContentHandler {
	@Override
	public final void handleMessage(SipEngine engine, SipMessage message) {
		try {
			Document doc = XmlUtils.parseDocument(message.getBody());
			// A new pair of handlers is built for each message.
			Collection handlers = new ArrayList();
			((List)handlers).add(new UmsServiceHandler(((byte)0)));
			((List)handlers).add(new NabServiceHandler(((byte)0)));
			Iterator iter = ((List)handlers).iterator();
			while(iter.hasNext()) {
				Object handler = iter.next();
				try {
					((XmlNotificationHandler)handler).handleXml(doc);
				}
				catch(Exception e) {
					Log.w(String.format("MessageVndOmaPush error in handler:%s e:%s", handler, e));
				}
			}
		}
		catch(Exception e){
			Log.e("MessageVndOmaPush error while parsing body: " + e);

		}
		
	}
}
